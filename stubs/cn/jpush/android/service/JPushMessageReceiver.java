// Stand-in for the JPush SDK's receiver base class: it dispatches what the JPushInterface stand-in
// delivers (registration, alias and tag results) to the callbacks that the app overrides.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("message");
        String operation = String.valueOf(intent.getStringExtra("operation"));
        // Only registration, alias and tag results are dispatched here, and an unknown operation
        // is ignored. Messages, notifications, check-tag and mobile-number results reach their
        // callbacks only when called directly, whereas the SDK's own receiver also delivers those.
        switch (operation) {
            case "register":
                onRegister(context, (String) message);
                break;
            case "alias":
                onAliasOperatorResult(context, (JPushMessage) message);
                break;
            case "tags":
                onTagOperatorResult(context, (JPushMessage) message);
                break;
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
