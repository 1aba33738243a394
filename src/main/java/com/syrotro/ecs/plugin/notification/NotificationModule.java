/*
 * Weex module that lets JavaScript post and cancel local Android notifications. Posting turns the
 * JSON params into a NotificationPayload, attaches a broadcast PendingIntent carrying that
 * payload, ensures the channel exists, then shows the notification, fetching a remote large icon
 * first when one is given. The JS callback is stored per group id in a static map, and a tap
 * reaches it through the receiver registered here and invokeCallback. Group ids also map to stable
 * notification ids, so reposting a group replaces its earlier notification.
 */
package com.syrotro.ecs.plugin.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.listener.BitmapResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Android 通知
 */
public class NotificationModule extends WXModule {

    private final String TAG = NotificationModule.class.getSimpleName();
    private NotificationCallbackReceiver notificationReceiver;

    // 相同的notification，处理成同一个id，使其能够被覆盖
    private static final Map<String, Integer> notificationIdCache = new HashMap<>();
    /**
     * Static, so it is shared by all module instances; notification() fills it, cancelByGroupId()
     * prunes it and cancelAll() clears it.
     */
    private static final Map<String, JSCallback> notificationCallBack = new HashMap<>();

    @JSMethod(uiThread = true)
    public void notification(JSONObject params, final JSCallback callback) {

        Log.d(TAG, "发送通知");
        // Without an Activity context nothing is posted and the callback is never invoked.
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // The receiver must be registered before a tap can be delivered back to this module.
        register(activity);
        NotificationPayload notificationPayload = params.toJavaObject(NotificationPayload.class);
        Intent intent = new Intent(NotificationCallbackReceiver.INTENT_NOTIFICATION_CALLBACK_RECEIVER);
        intent.putExtra(NotificationCallbackReceiver.INTENT_NOTIFICATION_PAYLOAD, notificationPayload);
        // The request code is drawn from 0 to 999; with FLAG_UPDATE_CURRENT, a PendingIntent
        // matching an existing one has its extras replaced by this payload.
        Random random = new Random(System.currentTimeMillis());
        NotificationCompat.Builder builder = createSimpleNotificationCompatBuilder(activity, notificationPayload);
        builder.setContentIntent(PendingIntent.getBroadcast(activity,
                random.nextInt(1000),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        // On Android O and later the channel that the builder names by id is created before
        // posting.
        createNotificationChannel(activity, notificationPayload);
        notify(activity, notificationPayload, builder);

        // callback 保持活跃状态
        if (!TextUtils.isEmpty(notificationPayload.getGroupId())){
            notificationCallBack.put(notificationPayload.getGroupId(),callback);
            callback.invokeAndKeepAlive("");
        }
    }

    /**
     * 注册点击通知的广播
     */
    private void register(Context activity){
        if (notificationReceiver == null){
            notificationReceiver = new NotificationCallbackReceiver();
            activity.registerReceiver(notificationReceiver,new IntentFilter(NotificationCallbackReceiver.INTENT_NOTIFICATION_CALLBACK_RECEIVER));
        }
    }

    @JSMethod(uiThread = true)
    public void cancelAll(JSONObject params, final JSCallback callback) {
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mWXSDKInstance.getContext();
        NotificationManagerCompat manager =
                NotificationManagerCompat.from(activity);
        // Removes every notification this app is showing and drops all stored callbacks;
        // notificationIdCache keeps its entries, so groups reuse their ids later.
        manager.cancelAll();
        notificationCallBack.clear();
    }

    @JSMethod(uiThread = true)
    public void cancelByGroupId(JSONObject params, final JSCallback callback) {
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mWXSDKInstance.getContext();
        NotificationManagerCompat manager =
                NotificationManagerCompat.from(activity);
        // Expects params.groupId to be an array; each element is matched by its string form, and
        // ids never posted through notification() are skipped.
        JSONArray ids = params.getJSONArray("groupId");
        Integer notificationId;
        for (Object id : ids){
            notificationId = notificationIdCache.get(id.toString());
            if (notificationId!=null) {
                manager.cancel(notificationId);
                notificationCallBack.remove(id.toString());
            }
        }
    }

    /**
     * 使用NotificationCompat来显示通知
     */
    private void notify(Context context,
                        NotificationPayload notificationPayload,
                        NotificationCompat.Builder builder) {
        // Every branch ends by posting, so the notification appears even when the icon cannot be
        // loaded; only the remote case posts later, from the HTTP listener, and a failed download
        // posts it without a large icon.
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        final String picUrl = notificationPayload.getPicUrl();
        final int notificationId = getNotificationId(notificationPayload);

        if (!TextUtils.isEmpty(picUrl)) {
            if (picUrl.toLowerCase().startsWith("http")) {
                EcsHttpClient.get(picUrl, null, null, new BitmapResponseListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        builder.setLargeIcon(bitmap);
                        notificationManager.notify(notificationId, builder.build());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                        notificationManager.notify(notificationId, builder.build());
                    }
                });
            } else {
                builder.setLargeIcon(BitmapFactory.decodeFile(Uri.parse(picUrl).getPath()));
                notificationManager.notify(notificationId, builder.build());
            }
        } else {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * A null group id gets a fresh random id in [0, Integer.MAX_VALUE), so such notifications
     * never replace each other. Any other group id, even "", gets one random id on first use and
     * keeps it.
     */
    private int getNotificationId(NotificationPayload notificationPayload) {
        String groupId = notificationPayload.getGroupId();
        if (groupId == null) {
            return new Random().nextInt(Integer.MAX_VALUE);
        }

        Integer id = notificationIdCache.get(groupId);
        if (id == null) {
            id = new Random().nextInt(Integer.MAX_VALUE);
            notificationIdCache.put(groupId, id);
        }
        return id;
    }

    private NotificationCompat.Builder createSimpleNotificationCompatBuilder(Context context,
                                                                            NotificationPayload payload) {
        String channelId = payload.getChannelId();
        String title = payload.getTitle();
        String text = payload.getText();

        // Auto-cancel removes the notification when tapped; high priority and DEFAULT_ALL set the
        // alerting behaviour before Android O, and channel importance sets it on O and later.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_toc_white_24dp)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setGroupSummary(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
    }

    private void createNotificationChannel(Context context, NotificationPayload notificationPayload) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and its visible name both come from the payload, and the id must
            // match the one given to the builder.
            String id = notificationPayload.getChannelId();
            // 这个名称会在启用或者禁用通知的App设置页面中看到
            String name = notificationPayload.getChannelName();
            // 渠道描述与名称相同
            String description = name;

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Called by NotificationCallbackReceiver on a tap. It does nothing without a group id or a
     * stored callback, otherwise it passes the payload's extra data to JS and leaves the map entry
     * in place.
     */
    public static void invokeCallback(NotificationPayload notificationPayload){
        String groupId = notificationPayload.getGroupId();
        if (!TextUtils.isEmpty(groupId)){
            JSCallback callback = notificationCallBack.get(groupId);
            if (callback != null){
                callback.invoke(notificationPayload.getExtData());
            }
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.d(TAG, "onActivityResume 111111111111111111111111111");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // The receiver is unregistered only if register() ran for this instance.
        if (notificationReceiver != null){
            activity.unregisterReceiver(notificationReceiver);
        }
    }
}
