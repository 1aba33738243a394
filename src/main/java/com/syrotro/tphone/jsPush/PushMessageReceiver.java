/*
 * Receives JPush callbacks and relays them into the app. Custom messages and the registration id
 * go out as package-restricted broadcasts on one action, with the payload under "msg" or "rid". An
 * opened notification launches the main entry activity and, when JGGlobal holds an SDK instance,
 * fires a "jgEvent" global event carrying title, content and the parsed extras. Tag, alias and
 * mobile-number results go to TagAliasOperatorHelper before the superclass handler, and the
 * remaining callbacks only log.
 */
package com.syrotro.tphone.jsPush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.tphone.jg.JGGlobal;

import io.dcloud.PandoraEntry;

import java.util.HashMap;
import java.util.Map;

public class PushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] "+customMessage);
        Intent it = new Intent("com.syrotro.tphone.message");
        it.putExtra("msg", customMessage.message)     ;
        // setPackage restricts the broadcast to receivers in this app; listeners tell it apart
        // from onRegister's broadcast by the "msg" extra.
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);

        // The activity is launched first, even when no SDK instance is registered, and needs
        // FLAG_ACTIVITY_NEW_TASK because the receiver's context is not an activity.
        Intent mainIntent = new Intent(context, PandoraEntry.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);

        // The event is only fired when a uni-app SDK instance has been stored in JGGlobal;
        // otherwise the notification data is dropped after the launch.
        if (JGGlobal.getInstance().globalMUniSDKInstance != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("title",notificationMessage.notificationTitle);
            extras.put("content",notificationMessage.notificationContent);
            // Extras are parsed as a JSON object only when non-empty; each value is turned into
            // its string form, so a nested value such as {"a":{"b":1}} arrives under "a" as the
            // text {"b":1}.
            if (!notificationMessage.notificationExtras.isEmpty()) {
                JSONObject jsonObject = JSONObject.parseObject(notificationMessage.notificationExtras);

                for(String key : jsonObject.keySet()){
                    // Extra keys overwrite "title" and "content" when they use the same names; a null
                    // JSON value is passed on as null.
                    extras.put(key,jsonObject.getString(key));
                }
            }
            JGGlobal.getInstance().globalMUniSDKInstance.fireGlobalEventCallback("jgEvent", extras);
        }
    }


    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");//对应按钮名字

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "Action为空");
            return;
        }
        // All four branches only log the same line; per-button actions belong in the matching
        // branch.
        if (nActionExtra.equals("my_extra1")) {
            //通知栏点击事件
            Log.e(TAG, "[onMultiActionClicked]");
        } else if (nActionExtra.equals("my_extra2")) {
            //通知栏点击事件
            Log.e(TAG, "[onMultiActionClicked]");
        } else if (nActionExtra.equals("my_extra3")) {
            //通知栏点击事件
            Log.e(TAG, "[onMultiActionClicked]");
        } else {
            //通知栏点击事件
            Log.e(TAG, "[onMultiActionClicked]");
        }

    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);

    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
        Intent it = new Intent("com.syrotro.tphone.message");
        // The registration id goes out on the same action as custom messages, under the "rid" key,
        // so listeners must check which extra is present.
        it.putExtra("rid", registrationId)     ;
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The helper handles the result before the superclass, the same order used by all four
        // tag, alias and mobile-number callbacks.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);

    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Unlike the other overrides, the superclass runs before the log line.
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);

    }
}
