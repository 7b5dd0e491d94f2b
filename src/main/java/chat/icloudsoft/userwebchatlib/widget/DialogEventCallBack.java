/*
 * Callback for a dialog's confirm and cancel buttons; eventOk also receives a content string from
 * the dialog.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.app.Dialog;

/**
 * dialog按钮事件回调
 */
public interface DialogEventCallBack {

    void eventOk(Dialog dialog, String content);

    void eventCancel(Dialog dialog);
}
