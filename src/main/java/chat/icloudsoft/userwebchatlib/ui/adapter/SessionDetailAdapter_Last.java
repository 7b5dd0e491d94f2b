package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.data.bean.ImageBean;
import chat.icloudsoft.userwebchatlib.data.bean.MatchBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.MultiImageTextBean;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.ui.activity.PreViewActivitiy;
import chat.icloudsoft.userwebchatlib.utils.CallOtherOpenFile;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.DataTemp;
import chat.icloudsoft.userwebchatlib.utils.FileType;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.MatchUtils;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;
import chat.icloudsoft.userwebchatlib.utils.filePathUtils;
import chat.icloudsoft.userwebchatlib.widget.ClickListView;
import chat.icloudsoft.userwebchatlib.widget.CustomProgressView;
import chat.icloudsoft.userwebchatlib.widget.DialogEventCallBack;
import chat.icloudsoft.userwebchatlib.widget.DialogManager;
import chat.icloudsoft.userwebchatlib.widget.GifTextView;
import chat.icloudsoft.userwebchatlib.widget.component.record.MediaManager2;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;

/**
 * Extends the raw RecyclerView.Adapter, so onCreateViewHolder returns plain ViewHolder subclasses
 * and onBindViewHolder casts them back; each cast holds only because getItemViewType picked the
 * matching constant for that same position.
 */
