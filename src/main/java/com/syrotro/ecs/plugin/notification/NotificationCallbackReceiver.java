/*
 * Handles the broadcast fired when a posted notification is tapped, reading the payload extra that
 * NotificationModule put on the intent and handing it to the module's static callback lookup. A
 * missing extra, or one of any other type, is ignored.
 */
package com.syrotro.ecs.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * 接收通知点击广播，并回调到对应的JS callback
 */
public class NotificationCallbackReceiver extends BroadcastReceiver {
    public static final String INTENT_NOTIFICATION_CALLBACK_RECEIVER = "com.syrotro.ecs.plugin.notification.CALLBACK";
    public static final String INTENT_NOTIFICATION_PAYLOAD = "INTENT_NOTIFICATION_PAYLOAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable payload = intent.getSerializableExtra(INTENT_NOTIFICATION_PAYLOAD);
        if (payload instanceof NotificationPayload) {
            NotificationModule.invokeCallback((NotificationPayload) payload);
        }
    }
}
