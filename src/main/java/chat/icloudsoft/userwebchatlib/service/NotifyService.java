/*
 * Runs as a foreground service whose notification is styled from the extras NotifyServiceBuilder
 * puts on its start intent: a tap PendingIntent, title, icon and optional custom layout. The style
 * values are kept in fields, and each start only overwrites those whose extras are present, so a
 * start without extras reuses the last ones. Only when a start carries none of the four extras
 * does it register a MessageNotifyUtils callback, which posts each message text as a second
 * notification beside the foreground one.
 */
package chat.icloudsoft.userwebchatlib.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.callback.MessCallBack;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.MessageNotifyUtils;
import chat.icloudsoft.userwebchatlib.utils.PreferenceHelper;

/**
 * Server模块
 * 用于监听客服的主动音消息
 */
public class NotifyService extends Service {
    public static final String TAG = "NotifyService";

    private static final int FOREGROUND_ID = 1000;

    public static final String JUMP_PAGE = "jump_page";

    /**
     * compat custom layout, first
     */
    public static final String CUSTOM_LAYOUT = "custom_layout";
    public static final String TITLE = "title";
    public static final String ICON = "icon";

    private String mTitle;

    /**
     * Zero means unset for both resource ids, since no valid resource id is zero.
     */
    private int mIcon = 0, mCustomLayout = 0;

    private PendingIntent mPendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // A sticky restart delivers no intent; it then starts as one without extras.
        final Intent intent = startIntent != null ? startIntent : new Intent();
        // The flag is set to false here, while NotifyServiceBuilder.start sets it to true just
        // before starting the service.
        PreferenceHelper.runUnreadService(false);
        // startForeground runs on every start with no message text, so the foreground notification
        // shows only the icon, title and tap action.
        startForeground(FOREGROUND_ID, createNotificationBuilder(intent, null).build());


        if (!(intent.hasExtra(JUMP_PAGE) || intent.hasExtra(TITLE) || intent.hasExtra(ICON) || intent.hasExtra(CUSTOM_LAYOUT))) {
            MessageNotifyUtils.getMessCallBack(new MessCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder = createNotificationBuilder(intent, result);
                    // Id 1 differs from FOREGROUND_ID 1000, so each message replaces the previous
                    // message notification while the foreground one stays; the captured intent has
                    // none of the extras, so the stored style is reused as is.
                    builder.setWhen(System.currentTimeMillis());

                    notifyManager.notify(1, builder.build());
                }
            });
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, and a bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies any present extras into the fields before building, so the result also depends on
     * earlier starts. A null content leaves the text unset, which is how the foreground
     * notification is built.
     */
    private NotificationCompat.Builder createNotificationBuilder(Intent intent, String content) {

        if (intent.hasExtra(JUMP_PAGE)) {
            mPendingIntent = intent.getParcelableExtra(JUMP_PAGE);
        }

        if (intent.hasExtra(TITLE)) {
            mTitle = intent.getStringExtra(TITLE);
        }

        if (intent.hasExtra(ICON)) {
            mIcon = intent.getIntExtra(ICON, 0);
        }

        if (intent.hasExtra(CUSTOM_LAYOUT)) {
            mCustomLayout = intent.getIntExtra(CUSTOM_LAYOUT, 0);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // With a custom layout, icon, title and content go into the views with ids icon, title and
        // content of that layout; with a layout of 0 and, for example, an icon and title set, the
        // else branch uses the standard title and text instead.
        if (0 != mCustomLayout) {
            if (0 != mIcon) {
                builder.setSmallIcon(mIcon);
            }

            RemoteViews remoteViews = new RemoteViews(ContextHelper.getContext().getPackageName(), mCustomLayout);
            if (0 != mIcon) {
                remoteViews.setImageViewResource(R.id.icon, mIcon);
            }
            if (null != mTitle) {
                remoteViews.setTextViewText(R.id.title, mTitle);
            }
            if (null != content) {
                remoteViews.setTextViewText(R.id.content, content);
            }
            builder.setContent(remoteViews);
        } else {
            if (0 != mIcon) {
                builder.setSmallIcon(mIcon);
            }

            if (null != mTitle) {
                builder.setContentTitle(mTitle);
            }

            if (null != content) {
                builder.setContentText(content);
            }
        }

        if (null != mPendingIntent) {
            builder.setContentIntent(mPendingIntent);
        }

        return builder;

    }
}
