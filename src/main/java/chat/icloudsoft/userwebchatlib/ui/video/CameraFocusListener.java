/*
 * Callback pair that marks where a focus starts and when it ends.
 */
package chat.icloudsoft.userwebchatlib.ui.video;

public interface CameraFocusListener {
    void onFocusBegin(float x, float y);
    void onFocusEnd();
}
