/*
 * Builds and shows three custom AlertDialog variants from inflated layouts and routes their button
 * taps to a DialogEventCallBack. Each method sets the description text, shows the dialog, then
 * attaches click listeners. Cancel and close report eventCancel, and confirm reports eventOk with
 * either null or the typed text. None of the listeners dismisses the dialog, so the callback
 * receives the AlertDialog and must close it itself.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

/**
 * dialog创建管理类
 */
public class DialogManager {

    /**
     * 双保险dialog
     *
     * @param context
     * @param call
     */
    public static void TwoDialog(Context context, String desc, final DialogEventCallBack call) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.over_all_two_dialog, null);
        Button mCancelbtn = v.findViewById(R.id.over_all_two_dialog_cancel_btn);
        Button mClosebtn = v.findViewById(R.id.over_all_two_dialog_close_btn);
        Button mOkbtn = v.findViewById(R.id.over_all_two_dialog_sure_btn);
        TextView mDescTv = v.findViewById(R.id.over_all_two_dialog_desc);
        mDescTv.setText(desc);
        dialog.setView(v);
        // show() both creates and displays the dialog; the listeners capture the returned instance
        // so the callback can act on this exact dialog.
        final AlertDialog alertDialog = dialog.show();

        mCancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.eventCancel(alertDialog);
            }
        });

        mOkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This variant has no input field, so eventOk always gets null as its content.
                call.eventOk(alertDialog, null);
            }
        });

        // The close button behaves the same as cancel, giving two ways to report eventCancel.
        mClosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.eventCancel(alertDialog);
            }
        });

    }

    /**
     * 双保险dialog+edit
     *
     * @param context
     * @param call
     */
    public static void TwoEditDialog(Context context, String desc, final DialogEventCallBack call) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.all_over_edit_dialog, null);
        Button mCancelbtn = v.findViewById(R.id.all_over_edit_dialog_cancel_btn);
        Button mClosebtn = v.findViewById(R.id.all_over_edit_dialog_close_btn);
        Button mOkbtn = v.findViewById(R.id.all_over_edit_dialog_sure_btn);
        TextView mDescTv = v.findViewById(R.id.all_over_edit_dialog_desc_tv);
        final EditText mEtContent = v.findViewById(R.id.all_over_edit_dialog_conten_et);
        mDescTv.setText(desc);
        dialog.setView(v);
        // Listeners are attached after show(), which works because the buttons already belong to
        // the dialog's view.
        final AlertDialog alertDialog = dialog.show();

        mCancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.eventCancel(alertDialog);
            }
        });

        mOkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so it reflects the field when confirm is pressed;
                // an empty field gives an empty string, not null.
                String content = mEtContent.getText().toString();
                call.eventOk(alertDialog, content);
            }
        });

        mClosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.eventCancel(alertDialog);
            }
        });

    }

    /**
     * 不可取消 双保险dialog
     *
     * @param context
     * @param call
     */
    public static void TwoNoCancelDialog(Context context, String desc, final DialogEventCallBack call) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.over_all_two_dialog, null);
        Button mCancelbtn = v.findViewById(R.id.over_all_two_dialog_cancel_btn);
        Button mClosebtn = v.findViewById(R.id.over_all_two_dialog_close_btn);
        Button mOkbtn = v.findViewById(R.id.over_all_two_dialog_sure_btn);
        TextView mDescTv = v.findViewById(R.id.over_all_two_dialog_desc);
        mDescTv.setText(desc);
        dialog.setView(v);
        final AlertDialog alertDialog = dialog.show();
        // Back presses and outside taps no longer close the dialog, so only the confirm and close
        // buttons, both reporting to the callback, can lead to closing it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // The cancel button is hidden but keeps its listener; the close button still calls
        // eventCancel, so the user can still decline.
        mCancelbtn.setVisibility(View.GONE);
        mCancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.eventCancel(alertDialog);
            }
        });

        mOkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.eventOk(alertDialog, null);
            }
        });

        mClosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.eventCancel(alertDialog);
            }
        });

    }
}
