/*
 * Declares the contract for the chat session screen: a View the screen implements, a Presenter it
 * drives, and one callback listener per kind of work. Each send listener has the same three steps:
 * a sending call that hands over the pending MessBean, a sent call with no arguments, and a
 * failure call with a text message. View is public, but Presenter has no access modifier, so only
 * this package can name Presenter.
 */
package chat.icloudsoft.userwebchatlib.ui.session;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.ui.base.BasePresenter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseView;

import java.io.File;
import java.util.List;

/**
 * 加载会话内容界面
 */
public class SessionContract {


    /**
     * Delivers incoming messages and a single signal when initialisation is over.
     */
    public interface OnConfigSessionListener{
        void onReceiveMessage(MessBean messBean);
        void onInitEnd();
    }

    public interface OnLoadHistoryListener{
        void onHistorySession(List<MessBean> messBeans);
    }

    /**
     * The four send listeners differ only in their method names. Each passes the MessBean at the
     * start, so it can be shown before the send completes.
     */
    public interface OnSendTextListener{
        void onTextSending(MessBean bean);
        void onTextSent();
        void onFailedToSend(String message);
    }

    public interface OnSendImageListener{
        void onImageSending(MessBean bean);
        void onImageSent();
        void onFailedToSend(String message);
    }

    public interface OnSendVoiceListener{
        void onVoiceSending(MessBean bean);
        void onVoiceSent();
        void onFailedToSend(String message);
    }

    public interface OnSendFileListener{
        void onFileSending(MessBean bean);
        void onFileSent();
        void onFailedToSend(String message);
    }

    public interface OnClearSessionListener{
        void success();
        void failed();
    }

    public interface View extends BaseView<Presenter> {

        // 初始化结束
        void onInitEnd();

        // 发送图片状态
        void onImageSending(MessBean bean);
        void onImageSent();

        // 发送文件状态
        void onFileSending(MessBean bean);
        void onFileSent();

        // 发送语音状态
        void onVoiceSending(MessBean bean);
        void onVoiceSent();
        /**
         * Voice is the only kind of send that has a failure callback on View; image, file and text
         * report no failure here.
         */
        void onFailedToVoiceSend(String err);

        // 发送消息
        void onNormalSending(MessBean bean);
        void onNormalSent();

        // 接收新消息
        void onReceiveMessage(MessBean bean);

        // 获取历史会话列表
        void onHistorySession(List<MessBean> mSessionList);

        // 监听接收消息是否出错（网络是否正常）
        void onNetDisconnect();
    }

    interface Presenter extends BasePresenter {
        // 发送普通消息
        void sendNormalMessage(String parm);
        void sendNormalMessage(String message, String msgId);

        // 发送图片
        void sendImage(File file);

        // 发送语音
        void sendVoice(File file);

        // 发送文件
        void sendFile(File file);

        void init();

        void exitLogin();

        void loadHistorySession();

        void onDestroy();


    }
}
