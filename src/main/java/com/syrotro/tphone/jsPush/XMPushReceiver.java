/*
 * Bridges MiPush SDK callbacks into JPush. Each of the five overrides first hands the message to a
 * JPush plugin receiver, then calls the MiPush superclass handler, so JPush sees every
 * pass-through message, notification event, command result and registration result.
 */
package com.syrotro.tphone.jsPush;

import android.content.Context;

import cn.jpush.android.service.PluginXiaomiPlatformsReceiver;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class XMPushReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {
    /**
     * One plugin receiver is created per XMPushReceiver instance and reused for all its callbacks;
     * it is the only state this class keeps.
     */
    final PluginXiaomiPlatformsReceiver JPushXMReceiver  = new PluginXiaomiPlatformsReceiver();
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        JPushXMReceiver.onReceivePassThroughMessage(context,miPushMessage);
        super.onReceivePassThroughMessage(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        JPushXMReceiver.onNotificationMessageArrived(context,miPushMessage);
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        JPushXMReceiver.onNotificationMessageClicked(context,miPushMessage);
        super.onNotificationMessageClicked(context, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        JPushXMReceiver.onCommandResult(context,miPushCommandMessage);
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // As in the other overrides, the plugin sees the result before the superclass, so anything
        // the superclass throws cannot stop JPush from receiving it.
        JPushXMReceiver.onReceiveRegisterResult(context, miPushCommandMessage);
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }
}