public class SessionDetailAdapter_Last extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The caller's list itself, not a copy: removePositionView, removePositionItem and
     * setRecordFlag change it, and every positional lookup reads it live, so any outside change to
     * it needs a matching notify call before the next bind.
     */
    private List<MessBean> mData;
    private static Gson gson = new Gson();
    private LayoutInflater inflater;
    /**
     * Avatar URL read once in the constructor from shared preferences; only left rows load it, and
     * only when it is non-empty, so a right row never shows it and an empty value leaves the
     * avatar view as the layout or a reused holder left it.
     */
    private String mLogo;
    private int scrollStatus;
    /**
     * Non-greedy and with no whitespace allowed inside: in "[a][b]" it finds "[a]" and then "[b]"
     * rather than one match spanning both, and "[a b]" does not match at all.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    private FailSendMessageListener mFailSendMessageListener;
    private DelaySendMessageListener mDelaySendMessageListener;
    private final RecyclerView lv;
    /**
     * Voice bubble width bounds in pixels, taken from the screen width at construction; on a
     * 1080-pixel-wide screen mMaxItemWidth is 648 and mMinItemWidth is 162.
     */
    private int mMinItemWidth;
    private int mMaxItemWidth;
    private static final String TAG = "SessionDetailAdapter_Last";
    /**
     * Position of the voice row last tapped, -1 until the first tap. It is static, so every
     * instance of this adapter shares it; binding skips resetting the animation background of that
     * one row only.
     */
    private static int mOnClickPosition = -1;
    /**
     * Holds only the latest delay listener built by initFailEvent; each bind replaces it, and
     * cleanSendDelayListener sets it to null.
     */
    private CustomProgressView.SendDelayListener mSendDelayListener;


    /**
     * 文本
     */
    public static final int TEXT_MSG_LEFT1 = 0;
    /**
     * Left types run from 0 to 6 and each right type is its left counterpart plus 7 (PIC 1 and 8,
     * WECHAT 6 and 13), so all fourteen values are distinct view types for RecyclerView's pool; a
     * new kind needs a pair here and a branch in each of the three dispatch methods.
     */
    public static final int PIC_MSG_LEFT1 = 1;
    public static final int VIDEO_MSG_LEFT1 = 2;
    public static final int VOICE_MSG_LEFT1 = 3;
    public static final int FILE_MSG_LEFT1 = 4;
    public static final int TEXT_LINK_MSG_LEFT1 = 5;
    public static final int WECHAT_MULTI_IMG1 = 6;


    public static final int TEXT_MSG_RIGHT1 = 7;

    public static final int PIC_MSG_RIGHT1 = 8;
    public static final int VIDEO_MSG_RIGHT1 = 9;
    public static final int VOICE_MSG_RIGHT1 = 10;
    public static final int FILE_MSG_RIGHT1 = 11;
    public static final int TEXT_LINK_MSG_RIGHT1 = 12;
    public static final int WECHAT_MULTI_IMG_RIGHT1 = 13;


    /**
     * Needs a Context that can supply WINDOW_SERVICE. The widths are fractions of the screen width
     * cast down to int: for 1080 pixels, 1080 × 0.6 = 648 and 1080 × 0.15 = 162. The list is
     * stored as given, and its size is logged.
     */
    public SessionDetailAdapter_Last(Context context, List<MessBean> list, RecyclerView pullLoadMoreRecyclerView) {
        mContext = context;
        mData = list;
        lv = pullLoadMoreRecyclerView;
        mLogo = SPUtil.getString(context, Constant.Sp_Name_Ucc, Constant.IMAGEHEAD, "");
        LogUtil.showLogI(TAG, mData.size() + "");
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.6f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    /**
     * Maps each view type to its layout and holder class. Views are inflated with a null parent,
     * so the inflater does not apply the layout_ attributes on each layout's root. Every value
     * getItemViewType can return has a branch here, so the final null is not reached from that
     * method.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TEXT_MSG_LEFT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_left_session_message_111, null);
            TEXT_MSG_LEFT holder = new TEXT_MSG_LEFT(view);
            return holder;
        }
        if (viewType == PIC_MSG_LEFT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_left_img_111, null);
            PIC_MSG_LEFT holder = new PIC_MSG_LEFT(view);
            return holder;
        }
        if (viewType == VIDEO_MSG_LEFT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_left_video_111, null);
            VIDEO_MSG_LEFT holder = new VIDEO_MSG_LEFT(view);
            return holder;
        }
        if (viewType == VOICE_MSG_LEFT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_left_voice_111, null);
            VOICE_MSG_LEFT holder = new VOICE_MSG_LEFT(view);
            return holder;
        }

        if (viewType == FILE_MSG_LEFT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_left_file_111, null);
            FILE_MSG_LEFT holder = new FILE_MSG_LEFT(view);
            return holder;
        }
        if (viewType == TEXT_LINK_MSG_LEFT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_left_click_msg_111, null);
            TEXT_LINK_MSG_LEFT holder = new TEXT_LINK_MSG_LEFT(view);
            return holder;
        }
        if(viewType == WECHAT_MULTI_IMG1){
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_multi_img_text_111, null);
            WECHAT_MULTI_IMG holder = new WECHAT_MULTI_IMG(view);
            return holder;
        }



        if (viewType == TEXT_MSG_RIGHT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_right_session_message_111, null);
            TEXT_MSG_RIGHT holder = new TEXT_MSG_RIGHT(view);
            return holder;
        }
        if (viewType == PIC_MSG_RIGHT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_right_img_111, null);
            PIC_MSG_RIGHT holder = new PIC_MSG_RIGHT(view);
            return holder;
        }
        if (viewType == VIDEO_MSG_RIGHT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_right_video_111, null);
            VIDEO_MSG_RIGHT holder = new VIDEO_MSG_RIGHT(view);
            return holder;
        }
        if (viewType == VOICE_MSG_RIGHT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_right_voice_111, null);
            VOICE_MSG_RIGHT holder = new VOICE_MSG_RIGHT(view);
            return holder;
        }

        if (viewType == FILE_MSG_RIGHT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_right_file_111, null);
            FILE_MSG_RIGHT holder = new FILE_MSG_RIGHT(view);
            return holder;
        }
        if (viewType == TEXT_LINK_MSG_RIGHT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_right_click_msg_111, null);
            TEXT_LINK_MSG_RIGHT holder = new TEXT_LINK_MSG_RIGHT(view);
            return holder;
        }
        // Left and right multi-article rows inflate the same layout; only the holder class
        // differs, and both look up the same view IDs.
        if (viewType == WECHAT_MULTI_IMG_RIGHT1) {
            View view = View.inflate(viewGroup.getContext(), R.layout.type_session_multi_img_text_111, null);
            WECHAT_MULTI_IMG_RIGHT holder = new WECHAT_MULTI_IMG_RIGHT(view);
            return holder;
        }
        return null;

    }


    /**
     * Sorts the row by the same ordered content tests as getItemViewType and casts holder to the
     * class chosen there; changing the tests or their order in only one of the two methods makes
     * these casts throw ClassCastException. A reused holder keeps anything a previous row set on a
     * view unless the branch here sets it again.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Item clicks report getLayoutPosition at the moment of the click, so the reported
        // position stays correct after later inserts or removals even without a rebind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.OnItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.OnLongItemClick(holder.itemView, holder.getLayoutPosition());
                    return true;
                }
            });
        }

        // Every message must carry an imcc, a request and a message; a null at any level throws
        // here, and getContent must not return null because every branch calls contains on it.
        MessBean messageBean = mData.get(position);
        MessBean.ImccBean imcc = messageBean.getImcc();
        MessBean.ImccBean.RequestBean request = imcc.getRequest();
        MessBean.ImccBean.RequestBean.MessageBean message = request.getMessage();
        String positionStr = request.getpositionFlag();
        LogUtil.showLogI(TAG, "Request:" + request.toString());



        MessBean.ImccBean.RequestBean.MessageBean preMsgBean = null;
        if (position > 0) {
            preMsgBean = mData.get(position - 1).getImcc().getRequest().getMessage();
        }

        // imgPath decides, together with a content marker, whether a row is media: content
        // containing "img" but with a null imgPath falls through every media test to the text
        // branches, exactly as getItemViewType does.
        final String imgPath = request.getimgPath();
        // The substring tests run in a fixed order, so content containing both "img" and "voice"
        // is shown as a picture. They match anywhere in the content, so ordinary words containing
        // a marker also count when imgPath is set.
        if (message.getContent().contains("img") && imgPath != null) {//图片
            PIC_MSG_LEFT pic_msg_left = null;
            PIC_MSG_RIGHT pic_msg_right = null;
            // The tap handler is attached before the picture loads, so tapping opens the preview
            // while Picasso is still loading or after it has failed.
            if (getItemSide(position) == 1) {
                pic_msg_left = (PIC_MSG_LEFT) holder;
                initImageEvent(request, pic_msg_left.mIvDetail);
            } else {
                pic_msg_right = (PIC_MSG_RIGHT) holder;
                initImageEvent(request, pic_msg_right.mIvDetail);
            }

            // Only the left holder has its avatar set; pic_msg_left is non-null exactly when
            // getItemSide returned 1 above, which is the same test.
            if (getItemSide(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).
                            into(pic_msg_left.mImgHead);
                }

            }

            if (imgPath != null && !TextUtils.isEmpty(imgPath)) {
                if (getItemSide(position) == 1) {
                    Picasso.with(mContext).load("file://" + imgPath).into(pic_msg_left.mIvDetail);
                } else {
                    Picasso.with(mContext).load("file://" + imgPath).into(pic_msg_right.mIvDetail);
                }
            }
            // initMessStatus sets the send state and registers the delay callback; the position
            // overload of initFailEvent then sets the tap handler that opens the retry dialog.
            if (getItemSide(position) == 1) {
                initMessStatus(pic_msg_left.mCustomImgProgressView, request);
                initFailEvent(pic_msg_left.mCustomImgProgressView, position);
            } else {
                initMessStatus(pic_msg_right.mCustomImgProgressView, request);
                initFailEvent(pic_msg_right.mCustomImgProgressView, position);
            }
        } else if (message.getContent().contains("video") && imgPath != null) {//视频
            // Video rows get their send state shown but no retry dialog, since this branch calls
            // only initMessStatus and never the position overload of initFailEvent.
            VIDEO_MSG_LEFT video_msg_left = null;
            VIDEO_MSG_RIGHT video_msg_right = null;
            if (getItemSide(position) == 1) {
                video_msg_left = (VIDEO_MSG_LEFT) holder;

            } else {
                video_msg_right = (VIDEO_MSG_RIGHT) holder;


            }
            // As in the other branches, the avatar goes only on the left holder and only when
            // mLogo is non-empty.
            if (getItemSide(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).
                            into(video_msg_left.mVideoHead);
                }

            }
            if (getItemSide(position) == 1) {
                initMessStatus(video_msg_left.mCustomVideoProgressView, request);
            } else {

                initMessStatus(video_msg_right.mCustomVideoProgressView, request);

            }

            // Thumbnails are built off the UI thread because createVideoThumbnail decodes the
            // video file; the bitmap is written as a PNG and then loaded back by Picasso from that
            // file on the UI thread.
            if (imgPath != null && !TextUtil.isEmpty(imgPath)) {
                final VIDEO_MSG_LEFT finalVideo_msg_left = video_msg_left;
                final VIDEO_MSG_RIGHT finalVideo_msg_right = video_msg_right;

                // positionFlag == null is the same left/right test as getItemSide(position)
                // == 1.
                if (request.getpositionFlag() == null) {
                    // A dark background shows until the thumbnail is ready. It stays if
                    // createVideoThumbnail returns null. The tag names the video this holder now
                    // shows.
                    finalVideo_msg_left.mVideoCenter.setImageResource(R.drawable.bg_black_transparency);
                    finalVideo_msg_left.mVideoCenter.setTag(imgPath);
                } else {

                    finalVideo_msg_right.mVideoCenter.setImageResource(R.drawable.bg_black_transparency);
                    finalVideo_msg_right.mVideoCenter.setTag(imgPath);
                }

                ThreadHelper.postWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // MINI_KIND asks the platform for its small thumbnail size.
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(imgPath, MediaStore.Video.Thumbnails.MINI_KIND);
                            if (bitmap == null) {
                                return;
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);

                            // Each bind that gets here writes a new file under
                            // filePathUtils.getImagePath(), named by System.currentTimeMillis()
                            // plus ".png", so binding the same row again adds another file; an
                            // IOException from saving is caught below and only printed.
                            File newFile = ScaleBitmapUtil.SaveFile(bitmap, System.currentTimeMillis() + ".png", filePathUtils.getImagePath());
                            String photoPath = newFile.getAbsolutePath();
                            final Uri uri = Uri.parse("file://" + photoPath);

                            // getItemSide reads mData again on the worker thread when the task
                            // runs, and its answer picks which of the two captured holders the UI
                            // task updates.
                            if (getItemSide(position) == 1) {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The worker can finish after this holder has been reused
                                        // for another row. The tag is compared so that only the
                                        // thumbnail of the video the view now shows is loaded.
                                        // Using the current drawable as placeholder keeps the swap
                                        // from flashing.
                                        if (imgPath.equals(finalVideo_msg_left.mVideoCenter.getTag())) {

                                            Picasso.with(mContext).load(uri).placeholder(finalVideo_msg_left.mVideoCenter.getDrawable()).into(finalVideo_msg_left.mVideoCenter);
                                        }
                                    }
                                });

                            } else {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (imgPath.equals(finalVideo_msg_right.mVideoCenter.getTag())) {
                                            Picasso.with(mContext).load(uri).placeholder(finalVideo_msg_right.mVideoCenter.getDrawable()).into(finalVideo_msg_right.mVideoCenter);

                                        }
                                    }
                                });

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (getItemSide(position) == 1) {

                video_msg_left.mVideoCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String bpath = "file://" + imgPath;
                        intent.setDataAndType(Uri.parse(bpath), "video/*");
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "没有系统播放器", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                video_msg_right.mVideoCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String bpath = "file://" + imgPath;
                        intent.setDataAndType(Uri.parse(bpath), "video/*");
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "没有系统播放器", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else if (message.getContent().contains("file") && imgPath != null) {//文件
            // The file is inspected but not read: the name and length come from java.io.File, and
            // length is 0 for a file that does not exist, so a deleted attachment still shows its
            // name with a zero size.
            FILE_MSG_LEFT file_msg_left = null;
            FILE_MSG_RIGHT file_msg_right = null;
            if (getItemSide(position) == 1) {
                file_msg_left = (FILE_MSG_LEFT) holder;

            } else {
                file_msg_right = (FILE_MSG_RIGHT) holder;

            }
            if (imgPath != null && !TextUtil.isEmpty(imgPath)) {
                File file = new File(imgPath);
                if (getItemSide(position) == 1) {
                    initFileEvent(file, file_msg_left.mFileDetail);
                } else {
                    initFileEvent(file, file_msg_right.mFileDetail);
                }
                // The type icon is chosen from the path by FileType and set as the view's
                // background, not as its image source.
                int logoId = FileType.getResuorceIdByPath(imgPath);
                String size = TextUtil.getSizeSting(file.length());
                String name = file.getName();
                if (getItemSide(position) == 1) {
                    file_msg_left.mFileLogo.setBackgroundResource(logoId);
                    file_msg_left.mFileName.setText(name);
                    file_msg_left.mFileSize.setText(size);
                } else {
                    file_msg_right.mFileLogo.setBackgroundResource(logoId);
                    file_msg_right.mFileName.setText(name);
                    file_msg_right.mFileSize.setText(size);
                }
            }

            // Unlike the other branches, the avatar URL is read again from preferences at bind
            // time, but only when the mLogo read in the constructor is non-empty.
            if (getItemSide(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    String url = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.IMAGEHEAD, "");
                    Picasso.with(mContext).load(url).error(R.drawable.imcc_user_online).
                            into(file_msg_left.mFileHead);
                }

            }
            if (getItemSide(position) == 1) {
                initMessStatus(file_msg_left.mCustomFileProgressView, request);
            } else {

                initMessStatus(file_msg_right.mCustomFileProgressView, request);
            }
        } else if (message.getContent().contains("voice") && imgPath != null) {//语音
            // The voice branch picks the side by testing positionFlag directly, which is the same
            // test getItemSide makes, so the holder variable it uses is always the one cast here.
            VOICE_MSG_LEFT voice_msg_left = null;
            VOICE_MSG_RIGHT voice_msg_right = null;
            if (getItemSide(position) == 1) {
                voice_msg_left = (VOICE_MSG_LEFT) holder;

            } else {
                voice_msg_right = (VOICE_MSG_RIGHT) holder;

            }
            if (imgPath != null && !TextUtil.isEmpty(imgPath)) {
                // Every row except the last tapped one gets its still animation background back,
                // so an icon left animating on a recycled holder is reset on rebind; the tapped
                // row's icon is left as it is.
                if (mOnClickPosition != position) {
                    if (request.getpositionFlag() != null) {
                        voice_msg_right.mVoiceAnima.setBackgroundResource(R.drawable.adj);
                    } else {
                        voice_msg_left.mVoiceAnima.setBackgroundResource(R.drawable.adj_left);
                    }
                }
                if (request.getpositionFlag() == null) {
                    initVoiceAnima(voice_msg_left.mViewLength, voice_msg_left.mVoiceAnima, messageBean, position);//动画显示
                } else {
                    initVoiceAnima(voice_msg_right.mViewLength, voice_msg_right.mVoiceAnima, messageBean, position);//动画显示
                }
            }
            // Only right rows show an unread marker: it is visible while voiceReadFlag is null and
            // hidden once setRecordFlag or stored data gives it a value.
            if (voice_msg_right != null) {
                if (request.getvoiceReadFlag() != null) {
                    voice_msg_right.mImgRecordFlag.setVisibility(View.GONE);
                } else {
                    voice_msg_right.mImgRecordFlag.setVisibility(View.VISIBLE);

                }
            }

            // The file is opened here only to read its length, and the player is released at once.
            // When MediaPlayer.create cannot open the path it returns null and binding stops here.
            // The time, width, avatar and send status then stay as this holder last showed them.
            MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(request.getimgPath()));
            if (mp == null) {
                return;
            }
            // Integer division drops the fraction, so a 1999 ms clip gives 1 and anything under
            // 1000 ms gives 0, which is shown as 1'' below.
            int duration = mp.getDuration() / 1000;
            mp.release();
            // The label is the whole seconds followed by two apostrophes, e.g. 12''; a 0 is shown
            // as 1'' so no clip reads as empty.
            if (request.getpositionFlag() == null) {
                if (duration == 0) {
                    voice_msg_left.mTvRecordTime.setText("1''");
                } else {
                    voice_msg_left.mTvRecordTime.setText(duration + "''");
                }
            } else {
                if (duration == 0) {
                    voice_msg_right.mTvRecordTime.setText("1''");
                } else {
                    voice_msg_right.mTvRecordTime.setText(duration + "''");
                }
            }


            ViewGroup.LayoutParams lp = null;
            if (request.getpositionFlag() == null) {
                lp = voice_msg_left.mViewLength.getLayoutParams();
            } else {
                lp = voice_msg_right.mViewLength.getLayoutParams();
            }
            // Width grows linearly with duration: with a minimum of 162 and a maximum of 648, a
            // 10-second clip gives 162 + 648 / 60 × 10 = 270 pixels, a 0-second clip gives 162,
            // and any clip of 30 seconds or more is held at 162 + 324 = 486 by the cap below.
            lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f * duration));
            //限制最大的语音长度
            if (duration >= 30f) {
                lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f * 30f));
            }
            if (getItemSide(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).
                            into(voice_msg_left.mLogoVoice);
                }

            }

            // Voice rows register both the delay callback and the retry dialog, as text and
            // picture rows do.
            if (request.getpositionFlag() == null) {
                initMessStatus(voice_msg_left.mCustomVoiceProgressView, request);
                initFailEvent(voice_msg_left.mCustomVoiceProgressView, position);
            } else {
                initMessStatus(voice_msg_right.mCustomVoiceProgressView, request);
                initFailEvent(voice_msg_right.mCustomVoiceProgressView, position);
            }
        } else if (message.getContent().contains("TEXT_CMD") || message.getContent().contains("TEXT_LINK")) {//点击文本
            // Parses the clickable entries out of the raw content with MatchUtils and gives the
            // ClickListView a fresh SessionDetailClickAdapter on every bind; the side is again
            // taken from positionFlag.
            TEXT_LINK_MSG_LEFT text_link_msg_left = null;
            TEXT_LINK_MSG_RIGHT text_link_msg_right = null;
            if (request.getpositionFlag() == null) {
                text_link_msg_left = (TEXT_LINK_MSG_LEFT) holder;

            } else {
                text_link_msg_right = (TEXT_LINK_MSG_RIGHT) holder;

            }
            List<ClickTextBean> clickList = MatchUtils.matchClickString(message.getContent());
            SessionDetailClickAdapter clickAdapter = new SessionDetailClickAdapter(mContext, clickList);
            if (request.getpositionFlag() == null) {
                text_link_msg_left.mClickDescText.setAdapter(clickAdapter);

            } else {
                text_link_msg_right.mClickDescText.setAdapter(clickAdapter);
            }
        } else if (message.getContent().contains("<yx>") && (message.getContent().contains("<PicUrl>"))) {

            // Content holding both "<yx>" and "<PicUrl>" is parsed as a list of articles. The
            // first article fills the header picture and its tap opens that article's Url with
            // ACTION_VIEW; each later article adds a horizontal row and a 1-pixel divider below
            // the header.
            WECHAT_MULTI_IMG wechat_multi_img = null;
            WECHAT_MULTI_IMG_RIGHT wechat_multi_img_right = null;
            if (request.getpositionFlag() == null) {
                wechat_multi_img = (WECHAT_MULTI_IMG) holder;
            } else {
                wechat_multi_img_right = (WECHAT_MULTI_IMG_RIGHT) holder;
            }


            try {
                String content = message.getContent();
                // The "<yx>text</yx>" marker is removed before the XML parser sees the content;
                // any other yx marker stays in the string.
                content = content.replace("<yx>text</yx>", "");
                List<MultiImageTextBean> beans = XmlTool.analyzeMultiImageText(content);
                // Holders are reused, so children added by an earlier bind are removed before new
                // ones are added; without this, rows from different messages would pile up in one
                // card.
                if (request.getpositionFlag() == null) {
                    wechat_multi_img.mLLMultiSubContent.removeAllViews();
                } else {
                    wechat_multi_img_right.mLLMultiSubContent.removeAllViews();
                }
                // For three articles the header shows article 0 with its title, and the
                // sub-content ends with four children: row, divider, row, divider. An empty list
                // only clears the sub-content; the header picture and title keep what they showed
                // before.
                for (int i = 0; i < beans.size(); i++) {
                    final MultiImageTextBean textBean = beans.get(i);

                    if (i == 0) {
                        if (request.getpositionFlag() == null) {
                            Picasso.with(mContext).load(textBean.PicUrl).into(wechat_multi_img.ivHeadPic);
                            wechat_multi_img.ivHeadPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(textBean.Url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mContext.startActivity(intent);
                                }
                            });
                        } else {
                            Picasso.with(mContext).load(textBean.PicUrl).into(wechat_multi_img_right.ivHeadPic);
                            wechat_multi_img_right.ivHeadPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(textBean.Url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mContext.startActivity(intent);
                                }
                            });
                        }

                        // With a single article the header title is hidden and the title and
                        // description go into one vertical block under the picture instead.
                        if (beans.size() == 1) {
                            if (request.getpositionFlag() == null) {
                                wechat_multi_img.tvHeadTitle.setVisibility(View.GONE);
                            } else {
                                wechat_multi_img_right.tvHeadTitle.setVisibility(View.GONE);
                            }


                            LinearLayout linearLayout = new LinearLayout(mContext);
                            linearLayout.setPadding(10, 0, 10, 0);
                            // Sizes and margins in this card are raw pixels, not dp: the single
                            // block is 230 px tall, later rows 300 px, thumbnails 200 × 200 px, so
                            // the card looks different on screens of different density.
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 230);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            TextView tvTitle = new TextView(mContext);
                            tvTitle.setTextSize(18);
                            tvTitle.setText(textBean.Title);

                            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            titleParams.leftMargin = 29;
                            titleParams.gravity = Gravity.CENTER_VERTICAL;

                            linearLayout.addView(tvTitle, titleParams);

                            TextView textView = new TextView(mContext);
                            textView.setTextSize(15);
                            textView.setText(textBean.Description);
                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textParams.leftMargin = 30;
                            textParams.topMargin = 10;
                            textParams.gravity = Gravity.CENTER_VERTICAL;
                            linearLayout.addView(textView, textParams);
                            if (request.getpositionFlag() == null) {
                                wechat_multi_img.mLLMultiSubContent.addView(linearLayout, param);
                            } else {
                                wechat_multi_img_right.mLLMultiSubContent.addView(linearLayout, param);
                            }

                        } else {
                            if (request.getpositionFlag() == null) {
                                wechat_multi_img.tvHeadTitle.setText(textBean.Title);
                            } else {
                                wechat_multi_img_right.tvHeadTitle.setText(textBean.Title);
                            }
                        }


                    } else {
                        // Each later article gets its own row; the title has width 0 and weight 1
                        // so it takes whatever the fixed 200-pixel image and its 30-pixel right
                        // margin leave.
                        LinearLayout linearLayout = new LinearLayout(mContext);
                        linearLayout.setPadding(10, 0, 10, 0);

                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
                        param.gravity = Gravity.CENTER_VERTICAL;

                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        TextView textView = new TextView(mContext);
                        textView.setTextSize(15);
                        textView.setText(textBean.Title);
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textParams.leftMargin = 30;
                        textParams.weight = 1;
                        textParams.gravity = Gravity.CENTER_VERTICAL;
                        linearLayout.addView(textView, textParams);
                        ImageView imageView = new ImageView(mContext);
                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(200, 200);
                        imageParams.rightMargin = 30;
                        imageParams.gravity = Gravity.CENTER_VERTICAL;
                        linearLayout.addView(imageView, imageParams);
                        Picasso.with(mContext).load(textBean.PicUrl).into(imageView);
                        View line = new View(mContext);
                        // A 1-pixel full-width view in a light grey colour resource serves as the
                        // divider after each row.
                        line.setBackgroundResource(R.color.qianqianghuise);
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        if (request.getpositionFlag() == null) {
                            wechat_multi_img.mLLMultiSubContent.addView(linearLayout, param);
                            wechat_multi_img.mLLMultiSubContent.addView(line, lineParams);
                        } else {
                            wechat_multi_img_right.mLLMultiSubContent.addView(linearLayout, param);
                            wechat_multi_img_right.mLLMultiSubContent.addView(line, lineParams);
                        }


                        // textBean is a new final variable in each loop turn, so every row's
                        // handler opens its own article's Url.
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(textBean.Url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                mContext.startActivity(intent);
                            }
                        });

                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Encoding and parse errors are printed only; the card keeps whatever was built
                // before the exception.
                e.printStackTrace();
            } catch
                    (DocumentException e) {
                e.printStackTrace();
            }
        } else {
            // Every content that matched no marker above, including marker content whose imgPath
            // is null, is shown as text with its emoji tags drawn as images.
            TEXT_MSG_LEFT text_msg_left = null;
            TEXT_MSG_RIGHT text_msg_right = null;
            if (getItemSide(position) == 1) {
                text_msg_left = (TEXT_MSG_LEFT) holder;
            } else {
                text_msg_right = (TEXT_MSG_RIGHT) holder;
            }

            SpannableString sp = new SpannableString(message.getContent());
            // Tags are bracketed runs of ASCII letters, digits or CJK ideographs, looked up in
            // InitEmojiUtils.mFaceMap; each MatchBean carries the offsets of one tag in the
            // content and the drawable to show for it.
            List<MatchBean> matchList = MatchUtils.matchDesc("\\[[0-9a-zA-Z\\u4e00-\\u9fa5]+\\]", message.getContent(), InitEmojiUtils.mFaceMap);
            for (int i = 0; i < matchList.size(); i++) {
                MatchBean matchBean = matchList.get(i);
                if (matchBean.desc != null) {
                    // Decoded from resources on every bind; a tag whose desc is null, or whose
                    // resource fails to decode, stays as plain text.
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), matchBean.drawable_id);
                    if (bitmap != null) {
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
                        // span; the tag's characters stay in the string but are drawn as the
                        // bitmap.
                        ImageSpan span = new ImageSpan(mContext, bitmap);
                        sp.setSpan(span, matchBean.start, matchBean.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // Right text rows never load an avatar; only the left holder uses mLogo.
            if (getItemSide(position) == 1) {

                if (!TextUtil.isEmpty(mLogo)) {
                    Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).
                            into(text_msg_left.mLogoText);
                }
            }

            if (getItemSide(position) == 1) {

                text_msg_left.mDescText.setText(sp);
                initMessStatus(text_msg_left.mCustomMsgProgressView, request);
                initFailEvent(text_msg_left.mCustomMsgProgressView, position);
            } else {
                text_msg_right.mDescText.setText(sp);
                initMessStatus(text_msg_right.mCustomMsgProgressView, request);
                initFailEvent(text_msg_right.mCustomMsgProgressView, position);

            }

        }

    }

    /**
     * Maps sendStatus to the view: null shows sending, "1" success and "2" failure. Any other
     * value calls none of them, so the view keeps the state from its last bind. The delay callback
     * is registered whatever the status.
     */
    private void initMessStatus(CustomProgressView pb, MessBean.ImccBean.RequestBean request) {
        if (request.getsendStatus() != null) {
            if (request.getsendStatus().equals("1")) {
                pb.SendMessageSuccess();
            } else if (request.getsendStatus().equals("2")) {//发送失败
                pb.SendMessageFail();
            }
        } else {
            pb.SendMessageing();
        }
        initFailEvent(pb, request);
    }

    /**
     * Tapping the bubble plays the clip through MediaManager2, passing voiceAnima and the bean.
     * When playback reports success or failure the whole list is rebound, which resets every other
     * row's icon. The read flag is stored in the database by msgID and in memory through
     * setRecordFlag, so a right row's unread marker disappears at once.
     */
    private void initVoiceAnima(View voiceLength, final TextView voiceAnima, final MessBean bean, final int position) {
        voiceLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before playback starts, so any rebind while the clip plays skips resetting
                // this row's icon.
                mOnClickPosition = position;
                MediaManager2.getInstant().playSound(voiceAnima, bean, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int ErrorCode, String ErrorInfo) {
                        notifyDataSetChanged();
                    }
                });
                DbMessTransUtils.UpdateUserVoiceReadFlag(bean.getImcc().getRequest().getmsgID(), "1");
                setRecordFlag(position);
            }
        });
    }

    /**
     * The preview gets exactly one image: this request's path and positionFlag go into a new list
     * stored in DataTemp.mImageList, replacing any earlier list, and then PreViewActivitiy is
     * started with no extras.
     */
    private void initImageEvent(final MessBean.ImccBean.RequestBean requestBean, ImageView ivDetail) {
        ivDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ImageBean> list = new ArrayList<>();
                ImageBean imgBean = new ImageBean();
                imgBean.path = requestBean.getimgPath();
                imgBean.imgPositionFlag = requestBean.getpositionFlag();
                list.add(imgBean);
                DataTemp.mImageList = list;
                Intent imgInt = new Intent(mContext, PreViewActivitiy.class);
                mContext.startActivity(imgInt);
            }
        });

    }

    /**
     * A path containing "mp4" anywhere, folder names included, is opened as video through
     * ACTION_VIEW; any other path goes to CallOtherOpenFile.openFile.
     */
    private void initFileEvent(final File file, RelativeLayout fileDetail) {
        fileDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file != null) {
                    String filePath = file.getPath();
                    if (file.getPath().contains("mp4")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String bpath = "file://" + filePath;
                        intent.setDataAndType(Uri.parse(bpath), "video/*");
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "没有系统播放器", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {

                        CallOtherOpenFile.openFile(mContext,file);
                    }

                }
            }
        });
    }

    /**
     * Each CustomProgressView given a delay listener is added here once per bind, so a recycled
     * view can appear many times. It becomes null in cleanSendDelayListener, after which views are
     * no longer recorded.
     */
    private ArrayList<CustomProgressView> mCustomProgressViewList = new ArrayList<>();

    /**
     * When the progress view reports a delay, the message is marked failed ("2") in the database
     * and in the bean, the whole list is rebound so initMessStatus shows the failure, and the
     * view's flag is set so cleanSendDelayListener knows to call setCleanDelay on it.
     */
    private void initFailEvent(final CustomProgressView failView, final MessBean.ImccBean.RequestBean requestInfo) {
        if (null != mCustomProgressViewList) {
            mCustomProgressViewList.add(failView);
        }
        mSendDelayListener = new CustomProgressView.SendDelayListener() {
            @Override
            public void delay() {
                DbMessTransUtils.UpdateUserSendStatus(requestInfo.getmsgID(), "2");
                // The bean is changed before notifyDataSetChanged so that the rebind reads "2" and
                // calls SendMessageFail.
                requestInfo.setsendStatus("2");
                notifyDataSetChanged();
                failView.setFlag(true);
            }
        };
        failView.setSendDelayListener(mSendDelayListener);
    }

    /**
     * Calls setCleanDelay only on views whose flag the delay callback set, then drops both the
     * list and the listener; binds after this still attach listeners but no longer track their
     * views.
     */
    public void cleanSendDelayListener() {
        if (null != mCustomProgressViewList) {
            for (CustomProgressView view : mCustomProgressViewList) {
                if (null != view && view.isFlag()) {
                    view.setCleanDelay();
                }
            }
        }
        mCustomProgressViewList = null;
        mSendDelayListener = null;
    }


    private CharSequence options(String faceName) {
        int start = faceName.lastIndexOf("/");
        CharSequence c = faceName.subSequence(start + 1, (faceName.length() - 4));
        return c;
    }


    private String convertNormalStringToSpannableString(String message) {

        String hackTxt;
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }

        Matcher localMatcher = EMOTION_URL.matcher(hackTxt);
        while (localMatcher.find()) {
            String faceKey = localMatcher.group(0);
            if (InitEmojiUtils.mFaceMap.containsKey(faceKey)) {
                String faceName = mContext.getResources().getString(InitEmojiUtils.mFaceMap.get(faceKey));

                CharSequence name = options(faceName);
                message = message.replace(faceKey, name);
            }
        }

        return message;
    }

    /**
     * Marks the row's voice as read in memory and rebinds only that row; the database is updated
     * by the caller, as initVoiceAnima does. pos must be a valid index into mData.
     */
    public void setRecordFlag(int pos) {
        if (mData != null) {
            mData.get(pos).getImcc().getRequest().setvoiceReadFlag("1");
            notifyItemChanged(pos);
        }
    }

    /**
     * Animated removal of one row; the rows after it shift up without being rebound.
     */
    public void removePositionView(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes a row and rebinds every row, so each handler that captured a position during bind
     * gets the new index.
     */
    public void removePositionItem(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void setScollStatus(int status) {
        scrollStatus = status;
        if (scrollStatus == RecyclerView.SCROLL_STATE_IDLE) {

        }


    }


    @Override
    public int getItemCount() {
        // Reads the size of the shared list live, so a removal must be followed by a notify call
        // before RecyclerView asks again.
        return mData.size();
    }

    //区分左右的type
    public int getItemSide(int position) {

        MessBean messageBean = mData.get(position);
        MessBean.ImccBean imcc = messageBean.getImcc();
        MessBean.ImccBean.RequestBean request = imcc.getRequest();
        String positionStr = request.getpositionFlag();
        if (positionStr == null) {//左边
            return 1;
        } else {//右边
            return 2;
        }
    }

    /**
     * Must test the same conditions in the same order as onBindViewHolder. Example: content
     * "<weixin><voice>" with an imgPath gives VOICE_MSG_LEFT1 when positionFlag is null; the same
     * content with a null imgPath fails every media test, matches neither click nor article
     * markers and becomes TEXT_MSG_LEFT1.
     */
    @Override
    public int getItemViewType(int position) {
        MessBean messBean = mData.get(position);
        MessBean.ImccBean imcc = messBean.getImcc();
        MessBean.ImccBean.RequestBean request = imcc.getRequest();
        MessBean.ImccBean.RequestBean.MessageBean message = request.getMessage();
        String positionStr = request.getpositionFlag();
        String imgPath = request.getimgPath();

        if (message.getContent().contains("img") && imgPath != null) {
            if (positionStr == null) {
                return PIC_MSG_LEFT1;
            } else {
                return PIC_MSG_RIGHT1;
            }
        } else if (message.getContent().contains("video") && imgPath != null) {

            if (positionStr == null) {
                return VIDEO_MSG_LEFT1;
            } else {
                return VIDEO_MSG_RIGHT1;
            }
        } else if (message.getContent().contains("file") && imgPath != null) {
            if (positionStr == null) {
                return FILE_MSG_LEFT1;
            } else {
                return FILE_MSG_RIGHT1;
            }
        } else if (message.getContent().contains("voice") && imgPath != null) {
            if (positionStr == null) {
                return VOICE_MSG_LEFT1;
            } else {

                return VOICE_MSG_RIGHT1;
            }
        } else if (message.getContent().contains("TEXT_CMD") || message.getContent().contains("TEXT_LINK")) {
            if (positionStr == null) {
                return TEXT_LINK_MSG_LEFT1;
            } else {
                return TEXT_LINK_MSG_RIGHT1;
            }
        } else if (message.getContent().contains("<yx>") && (message.getContent().contains("<PicUrl>"))) {
            if (positionStr == null) {
                return WECHAT_MULTI_IMG1;
            } else {
                return WECHAT_MULTI_IMG_RIGHT1;
            }
        } else {
            if (positionStr == null) {
                return TEXT_MSG_LEFT1;
            } else {
                return TEXT_MSG_RIGHT1;
            }
        }
    }


    /**
     * Right text row; binding fills mDescText and the progress view but loads no avatar into
     * mLogoText.
     */
    private class TEXT_MSG_RIGHT extends RecyclerView.ViewHolder {

        TextView mItemTime;
        RelativeLayout mTextContent;
        GifTextView mDescText;
        ImageView mLogoText;
        CustomProgressView mCustomMsgProgressView;

        public TEXT_MSG_RIGHT(View itemView) {
            super(itemView);

            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mTextContent = itemView.findViewById(R.id.type_session_text_content);
            mDescText = itemView.findViewById(R.id.type_session_text_gif_desc);
            mLogoText = itemView.findViewById(R.id.type_session_text_head);
            mCustomMsgProgressView = itemView.findViewById(R.id.type_session_text_item_custom_progress);
        }
    }


    /**
     * Right picture row; binding uses mIvDetail for the image and its tap, and the progress view
     * for send state.
     */
    private class PIC_MSG_RIGHT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mImgContent;
        ImageView mImgHead;
        CustomProgressView mCustomImgProgressView;
        ImageView mIvDetail;

        public PIC_MSG_RIGHT(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mImgContent = itemView.findViewById(R.id.type_session_img_content);
            mImgHead = itemView.findViewById(R.id.type_session_img_head);
            mCustomImgProgressView = itemView.findViewById(R.id.type_session_img_custom_progress);
            mIvDetail = itemView.findViewById(R.id.type_session_detail_iV);

        }
    }

    /**
     * Right video row; mVideoCenter shows the thumbnail and takes the tap that plays the file.
     */
    private class VIDEO_MSG_RIGHT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mVideoContent;
        ImageView mVideoHead;
        ImageView mVideoCenter;
        CustomProgressView mCustomVideoProgressView;

        public VIDEO_MSG_RIGHT(View itemView) {
            super(itemView);


            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mVideoContent = itemView.findViewById(R.id.type_session_video_content);
            mVideoHead = itemView.findViewById(R.id.type_session_video_head);
            mVideoCenter = itemView.findViewById(R.id.type_session_video_center_iv);
            mCustomVideoProgressView = itemView.findViewById(R.id.type_session_video_custom_progress);
        }

    }


    /**
     * Right voice row; mViewLength is the tap target whose width follows the clip length,
     * mVoiceAnima the playback icon and mImgRecordFlag the unread marker.
     */
    private class VOICE_MSG_RIGHT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mVoiceContent;
        TextView mTvRecordTime;
        View mViewLength;
        ImageView mLogoVoice;
        CustomProgressView mCustomVoiceProgressView;
        TextView mVoiceAnima;
        ImageView mImgRecordFlag;

        public VOICE_MSG_RIGHT(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mVoiceContent = itemView.findViewById(R.id.type_session_voice_content);
            mTvRecordTime = itemView.findViewById(R.id.type_session_voice_id_recorder_time);
            mViewLength = itemView.findViewById(R.id.type_session_voice_id_recorder_length);
            mLogoVoice = itemView.findViewById(R.id.type_session_voice_id_list_icon);
            mCustomVoiceProgressView = itemView.findViewById(R.id.type_session_voice_custom_progress);
            mVoiceAnima = itemView.findViewById(R.id.type_session_voice_id_recorder_anima);
            mImgRecordFlag = itemView.findViewById(R.id.type_session_voice_id_recorder_read_iv);
        }
    }

    /**
     * Right file row; mFileDetail takes the tap that opens the file, and the logo, name and size
     * views are filled from the path.
     */
    private class FILE_MSG_RIGHT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mFileContent;
        ImageView mFileHead;
        CustomProgressView mCustomFileProgressView;
        RelativeLayout mFileDetail;
        ImageView mFileLogo;
        TextView mFileName;
        TextView mFileSize;

        public FILE_MSG_RIGHT(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mFileContent = itemView.findViewById(R.id.type_session_file_content);
            mFileDetail = itemView.findViewById(R.id.type_session_detail_file_vv);
            mFileHead = itemView.findViewById(R.id.type_session_file_head);
            mCustomFileProgressView = itemView.findViewById(R.id.type_session_file_custom_progress);
            mFileLogo = itemView.findViewById(R.id.type_session_detail_file_logo_iv);
            mFileName = itemView.findViewById(R.id.type_session_detail_file_name_tv);
            mFileSize = itemView.findViewById(R.id.type_session_detail_file_size_tv);
        }
    }

    /**
     * Right clickable-text row; binding fills only mClickDescText.
     */
    private class TEXT_LINK_MSG_RIGHT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mClickTextContent;
        ClickListView mClickDescText;

        public TEXT_LINK_MSG_RIGHT(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mClickTextContent = itemView.findViewById(R.id.type_session_click_text_content);
            mClickDescText = itemView.findViewById(R.id.type_session_click_text_recycle_desc);
        }
    }

    /**
     * Right multi-article row, built from the same layout as WECHAT_MULTI_IMG, so it looks its
     * views up by the same IDs.
     */
    private class WECHAT_MULTI_IMG_RIGHT extends RecyclerView.ViewHolder {
        TextView mItemTime;

        LinearLayout mLLMultiContent;
        LinearLayout mLLMultiSubContent;
        ImageView ivHeadPic;
        TextView tvHeadTitle;

        public WECHAT_MULTI_IMG_RIGHT(View itemView) {
            super(itemView);
            mLLMultiContent = itemView.findViewById(R.id.ll_multi_img_content);
            mLLMultiSubContent = itemView.findViewById(R.id.ll_sub_content);
            ivHeadPic = itemView.findViewById(R.id.iv_head_pic);
            tvHeadTitle = itemView.findViewById(R.id.tv_head_title);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
        }
    }

    /**
     * Left text row; besides the text and progress view, binding loads mLogo into mLogoText.
     */
    private class TEXT_MSG_LEFT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mTextContent;
        GifTextView mDescText;
        ImageView mLogoText;
        CustomProgressView mCustomMsgProgressView;

        public TEXT_MSG_LEFT(View itemView) {
            super(itemView);

            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mTextContent = itemView.findViewById(R.id.type_session_text_content);
            mDescText = itemView.findViewById(R.id.type_session_text_gif_desc);
            mLogoText = itemView.findViewById(R.id.type_session_text_head);
            mCustomMsgProgressView = itemView.findViewById(R.id.type_session_text_item_custom_progress);
        }
    }


    /**
     * Left picture row; mImgHead takes the avatar when mLogo is set.
     */
    private class PIC_MSG_LEFT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mImgContent;
        ImageView mImgHead;
        CustomProgressView mCustomImgProgressView;
        ImageView mIvDetail;

        public PIC_MSG_LEFT(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mImgContent = itemView.findViewById(R.id.type_session_img_content);
            mImgHead = itemView.findViewById(R.id.type_session_img_head);
            mCustomImgProgressView = itemView.findViewById(R.id.type_session_img_custom_progress);
            mIvDetail = itemView.findViewById(R.id.type_session_detail_iV);

        }
    }

    /**
     * Left video row; mVideoHead takes the avatar when mLogo is set.
     */
    private class VIDEO_MSG_LEFT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mVideoContent;
        ImageView mVideoHead;
        ImageView mVideoCenter;
        CustomProgressView mCustomVideoProgressView;

        public VIDEO_MSG_LEFT(View itemView) {
            super(itemView);


            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mVideoContent = itemView.findViewById(R.id.type_session_video_content);
            mVideoHead = itemView.findViewById(R.id.type_session_video_head);
            mVideoCenter = itemView.findViewById(R.id.type_session_video_center_iv);
            mCustomVideoProgressView = itemView.findViewById(R.id.type_session_video_custom_progress);
        }

    }


    /**
     * Left voice row; mImgRecordFlag is looked up, but binding changes the unread marker's
     * visibility only on right rows.
     */
    private class VOICE_MSG_LEFT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mVoiceContent;
        TextView mTvRecordTime;
        View mViewLength;
        ImageView mLogoVoice;
        CustomProgressView mCustomVoiceProgressView;
        TextView mVoiceAnima;
        ImageView mImgRecordFlag;

        public VOICE_MSG_LEFT(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mVoiceContent = itemView.findViewById(R.id.type_session_voice_content);
            mTvRecordTime = itemView.findViewById(R.id.type_session_voice_id_recorder_time);
            mViewLength = itemView.findViewById(R.id.type_session_voice_id_recorder_length);
            mLogoVoice = itemView.findViewById(R.id.type_session_voice_id_list_icon);
            mCustomVoiceProgressView = itemView.findViewById(R.id.type_session_voice_custom_progress);
            mVoiceAnima = itemView.findViewById(R.id.type_session_voice_id_recorder_anima);
            mImgRecordFlag = itemView.findViewById(R.id.type_session_voice_id_recorder_read_iv);
        }
    }

    /**
     * Left file row; mFileHead takes the avatar, read again from preferences during binding.
     */
    private class FILE_MSG_LEFT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mFileContent;
        ImageView mFileHead;
        CustomProgressView mCustomFileProgressView;
        RelativeLayout mFileDetail;
        ImageView mFileLogo;
        TextView mFileName;
        TextView mFileSize;

        public FILE_MSG_LEFT(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mFileContent = itemView.findViewById(R.id.type_session_file_content);
            mFileDetail = itemView.findViewById(R.id.type_session_detail_file_vv);
            mFileHead = itemView.findViewById(R.id.type_session_file_head);
            mCustomFileProgressView = itemView.findViewById(R.id.type_session_file_custom_progress);
            mFileLogo = itemView.findViewById(R.id.type_session_detail_file_logo_iv);
            mFileName = itemView.findViewById(R.id.type_session_detail_file_name_tv);
            mFileSize = itemView.findViewById(R.id.type_session_detail_file_size_tv);
        }
    }

    /**
     * Left clickable-text row; binding fills only mClickDescText.
     */
    private class TEXT_LINK_MSG_LEFT extends RecyclerView.ViewHolder {
        TextView mItemTime;
        RelativeLayout mClickTextContent;
        ClickListView mClickDescText;

        public TEXT_LINK_MSG_LEFT(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mClickTextContent = itemView.findViewById(R.id.type_session_click_text_content);
            mClickDescText = itemView.findViewById(R.id.type_session_click_text_recycle_desc);
        }
    }

    /**
     * Left multi-article row; mLLMultiSubContent is cleared and rebuilt on every bind.
     */
    private class WECHAT_MULTI_IMG extends RecyclerView.ViewHolder {
        TextView mItemTime;
        LinearLayout mLLMultiContent;
        LinearLayout mLLMultiSubContent;
        ImageView ivHeadPic;
        TextView tvHeadTitle;

        public WECHAT_MULTI_IMG(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mLLMultiContent = itemView.findViewById(R.id.ll_multi_img_content);
            mLLMultiSubContent = itemView.findViewById(R.id.ll_sub_content);
            ivHeadPic = itemView.findViewById(R.id.iv_head_pic);
            tvHeadTitle = itemView.findViewById(R.id.tv_head_title);
        }
    }


    /**
     * Returns how far the two datetimes lie apart beyond a 3-minute span counted in milliseconds:
     * current 600000 and previous 300000 give 600000 − 300000 − 180000 = 120000, positive, so more
     * than 3 minutes apart. It is 0 when either bean or datetime is missing, the same value as a
     * gap of exactly 3 minutes, and a non-numeric datetime makes Long.valueOf throw
     * NumberFormatException.
     */
    public long recordTime(MessBean.ImccBean.RequestBean.MessageBean currBean, MessBean.ImccBean.RequestBean.MessageBean preBean) {
        long diffValue = 0;
        long timeSpan = 60 * 3 * 1000;//3分钟
        if (currBean != null && preBean != null) {
            String currTime = currBean.getDatetime();
            String preTime = preBean.getDatetime();
            if (currTime != null && !TextUtils.isEmpty(currTime) && preTime != null && !TextUtils.isEmpty(preTime)) {
                long curr = Long.valueOf(currTime);
                long pre = Long.valueOf(preTime);
                diffValue = curr - pre - timeSpan;//3分钟
            }

        }

        return diffValue;
    }


    private OnItemClickListener mOnItemClickListener;

    /**
     * Item click callbacks, both given the row's layout position at the time of the click.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);

        /**
         * Takes a long; the adapter passes the int layout position, widened.
         */
        public void OnLongItemClick(View view, long position);

    }

    public interface FailSendMessageListener {
        /**
         * state is 0 for text, 1 for voice and 2 for image, as called from the retry dialog.
         * recordTime is always 0 there.
         */
        void sendMessage(int state, String path, Dialog dialog, float recordTime);
    }

    public interface DelaySendMessageListener {
        void onDelay();
    }

    public void setOnFailSendMessageListener(FailSendMessageListener listener) {
        mFailSendMessageListener = listener;
    }

    public void setOnDelaySendMessageListenerr(DelaySendMessageListener listener) {
        mDelaySendMessageListener = listener;
    }

    /**
     * Retry dialog for a failed row, using the message of the row when it was bound; its position
     * is looked up again on confirming, since removePositionView shifts later rows without
     * rebinding them. setOnFailSendMessageListener must have been called first, since the
     * listener is invoked without a null check.
     */
    private void initFailEvent(final CustomProgressView failView, final int position) {
        final MessBean bean = mData.get(position);
        failView.setFailViewListener(new CustomProgressView.FailViewListener() {
            @Override
            public void onClick(View v) {
                String message = "重新发送此条消息";

                DialogManager.TwoDialog(mContext, message, new DialogEventCallBack() {
                    @Override
                    public void eventOk(Dialog dialog, String content) {
                        MessBean.ImccBean.RequestBean TempBean = bean.getImcc().getRequest();
                        MessBean.ImccBean.RequestBean.MessageBean message = TempBean.getMessage();
                        String desc = message.getContent();
                        String path = TempBean.getimgPath();
                        // Markers pick the resend kind: "<weixin><img>" sends the path as an
                        // image, "<weixin><voice>" sends it as a voice, and content matching none
                        // of the checked markers is resent as text with the content itself as the
                        // payload.
                        if (desc.contains("<weixin><img>")) {

                            mFailSendMessageListener.sendMessage(2, path, dialog, 0);
                        } else if (desc.contains("<weixin><voice>")) {

                            mFailSendMessageListener.sendMessage(1, path, dialog, 0);
                        } else if (desc.contains("<weixin>< file>")) {

                        } else {//文本

                            mFailSendMessageListener.sendMessage(0, desc, dialog, 0);
                        }

                        // Whatever kind was sent, the failed row is then removed from the list,
                        // found by its bean, and its stored message is deleted by msgID.
                        notifyDataSetChanged();
                        removePositionItem(mData.indexOf(bean));
                        DbMessTransUtils.RemovePositionMessage(TempBean.getmsgID());
                    }

                    @Override
                    public void eventCancel(Dialog dialog) {
                        // Cancel only closes the dialog; the failed row and its stored message
                        // stay as they are.
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
