/*
 * Handles the XML frames the chat server pushes over the WebSocket. A frame without a sequence
 * node is treated as an acknowledgement of a sent message and reported to the back-pack listener.
 * Any other frame is an incoming message: it is first acknowledged back to the server, then split
 * by its markup. Image, voice, video and file messages are downloaded to local storage, and their
 * handling continues in the callbacks HttpUtil invokes when a download finishes. initDbData and
 * initDbImgData then hand the message to the session listener, and initDbData also passes it to
 * the notifier. One lazily created instance holds both listeners, which callers register and
 * clear.
 */
package chat.icloudsoft.userwebchatlib.service;

import android.graphics.Bitmap;
import android.os.Environment;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean.CommandBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean.RequestBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean.RequestBean.MessageBean;
import chat.icloudsoft.userwebchatlib.data.callback.FinishDownImageCallBack;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.HttpUtil;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.MatchUtils;
import chat.icloudsoft.userwebchatlib.utils.MessageNotifyUtils;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.utils.TimeUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.dom4j.DocumentException;

@SuppressWarnings("deprecation")

public class SendMessage2Impl {
	public static final String TAG = "SendMessage2Impl";
	public static Gson gson = new Gson();
	/**
	 * Receives each message that passes initDbData and each text fragment built by initDbImgData;
	 * while it is null, those messages are not delivered to any listener.
	 */
	private RequestCallBack<MessBean> SessionListener;
	/**
	 * Receives the outcome of acknowledgement frames: the msgID on code 200 or 0, otherwise
	 * onFailed(-1, "fail").
	 */
	private RequestCallBack<String> BackPackMessListener;

	private static SendMessage2Impl instance;

