/*
 * Renders a chat conversation in a RecyclerView with one row per MessBean. Each row uses a left or
 * right layout, chosen by whether its request has a position flag, and shows exactly one of seven
 * content panels, chosen by markers in the message content. onBindViewHolder drives everything: it
 * decides the time label through recordTime, fills the chosen panel, and wires click,
 * voice-playback, send-status and retry handlers through the private init helpers. Send status
 * lives both in each request bean and in the database through DbMessTransUtils; the timeout
 * callback and the retry dialog update both and then rebind. The static mOnClickPosition ties the
 * voice animation to the row last tapped.
 */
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
import chat.icloudsoft.userwebchatlib.utils.TimeUtil;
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

public class SessionDetailAdapter extends RecyclerView.Adapter<SessionDetailAdapter.SessionViewHolder> {
    private Context mContext;
    private List<MessBean> mData;
    private LayoutInflater inflater;
    /**
     * Held from the constructor; nothing else in this class reads it.
     */
    private final RecyclerView lv;
    private int scrollStatus;
    /**
     * Voice bubble width bounds in pixels: 60% and 15% of the screen width, measured once in the
     * constructor.
     */
    private int mMaxItemWidth;
    private int mMinItemWidth;
    /**
     * Avatar URL for left-side rows, read once from shared preferences at construction, so later
     * changes to the stored value are not seen by most branches.
     */
    private String mLogo;
    private static Gson gson = new Gson();
    /**
     * Lazy match of a bracketed run without whitespace, used by
     * convertNormalStringToSpannableString; group 0 includes the brackets, so map keys are looked
     * up as "[name]".
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    private FailSendMessageListener mFailSendMessageListener;
    private      DelaySendMessageListener     mDelaySendMessageListener;
    private      OnItemClickListener          mOnItemClickListener;
    /**
     * Static, so it is shared by every instance of this adapter; -1 means no voice row has been
     * tapped yet. onBindViewHolder resets the voice animation on every row except this one.
     */
    private static int                        mOnClickPosition = -1;
    /**
     * Holds only the timeout listener made by the most recent initFailEvent(view, request) call;
     * each call overwrites it.
     */
    private      CustomProgressView.SendDelayListener sendDelayListener;
    private static final String               TAG              = "SessionDetailAdapter";
    public interface DelaySendMessageListener{
         void onDelay();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public List<MessBean> getDataList() {
        return mData;
    }

    /**
     * The list is kept by reference, not copied, so the caller's list and getDataList are the same
     * object the adapter mutates on removal and retry.
     */
    public SessionDetailAdapter(Context context, List<MessBean> list, RecyclerView pullLoadMoreRecyclerView) {
        mContext = context;
        mData = list;
        lv = pullLoadMoreRecyclerView;
        mLogo = SPUtil.getString(context, Constant.Sp_Name_Ucc, Constant.IMAGEHEAD, "");
        LogUtil.showLogI(TAG, mData.size() + "");
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Example: a 1080 px wide screen gives a maximum of 648 and a minimum of 162 pixels for
        // voice bubbles.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.6F);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15F);

    }

