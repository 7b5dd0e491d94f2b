/*
 * Shows the recording hint dialog and switches it between the recording, want-to-cancel and
 * too-short looks. showRecordingDialog must run first, because every other method does nothing
 * unless the dialog it built is showing. After dismissDialog, those calls stay no-ops until a new
 * dialog is shown.
 */
package chat.icloudsoft.userwebchatlib.widget.component.voice;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

/**
 * 录音提示框
 */
public class DialogManager {

    //音量等级图片，对应等级1..3
    private static final int[] LEVELS = {R.drawable.voice_level_1, R.drawable.voice_level_2, R.drawable.voice_level_3};

    private Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLabel;

    public DialogManager(Context context) {
        mContext = context;
    }

    /**
     * 显示录音中的提示框
     */
    public void showRecordingDialog() {
        // Each call builds a fresh dialog and rebinds the three view fields to it.
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_recorder);
        mIcon = mDialog.findViewById(R.id.dialog_recorder_icon_iv);
        mVoice = mDialog.findViewById(R.id.dialog_recorder_voice_iv);
        mLabel = mDialog.findViewById(R.id.dialog_recorder_label_tv);
        mDialog.show();
    }

    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.voice_recorder);
            mLabel.setText(R.string.str_recorder_recording);
        }
    }

    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            // The level image is hidden while the cancel or too-short icon shows; recording makes
            // it visible again.
            mVoice.setVisibility(View.GONE);
            mIcon.setImageResource(R.drawable.voice_cancel);
            mLabel.setText(R.string.str_dialog_want_cancel);
        }
    }

    public void tooShort() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mIcon.setImageResource(R.drawable.voice_to_short);
            mLabel.setText(R.string.str_recorder_too_short);
        }
    }

    /**
     * 更新音量图片，level 从1开始
     */
    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            // Level 1 maps to index 0 and level 3 to index 2, so a value from
            // AudioManager.getVoiceLevel(3) fits. Any other level throws
            // ArrayIndexOutOfBoundsException.
            mVoice.setImageResource(LEVELS[level - 1]);
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