	/**
	 * Obtains the shared connection manager with a listener that ignores open, close and text
	 * events; a WebSocketException is only printed, and the instance is still created.
	 */
	private SendMessage2Impl(){
		try {
			SendMessage2Impl.conn= WebSocketManager.getInstance(new WebSocketManager.WebSocketResultListener(){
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
	public static SendMessage2Impl getInstance() {
		if (instance == null) {
			synchronized (SendMessage2Impl.class) {
				if (instance == null) {
					instance = new SendMessage2Impl();
				}
			}
		}
		return instance;
	}

	/**
	 * Entry point for one raw XML frame: it is converted to JSON for bean parsing, and the
	 * presence of a sequence node picks acknowledgement or incoming-message handling.
	 */
	public void DisposeSendMessage2(String src){
		try {
			String jsonResult = XmlTool.xml2JSON(src);
			String sequence = XmlTool.analyzeNodeText(src, "sequence");
			// The IMAGEHEAD preference is reset on every frame, before the frame's kind is known.
			SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.IMAGEHEAD, "");
			LogUtil.showLogI(TAG, "jsonResult~~~~~~~~~~~~~~~~~~~~~~~~~~:" + jsonResult);
														
		    if(sequence == null){
		      	String code = XmlTool.analyzeNodeText(src, "code");
				String msgid = XmlTool.analyzeNodeText(src, "msgID");
				// For example, code "200" or "0" reports success with the frame's msgID, while
				// code "500" reports failure and stops.
				if(!code.equals("200") && !code.equals("0")){
					if (BackPackMessListener != null) {
			    		BackPackMessListener.onFailed(-1, "fail");
			    	}
					return;
				}
		      	if (BackPackMessListener != null) {
		      		BackPackMessListener.onSuccess(msgid);
		      	}
		    } else{
		    	disposeReceiverMess(jsonResult, sequence);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Parses the message, acknowledges it, then sends it down one path chosen by the first
	 * matching markup: image, voice, video, file or plain text.
	 */
	public void disposeReceiverMess(String jsonResult, final String sequence)throws UnsupportedEncodingException, DocumentException {
		final MessBean msgBean = gson.fromJson(jsonResult, MessBean.class);
		final RequestBean requestBean = msgBean.getImcc().getRequest();
		// The stored sequence is read back by WholeRequest.initData as the starting point of its
		// cache request, so it must be written for every incoming message.
		SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, msgBean.getImcc().getRequest().getSequence() + "");
		
    	//给服务器回包
		String receiverPack = XmlTool.sendgetCacheXml(requestBean.getHostimnumber(), requestBean.getCustimnumber(), requestBean.getSequence(), "1");
		LogUtil.showLogI(TAG, "给服务器回包：" + receiverPack);
		// The acknowledgement goes out before any download starts, so the server gets it even if a
		// later step fails.
		sendMessageToServer(receiverPack);
		
		final String content  = requestBean.getMessage().getContent();

		if(content.contains("<weixin><img>")){
			// The download URL is the stored "downUrl" preference, or Constant.DownloadFileUrl
			// when none is stored, followed by the node extracted from the content.
			final String downUrl = SPUtil.getString(ContextHelper.getContext(), "webchat", "downUrl", Constant.DownloadFileUrl);
			int startWeixinPos = content.indexOf("<weixin>");
			int endWeixinPos = content.lastIndexOf("</weixin>");
			
			// "</weixin>" is 9 characters long, so this case means the content is only the weixin
			// block; for "<weixin><img>a</img></weixin>" (length 29) the start is 0 and the end is
			// 20 = 29 - 9.
			if(startWeixinPos <= 0 && endWeixinPos >= (content.length() - 9)){
				String imgXml = XmlTool.analyzeNode(content, "img");
				downImage(downUrl + imgXml, new FinishDownImageCallBack() {
					@Override
					public void FinishDownLoad(File file) {
						LogUtil.showLogI(TAG, "file.getAbsolutePath():" + file.getAbsolutePath());
						requestBean.setimgPath(file.getPath());
						initDbData(sequence, msgBean, requestBean, content);
					}
				});
				// Returning here skips the fragment splitting below, which only applies when text
				// surrounds the block.
				return;
			}
			
			// Text before the block is stored and delivered as a separate message.
			if(startWeixinPos > 0){
				String startContent = content.substring(0, startWeixinPos);
				initDbImgData(sequence, msgBean, requestBean, startContent);
			} 
			
			// Text after the closing tag starts at endWeixinPos + 9, the first character past
			// "</weixin>".
			if (endWeixinPos < (content.length()-9)){
				String endContent = content.substring(endWeixinPos + 9, content.length());
				initDbImgData(sequence, msgBean, requestBean, endContent);
			}
			// After the download, the message content is replaced by this image part, so the
			// stored message holds only the image, while any surrounding text was already sent as
			// fragments.
			final String imgUrl = MatchUtils.matchImgRule(content);
			String imgXml =  XmlTool.analyzeNode(imgUrl, "img");
			downImage(downUrl + imgXml, new FinishDownImageCallBack() {
				@Override
				public void FinishDownLoad(File file) {
					LogUtil.showLogI(TAG, "file.getAbsolutePath():" + file.getAbsolutePath());
					requestBean.setimgPath(file.getPath());
					msgBean.getImcc().getRequest().getMessage().setContent(imgUrl);
					requestBean.getMessage().setContent(imgUrl);
					initDbData(sequence, msgBean, requestBean, imgUrl);
				}
			});
		}else if(content.contains("<weixin><voice>")){
			String imgXml =  XmlTool.analyzeNode(content, "voice");
			final String downUrl = SPUtil.getString(ContextHelper.getContext(), "webchat", "downUrl", Constant.DownloadFileUrl);
			downVoice(downUrl + imgXml, new FinishDownImageCallBack() {
				@Override
				public void FinishDownLoad(File file) {
					LogUtil.showLogI(TAG, "voice.getAbsolutePath():" + file.getAbsolutePath());
					requestBean.setimgPath(file.getPath());
					initDbData(sequence, msgBean, requestBean, content);
				}
			});

		}else if(content.contains("<weixin><video>")){
			String imgXml =  XmlTool.analyzeNode(content, "video");
			final String downUrl = SPUtil.getString(ContextHelper.getContext(), "webchat", "downUrl", Constant.DownloadFileUrl);
			downVideo(downUrl + imgXml, new FinishDownImageCallBack() {
				@Override
				public void FinishDownLoad(File file) {
					LogUtil.showLogI(TAG, "voice.getAbsolutePath():" + file.getAbsolutePath());
					requestBean.setimgPath(file.getPath());
					initDbData(sequence, msgBean, requestBean, content);
				}
			});
		} else if(content.contains("<weixin><file>")) {
			try {
				String url = XmlTool.analyzeNodeText(content, "file");
				String name = XmlTool.analyzeNodeText(content, "name");
				String path;
				// Files go to external storage when it is mounted, otherwise to the app's private
				// files directory.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					path = Environment.getExternalStorageDirectory() + Constant.SaveFilePath;

				} else {
					path = ContextHelper.getContext().getFilesDir() + Constant.SaveFilePath;
				}
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The server-supplied name must resolve inside the save directory; a name such as
				// "../x" resolves outside it, so an IOException is thrown, printed below, and the
				// message is dropped.
				String basePath = file.getCanonicalPath();
				file = new File(path, name);
				if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
					throw new IOException("Invalid file name: " + name);
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				// Once the download finishes, the message goes through initDbData, and the file's
				// absolute path is then stored against the message's msgID.
				HttpUtil.DownFileThread(file, url,  new FinishDownImageCallBack() {
					@Override
					public void FinishDownLoad(File file) {
						initDbData(sequence, msgBean, requestBean, content);
						requestBean.setimgPath(file.getAbsolutePath());
						final String msgid = requestBean.getmsgID();
						DbMessTransUtils.UpdateUserFilePath(msgid, file.getAbsolutePath());
						LogUtil.showLogI(TAG, "下载完成");
						LogUtil.showLogI(TAG, "地址" + file.getAbsolutePath());
					}
				});

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else{
			// Content with none of the recognised markups goes straight on as text.
			initDbData(sequence, msgBean, requestBean, content);
		}
	}
	
	/**
	 * Converts the message time to a number and delivers the message only when
	 * judgeRepeatData(dataTime, sequence) returns true.
	 */
	private  void initDbData(String sequence, MessBean msgBean, RequestBean requestBean, String content){
		final String dataTime = msgBean.getImcc().getRequest().getMessage().getDatetime();
		long dataLong = TimeUtil.stringToLong(dataTime, "yyy-MM-dd HH:mm:ss");
		// requestBean is the same object as msgBean's request (taken from it in
		// disposeReceiverMess), so the listener sees the converted time.
		requestBean.getMessage().setDatetime(dataLong + "");
		boolean flag = DbMessTransUtils.judgeRepeatData(dataTime, sequence);
		if(flag){
			// Content containing this failure text is neither delivered nor notified.
			if(content.contains("接口调用失败")){
			    return;
			}
			LogUtil.showLogI(TAG, "IMAGE:" + msgBean.getImcc().getRequest().getimgPath());
			LogUtil.showLogI(TAG, "内容:" + msgBean.getImcc().getRequest().getMessage().getContent());
			if(content.contains("</PicUrl><Url>")){
				MatchUtils.matchTuWenRule(content);
			}

			if (SessionListener != null) {
	    		SessionListener.onSuccess(msgBean);
	    	}
			// The notification happens after the listener call and uses the content argument,
			// which for an image message with surrounding text is only the image part.
			MessageNotifyUtils.notifyMessage(content);
		}
	}
	
	/**
	 * Builds a new message for a text fragment cut from around an image block, copying the type,
	 * flag and both IM numbers from the original request.
	 */
	private void initDbImgData(String sequence, MessBean msgBean, RequestBean requestBean, String content){
		final String dataTime = msgBean.getImcc().getRequest().getMessage().getDatetime();
		// The fragment's time is the original's plus 10; for example, a parsed value of 1000 gives
		// 1010.
		long dataLong = TimeUtil.stringToLong(dataTime, "yyy-MM-dd HH:mm:ss") + 10;
		
		MessBean bean = new MessBean();
		ImccBean beanImcc = new ImccBean();
		CommandBean beanCommand = new CommandBean();
		RequestBean beanRequest = new RequestBean();
		MessageBean beanMsg = new MessageBean();
		beanMsg.setContent(content);
		beanMsg.setDatetime(dataLong + "");
		beanMsg.setMessagetype(requestBean.getMessage().getMessagetype());
		beanMsg.setMsgflag(requestBean.getMessage().getMsgflag());
		beanRequest.setMessage(beanMsg);
		// The fragment is a message of its own, for the same customer and host.
		beanRequest.setmsgID(UUID.randomUUID().toString());
		beanRequest.setCustimnumber(requestBean.getCustimnumber());
		beanRequest.setHostimnumber(requestBean.getHostimnumber());
		beanRequest.setSequence(sequence + 1);
		beanRequest.setMessage(beanMsg);
		beanImcc.setRequest(beanRequest);
		beanImcc.setCommand(beanCommand);
		bean.setImcc(beanImcc);
		// Fragments are stored and delivered directly, without the repeat check that initDbData
		// applies.
		DbMessTransUtils.AddMT(bean);
		if (SessionListener != null) {
    		SessionListener.onSuccess(bean);
    	}
	}

	static WebSocketConnection conn;
	/**
	 * 消息发送至服务器
	 * @param msg 消息内容
	 */
	public void sendMessageToServer(String msg){
		// When there is no connection, or it is not marked connected, the message is dropped
		// without notice or retry.
		WebSocketConnection mWebConn = WebSocketManager.getWebConnectInstance();
		boolean status = WebSocketManager.getConnectStatus();
		if(mWebConn!=null&&status){
			mWebConn.sendTextMessage(msg);
		}
	}

	/**
	 * Registering replaces any earlier session listener.
	 */
	public void getSessionListListener(RequestCallBack<MessBean> call) {
		this.SessionListener = call;
	}

	/**
	 * After clearing, incoming messages are still stored, but no listener is told about them.
	 */
	public void setCleanSessionListListener() {
		this.SessionListener = null;
	}

	public void getBackPackMessListener(RequestCallBack<String> call) {
		this.BackPackMessListener = call;
	}

	public void setCleanBackPackMessListener() {
		this.BackPackMessListener = null;
	}
	
	/**
	 * Downloads into a new timestamp-named file under the image directory, then hands the file to
	 * the caller before shrinking it.
	 */
	private void downImage(final String downPath, final FinishDownImageCallBack call) {
		try {
			String path;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory() + Constant.SaveImgPath;
			} else {
				path = ContextHelper.getContext().getFilesDir() + Constant.SaveImgPath;
			}

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The name comes from the current time in milliseconds, for example
			// "1700000000000.jpg".
			file = new File(path, System.currentTimeMillis() + ".jpg");
			if (!file.exists()) {
				file.createNewFile();
			}

			if (file.exists()) {
				LogUtil.showLogI(TAG,"file能执行到这里·························");
				HttpUtil.DownLoadImageThread(file, downPath, new FinishDownImageCallBack() {
					@Override
					public void FinishDownLoad(File mFile) {
						try {
							// The caller's callback runs first; the full-size file is then deleted
							// and replaced by a scaled bitmap saved under the same name and
							// directory.
							call.FinishDownLoad(mFile);
							Bitmap photo = ScaleBitmapUtil.getDownloadSmallBitmap(mFile.getPath());
							String name = mFile.getName();
							// Cutting the name off the absolute path leaves the directory with its
							// trailing separator; for example, "/sdcard/x/1.jpg" minus "1.jpg"
							// gives "/sdcard/x/".
							String path = mFile.getAbsolutePath().substring(0, mFile.getAbsolutePath().length() - name.length());
							mFile.delete();
							ScaleBitmapUtil.saveFile(photo, name, path);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as downImage, except the file is saved as .amr under the voice directory and is
	 * not rescaled.
	 */
	private void downVoice(final String downPath, final FinishDownImageCallBack call) {
		try {
			String path;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory() + Constant.SaveVoicePath;
			} else {
				path = ContextHelper.getContext().getFilesDir() + Constant.SaveVoicePath;
			}

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(path, System.currentTimeMillis() + ".amr");
			if (!file.exists()) {
				file.createNewFile();
			}

			if (file.exists()) {
				LogUtil.showLogI(TAG,"file能执行到这里·························");
				HttpUtil.DownLoadImageThread(file, downPath, new FinishDownImageCallBack() {
					@Override
					public void FinishDownLoad(File mFile) {
						call.FinishDownLoad(mFile);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as downVoice, except the file is saved as .mp4 under the video directory.
	 */
	private void downVideo(final String downPath, final FinishDownImageCallBack call) {
		try {
			String path;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory() + Constant.SaveVideoPath;
			} else {
				path = ContextHelper.getContext().getFilesDir() + Constant.SaveVideoPath;
			}

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(path, System.currentTimeMillis() + ".mp4");
			if (!file.exists()) {
				file.createNewFile();
			}

			if (file.exists()) {
				LogUtil.showLogI(TAG,"file能执行到这里·························");
				HttpUtil.DownLoadImageThread(file, downPath, new FinishDownImageCallBack() {
					@Override
					public void FinishDownLoad(File mFile) {
						call.FinishDownLoad(mFile);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
