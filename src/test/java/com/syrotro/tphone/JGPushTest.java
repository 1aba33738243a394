/*
 * Runs JGPush's registration, alias and tag methods and JGSharedPreferences under Robolectric, and
 * checks what reaches each Answers object, which collects every value its callback is given. The
 * JPush classes answer on another thread or on a later main-looper turn, so results are read
 * through answer(), which waits until something has arrived. Alias and tag state lives in the
 * app's preferences and carries from call to call within a test. Tests that need a device
 * registration call register() first. The setupAppkey tests sleep past the delayed registration
 * check so that any late extra answer is counted too.
 */
package com.syrotro.tphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.Answers;
import com.syrotro.Looping;
import com.syrotro.UniInstance;
import com.syrotro.tphone.jg.BaseUtils;
import com.syrotro.tphone.jg.JGConst;
import com.syrotro.tphone.jg.JGPush;
import com.syrotro.tphone.jg.JGSharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;

import io.dcloud.PandoraEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class JGPushTest {
    private Activity activity;
    private JGPush push;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so JGPush sees a live
        // activity.
        activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        push = new JGPush();
        // The instance is assigned straight into the field before any call. The preference and
        // registration checks below read the same activity.
        push.mUniSDKInstance = new UniInstance(activity);
    }

    /**
     * fastjson accepts this loose syntax (unquoted keys, single quotes), which keeps the test
     * inputs short.
     */
    private static JSONObject params(String json) {
        return JSON.parseObject(json);
    }

    /** The first answer, once it has come back through JPush. */
    private static JSONObject answer(Answers answers) throws InterruptedException {
        // Every answer is a JSONObject. Only the first is returned, so tests that expect more wait
        // on the list size themselves.
        Looping.until(() -> !answers.invoked.isEmpty());
        return (JSONObject) answers.invoked.get(0);
    }

    /** setupAppkey's own check of the registration id comes 2 s after the unregistration. */
    private static void waitForTheRegistrationCheck() throws InterruptedException {
        // 2500 ms leaves a 500 ms margin over the 2 s delay.
        Thread.sleep(2500);
    }

    @Test
    public void setupAppkeyRegistersAndSavesTheKey() throws Exception {
        Answers answers = new Answers();
        push.setupAppkey(params("{appKey:'key1'}"), answers);
        JSONObject answer = answer(answers);
        assertEquals("success", answer.getString("msg"));
        assertEquals(0, answer.getIntValue("code"));
        // setupAppkey stores the key under JG_APP_KEY, where find reads it back as text.
        assertEquals("key1", JGSharedPreferences.getInstance().find(activity, JGConst.JG_APP_KEY));
        assertFalse(JPushInterface.getRegistrationID(activity).isEmpty());

        waitForTheRegistrationCheck();
        // Still one answer after the check, so on success the delayed check adds nothing to the
        // callback.
        assertEquals(1, answers.invoked.size());
    }

    @Test
    public void setupAppkeyWithAnEmptyKeyFailsAndSavesNothing() throws Exception {
        Answers answers = new Answers();
        push.setupAppkey(params("{appKey:''}"), answers);
        JSONObject answer = answer(answers);
        assertEquals("failed", answer.getString("msg"));
        // JPushUPSManager answers an empty key with INVALID_APP_KEY (-1), and setupAppkey passes
        // that code on.
        assertEquals(JPushUPSManager.INVALID_APP_KEY, answer.getIntValue("code"));

        waitForTheRegistrationCheck();
        // With an empty key, the delayed check sends a second answer, with code 1.
        assertEquals(1, ((JSONObject) answers.invoked.get(1)).getIntValue("code"));
        // find gives an empty string for a key that was never stored, as the preference test below
        // also shows.
        assertEquals("", JGSharedPreferences.getInstance().find(activity, JGConst.JG_APP_KEY));
    }

    @Test
    public void beforeRegistrationEachCallAsksToRegisterAndABadSeqFails() throws Exception {
        // One options string carries seq, alias and tags, so it fits every call below.
        String options = "{seq:'1',alias:'a',tags:['t']}";
        // With no registration id yet, each sync call returns an object keyed by its operation
        // name, holding the same message.
        assertEquals("请先注册", push.setAliasSync(params(options)).getString("设置别名"));
        assertEquals("请先注册", push.deleteAliasSync(params(options)).getString("删除别名"));
        assertEquals("请先注册", push.setTagsSync(params(options)).getString("设置标签"));
        assertEquals("请先注册", push.addTagsSync(params(options)).getString("添加标签"));
        assertEquals("请先注册", push.deleteTagsSync(params(options)).getString("删除标签"));

        Answers answers = new Answers();
        push.getAliasAsync(params(options), answers);
        push.setAliasAsync(params(options), answers);
        push.setTagsAsync(params(options), answers);
        push.addTagsAsync(params(options), answers);
        push.deleteTagsAsync(params(options), answers);
        push.getTagAsync(params(options), answers);
        // Checked without waiting: each of the six async calls answers before it returns when the
        // device is unregistered.
        assertEquals(6, answers.invoked.size());
        for (Object answer : answers.invoked) {
            // The keys differ per call, so only the first value is compared.
            assertEquals("请先注册", ((JSONObject) answer).values().iterator().next());
        }

        // The device is still unregistered, yet this gives a failure text rather than the request
        // to register. The non-numeric seq is therefore rejected before registration is checked.
        assertTrue(push.setAliasSync(params("{seq:'x',alias:'a'}")).getString("设置别名").startsWith("失败："));
    }

    private void register() throws InterruptedException {
        // The key only needs to be non-empty. The result callback is ignored, and the wait below
        // watches the stored registration id instead.
        JPushUPSManager.registerToken(activity, "key", null, "", result -> { });
        Looping.until(() -> !JPushInterface.getRegistrationID(activity).isEmpty());
    }

    @Test
    public void aliasIsSetReadAndDeletedThroughTheStoredCallback() throws Exception {
        register();
        Answers set = new Answers(), get = new Answers(), deleted = new Answers();
        push.setAliasAsync(params("{seq:'1',alias:'alice'}"), set);
        JSONObject setAnswer = answer(set);
        assertEquals(0, setAnswer.getIntValue("code"));
        // The seq string '1' comes back as the integer sequence 1.
        assertEquals(1, setAnswer.getIntValue("sequence"));
        assertEquals("alice", setAnswer.getString("alias"));

        push.getAliasAsync(params("{seq:'2'}"), get);
        assertEquals("alice", answer(get).getString("alias"));
        // The sync call answers at once, while its alias result arrives later through the
        // receiver. That result lands in get, the last callback an async call stored, and not in
        // set.
        assertEquals("成功", push.setAliasSync(params("{seq:'3',alias:'bob'}")).getString("设置别名"));
        Looping.until(() -> get.invoked.size() == 2);
        assertEquals("bob", ((JSONObject) get.invoked.get(1)).getString("alias"));

        push.deleteAliasAsync(params("{seq:'4'}"), deleted);
        JSONObject deletedAnswer = answer(deleted);
        assertEquals(4, deletedAnswer.getIntValue("sequence"));
        // Deleting removes the stored alias, so the read-back alias is null.
        assertNull(deletedAnswer.getString("alias"));
    }

    @Test
    public void tagsAreSetAddedDeletedAndRead() throws Exception {
        register();
        Answers set = new Answers(), deleted = new Answers(), read = new Answers();
        push.setTagsAsync(params("{seq:'1',tags:['a','b','a']}"), set);
        // The duplicate 'a' collapses: ['a','b','a'] gives {a, b}.
        assertEquals(Set.of("a", "b"), answer(set).get("tags"));
        // {a, b} plus ['c','c'] gives {a, b, c}. The result reaches set, which is still the stored
        // callback, as its second answer.
        assertEquals("成功", push.addTagsSync(params("{seq:'2',tags:['c','c']}")).getString("添加标签"));
        Looping.until(() -> set.invoked.size() == 2);
        push.deleteTagsAsync(params("{seq:'3',tags:['a']}"), deleted);
        // Only the wait matters here. Deleting 'a' leaves {b, c}, which getTag reads below.
        answer(deleted);

        push.getTagAsync(params("{seq:'4'}"), read);
        JSONObject answer = answer(read);
        assertEquals(4, answer.getIntValue("sequence"));
        assertEquals(Set.of("b", "c"), answer.get("tags"));
    }

    @Test
    public void preferencesSaveUpdateFindDeleteAndClear() {
        JGSharedPreferences preferences = JGSharedPreferences.getInstance();
        // The value is saved as an int and then updated with a string. find returns text either
        // way: "2" here, and "true" for the boolean.
        preferences.save(activity, "a", 1);
        preferences.update(activity, "a", "2");
        preferences.save(activity, "b", true);
        assertEquals("2", preferences.find(activity, "a"));
        assertEquals("true", preferences.find(activity, "b"));

        assertTrue(preferences.delete(activity, "a"));
        assertEquals("", preferences.find(activity, "a"));
        assertTrue(preferences.clear(activity));
        assertEquals("", preferences.find(activity, "b"));

        // getAppId gives the app's package name under Robolectric.
        assertEquals("com.syrotro.tphone", BaseUtils.getAppId(activity));
    }
}
