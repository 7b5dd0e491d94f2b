/*
 * Starts NotifyService through NotifyServiceBuilder, takes the start intent from the shadow
 * application, and drives the service's lifecycle by hand. The tests check that the service goes
 * to the foreground and survives a restart with a null intent. Once a connection is made, a
 * message the test server pushes from an agent must appear as notification 1. A custom layout with
 * a jump intent gives the foreground notification a content intent.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import chat.icloudsoft.userwebchatlib.service.NotifyService;
import chat.icloudsoft.userwebchatlib.service.NotifyServiceBuilder;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;
import chat.icloudsoft.userwebchatlib.service.WholeRequest;
import chat.icloudsoft.userwebchatlib.utils.MessageNotifyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** NotifyService runs in the foreground and posts each new agent message. */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest extends ChatTestSupport {

    @After
    public void forgetService() {
        MessageNotifyUtils.getMessCallBack(null); // later tests' messages must not reach this service
    }

    @Test
    public void startedServiceRunsInForegroundAndPostsNewMessages() throws Exception {
        // Under Robolectric, starting a service only records the intent, so the service is built
        // from that intent below.
        new NotifyServiceBuilder().start();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        // create() and then startCommand with flags 0 and startId 1 follow the order the system
        // uses; by the end the service has gone to the foreground.
        NotifyService service = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        service.onStartCommand(null, 0, 2); // the system restarts the sticky service without an intent

        // connected without the chat screen (a screen left by an earlier test must not see the message)
        WholeRequest.getInstance().initData(HOST, CUST, "Li Lei");
        // Waiting for the greeting frame makes sure the connection is up before the server pushes
        // a message.
        waitFor(() -> !frames("default:SigT=").isEmpty());
        SendMessage2Impl.getInstance().setCleanSessionListListener();
        server.push(CUST, HOST, "an agent replied");

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification appears after the push has been processed, so the test polls for id 1
        // and then reads the pushed text from EXTRA_TEXT.
        waitFor(() -> notifications.getNotification(1) != null);
        Notification posted = notifications.getNotification(1);
        assertEquals("an agent replied", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void customLayoutNotificationOpensTheJumpPage() {
        // The custom layout used here is one the library already ships; what matters is that a
        // jump intent yields a content intent.
        new NotifyServiceBuilder().setCustomLayout(R.layout.title_tab_item).setJumpIntent(chatIntent()).start();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        NotifyService service = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification().contentIntent);
    }
}
