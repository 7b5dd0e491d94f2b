/*
 * Runs one customer chat session screen. It reads the service and customer numbers from the
 * launching Intent, connects through Request, and on success asks GetCache2Impl for cached history
 * and sends an init message built by XmlTool. Messages load from DbMessTransUtils into mList,
 * which the RecyclerView adapter shares, and new messages are appended to that list and followed
 * by notifyDataSetChanged. Text goes straight to the socket, while images, voice, video and files
 * are first listed with a placeholder, uploaded over HTTP, and then sent with the returned URL.
 * Acknowledgements from SendMessage2Impl mark messages sent by msgID, local broadcasts feed files,
 * videos and quick-reply clicks into the same send paths, and onDestroy unregisters the receivers
 * and clears the singleton listeners.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.WebSocketDisconnectBroadCast;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.FileUccHttpManager;
import chat.icloudsoft.userwebchatlib.data.remote.UploadUccHttpManager;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.service.GetCache2Impl;
import chat.icloudsoft.userwebchatlib.service.NotifyService;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;
import chat.icloudsoft.userwebchatlib.service.SendMessageImpl;
import chat.icloudsoft.userwebchatlib.ui.adapter.FacePageAdeapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.JazzyViewPager;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAdapter_Last;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAttachAdapter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentOneFragment;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentTwoFragment;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.FileUtils;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.KeyboardChangeListener;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.NetworkUtil;
import chat.icloudsoft.userwebchatlib.utils.PreferenceHelper;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;
import chat.icloudsoft.userwebchatlib.utils.filePathUtils;
import chat.icloudsoft.userwebchatlib.widget.DialogEventCallBack;
import chat.icloudsoft.userwebchatlib.widget.DialogManager;
import chat.icloudsoft.userwebchatlib.widget.component.voice.AudioRecordButton;
import chat.icloudsoft.userwebchatlib.widget.view.CirclePageIndicator;
import chat.icloudsoft.userwebchatlib.widget.view.SmallLoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 查询会话信息窗口
 */

public class SessionDetailsActivity extends BaseActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {
    private static final String TAG = "SessionDetailsActivity";

    RelativeLayout mRlSessionTitleBar;

    //表情和附件窗口
    FrameLayout mFlAttachmentContent;
    FrameLayout mFlEmojiContent;

    //左边按钮和右边按钮
    EditText mEtInput;
    Button mBtnSend;

    //表情按钮
    ImageView mIvEmoji;
    ImageView mIvAttachment;
    ImageView mIvVoice;

    //表情使用
    JazzyViewPager mEmoji_ViewPager;
    CirclePageIndicator mEmoji_indicator;

    //附件FrameLayout
    ViewPager mAttachMentViewPager;

    //整体界面布局
    RecyclerView mListView;
    TextView mTvReturn;
    TextView mTvUserName;
    LinearLayout mLLChatView;

    //背景色
    LinearLayout main_bg;
    private WindowManager.LayoutParams mParams;

    private FileBroadcast mFileBroadcast;

    //表情窗口开关
    boolean AttachSwitchFlag = false;
    /**
     * EmnojiSwitchFlag and the AttachSwitchFlag above it record which bottom panel onClick opened
     * last; opening one clears the other, so at most one of the two panels is shown at a time.
     */
    boolean EmnojiSwitchFlag = false;
    /**
     * True while the voice record button replaces the text box; the attachment and emoji buttons
     * set it back to false whenever they are pressed.
     */
    boolean VoiceSwitchFlagDetail = false;
    /**
     * Mirrors whether the input box holds text, as set by the TextWatcher in initEvent; onClick
     * reads it to decide whether the send button or the attachment icon should show after a panel
     * or mode switch.
     */
    boolean SendButttonFlag = false;

    //附件相关
    List<Fragment> mFragmentsList = new ArrayList<>();

    /**
     * This same list instance is handed to SessionDetailAdapter_Last in init, so each add here is
     * followed by notifyDataSetChanged on the adapter, and scrolling uses mList.size() - 1 as the
     * index of the newest row.
     */
    List<MessBean> mList = new ArrayList<>();

    /**
     * Replaced each time init runs, including after all messages are cleared; the anonymous
     * callbacks read this field when they fire, so they reach whichever adapter is current at that
     * moment.
     */
    SessionDetailAdapter_Last mAdapter;

    //第一个附件
    AttachmentOneFragment oneAttachFragment;

    View rootView;

    private KeyboardChangeListener mKeyboardChangeListener;

    /**
     * Emoji key-to-resource map from InitEmojiUtils.initFaceMap, filled in initEvent;
     * initEmojiView reads its key set, so initEvent has to run before initEmojiView or that call
     * fails on a null map.
     */
    Map<String, Integer> IvEmojiKeySet;

    //广播
    WebSocketDisconnectBroadCast mWebSocketBroadcast;
    ConnectionChangeReceiver mNetWorkBroadcast;

    //系统设置
    private Button mBtnSetting;
    /**
     * Loading dialog shown in onCreate; it can be dismissed by the 6000 ms timer, by a successful
     * connection, by a network loss (which also sets it to null) or by onDestroy.
     */
    SmallLoadingDialog mSmallDialog = null;

    //网络是否变化
    private boolean isNetWorkFlag = false;

    /**
     * Service number from the Intent; together with custId it goes into every outgoing request and
     * selects the stored history that init loads.
     */
    String hostNum;
    String custId;
    String imUserNick;
    String imUserIP;
    String imUserGender;
    String imUserBirthday;
    String imUserCityId;
    String strIMUserheadimgurl;
    /**
     * JSON array of key/value objects from the Intent, parsed by welcomeImcc into property
     * elements for the init message.
     */
    String params;

    //录音相关
    AudioRecordButton mBtnInputVoice;

    ClickMsgBroadcast mClickMsgBroadcast;

    /**
     * Shared Gson instance; in this class it is used only to parse params in welcomeImcc.
     */
    private static Gson mGson = new Gson();

    /**
     * Raw MessageFlag extra; onCreate stores "1" when it equals "1" and "0" otherwise, and that
     * stored value later decides whether leaving logs out and whether onDestroy starts
     * NotifyService.
     */
    private String messFlag;

    /**
     * Rebuilt on each initRequest call and passed to Request.connect; onDestroy drops the
     * reference.
     */
    private RequestCallBack<String> mRequestCallBack;

