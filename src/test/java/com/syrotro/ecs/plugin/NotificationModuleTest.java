/*
 * Drives NotificationModule's JS methods with recording callbacks on the app's entry activity. It
 * inspects the posted notifications through Robolectric's notification manager shadow. The tests
 * cover channel creation and groupId replacement, and large icons loaded from an HTTP URL, a file
 * URL or a plain path. They also check that tapping invokes the stored callback with extData, and
 * that cancelling by group or cancelling all removes notifications. The last check is that
 * destroying the activity unregisters the receiver.
 */
package com.syrotro.ecs.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.Answers;
import com.syrotro.Looping;
import com.syrotro.ecs.plugin.notification.NotificationCallbackReceiver;
import com.syrotro.ecs.plugin.notification.NotificationModule;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.PandoraEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NotificationModuleTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    private Activity activity;
    private NotificationModule module;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // A fresh module per test, with a WXSDKInstance on the activity as the context it posts
        // from.
        activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        module = new NotificationModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        manager = activity.getSystemService(NotificationManager.class);
        // The shadow lists the notifications currently posted on this manager.
        notifications = shadowOf(manager);
    }

    /**
     * fastjson accepts the unquoted keys and single-quoted values used in the test strings.
     */
    private void post(String params, Answers answers) {
        module.notification(JSON.parseObject(params), answers);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void postsOnItsChannelAndAGroupKeepsOneNotification() {
        Answers answers = new Answers();
        // The first post creates channel c1 with the given name and uses the callback once as
        // kept-alive.
        post("{title:'T1',text:'X',channelId:'c1',channelName:'Channel',groupId:'post'}", answers);
        assertEquals(1, notifications.size());
        Notification first = notifications.getAllNotifications().get(0);
        assertEquals("c1", first.getChannelId());
        assertEquals("X", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Channel", manager.getNotificationChannel("c1").getName());
        assertEquals(1, answers.keptAlive.size());

        // The same groupId replaces the earlier notification instead of adding one, so the count
        // stays 1 and the title becomes T2.
        post("{title:'T2',text:'X',channelId:'c1',channelName:'Channel',groupId:'post'}", answers);
        assertEquals(1, notifications.size());
        assertEquals("T2", title(notifications.getAllNotifications().get(0)));

        // With no groupId the notification does not replace the grouped one, so the count rises to
        // 2.
        post("{title:'T3',text:'X',channelId:'c1',channelName:'Channel'}", new Answers());
        assertEquals(2, notifications.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picUrlGivesTheLargeIconFromHttpFileOrPathAndAFailedDownloadStillPosts() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 9x4 image is used so that a width of 9 identifies the icon in every case.
        Bitmap.createBitmap(9, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        post("{title:'web',channelId:'c',channelName:'C',picUrl:'" + server.url("/pic.png") + "'}", new Answers());
        // An http picUrl is fetched asynchronously, so the test waits for the post.
        Looping.until(() -> notifications.size() == 1);
        assertEquals(9, largeIconWidth(notifications.getAllNotifications().get(0)));

        File file = new File(activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        post("{title:'file',channelId:'c',channelName:'C',picUrl:'file://" + file.getAbsolutePath() + "'}", new Answers());
        post("{title:'path',channelId:'c',channelName:'C',picUrl:'" + file.getAbsolutePath() + "'}", new Answers());
        assertEquals(3, notifications.size());
        for (Notification notification : notifications.getAllNotifications()) {
            assertEquals(9, largeIconWidth(notification));
        }

        String unreachable = server.url("/gone.png").toString();
        // Shutting the server down makes the download fail, yet a fourth notification is still
        // posted.
        server.shutdown();
        post("{title:'failed',channelId:'c',channelName:'C',picUrl:'" + unreachable + "'}", new Answers());
        Looping.until(() -> notifications.size() == 4);
    }

    private int largeIconWidth(Notification notification) {
        assertNotNull(title(notification) + " has no large icon", notification.getLargeIcon());
        // The icon loads as a BitmapDrawable, whose bitmap width is compared with 9.
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(activity)).getBitmap().getWidth();
    }

    @Test
    public void tappingInvokesTheKeptCallbackOfItsGroupWithExtDataAndOtherBroadcastsAreIgnored() throws Exception {
        Answers answers = new Answers();
        post("{title:'T',channelId:'c',channelName:'C',groupId:'tap',extData:{page:'home'}}", answers);
        // Neither broadcast should reach the callback: one has no payload and the other carries a
        // plain string. Only the notification's own contentIntent does, so exactly one invocation
        // is expected.
        activity.sendBroadcast(new Intent(NotificationCallbackReceiver.INTENT_NOTIFICATION_CALLBACK_RECEIVER));
        activity.sendBroadcast(new Intent(NotificationCallbackReceiver.INTENT_NOTIFICATION_CALLBACK_RECEIVER)
                .putExtra(NotificationCallbackReceiver.INTENT_NOTIFICATION_PAYLOAD, "tap"));
        notifications.getAllNotifications().get(0).contentIntent.send();
        Looping.until(() -> !answers.invoked.isEmpty());
        assertEquals(1, answers.invoked.size());
        // The callback receives the extData object itself, so page reads back as "home".
        assertEquals("home", ((JSONObject) answers.invoked.get(0)).getString("page"));
    }

    @Test
    public void cancelByGroupIdAndCancelAllRemoveNotificationsAndDestroyUnregisters() {
        post("{title:'one',channelId:'c',channelName:'C',groupId:'g1'}", new Answers());
        post("{title:'two',channelId:'c',channelName:'C',groupId:'g2'}", new Answers());
        // groupId is passed as an array. Only g1 is removed and g2 remains.
        module.cancelByGroupId(JSON.parseObject("{groupId:['g1']}"), new Answers());
        assertEquals(1, notifications.size());
        assertEquals("two", title(notifications.getAllNotifications().get(0)));

        module.cancelAll(new JSONObject(), new Answers());
        assertEquals(0, notifications.size());

        // Posting registered the receiver, and onActivityDestroy is expected to remove it.
        assertTrue(registered());
        module.onActivityDestroy();
        assertFalse(registered());
    }

    private boolean registered() {
        // Checks the application's receiver list, since the registration is looked for there.
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof NotificationCallbackReceiver);
    }
}
