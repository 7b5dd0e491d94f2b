/*
 * Collects the notification options for NotifyService and starts it with them as intent extras.
 * Options left at their defaults, 0 or null, are not put in the intent, so the service keeps
 * whatever it stored from earlier starts; if none are set the intent carries no extras, which is
 * the one case where the service registers its message callback.
 */
package chat.icloudsoft.userwebchatlib.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.PreferenceHelper;

/**
 * NotifyServiceBuilder
 * 客服模块中监听新消息的服务
 */
public class NotifyServiceBuilder {
    /**
     * Zero and null mark an option as unset, and start leaves the matching extra out.
     */
    private int mCustomLayout = 0, mIcon = 0;
    private String mTitle;
    private Intent mJumpIntent;

    public NotifyServiceBuilder setCustomLayout(@LayoutRes int layout) {
        mCustomLayout = layout;
        return this;
    }


    public NotifyServiceBuilder setIcon(@DrawableRes int icon) {
        mIcon = icon;
        return this;
    }

    public NotifyServiceBuilder setTitle(@NonNull String title) {
        mTitle = title;
        return this;
    }


    public NotifyServiceBuilder setJumpIntent(@NonNull Intent intent) {
        mJumpIntent = intent;
        return this;
    }

    /**
     * Sets the flag before startService, so it is already true when the service's onStartCommand
     * runs later and sets it back to false; the service needs no binding, as it rejects binds.
     */
    public void start() {
        Intent intent = new Intent(ContextHelper.getContext(), NotifyService.class);

        if (null != mJumpIntent) {
            // Request code 0: an equal Intent returns the existing PendingIntent, with its extras
            // replaced by this intent's.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(ContextHelper.getContext(), 0, mJumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            intent.putExtra(NotifyService.JUMP_PAGE, pendingIntent);
        }

        if (0 != mIcon) {
            intent.putExtra(NotifyService.ICON, mIcon);
        }

        if (null != mTitle) {
            intent.putExtra(NotifyService.TITLE, mTitle);
        }

        if (0 != mCustomLayout) {
            intent.putExtra(NotifyService.CUSTOM_LAYOUT, mCustomLayout);
        }

        PreferenceHelper.runUnreadService(true);
        ContextHelper.getContext().startService(intent);


    }
}
