package com.syrotro.ecs.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收通知点击广播，并回调到对应的JS callback
 */
public class NotificationCallbackReceiver extends BroadcastReceiver {
    public static final String INTENT_NOTIFICATION_CALLBACK_RECEIVER = "com.syrotro.ecs.plugin.notification.CALLBACK";
    public static final String INTENT_NOTIFICATION_PAYLOAD = "INTENT_NOTIFICATION_PAYLOAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationPayload notificationPayload = (NotificationPayload) intent.getSerializableExtra(INTENT_NOTIFICATION_PAYLOAD);
        NotificationModule.invokeCallback(notificationPayload);
    }
}