    private VideoBroadcast mVideoBroadcast;

    FrameLayout sessin_main_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail_layout);
        // A dialog left over from an earlier create is reused; otherwise a new one is made before
        // it is shown.
        if (mSmallDialog == null) {
            mSmallDialog = new SmallLoadingDialog(this);
        }
        mSmallDialog.show();

        // Timeout: if neither the connection callback nor a network loss has closed the dialog
        // within 6000 ms, it is dismissed here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSmallDialog != null && mSmallDialog.isShowing()) {
                    mSmallDialog.dismiss();
                }
            }
        }, 6000);

        /*
        * 接收传递过来的信息
        * */
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            //服务号码
            hostNum = dataIntent.getStringExtra("hostNum");
            //客户号码
            custId = dataIntent.getStringExtra("custId");
            //昵称
            imUserNick = dataIntent.getStringExtra("imUserNick");
            //性别
            imUserGender = dataIntent.getStringExtra("imUserGender");
            //生日
            imUserBirthday = dataIntent.getStringExtra("imUserBirthday");
            //地址
            imUserCityId = dataIntent.getStringExtra("imUserCityId");
            //ip
            imUserIP = dataIntent.getStringExtra("imUserIP");
            //params
            params = dataIntent.getStringExtra("params");

            messFlag = dataIntent.getStringExtra("MessageFlag");

            // MessageFlag "1" is stored as is, while null or any other value stores "0". For
            // example, an extra of "2" stores "0", so leaving the screen will call
            // Request.exitLogin.
            if (messFlag == null) {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            } else {
                if (messFlag.equals("1")) {
                    SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, messFlag);
                } else {
                    SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
                }
            }
            //头像
            strIMUserheadimgurl = dataIntent.getStringExtra("strIMUserheadimgurl");

            // Without both numbers onCreate stops here, before any view lookup, listener, receiver
            // or connection is set up, leaving only the content layout on screen.
            if (hostNum == null || custId == null) {
                return;
            }
        }
        // Both numbers go into preferences under their keys before the connection starts.
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Host_Num_Key, hostNum);
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Custom_Num_Key, custId);
        //获取控件
        mRlSessionTitleBar = findViewById(R.id.session_detail_top_bar_rl);
        mFlAttachmentContent = findViewById(R.id.session_detail_attachment_fl);
        mFlEmojiContent = findViewById(R.id.session_detail_emoji_fl);
        mEtInput = findViewById(R.id.session_detail_input_et);
        mBtnInputVoice = findViewById(R.id.session_detail_voice_btn);
        mBtnSend = findViewById(R.id.session_detail_send_btn);
        mBtnSetting = findViewById(R.id.session_detail_setting_btn);


        //麦克风按钮
        mIvVoice = findViewById(R.id.session_detail_voice_iv);
        //表情按钮
        mIvEmoji = findViewById(R.id.session_detail_emoji_iv);
        //附件按钮
        mIvAttachment = findViewById(R.id.session_detail_attachment_iv);
        //表情使用Gridview
        mEmoji_ViewPager = findViewById(R.id.session_detail_emoji_viewpager);
        //导航
        mEmoji_indicator = findViewById(R.id.session_detail_emoji_indicator);
        //附件使用的VIewPager
        mAttachMentViewPager = findViewById(R.id.session_detail_attachment_viewpager);
        //listview
        mListView = findViewById(R.id.session_detail_list_view);

        //标题
        mTvReturn = findViewById(R.id.session_detail_return_tv);
        mTvUserName = findViewById(R.id.session_detail_user_name_tv);

        //背景色
        mLLChatView = findViewById(R.id.session_detail_chat_view);

        sessin_main_bg = findViewById(R.id.sessin_main_bg);


        // The decor view and window attributes are captured once; the back-key handler on the
        // input box, set in init, compares mParams.softInputMode.
        rootView = getWindow().getDecorView();
        mParams = getWindow().getAttributes();
        // The keyboard listener reports shows and hides to onKeyboardChange on this activity.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);

        // The avatar URL is stored even when it is null.
        SPUtil.putString(this, Constant.Sp_Name_Ucc, Constant.CUSTOM_LOGO_KEY, strIMUserheadimgurl);

        initRequest();

        //初始化监听事件
        initEvent();

        // Order below matters: initEvent must precede initEmojiView because initEmojiView reads
        // the emoji map that initEvent loads, and init must precede initSendMessageFailListener,
        // which calls a method on mAdapter that init creates.
        setReturnImage(mTvReturn, 30, R.drawable.return_background_btn_selector);

        /**
         * 表情ViewPager
         * */
        initEmojiView();

        /**
         * ViewPager附件
         * */
        initAttachView();

        /**
         * Adapter设置数据
         * */
        init();

        /**
         * 初始化监听效果
         * */
        initListener();

        /**
         * 广播
         * */
        initData();

        /**
         * 重新发送消息的监听
         * */
        initSendMessageFailListener();
    }

    @Override
    protected Integer getThemeColor() {
        // Theme colour resource comes from the ThemeColor extra, defaulting to R.color.yi_lian_bg
        // when the extra is absent.
        return getIntent().getIntExtra("ThemeColor", R.color.yi_lian_bg);
    }

    /**
     * 成功连接服务器后，返回的回调信息
     */
    private void initRequest() {
        // Each call builds a fresh callback and hands it to Request.connect; the reconnect path in
        // initData calls this again after a network loss.
        mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.showLogI(TAG, "Request--onSuccess");
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Steps run in this order: read the stored sequence ("0" if none), request
                        // cached history with that sequence and "2", send the init message with
                        // the same sequence, then close the dialog if it is still showing.
                        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
                        String cache = XmlTool.sendgetCacheXml(hostNum, custId, sequence, "2");
                        GetCache2Impl.getInstance().sendMessToServer(cache);
                        welcomeImcc(sequence);
                        if (mSmallDialog != null && mSmallDialog.isShowing()) {
                            mSmallDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {

            }
        };
        Request.getInstance().connect(mRequestCallBack);
    }

    private void welcomeImcc(String sequence) {
        // Example: params [{"key":"k","value":"v"}] yields one element from
        // XmlTool.elementORaddAttribute("property", "k", "v"), and several beans are joined with
        // no separator; null or empty params leaves the property string empty.
        StringBuilder paramsSrc = new StringBuilder("");

        if (params != null && !TextUtil.isEmpty(params)) {
            List<PropertyBean> paramsList = mGson.fromJson(params, new TypeToken<ArrayList<PropertyBean>>() {
            }.getType());
            for (PropertyBean bean : paramsList) {
                String property = XmlTool.elementORaddAttribute("property", bean.key, bean.value);
                paramsSrc.append(property);
            }
        }
        PropertyInfo info = new PropertyInfo();
        info.imUserNick = imUserNick;
        info.imUserGender = imUserGender;
        info.imUserCityId = imUserCityId;
        info.imUserBirthday = imUserBirthday;
        info.imUserIP = imUserIP;
        info.params = paramsSrc.toString();
        info.strIMUserheadimgurl = strIMUserheadimgurl;

        // A null or empty avatar URL selects the no-logo init XML, otherwise the version carrying
        // the avatar is sent; each form gets a fresh UUID as its message id.
        if (strIMUserheadimgurl == null || TextUtil.isEmpty(strIMUserheadimgurl)) {
            String result = XmlTool.sendInitXmlNoLogo(hostNum, custId, sequence, UUID.randomUUID().toString(), info);
            LogUtil.showLogI(TAG, "result:" + result);
            SendMessage2Impl.getInstance().sendMessageToServer(result);
        } else {
            String result = XmlTool.sendInitXml(hostNum, custId, sequence, UUID.randomUUID().toString(), info);
            LogUtil.showLogI(TAG, "result:" + result);
            SendMessage2Impl.getInstance().sendMessageToServer(result);
        }
    }

    /**
     * 广播相关
     */
    private void initData() {
        // Five receivers are registered here, and onDestroy calls a matching unregister method for
        // each of them.
        registerWebSocketBroadcast();
        registerNetWorkBroadcast();
        registerFileBroadcast();
        registerClickMsgBroadcast();
        registerVideoBroadcast();

        // A reconnect happens only after unconnecting has set isNetWorkFlag, so a connected event
        // with no earlier disconnect does not open a second connection. unconnecting also
        // dismisses the loading dialog and sets it to null. That is why the timer and the success
        // callback both check for null.
        ConnectionChangeReceiver.getConnectChangeListener(new ConnectionChangeReceiver.ConnectChangeListener() {
            @Override
            public void connecting() {
                if (isNetWorkFlag) {
                    // A fresh connection is opened and the flag is cleared, so later connected
                    // events do nothing until the next loss sets it again.
                    initRequest();
                    isNetWorkFlag = false;
                }
            }

            @Override
            public void unconnecting() {
                showToast("请检查网络");
                isNetWorkFlag = true;
                if (mSmallDialog != null) {
                    mSmallDialog.dismiss();
                    mSmallDialog = null;
                }
            }
        });
    }

    /**
     * 录音及消息的监听
     */
    private void initListener() {

        /**
         * 录音监听
         * */
        RecordListener();


        //缓存事件的监听
        GetCache2Impl.getInstance().getSessionListListener(new RequestCallBack<MessBean>() {
            @Override
            public void onSuccess(MessBean result) {
                // Cached history arrives one message at a time and is appended directly, without
                // the msgID check used for live messages and without being written to the database
                // here.
                mList.add(result);
                mListView.smoothScrollToPosition(mList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {

            }
        });

        //服务器发送过来的最新消息
        SendMessage2Impl.getInstance().getSessionListListener(new RequestCallBack<MessBean>() {
            @Override
            public void onSuccess(final MessBean result) {
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Live messages are deduplicated by msgID: the scan of mList stops at the
                        // first listed message with the same id, and only a message with no match
                        // is appended, scrolled to, shown and stored with AddMT.
                        String newMsgId = result.getImcc().getRequest().getmsgID();
                        boolean dataFlag = false;
                        if (mList != null) {
                            for (MessBean bean : mList) {
                                String oldMsgId = bean.getImcc().getRequest().getmsgID();
                                if (newMsgId.equals(oldMsgId)) {
                                    dataFlag = true;
                                    break;
                                }
                            }
                        }
                        if (!dataFlag) {
                            mList.add(result);
                            mListView.smoothScrollToPosition(mList.size() - 1);
                            mAdapter.notifyDataSetChanged();
                            DbMessTransUtils.AddMT(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {

            }
        });

        // When showInputKey is called with true, both bottom panels are hidden; a false value
        // changes nothing.
        setOnKeyInputListener(new OnKeyInputListener() {
            @Override
            public void showInputKey(boolean flag) {
                if (flag) {
                    mFlEmojiContent.setVisibility(View.GONE);
                    mFlAttachmentContent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置Adapter的数据
     */
    private void init() {
        // An AppUtil colour of 0 means none was configured, so the title bar and session
        // background fall back to fixed resources; the bottom colour has no fallback and the
        // layout's own colour stays.
        if (AppUtil.TitleColor != 0) {
            mRlSessionTitleBar.setBackgroundResource(AppUtil.TitleColor);
        } else {
            mRlSessionTitleBar.setBackgroundResource(R.color.yi_lian_bg);
        }
        if (AppUtil.SessionBgColor != 0) {
            sessin_main_bg.setBackgroundResource(AppUtil.SessionBgColor);
        } else {
            sessin_main_bg.setBackgroundResource(R.color.main_session_color);

        }
        if (AppUtil.BottomColor != 0) {
            mLLChatView.setBackgroundResource(AppUtil.BottomColor);
            mFlEmojiContent.setBackgroundResource(AppUtil.BottomColor);
            mAttachMentViewPager.setBackgroundResource(AppUtil.BottomColor);
        }
        // Clearing first means a second call, after messages are deleted, shows no stale rows; the
        // list is then reloaded from the database for this customer and service number.
        mList.clear();
        List<MessBean> list = DbMessTransUtils.QueryCustIdData(custId, hostNum);
        mList.addAll(list);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayout);
        // The adapter receives mList itself and the RecyclerView; scrollToPosition is requested
        // before setAdapter so the list opens at the last stored message.
        mAdapter = new SessionDetailAdapter_Last(this, mList, mListView);
        mListView.scrollToPosition(mList.size() - 1);
        mListView.setAdapter(mAdapter);
        // Every scroll state change is forwarded to the adapter through setScollStatus; onScrolled
        // adds nothing to the default behaviour.
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mAdapter != null) {
                    mAdapter.setScollStatus(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mEtInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back in the input box is consumed only when the window's soft input mode equals
                // SOFT_INPUT_STATE_VISIBLE; then text mode is restored and the emoji icon and both
                // panels are hidden. Returning false otherwise lets the key reach onKeyDown, which
                // leaves the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                        mEtInput.setVisibility(View.VISIBLE);
                        mBtnInputVoice.setVisibility(View.GONE);
                        mIvEmoji.setVisibility(View.GONE);
                        mFlEmojiContent.setVisibility(View.GONE);
                        mFlAttachmentContent.setVisibility(View.GONE);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 监听相关设置
     */
    private void initEvent() {
        // Loads the emoji map that initEmojiView later turns into pages.
        IvEmojiKeySet = InitEmojiUtils.initFaceMap();

        // All seven clickable controls here share onClick, which tells them apart by view id.
        mIvAttachment.setOnClickListener(this);
        mIvVoice.setOnClickListener(this);
        mBtnInputVoice.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mTvReturn.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);

        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the send button and hides the attachment icon, and an empty box
                // reverses this; SendButttonFlag keeps the result for onClick.
                if (s.length() > 0) {
                    mBtnSend.setVisibility(View.VISIBLE);
                    mIvAttachment.setVisibility(View.GONE);
                    mBtnSend.setClickable(true);
                    mIvAttachment.setClickable(false);
                    SendButttonFlag = true;

                } else {
                    mBtnSend.setVisibility(View.GONE);
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mIvAttachment.setClickable(true);
                    SendButttonFlag = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 表情的View
     */
    private void initEmojiView() {
        // The key set is copied into a list, and for each of the five pages the page index and the
        // full list go to InitEmojiUtils.getGridView, which builds that page's grid bound to the
        // input box.
        Set<String> keySet = IvEmojiKeySet.keySet();
        List<String> keyList = new ArrayList<>();
        keyList.addAll(keySet);
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 5; i++) {
            lv.add(InitEmojiUtils.getGridView(this, i, mEtInput, keyList));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(lv, mEmoji_ViewPager);
        mEmoji_ViewPager.setAdapter(adapter);
        // InitEmojiUtils.mCurrentPage is static and is updated in onPageSelected below, so
        // reopening the screen returns to the emoji page last selected.
        mEmoji_ViewPager.setCurrentItem(InitEmojiUtils.mCurrentPage);

        mEmoji_indicator.setViewPager(mEmoji_ViewPager);
        adapter.notifyDataSetChanged();
        mEmoji_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                InitEmojiUtils.mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initAttachView() {
        // Both fragments are added to the pager's container, but only the first goes into
        // mFragmentsList, so the attachment adapter is given a one-item list.
        oneAttachFragment = new AttachmentOneFragment();
        AttachmentTwoFragment twoAttachFragment = new AttachmentTwoFragment();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.add(R.id.session_detail_attachment_viewpager, oneAttachFragment);
        transaction.add(R.id.session_detail_attachment_viewpager, twoAttachFragment);

        // commitAllowingStateLoss commits even when the activity state has already been saved,
        // instead of throwing.
        transaction.commitAllowingStateLoss();

        mFragmentsList.add(oneAttachFragment);

        SessionDetailAttachAdapter mAttachAdapter = new SessionDetailAttachAdapter(this, mFragmentsList);
        mAttachMentViewPager.setAdapter(mAttachAdapter);
        mAttachMentViewPager.setCurrentItem(0);

        // The picture listeners are attached to oneAttachFragment, so they can only be set after
        // it has been created above.
        initPicListener();
    }

    @Override
    public void onClick(View view) {

        // Attachment toggle: hides the soft keyboard, leaves voice mode and flips the attachment
        // panel, closing emoji when it opens. The text box and emoji icon come back, and with
        // pending text the send button replaces the attachment icon; the list then jumps to its
        // last row.
        if (view.getId() == R.id.session_detail_attachment_iv) {
            HideJanPan(mEtInput);
            VoiceSwitchFlagDetail = false;
            AttachSwitchFlag = !AttachSwitchFlag;
            if (AttachSwitchFlag) {
                EmnojiSwitchFlag = false;
                mFlAttachmentContent.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
            } else {
                mFlAttachmentContent.setVisibility(View.GONE);
            }
            mIvEmoji.setVisibility(View.VISIBLE);
            mEtInput.setVisibility(View.VISIBLE);
            mBtnInputVoice.setVisibility(View.GONE);
            if (SendButttonFlag) {
                mBtnSend.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.GONE);
                mIvAttachment.setClickable(true);
            }
            if (mList != null && mListView != null) {
                mListView.scrollToPosition(mList.size() - 1);
            }

        }

        if (view.getId() == R.id.session_detail_voice_iv) {
            HideJanPan(mEtInput);
            // Voice toggle: entering voice mode hides the text box, emoji icon and both panels,
            // clears both panel flags and, with pending text, shows the attachment icon instead of
            // send. Leaving restores the text box, emoji and attachment icons and hides the send
            // button.
            VoiceSwitchFlagDetail = !VoiceSwitchFlagDetail;
            if (VoiceSwitchFlagDetail) {
                mEtInput.setVisibility(View.GONE);
                mIvEmoji.setVisibility(View.GONE);
                mBtnInputVoice.setVisibility(View.VISIBLE);

                mFlEmojiContent.setVisibility(View.GONE);
                mFlAttachmentContent.setVisibility(View.GONE);
                if (SendButttonFlag) {
                    mBtnSend.setVisibility(View.GONE);
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mIvAttachment.setClickable(true);
                }
                AttachSwitchFlag = false;
                EmnojiSwitchFlag = false;
            } else {
                mBtnInputVoice.setVisibility(View.GONE);
                mEtInput.setVisibility(View.VISIBLE);
                mIvEmoji.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.VISIBLE);
                mBtnSend.setVisibility(View.GONE);
                mBtnSend.setClickable(true);
            }

        }

        // Emoji toggle with the same pattern as attachments: opening the emoji panel closes the
        // attachment panel, and the list jumps to its last row; the text box and send button are
        // left as they are.
        if (view.getId() == R.id.session_detail_emoji_iv) {
            HideJanPan(mEtInput);
            VoiceSwitchFlagDetail = false;
            EmnojiSwitchFlag = !EmnojiSwitchFlag;
            if (EmnojiSwitchFlag) {
                AttachSwitchFlag = false;
                mFlEmojiContent.setVisibility(View.VISIBLE);
                mFlAttachmentContent.setVisibility(View.GONE);
            } else {
                mFlEmojiContent.setVisibility(View.GONE);
            }
            if (mList != null && mListView != null) {
                mListView.scrollToPosition(mList.size() - 1);
            }
        }

        if (view.getId() == R.id.session_detail_send_btn) {

            // The text is passed as typed; SendNormalMessage rejects text that is empty after
            // trimming, and the box is cleared in both cases.
            String desc = mEtInput.getText().toString();

            SendNormalMessage(desc, true);
            mEtInput.setText("");
        }

        if (view.getId() == R.id.session_detail_setting_btn) {
            // Clearing asks for confirmation first; only when RemoveAllMessage reports success are
            // the list and adapter rebuilt through init and a success toast shown.
            DialogManager.TwoDialog(SessionDetailsActivity.this, "是否清空当前页面所有消息？", new DialogEventCallBack() {
                @Override
                public void eventOk(Dialog dialog, String content) {
                    boolean flag = DbMessTransUtils.RemoveAllMessage();
                    if (flag) {
                        init();
                        // init built a new adapter, which needs the resend listener as well.
                        initSendMessageFailListener();
                        showToast("删除成功");
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }

                @Override
                public void eventCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }

        if (view.getId() == R.id.session_detail_return_tv) {
            // Leaving calls Request.exitLogin unless the stored MessageFlag is "1"; onKeyDown
            // applies the same rule to the back key.
            String flag = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            if (!flag.equals("1")) {
                Request.exitLogin();
            }
            this.setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish();
        }
    }

    /**
     * Builds a sendmessage2 request from the stored sequence (default "0"), the current time in
     * milliseconds as a string and a new UUID msgID, then serializes it with XmlTool.sendMessage2.
     */
    private void SendNormalMessage(String sendMessage, boolean flag) {
        // Whitespace-only text such as "   " trims to empty and only produces a toast; nothing is
        // stored or sent.
        if (sendMessage != null && !TextUtils.isEmpty(sendMessage.trim())) {
            LogUtil.showLogI(TAG, "sendMessage:" + sendMessage);

            String Sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

            MessBean mess = new MessBean();
            MessBean.ImccBean imcc = new MessBean.ImccBean();
            final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
            MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
            MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
            command.setCode("sendmessage2");
            request.setSequence(Sequence);
            msg.setDatetime(System.currentTimeMillis() + "");
            msg.setContent(sendMessage);

            /** 发送发标识
             */
            request.setpositionFlag("1");
            request.setHostimnumber(hostNum);
            request.setCustimnumber(custId);
            request.setmsgID(UUID.randomUUID().toString());
            request.setMessage(msg);
            imcc.setCommand(command);
            imcc.setRequest(request);
            mess.setImcc(imcc);
            String xmlResult = XmlTool.sendMessage2(mess);
            // The row is stored before sending, so an acknowledgement for this msgID finds a row
            // for UpdateUserSendStatus to change.
            DbMessTransUtils.AddMT(mess);
            SendMessageImpl.getInstance().sendMessageToServer(xmlResult);
            mList.add(mess);
            mListView.scrollToPosition(mList.size() - 1);
            mAdapter.notifyDataSetChanged();

            // Each send registers an acknowledgement listener. The acknowledgement carries a
            // msgid. Unless judgeMessageStautsData returns true for it, the database row for that
            // msgid gets send status "1", and so does the listed message with that msgid, which
            // may be an earlier one than this. The work is posted because notifyDataSetChanged has
            // to run on the UI thread.
            SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                @Override
                public void onSuccess(final String msgid) {
                    ThreadHelper.postUIThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean flag = DbMessTransUtils.judgeMessageStautsData(msgid);
                            if (!flag) {
                                setSentStatus(msgid);
                                DbMessTransUtils.UpdateUserSendStatus(msgid,"1");
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int ErrorCode, String ErrorInfo) {

                }
            });

            LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
        } else {
            showToast("发送的消息不能为空");
        }
    }

    /**
     * Marks the listed message with this msgid sent. Only the latest acknowledgement listener is
     * kept, so an acknowledgement may be for an earlier message than the one that registered it.
     */
    private void setSentStatus(String msgid) {
        // Every listed bean whose msgid matches is marked, and nothing changes when none matches.
        for (MessBean bean : mList) {
            if (msgid.equals(bean.getImcc().getRequest().getmsgID())) {
                bean.getImcc().getRequest().setsendStatus("1");
            }
        }
    }

    /**
     * Quick-reply send: the request is built and sent with sendMsg, then its content is
     * overwritten with desc before the database and list get it, so the chat shows desc while the
     * server received sendMsg. Unlike SendNormalMessage, the text is not trimmed before the empty
     * check.
     */
    private void SendClickNormalMessage(String desc, String sendMsg) {
        if (sendMsg != null && !TextUtils.isEmpty(sendMsg)) {
            String Sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

            MessBean mess = new MessBean();
            MessBean.ImccBean imcc = new MessBean.ImccBean();
            final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
            MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
            MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
            command.setCode("sendmessage2");
            request.setSequence(Sequence);
            msg.setDatetime(System.currentTimeMillis() + "");
            msg.setContent(sendMsg);

            /** 发送发标识
             */
            request.setpositionFlag("1");
            request.setHostimnumber(hostNum);
            request.setCustimnumber(custId);
            request.setmsgID(UUID.randomUUID().toString());
            request.setMessage(msg);
            imcc.setCommand(command);
            imcc.setRequest(request);
            mess.setImcc(imcc);
            String xmlResult = XmlTool.sendMessage2(mess);
            SendMessageImpl.getInstance().sendMessageToServer(xmlResult);
            // sendMessage2 has already serialized sendMsg above, so this change reaches only the
            // stored and listed copy.
            mess.getImcc().getRequest().getMessage().setContent(desc);
            DbMessTransUtils.AddMT(mess);
            mList.add(mess);
            mListView.scrollToPosition(mList.size() - 1);
            mAdapter.notifyDataSetChanged();

            SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                @Override
                public void onSuccess(final String msgid) {
                    ThreadHelper.postUIThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean flag = DbMessTransUtils.judgeMessageStautsData(msgid);
                            if (!flag) {
                                setSentStatus(msgid);
                                DbMessTransUtils.UpdateUserSendStatus(msgid,"1");
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int ErrorCode, String ErrorInfo) {

                }
            });

            LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
        } else {
            showToast("发送的消息不能为空");
        }
    }

    private void setReturnImage(TextView rb, int size, int id) {
        Drawable drawable = getResources().getDrawable(id);
        // size is in dp: 30 dp is converted to pixels and used for both width and height, because
        // setCompoundDrawables draws a drawable only with the bounds already set.
        drawable.setBounds(0, 0, AppUtil.dip2px(this, size), AppUtil.dip2px(this, size));
        rb.setCompoundDrawables(drawable, null, null, null);
    }


    private void initPicListener() {
        // Both a gallery choice and a camera capture lead to SendingImage with the resulting file;
        // nothing is wired when the fragment is null.
        if (oneAttachFragment != null) {
            oneAttachFragment.setOnChoosePictureListener(new AttachmentOneFragment.ChoosePictureListener() {
                @Override
                public void PicSuccess(File file) {
                    SendingImage(file);
                }
            });
            oneAttachFragment.setOnTakePictureListener(new AttachmentOneFragment.TakePictureListener() {
                @Override
                public void PicSuccess(File file) {
                    SendingImage(file);
                }
            });
        }
    }

    private void RecordListener() {
        mBtnInputVoice.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinished(float seconds, String filePath) {
                // Only a recording file that exists on disk is sent.
                File file = new File(filePath);
                if (file.exists()) {
                    SendingVoice(file);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key follows the same exit rule as the return button before the event is passed
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String flag = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            if (!flag.equals("1")) {
                Request.exitLogin();
            }
            this.setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 选择图片后发送消息
     */
    private void SendingImage(File file) {
        // Images are listed before upload: the content is a placeholder, imgPath holds the local
        // path, and the msgid kept here lets UploadImage update this same database row and bean
        // once the URL comes back.
        if (file == null) {
            return;
        }
        String msgid = UUID.randomUUID().toString();
        String Sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(Sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent("<weixin><img>");

        /** 发送发标识
         */
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgid);
        request.setMessage(msg);
        request.setimgPath(file.getPath());

        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        DbMessTransUtils.AddMT(mess);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadImage(file, msgid, mess);
    }

    /**
     * Same flow as SendingImage with a voice placeholder, the recording's path in imgPath, and
     * UploadVoice completing the send.
     */
    private void SendingVoice(File file) {
        if (file == null) {
            return;
        }
        String msgid = UUID.randomUUID().toString();
        String Sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(Sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent("<weixin><voice>");

        /** 发送发标识
         */
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgid);
        request.setMessage(msg);
        request.setimgPath(file.getPath());

        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        DbMessTransUtils.AddMT(mess);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadVoice(file, msgid, mess);
    }

    /**
     * Same flow for a video: the local video path goes into imgPath and UploadToVideo completes
     * the send.
     */
    private void SendingVideo(File file) {
        if (file == null) {
            return;
        }
        String msgid = UUID.randomUUID().toString();
        String Sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(Sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent("<weixin><video>");

        /** 发送发标识
         */
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgid);
        request.setMessage(msg);
        request.setimgPath(file.getPath());

        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        DbMessTransUtils.AddMT(mess);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadToVideo(file, msgid, mess);
    }

    /**
     * Same flow for any file; UploadFile picks the upload type from the file's extension.
     */
    private void SendingFile(File file) {
        if (file == null) {
            return;
        }
        String msgid = UUID.randomUUID().toString();
        String Sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(Sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent("<weixin>< file>");

        /** 发送发标识
         */
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgid);
        request.setMessage(msg);
        request.setimgPath(file.getPath());

        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        DbMessTransUtils.AddMT(mess);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadFile(file, msgid, mess);
    }


    /**
     * 发送图片文件
     */
    private void UploadImage(File file, final String msgid, final MessBean mess) {
        // Images go through UploadUccHttpManager.UploadVideo, the same call used for voice and
        // video; any exception while handling the reply is caught and printed, so the placeholder
        // stays as listed.
        UploadUccHttpManager.UploadVideo(file).enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                try {
                    // Only HTTP 200 goes on. The returned url is wrapped, and XmlTool.sendMessage2
                    // escapes it so the content can sit inside the outgoing XML. Example: url "u"
                    // gives "<weixin><img>u</img></weixin>", which is sent as
                    // "&lt;weixin&gt;&lt;img&gt;u&lt;/img&gt;&lt;/weixin&gt;".
                    if (response.code() == 200) {

                        String url = XmlTool.analyzeNode(response.body(), "url");
                        String content = "<weixin><img>" + url + "</img></weixin>";
                        String content1 = content.replace("<", "&lt;");
                        String content2 = content1.replace(">", "&gt;");
                        LogUtil.showLogI(TAG, "content2:" + content2);
                        mess.getImcc().getRequest().getMessage().setContent(content);
                        // The database and the bean keep the unescaped content; sendMessage2
                        // escapes it once on the wire.
                        DbMessTransUtils.UpdateUserContentPath(msgid, content);
                        String xmlResult = XmlTool.sendMessage2(mess);
                        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
                        SendMessage2Impl.getInstance().sendMessageToServer(xmlResult);
                        // The acknowledgement listener is registered only after the final message
                        // is sent, and like the one in SendNormalMessage it marks whichever msgid
                        // it receives.
                        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(final String result) {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean flag = DbMessTransUtils.judgeMessageStautsData(result);
                                        if (!flag) {
                                            setSentStatus(result);
                                            DbMessTransUtils.UpdateUserSendStatus(result,"1");
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int ErrorCode, String ErrorInfo) {
                                LogUtil.showLogI(TAG, "ErrorInfo:" + ErrorInfo);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * 发送录音文件
     */
    private void UploadVoice(File file, final String msgid, final MessBean mess) {
        LogUtil.showLogI(TAG, "录音文件：" + file.exists());
        LogUtil.showLogI(TAG, "录音文件大小：" + file.length());
        // Same upload and reply handling as UploadImage, with voice tags: url "u" becomes
        // "<weixin><voice>u</voice></weixin>" in the bean and the database row. A transport
        // failure shows its message as a toast.
        UploadUccHttpManager.UploadVideo(file).enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                try {
                    if (response.code() == 200) {

                        String url = XmlTool.analyzeNode(response.body(), "url");
                        String content = "<weixin><voice>" + url + "</voice></weixin>";
                        LogUtil.showLogI(TAG, "response.body():" + response.body());
                        mess.getImcc().getRequest().getMessage().setContent(content);
                        DbMessTransUtils.UpdateUserContentPath(msgid, content);
                        String xmlResult = XmlTool.sendMessage2(mess);
                        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
                        SendMessage2Impl.getInstance().sendMessageToServer(xmlResult);
                        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(final String result) {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean flag = DbMessTransUtils.judgeMessageStautsData(result);
                                        if (!flag) {
                                            setSentStatus(result);
                                            DbMessTransUtils.UpdateUserSendStatus(result,"1");
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int ErrorCode, String ErrorInfo) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtil.showLogI(TAG, "上传失败：" + t.getMessage());
                SessionDetailsActivity.this.showToast(t.getMessage() + "");
            }
        });
    }

    /**
     * 上传视频
     */
    private void UploadToVideo(File file, final String msgid, final MessBean mess) {
        LogUtil.showLogI(TAG, "视频文件：" + file.exists());
        LogUtil.showLogI(TAG, "视频文件大小：" + file.length());
        // Same handling with video tags: url "u" becomes "<weixin><video>u</video></weixin>"; a
        // transport failure shows its message as a toast.
        UploadUccHttpManager.UploadVideo(file).enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                try {
                    if (response.code() == 200) {

                        String url = XmlTool.analyzeNode(response.body(), "url");
                        String content = "<weixin><video>" + url + "</video></weixin>";
                        LogUtil.showLogI(TAG, "response.body():" + response.body());
                        mess.getImcc().getRequest().getMessage().setContent(content);
                        DbMessTransUtils.UpdateUserContentPath(msgid, content);
                        String xmlResult = XmlTool.sendMessage2(mess);
                        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
                        SendMessage2Impl.getInstance().sendMessageToServer(xmlResult);
                        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(final String result) {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean flag = DbMessTransUtils.judgeMessageStautsData(result);
                                        if (!flag) {
                                            setSentStatus(result);
                                            DbMessTransUtils.UpdateUserSendStatus(result,"1");
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int ErrorCode, String ErrorInfo) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtil.showLogI(TAG, "上传失败：" + t.getMessage());
                SessionDetailsActivity.this.showToast(t.getMessage() + "");
            }
        });
    }

    /**
     * 发送文件
     */
    private void UploadFile(final File file, final String msgid, final MessBean mess) {
        // Files use FileUccHttpManager with the extension type from FileUtils, and the HTTP code
        // of each reply is shown as a toast before the code is checked.
        String type = FileUtils.getExtensionType(file);
        FileUccHttpManager.UploadFile(file, type).enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                SessionDetailsActivity.this.showToast(response.code() + "");
                try {
                    if (response.code() == 200) {
                        String url = XmlTool.analyzeNode(response.body(), "url");
                        // The returned url is appended to Constant.DownloadFileUrl and the content
                        // also carries the file's name. The database row receives the escaped form
                        // content2, while the bean keeps content, which sendMessage2 serializes.
                        String xmlUrl = Constant.DownloadFileUrl + url;
                        LogUtil.showLogI(TAG, "xmlUrl:" + xmlUrl);
                        String content = "<weixin>< file>" + xmlUrl + "< /file><name>" + file.getName() + "</name></weixin>";
                        String content1 = content.replace("<", "&lt;");
                        String content2 = content1.replace(">", "&gt;");
                        LogUtil.showLogI(TAG, "content2:" + content2);
                        mess.getImcc().getRequest().getMessage().setContent(content);
                        DbMessTransUtils.UpdateUserContentPath(msgid, content2);
                        String xmlResult = XmlTool.sendMessage2(mess);
                        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
                        SendMessage2Impl.getInstance().sendMessageToServer(xmlResult);
                        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(final String result) {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean flag = DbMessTransUtils.judgeMessageStautsData(result);
                                        if (!flag) {
                                            setSentStatus(result);
                                            DbMessTransUtils.UpdateUserSendStatus(result,"1");
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int ErrorCode, String ErrorInfo) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    /**
     * 重新发送文件的方法
     */
    private void repeatSendFile(String filePath) {
        // Connectivity is checked before anything else and the method returns with a toast when
        // offline; a null path or a missing file returns without any message.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast("请检查网络·····");
            return;
        }

        LogUtil.showLogI(TAG, "filePath:" + filePath);
        if (filePath != null) {
            final File file = new File(filePath);
            if (file.exists()) {
                String type = FileUtils.getExtensionType(file);
                FileUccHttpManager.UploadFile(file, type).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(final Call<String> call, final Response<String> response) {
                        String url = null;
                        try {
                            // An empty reply body stops here with a toast, and an exception while
                            // reading the url shows a failure toast; the body is logged afterwards
                            // in both cases.
                            if (TextUtil.isEmpty(response.body())) {
                                showToast("请上传文件大小大于0的文件");
                                return;
                            }

                            url = XmlTool.analyzeNode(response.body(), "url");
                            String xmlUrl = Constant.DownloadFileUrl + url;
                            LogUtil.showLogI(TAG, "xmlUrl:" + xmlUrl);
                            String content = "<weixin>< file>" + xmlUrl + "< /file><name>" + file.getName() + "</name></weixin>";
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("文件上传失败");
                        }
                        LogUtil.showLogI(TAG, "文件：" + response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }
        }
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Showing the keyboard closes both panels and scrolls to the newest message; the size
        // check keeps an empty list from scrolling to index -1.
        if (isShow) {
            mFlEmojiContent.setVisibility(View.GONE);
            mFlAttachmentContent.setVisibility(View.GONE);
            if (mList != null && mListView != null && mList.size() > 0) {
                mListView.smoothScrollToPosition(mList.size() - 1);
            }
        }
    }

    private class ClickMsgBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Quick-reply broadcasts carry the text to send and the text to display under two
            // separate keys; both go to SendClickNormalMessage.
            String sendMsg = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key);
            String desc = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key);
            SendClickNormalMessage(desc, sendMsg);
        }
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // All five receivers are unregistered, then the listeners held by SendMessage2Impl,
        // GetCache2Impl, ConnectionChangeReceiver, Request, the adapter and the record button are
        // cleared before super.onDestroy.
        destoryWebSocketBroadcast();
        destoryNetWorkBroadcast();
        destoryFileBroadcast();
        destoryClickMsgBroadcast();
        destoryVideoBroadcast();

        SendMessage2Impl.getInstance().setCleanBackPackMessListener();
        GetCache2Impl.getInstance().setCleanSessionListListener();
        ConnectionChangeReceiver.setCleanConnectChangeListener();
        Request.getInstance().cleanRequestCall();
        if (null != mAdapter) {
            mAdapter.cleanSendDelayListener();
        }
        if (null != mSmallDialog) {
            mSmallDialog.dismiss();
            mSmallDialog = null;
        }
        if (null != mBtnInputVoice) {
            mBtnInputVoice.setCleanAudioFinishRecorderListener();
        }
        if (null != mRequestCallBack) {
            mRequestCallBack = null;
        }
        // With MessageFlag "1" the live message listener stays registered and NotifyService is
        // started if PreferenceHelper reports the unread service running; with any other value the
        // listener is cleared and no service starts.
        String flag = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");

        if (!flag.equals("1")) {
            SendMessage2Impl.getInstance().setCleanSessionListListener();
        }

        if (flag.equals("1")) {
            if (PreferenceHelper.isRunningUnreadService()) {
                Intent intent = new Intent(this, NotifyService.class);
                startService(intent);
            }
        }

        super.onDestroy();
    }

    /**
     * Reuses an existing receiver if there is one; the instance is kept in the field so
     * destoryWebSocketBroadcast can unregister it.
     */
    public void registerWebSocketBroadcast() {
        if (mWebSocketBroadcast == null) {
            mWebSocketBroadcast = new WebSocketDisconnectBroadCast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
        registerLocalReceiver(mWebSocketBroadcast, filter);
    }

    public void registerNetWorkBroadcast() {
        // 网络广播
        if (mNetWorkBroadcast == null) {
            mNetWorkBroadcast = new ConnectionChangeReceiver();
        }
        //注册广播接收器
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  //监听网络连接
        mNetWorkBroadcast = new ConnectionChangeReceiver();
        // 系统广播，不经过LocalBroadcastManager
        registerReceiver(mNetWorkBroadcast, filter);
    }

    /**
     * Registers the quick-reply receiver for BROADCAST_RECEIVER_Click_MSG_ACTION_KEY through
     * registerLocalReceiver.
     */
    public void registerClickMsgBroadcast() {
        if (mClickMsgBroadcast == null) {
            mClickMsgBroadcast = new ClickMsgBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
        registerLocalReceiver(mClickMsgBroadcast, filter);
    }

    /**
     * Each destory method unregisters its receiver only when the field is non-null, pairing it
     * with the register method that set it.
     */
    private void destoryClickMsgBroadcast() {
        if (mClickMsgBroadcast != null) {
            unregisterLocalReceiver(mClickMsgBroadcast);
        }
    }

    private void destoryNetWorkBroadcast() {
        if (mNetWorkBroadcast != null) {
            unregisterReceiver(mNetWorkBroadcast);
        }
    }

    private void destoryWebSocketBroadcast() {
        if (mWebSocketBroadcast != null) {
            unregisterLocalReceiver(mWebSocketBroadcast);
        }
    }

    private class FileBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null path is ignored, a path to a missing file shows a toast, and an existing file
            // is sent through SendingFile.
            String path = intent.getStringExtra(Constant.BROADCAST_RECEIVER_File_Path);

            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    SendingFile(file);
                } else {
                    showToast("file不存在");
                }
            }
        }
    }

    /**
     * Registers the file receiver for BROADCAST_RECEIVER_FILE_ACTION_KEY, reusing an existing
     * instance.
     */
    public void registerFileBroadcast() {
        if (mFileBroadcast == null) {
            mFileBroadcast = new FileBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_FILE_ACTION_KEY);
        registerLocalReceiver(mFileBroadcast, filter);
    }

    private void destoryFileBroadcast() {
        if (mFileBroadcast != null) {
            unregisterLocalReceiver(mFileBroadcast);
        }
    }

    /**
     * Resend from the adapter's failure dialog: dataType 0 resends des as text, and 1 or 2 treat
     * des as a voice or image path sent only if the file exists. Each resend builds a new message
     * with a new msgID; -1, any other type or empty des sends nothing, and the dialog is closed
     * every time.
     */
    private void initSendMessageFailListener() {
        mAdapter.setOnFailSendMessageListener(new SessionDetailAdapter_Last.FailSendMessageListener() {
            @Override
            public void sendMessage(int dataType, String des, Dialog dialog, float recordTime) {
                if (dataType != -1 && !des.isEmpty()) {
                    switch (dataType) {
                        case 0:
                            SendNormalMessage(des, false);
                            break;
                        case 1:
                            File VoiceFile = new File(des);
                            if (VoiceFile.exists()) {
                                SendingVoice(VoiceFile);
                            }
                            break;
                        case 2:
                            File Imgfile = new File(des);
                            if (Imgfile.exists()) {
                                SendingImage(Imgfile);
                            }
                            break;
                    }
                }
                dialog.dismiss();
            }
        });
    }

    private class VideoBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A video is sent only if the file exists and a mini-kind thumbnail can be made; the
            // thumbnail is saved as a PNG named by the current millisecond time under
            // filePathUtils.getImagePath() before SendingVideo runs.
            String path = intent.getStringExtra(Constant.BROADCAST_RECEIVER_Video_Path);
            if (path != null && !TextUtil.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                try {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);
                        baos.close();
                        ScaleBitmapUtil.SaveFile(bitmap, System.currentTimeMillis() + ".png", filePathUtils.getImagePath());
                        SessionDetailsActivity.this.SendingVideo(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the video receiver for BROADCAST_RECEIVER_VIDEO_ACTION_KEY, reusing an existing
     * instance.
     */
    public void registerVideoBroadcast() {
        if (mVideoBroadcast == null) {
            mVideoBroadcast = new VideoBroadcast();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_VIDEO_ACTION_KEY);

        registerLocalReceiver(mVideoBroadcast, filter);
    }

    private void destoryVideoBroadcast() {
        if (mVideoBroadcast != null) {
            unregisterLocalReceiver(mVideoBroadcast);
        }
    }
}