    /**
     * Returns 1 when the request has no position flag and 2 otherwise; onCreateViewHolder inflates
     * the left layout for 1 and the right one for 2, and the bind branches use 1 to decide whether
     * to load the avatar.
     */
    @Override
    public int getItemViewType(int position) {
        MessBean messageBean = mData.get(position);
        MessBean.ImccBean imcc = messageBean.getImcc();
        MessBean.ImccBean.RequestBean request = imcc.getRequest();
        String positionStr = request.getpositionFlag();
        if (positionStr == null) {//left
            return 1;
        } else {//right
            return 2;
        }
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case 1:
                v = View.inflate(mContext, R.layout.type_session_left_layout, null);
                break;
            case 2:
                v = View.inflate(mContext, R.layout.type_session_right_layout, null);
                break;
        }
        return new SessionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SessionViewHolder holder, final int position) {

        // Listeners read getLayoutPosition at click time, so they report the row's current
        // position even after items above it are removed.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

        MessBean messageBean = mData.get(position);
        MessBean.ImccBean.RequestBean request = messageBean.getImcc().getRequest();
        MessBean.ImccBean.RequestBean.MessageBean message =request.getMessage();
        LogUtil.showLogI(TAG, "Request:" + request.toString());
        //时间
        MessBean.ImccBean.RequestBean.MessageBean preMsgBean = null;
        if (position > 0) {
            preMsgBean = mData.get(position - 1).getImcc().getRequest().getMessage();
        }
        // A negative span hides the time label; the first row always gets 0 here, because it has
        // no previous message, so it always shows its time. A message without a datetime has no
        // time to show.
        long timeSpan = recordTime(message, preMsgBean);
        // Example: datetimes of 1,000,000 and 700,000 give 300,000 minus 180,000, which is 120,000
        // and non-negative, so the time is shown; a two-minute gap would be negative and hide it.
        if (timeSpan >= 0 && !TextUtils.isEmpty(message.getDatetime())) {
            holder.mItemTime.setVisibility(View.VISIBLE);
            //TimeUtil 工具类获得系统默认时间格式
            String time = TimeUtil.getTime(Long.valueOf(message.getDatetime()));
            holder.mItemTime.setText(time);
        } else {
            holder.mItemTime.setVisibility(View.INVISIBLE);
        }
        final String imgPath = request.getimgPath();
        //图片
        if (message.getContent().contains("img") && imgPath != null) {
            // The click handler captures the request, so the preview opens this message's image no
            // matter where the row has moved.
            initImageEvent(request, holder.mIvDetail);
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.VISIBLE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mLLMultiContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);
            holder.mVideoContent.setVisibility(View.GONE);
            // Only left rows, type 1, show the stored avatar, and only when one was saved;
            // otherwise the layout's own header image stays.
            if (getItemViewType(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).into(holder.mImgHead);//显示图片用Picasso
                }
            }
            if (imgPath != null && !TextUtils.isEmpty(imgPath)) {
                Picasso.with(mContext).load("file://" + imgPath).into(holder.mIvDetail);//显示图片用Picasso
            }
            // initMessStatus shows the status and arms the timeout callback; initFailEvent with
            // the position adds the tap-to-resend dialog on the progress view.
            initMessStatus(holder.mCustomImgProgressView, request);
            initFailEvent(holder.mCustomImgProgressView, position);
        } else if (message.getContent().contains("video") && imgPath != null) {
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mLLMultiContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);
            holder.mVideoContent.setVisibility(View.VISIBLE);
            //左右布局不同显示不同的内容
            if (getItemViewType(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).into(holder.mVideoHead);//显示图片用Picasso
                }
            }
            initMessStatus(holder.mCustomVideoProgressView, request);
            //视频地址
            if (imgPath != null && !TextUtil.isEmpty(imgPath)) {
                try {
                    // Each bind that gets a frame writes a new PNG named by the current
                    // millisecond into the image directory.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(imgPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bitmap == null) {
                        // A null frame ends the bind here, before the play-button listener below
                        // is set for this row.
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);
                    // Each bind that gets a frame writes a new file under
                    // filePathUtils.getImagePath, named by the current millisecond.
                    File newFile = ScaleBitmapUtil.SaveFile(bitmap, System.currentTimeMillis() + ".png", filePathUtils.getImagePath());
                    String photoPath = newFile.getAbsolutePath();
                    Uri uri = Uri.parse("file://" + photoPath);
                    holder.mVideoCenter.setImageURI(uri);

                } catch (IOException e) {
                    e.printStackTrace();
                    // The recycled holder must not keep another row's thumbnail.
                    holder.mVideoCenter.setImageDrawable(null);
                }
            }

            //视频中间播放键被点击
            holder.mVideoCenter.setOnClickListener(new View.OnClickListener() {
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
        } else if (message.getContent().contains("file") && imgPath != null) {
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.VISIBLE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mLLMultiContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);
            holder.mVideoContent.setVisibility(View.GONE);
            if (imgPath != null && !TextUtil.isEmpty(imgPath)) {
                final File file = new File(imgPath);
                // The icon comes from FileType by path, and the size comes from File.length, which
                // is 0 for a file that does not exist.
                initFileEvent(file, holder.mFileDetail);
                int logoId = FileType.getResuorceIdByPath(imgPath);
                String size = TextUtil.getSizeSting(file.length());
                String name = file.getName();

                holder.mFileLogo.setBackgroundResource(logoId);
                holder.mFileName.setText(name);
                holder.mFileSize.setText(size);

            }

            if (getItemViewType(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    // Unlike the other branches, this one reads the avatar URL from preferences
                    // again on each bind, but only when mLogo was non-empty at construction.
                    String url = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.IMAGEHEAD, "");
                    Picasso.with(mContext).load(url).error(R.drawable.imcc_user_online).into(holder.mFileHead);//显示图片用Picasso
                }
            }
            // This branch sets the send status and timeout listener but does not attach the resend
            // dialog from initFailEvent with the position.
            initMessStatus(holder.mCustomFileProgressView, request);

        } else if (message.getContent().contains("voice") && imgPath != null) {
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.VISIBLE);
            holder.mLLMultiContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);
            holder.mVideoContent.setVisibility(View.GONE);
            if (imgPath != null && !TextUtil.isEmpty(imgPath)) {
                // The last-tapped row keeps whatever animation MediaManager2 set on its view;
                // every other row gets the still drawable for its side.
                if (mOnClickPosition != position) {
                    if (request.getpositionFlag() != null) {
                        holder.mVoiceAnima.setBackgroundResource(R.drawable.adj);
                    } else {
                        holder.mVoiceAnima.setBackgroundResource(R.drawable.adj_left);
                    }
                }
                //开启我的录音播放
                initVoiceAnima(holder.mViewLength, holder.mVoiceAnima, messageBean, position);
                // A null read flag means unplayed, so the unread marker is shown.
                if (request.getvoiceReadFlag() != null) {
                    holder.mImgRecordFlag.setVisibility(View.GONE);
                } else {
                    holder.mImgRecordFlag.setVisibility(View.VISIBLE);
                }
            }

            // A player is created on every bind only to read the duration, and released at once.
            // If the file cannot be opened, create returns null and binding stops here. That skips
            // the width, header, status and retry setup for this row.
            MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(request.getimgPath()));
            if (mp == null) {
                return;
            }
            // The duration is truncated to whole seconds, so 1,500 ms becomes 1; a recording under
            // one second is labelled 1'' although its width uses 0.
            int duration = mp.getDuration() / 1000;
            mp.release();
            if (duration == 0) {
                holder.mTvRecordTime.setText("1''");
            } else {
                holder.mTvRecordTime.setText(duration + "''");
            }
            ViewGroup.LayoutParams lp = holder.mViewLength.getLayoutParams();
            // Width grows linearly with seconds: on a 1080 px screen, 10 seconds gives 162 + 10.8
            // × 10 = 270 px.
            lp.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * duration);
            // Durations of 30 seconds or more are capped at the 30-second width, 162 + 324 = 486
            // px on the same screen.
            if (duration >= 30f) {
                lp.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * 30f);
            }

            if (getItemViewType(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).into(holder.mLogoVoice);//显示图片用Picasso
                }
            }
            initMessStatus(holder.mCustomVoiceProgressView, request);
            initFailEvent(holder.mCustomVoiceProgressView, position);
        } else if (message.getContent().contains("TEXT_CMD") || message.getContent().contains("TEXT_LINK")) {
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mLLMultiContent.setVisibility(View.GONE);
            holder.mVideoContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.VISIBLE);
            //写入快捷文本内容
            List<ClickTextBean> clickList = MatchUtils.matchClickString(message.getContent());
            SessionDetailClickAdapter clickAdapter = new SessionDetailClickAdapter(mContext, clickList);
            holder.mClickDescText.setAdapter(clickAdapter);

        } else if (message.getContent().contains("<yx>") && message.getContent().contains("<PicUrl>")) {
            holder.mTextContent.setVisibility(View.GONE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);
            holder.mVideoContent.setVisibility(View.GONE);
            holder.mLLMultiContent.setVisibility(View.VISIBLE);
            String replace = null;
            try {
                // The literal "<yx>text</yx>" marker is removed before the remaining content is
                // given to XmlTool.
                replace = message.getContent().replace("<yx>text</yx>", "");
                List<MultiImageTextBean> beans = XmlTool.analyzeMultiImageText(replace);
                // Views added in earlier binds are cleared first, because the holder may be
                // recycled from another multi-item row.
                holder.mLLMultiSubContent.removeAllViews();
                for (int i = 0; i < beans.size(); i++) {
                    final MultiImageTextBean textBean = beans.get(i);
                    if (i == 0) {
                        Picasso.with(mContext).load(textBean.PicUrl).into(holder.ivHeadPic);
                        holder.ivHeadPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(textBean.Url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                mContext.startActivity(intent);
                            }
                        });

                        // With a single item, the header title is hidden, and a 230 px high block
                        // with the title and description is added below the image.
                        if (beans.size() == 1) {
                            holder.tvHeadTitle.setVisibility(View.GONE);
                            LinearLayout linearLayout = new LinearLayout(mContext);
                            linearLayout.setPadding(10, 0, 10, 0);
                            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 230);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            TextView tvTitle = new TextView(mContext);
                            tvTitle.setTextSize(18);
                            tvTitle.setText(textBean.Title);
                            LinearLayout.LayoutParams titleSubParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            titleSubParams.leftMargin = 29;
                            titleSubParams.gravity = Gravity.CENTER_VERTICAL;
                            linearLayout.addView(tvTitle, titleSubParams);

                            final TextView textView = new TextView(mContext);
                            textView.setTextSize(15);
                            textView.setText(textBean.Description);
                            LinearLayout.LayoutParams textSubParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textSubParams.leftMargin = 30;
                            textSubParams.topMargin = 10;
                            textSubParams.gravity = Gravity.CENTER_VERTICAL;
                            linearLayout.addView(textView, textSubParams);
                            holder.mLLMultiSubContent.addView(linearLayout, rootParams);
                        } else {
                            holder.tvHeadTitle.setText(textBean.Title);
                        }

                    } else {
                        // Each later item is a 300 px high horizontal row: the title takes the
                        // leftover width by weight 1, a 200 × 200 image sits at the right, and a 1
                        // px divider follows the row.
                        LinearLayout linearLayout = new LinearLayout(mContext);
                        linearLayout.setPadding(10, 0, 10, 0);
                        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
                        rootParams.gravity = Gravity.CENTER_VERTICAL;
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                        TextView textView = new TextView(mContext);
                        textView.setTextSize(15);
                        textView.setText(textBean.Title);
                        LinearLayout.LayoutParams textSubParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textSubParams.leftMargin = 30;
                        textSubParams.weight = 1;
                        textSubParams.gravity = Gravity.CENTER_VERTICAL;
                        linearLayout.addView(textView, textSubParams);

                        ImageView imageView = new ImageView(mContext);
                        LinearLayout.LayoutParams imageSubParams = new LinearLayout.LayoutParams(200, 200);
                        imageSubParams.rightMargin = 30;
                        imageSubParams.gravity = Gravity.CENTER_VERTICAL;
                        linearLayout.addView(imageView, imageSubParams);
                        Picasso.with(mContext).load(textBean.PicUrl).into(imageView);
                        View line = new View(mContext);
                        line.setBackgroundResource(R.color.qianqianghuise);
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        holder.mLLMultiSubContent.addView(linearLayout, rootParams);
                        holder.mLLMultiSubContent.addView(line, lineParams);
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
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }

        } else {
            holder.mTextContent.setVisibility(View.VISIBLE);
            holder.mImgContent.setVisibility(View.GONE);
            holder.mFileContent.setVisibility(View.GONE);
            holder.mVoiceContent.setVisibility(View.GONE);
            holder.mClickTextContent.setVisibility(View.GONE);
            holder.mLLMultiContent.setVisibility(View.GONE);
            holder.mVideoContent.setVisibility(View.GONE);
            //写入文本内容

            SpannableString sp = new SpannableString(message.getContent());

            /**
             * 用来保存的结果
             */
            List<MatchBean> matchList = MatchUtils.matchDesc("\\[[0-9a-zA-Z\\u4e00-\\u9fa5]+\\]", message.getContent(), InitEmojiUtils.mFaceMap);
            for (int i = 0; i < matchList.size(); i++) {
                MatchBean matchBean = matchList.get(i);
                if (matchBean.desc != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), matchBean.drawable_id);
                    // A resource that fails to decode leaves the bracketed text visible for that
                    // match.
                    if (bitmap != null) {
                        ImageSpan span = new ImageSpan(mContext, bitmap);
                        sp.setSpan(span, matchBean.start, matchBean.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            if (getItemViewType(position) == 1) {
                if (!TextUtil.isEmpty(mLogo)) {
                    Picasso.with(mContext).load(mLogo).error(R.drawable.imcc_user_online).into(holder.mLogoText);//显示图片用Picasso
                }
            }
            holder.mDescText.setText(sp);
            initMessStatus(holder.mCustomMsgProgressView, request);
            initFailEvent(holder.mCustomMsgProgressView, position);
        }
    }

    /**
     * A status of "1" shows success, "2" shows failure, and null shows sending; any other value
     * leaves the view as it was. The timeout listener is then armed for every status.
     */
    private void initMessStatus(CustomProgressView pb, MessBean.ImccBean.RequestBean request) {
        if (request.getsendStatus() != null) {
            if (request.getsendStatus().equals("1")) {
                pb.SendMessageSuccess();
            } else if ((request.getsendStatus().equals("2"))) {
                pb.SendMessageFail();
            }
        } else {
            pb.SendMessageing();
        }
        initFailEvent(pb, request);
    }

    /**
     * The tap stores the row as the static mOnClickPosition before playback starts, so the rebind
     * after playback resets every other row's animation. Success and failure both rebind the whole
     * list.
     */
    private void initVoiceAnima(View voiceLength, final TextView voiceAnima, final MessBean bean, final int position) {
        voiceLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickPosition = position;
                MediaManager2.getInstant().playSound(voiceAnima, bean,new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(String string) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int ErrorCode, String ErrorInfo) {
                        notifyDataSetChanged();
                    }
                });
                // The read flag is set both in the database and in the in-memory bean, so the
                // marker stays hidden after a reload as well as on the immediate rebind.
                DbMessTransUtils.UpdateUserVoiceReadFlag(bean.getImcc().getRequest().getmsgID(), "1");
                setRecordFlag(position);
            }
        });
    }

    /**
     * The image is handed over through the static DataTemp.mImageList, which has to be set before
     * the preview activity starts and reads it; it holds just this one image.
     */
    private void initImageEvent(final MessBean.ImccBean.RequestBean requestBean, ImageView ivDetail) {
        ivDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ImageBean> list = new ArrayList<>();
                final ImageBean imgBean = new ImageBean();
                imgBean.path = requestBean.getimgPath();
                imgBean.imgPositionFlag = requestBean.getpositionFlag();
                list.add(imgBean);
                DataTemp.mImageList = list;
                Intent imgInt = new Intent(mContext, PreViewActivitiy.class);
                mContext.startActivity(imgInt);
            }
        });
    }

    //点击文件条目 打开文件
    private void initFileEvent(final File file, RelativeLayout fileDetail) {
        fileDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file != null) {
                    String filePath = file.getPath();
                    //视频文件用系统播放器打开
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
                        CallOtherOpenFile.openFile(mContext, file);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Binding touches the seven panel containers on every row without null checks, so each layout
     * inflated in onCreateViewHolder needs those ids.
     */
    public class SessionViewHolder extends RecyclerView.ViewHolder {
        TextView mItemTime;

        RelativeLayout mTextContent;
        GifTextView mDescText;
        ImageView mLogoText;
        CustomProgressView mCustomMsgProgressView;

        RelativeLayout mImgContent;
        ImageView mImgHead;
        CustomProgressView mCustomImgProgressView;
        ImageView mIvDetail;

        RelativeLayout mFileContent;
        RelativeLayout mFileDetail;
        ImageView mFileHead;
        CustomProgressView mCustomFileProgressView;
        ImageView mFileLogo;
        TextView mFileName;
        TextView mFileSize;

        RelativeLayout mVoiceContent;
        TextView mTvRecordTime;
        View mViewLength;
        ImageView mLogoVoice;
        CustomProgressView mCustomVoiceProgressView;
        TextView mVoiceAnima;
        ImageView mImgRecordFlag;

        RelativeLayout mClickTextContent;
        ClickListView mClickDescText;


        LinearLayout mLLMultiContent;
        LinearLayout mLLMultiSubContent;
        ImageView ivHeadPic;
        TextView tvHeadTitle;

        RelativeLayout mVideoContent;
        ImageView mVideoHead;
        ImageView mVideoCenter;
        CustomProgressView mCustomVideoProgressView;

        public SessionViewHolder(View itemView) {
            super(itemView);
            mItemTime = itemView.findViewById(R.id.type_session_text_time);
            mTextContent = itemView.findViewById(R.id.type_session_text_content);
            mDescText = itemView.findViewById(R.id.type_session_text_gif_desc);
            mLogoText = itemView.findViewById(R.id.type_session_text_head);
            mCustomMsgProgressView = itemView.findViewById(R.id.type_session_text_item_custom_progress);

            mImgContent = itemView.findViewById(R.id.type_session_img_content);
            mImgHead = itemView.findViewById(R.id.type_session_img_head);
            mCustomImgProgressView = itemView.findViewById(R.id.type_session_img_custom_progress);
            mIvDetail = itemView.findViewById(R.id.type_session_detail_iV);

            mFileContent = itemView.findViewById(R.id.type_session_file_content);
            mFileDetail = itemView.findViewById(R.id.type_session_detail_file_vv);
            mFileHead = itemView.findViewById(R.id.type_session_file_head);
            mCustomFileProgressView = itemView.findViewById(R.id.type_session_file_custom_progress);
            mFileLogo = itemView.findViewById(R.id.type_session_detail_file_logo_iv);
            mFileName = itemView.findViewById(R.id.type_session_detail_file_name_tv);
            mFileSize = itemView.findViewById(R.id.type_session_detail_file_size_tv);

            mVoiceContent = itemView.findViewById(R.id.type_session_voice_content);
            mTvRecordTime = itemView.findViewById(R.id.type_session_voice_id_recorder_time);
            mViewLength = itemView.findViewById(R.id.type_session_voice_id_recorder_length);
            mLogoVoice = itemView.findViewById(R.id.type_session_voice_id_list_icon);
            mCustomVoiceProgressView = itemView.findViewById(R.id.type_session_voice_custom_progress);
            mVoiceAnima = itemView.findViewById(R.id.type_session_voice_id_recorder_anima);
            mImgRecordFlag = itemView.findViewById(R.id.type_session_voice_id_recorder_read_iv);

            mClickTextContent = itemView.findViewById(R.id.type_session_click_text_content);
            mClickDescText = itemView.findViewById(R.id.type_session_click_text_recycle_desc);


            mLLMultiContent = itemView.findViewById(R.id.ll_multi_img_content);
            mLLMultiSubContent = itemView.findViewById(R.id.ll_sub_content);
            ivHeadPic = itemView.findViewById(R.id.iv_head_pic);
            tvHeadTitle = itemView.findViewById(R.id.tv_head_title);

            mVideoContent = itemView.findViewById(R.id.type_session_video_content);
            mVideoHead = itemView.findViewById(R.id.type_session_video_head);
            mVideoCenter = itemView.findViewById(R.id.type_session_video_center_iv);
            mCustomVideoProgressView = itemView.findViewById(R.id.type_session_video_custom_progress);
        }
    }

    /**
     * Drops everything up to the last slash and the final four characters; for example
     * "a/b/face.png" yields "face".
     */
    private CharSequence options(String faceName) {
        CharSequence c;
        int start = faceName.lastIndexOf("/");
        c = faceName.subSequence(start + 1, faceName.length() - 4);
        return c;
    }

    /**
     * Replaces each bracketed token found in the text that is a key of InitEmojiUtils.mFaceMap
     * with a name derived from its string resource by options. Matching runs on a copy with a
     * trailing space added when the whole text is bracketed, while the replacements are applied to
     * the original message.
     */
    private String convertNormalStringToSpannableString(String message) {
        String hackTxt;
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        Matcher localMatcher = EMOTION_URL.matcher(hackTxt);
        while (localMatcher.find()) {
            String face = localMatcher.group(0);
            if (InitEmojiUtils.mFaceMap.containsKey(face)) {
                String faceName = mContext.getResources().getString(InitEmojiUtils.mFaceMap.get(face));
                CharSequence name = options(faceName);//默认 name 上写字
                message = message.replace(face, name);
            }
        }
        return message;
    }

    /**
     * Updates only the in-memory bean and rebinds that one row; the database update is done
     * separately by the caller in initVoiceAnima.
     */
    public void setRecordFlag(int pos) {
        if (mData != null) {
            mData.get(pos).getImcc().getRequest().setvoiceReadFlag("1");
            notifyItemChanged(pos);
        }
    }

    /**
     * Removes one row with the item-removed notification, so its neighbours animate; the position
     * has to be in range or List.remove throws.
     */
    public void removePositionView(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Same removal as removePositionView, but it rebinds every row instead of notifying a single
     * removal.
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

    /**
     * Collects every progress view passed to the timeout setup so that cleanSendDelayListener can
     * cancel pending callbacks. Each bind appends again, so a recycled view can appear many times.
     */
    private List<CustomProgressView> mCustomProgressViewList = new ArrayList<>();

    //发送超时监听
    private void initFailEvent(final CustomProgressView failView, final MessBean.ImccBean.RequestBean requestInfo) {
        if (null != mCustomProgressViewList) {
            mCustomProgressViewList.add(failView);
        }
        sendDelayListener = new CustomProgressView.SendDelayListener() {
            /**
             * 发送超时时，设置发送失败
             */
            @Override
            public void delay() {
                // On timeout, the message is marked failed in the database and in the bean. The
                // full rebind then shows the failed state through initMessStatus, and the flag
                // marks this view for cleanSendDelayListener.
                DbMessTransUtils.UpdateUserSendStatus(requestInfo.getmsgID(), "2");
                requestInfo.setsendStatus("2");
                notifyDataSetChanged();
                failView.setFlag(true);
            }
        };
        failView.setSendDelayListener(sendDelayListener);
    }

    /**
     * Calls setCleanDelay only on views whose flag was set by the delay callback. It then drops
     * the list and the listener, so later binds no longer record views.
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
        sendDelayListener = null;
    }

    /**
     * 时间间隔判断
     *
     * @param currBean
     * @param preBean
     * @return
     */
    public long recordTime(MessBean.ImccBean.RequestBean.MessageBean currBean, MessBean.ImccBean.RequestBean.MessageBean preBean) {
        long diffValue = 0;
        long timeSpan = 3 * 60 * 1000;
        if (null == currBean || null == preBean)
            return diffValue;
        String currTime = currBean.getDatetime();
        String preTime = preBean.getDatetime();
        if (currTime == null || TextUtils.isEmpty(currTime) || preTime == null || TextUtils.isEmpty(preTime))
            return diffValue;
        long curr = Long.valueOf(currTime);
        long pre = Long.valueOf(preTime);
        diffValue = curr - pre - timeSpan;
        return diffValue;
    }

    /**
     * 条目单击
     */
    public interface OnItemClickListener {
        void OnItemClick(View v, int Position);

        /**
         * The long-click path passes the int layout position, widened to long.
         */
        void OnLongItemClick(View v, long Position);
    }

    public void setOnFailSendMessageListener(FailSendMessageListener listener) {
        mFailSendMessageListener = listener;
    }

    public interface FailSendMessageListener {
        /**
         * Type is 0 for text, 1 for voice and 2 for image; path holds the file path for media and
         * the message text for type 0.
         */
        void sendMessage(int type, String path, Dialog dialog, float recordTime);
    }

    /**
     * Stores the listener only; no method in this class reads it.
     */
    public void setOnDelaySendMessageListenerr(DelaySendMessageListener listener) {
        mDelaySendMessageListener = listener;
    }

    private void initFailEvent(final CustomProgressView failView, final int position) {
        // The row's message is kept rather than its bind-time position, which rows removed above
        // it with notifyItemRemoved leave stale.
        final MessBean bean = mData.get(position);
        failView.setFailViewListener(new CustomProgressView.FailViewListener() {
            @Override
            public void onClick(View v) {
                // Confirming resends through mFailSendMessageListener, which has to be set with
                // setOnFailSendMessageListener before the user can confirm. Cancel only dismisses
                // the dialog; on confirm the dialog is passed to the listener.
                DialogManager.TwoDialog(mContext, "重新发送此条消息", new DialogEventCallBack() {
                    @Override
                    public void eventOk(Dialog dialog, String result) {
                        //重新发送 ---数据库
                        // 1. 0--普通  1--语音 2--图片
                        MessBean.ImccBean.RequestBean TempBean = bean.getImcc().getRequest();
                        MessBean.ImccBean.RequestBean.MessageBean message = TempBean.getMessage();
                        String desc = message.getContent();
                        String path = TempBean.getimgPath();
                        // The resend type is chosen by content marker, checked in order: image,
                        // then voice, then a file marker that sends nothing, then plain text,
                        // which resends the content itself.
                        if (desc.contains("<weixin><img>")) {
                            mFailSendMessageListener.sendMessage(2, path, dialog,0.0F);
                        } else if (desc.contains("<weixin><voice>")) {
                            mFailSendMessageListener.sendMessage(1, path, dialog,0.0F);
                        }  else if (desc.contains("<weixin>< file>")) {
                        } else {
                            mFailSendMessageListener.sendMessage(0, desc, dialog,0.0F);
                        }
                        notifyDataSetChanged();
                        // The failed copy is then removed from the list by looking up the captured
                        // bean, and deleted from the database by its message id.
                        removePositionItem(mData.indexOf(bean));
                        DbMessTransUtils.RemovePositionMessage(TempBean.getmsgID());
                    }

                    @Override
                    public void eventCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
