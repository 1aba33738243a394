/*
 * Calls PushMessageReceiver's callbacks directly on the Robolectric application and checks their
 * effects: broadcasts sent, activities started, events fired on a UniInstance, and answers given
 * to a stored callback. The receiver reaches the event instance and the callback through the
 * JGGlobal singleton, so each test sets the field it needs there before calling the receiver.
 * JUnit builds a new test object per test, so the application, its shadow and the receiver fields
 * are fresh each time. MessageClickActivity is checked on its own by creating it.
 */
package com.syrotro.tphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.Answers;
import com.syrotro.UniInstance;
import com.syrotro.tphone.jg.JGGlobal;
import com.syrotro.tphone.jsPush.MessageClickActivity;
import com.syrotro.tphone.jsPush.PushMessageReceiver;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import io.dcloud.PandoraEntry;
import io.dcloud.PandoraEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final PushMessageReceiver receiver = new PushMessageReceiver();

    @Test
    public void messagesAndRegistrationsAreBroadcastWithinThePackage() {
        CustomMessage message = new CustomMessage();
        message.message = "m";
        receiver.onMessage(app, message);
        receiver.onRegister(app, "rid1");

        // The list holds every broadcast sent in this test, in order: index 0 comes from onMessage
        // and index 1 from onRegister.
        List<Intent> sent = shadowApp.getBroadcastIntents();
        for (Intent intent : sent) {
            assertEquals("com.syrotro.tphone.message", intent.getAction());
            // The package is set on each intent, which limits delivery to this app.
            assertEquals(app.getPackageName(), intent.getPackage());
        }
        assertEquals("m", sent.get(0).getStringExtra("msg"));
        assertEquals("rid1", sent.get(1).getStringExtra("rid"));
    }

    @Test
    public void anOpenedNotificationStartsTheAppAndFiresJgEvent() {
        UniInstance instance = new UniInstance(app);
        // Must be set before onNotifyMessageOpened, which fires its event on this global instance.
        JGGlobal.getInstance().globalMUniSDKInstance = instance;
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = "title";
        message.notificationContent = "content";
        // The JSON extras are merged into the event parameters next to title and content.
        message.notificationExtras = "{\"k\":\"v\"}";
        receiver.onNotifyMessageOpened(app, message);
        // With empty extras, the second event carries only title and content.
        message.notificationExtras = "";
        receiver.onNotifyMessageOpened(app, message);

        // Only the first started activity is checked. Both opens start the app.
        assertEquals(PandoraEntry.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("jgEvent", "jgEvent"), instance.eventNames);
        assertEquals(Map.of("title", "title", "content", "content", "k", "v"), instance.eventParams.get(0));
        assertEquals(Map.of("title", "title", "content", "content"), instance.eventParams.get(1));
    }

    @Test
    public void actionClicksReturnAndOperatorResultsReachTheStoredCallback() {
        // No assertion follows: both clicks, one with an unrelated extra and one with the action
        // extra, only need to return without an exception.
        receiver.onMultiActionClicked(app, new Intent().putExtra("x", 1));
        receiver.onMultiActionClicked(app, new Intent().putExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", "my_extra2"));

        Answers answers = new Answers();
        // The operator results below answer through this stored callback.
        JGGlobal.getInstance().uniJSCallback = answers;
        JPushMessage message = new JPushMessage(7);
        // Any non-zero code is reported as failed. The test uses 6002, passed through unchanged
        // along with sequence 7.
        message.setErrorCode(6002);
        message.setCheckTag("vip");
        message.setTagCheckStateResult(true);
        message.setMobileNumber("13800000000");
        receiver.onTagOperatorResult(app, message);
        receiver.onCheckTagOperatorResult(app, message);
        receiver.onAliasOperatorResult(app, message);
        receiver.onMobileNumberOperatorResult(app, message);

        // Four results give four answers, one each, in call order.
        assertEquals(4, answers.invoked.size());
        for (Object answer : answers.invoked) {
            assertEquals("failed", ((JSONObject) answer).getString("msg"));
            assertEquals(6002, ((JSONObject) answer).getIntValue("code"));
            assertEquals(7, ((JSONObject) answer).getIntValue("sequence"));
        }
        // Index 1 is the check-tag result, and index 3 is the mobile number result.
        JSONObject checked = (JSONObject) answers.invoked.get(1);
        assertEquals("vip", checked.getString("checkTag"));
        assertTrue(checked.getBooleanValue("tagCheckStateResult"));
        assertEquals("13800000000", ((JSONObject) answers.invoked.get(3)).getString("mobileNumber"));
    }

    @Test
    public void messageClickActivityStartsTheMainActivity() {
        // create() alone is enough; the activity starts the main activity while being created.
        Robolectric.buildActivity(MessageClickActivity.class).create();
        assertEquals(PandoraEntryActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }
}
