/*
 * Opens the chat channel for a host and customer, then starts the session over it. initData
 * registers a callback with Request.connect. On success, that callback posts work to the UI
 * thread: it reads the sequence that SendMessage2Impl last stored (or "0"), sends a cache request
 * through GetCache2Impl, and then sends an init message through SendMessage2Impl's socket. A
 * failed connect is ignored, so neither message is sent.
 */
package chat.icloudsoft.userwebchatlib.service;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.UUID;

public class WholeRequest {
	private static WholeRequest instance;
	private RequestCallBack<String> mRequestCallBack;
	private Gson mGson = new Gson();
	public static final String TAG = "WholeRequest";
	/**
	 * Obtains the shared connection manager with a listener that ignores all events; a
	 * WebSocketException is only printed.
	 */
	private WholeRequest(){
				try {
					conn= WebSocketManager.getInstance(new WebSocketManager.WebSocketResultListener(){
						@Override  
						public void open() {   
						}
						@Override  
						public void close(int code, String reason) {   
						} 
						@Override  
						public void text(String result) {   
						} 
					});
				} catch (WebSocketException e) {
					e.printStackTrace();
				}  
			}
	
		/**
		 * Creates the single instance on first use; the lock is taken only while instance is still
		 * null.
		 */
		public static WholeRequest getInstance() {
			if (instance == null) {
				synchronized (WholeRequest.class) {
					if (instance == null) {
						instance = new WholeRequest();
					}
				}
			}
			return instance;
		}
		
		public static Gson gson = new Gson();
		private RequestCallBack<MessBean> SessionListener;
		static WebSocketConnection conn;

    /**
     * 网络通道连接
     */
	public void initData(final String hostNum, final String custId, final String imUserNick){
		// Each call replaces the previous callback, capturing this call's host number, customer id
		// and nickname.
		mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.showLogI(TAG, "Request--onSuccess");
				ThreadHelper.postUIThread(new Runnable() {
					@Override
					public void run() {
						// "0" is used when SendMessage2Impl has not yet stored a sequence.
						String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
						String cache = XmlTool.sendgetCacheXml(hostNum, custId, sequence, "2");
						// The cache request is sent before the init message, and both carry the
						// same sequence.
						GetCache2Impl.getInstance().sendMessToServer(cache);
						welcomeImcc(sequence, hostNum, custId, imUserNick);
					}
				});
			}
			@Override
			public void onFailed(int ErrorCode, String ErrorInfo) {
			}
		};
		Request.getInstance().connect(mRequestCallBack);
	}

	/**
	 * 首次打开聊天界面欢迎语
	 */
	private void welcomeImcc(String sequence, final String hostNum, final String custID, String imUserNick){
		        String result = null;
				String strIMUserheadimgurl = "";
				PropertyInfo info = new PropertyInfo();
				// Only the nickname is filled into the property info passed to the XML builder.
				info.imUserNick = imUserNick;
				//界面可能顾客头像为null
				if (strIMUserheadimgurl != null && !TextUtil.isEmpty(strIMUserheadimgurl)) {
					// Each init message gets a fresh random UUID as its id.
					result = XmlTool.sendWholeInitXml(hostNum, custID, sequence, UUID.randomUUID().toString(), info);
					LogUtil.showLogI(TAG, "result:" + result);
					SendMessage2Impl.getInstance().sendMessageToServer(result);
				} else {
					result = XmlTool.sendInitXmlNoLogo(hostNum, custID, sequence, UUID.randomUUID().toString(), info);
					LogUtil.showLogI(TAG, "result:" + result); 
					SendMessage2Impl.getInstance().sendMessageToServer(result);
				}
		}
	
}
