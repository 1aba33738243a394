// Stand-in for the JPush SDK's client API (the SDK works only against its own servers). It keeps this
// device's registration id, alias and tags in the app's own preferences, and hands the outcome of each
// alias and tag call, and each registration, to the app's JPush receiver declared in the manifest,
// later on the main thread, as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static String getRegistrationID(Context context) {
        return state(context).getString("registrationId", "");
    }

    /** Used by JPushUPSManager: an empty id unregisters the device. */
    public static void setRegistrationID(Context context, String registrationId) {
        state(context).edit().putString("registrationId", registrationId).commit();
        if (!registrationId.isEmpty()) {
            deliver(context, "register", registrationId);
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        state(context).edit().putString("alias", alias).commit();
        getAlias(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        state(context).edit().remove("alias").commit();
        getAlias(context, sequence);
    }

    public static void getAlias(Context context, int sequence) {
        // Every result here carries error code 0, whereas the SDK reports a non-zero code when an
        // alias or tag call fails.
        JPushMessage message = new JPushMessage(sequence);
        message.setAlias(state(context).getString("alias", null));
        deliver(context, "alias", message);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        state(context).edit().putStringSet("tags", new HashSet<>(tags)).commit();
        getAllTags(context, sequence);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new HashSet<>(state(context).getStringSet("tags", tags));
        all.addAll(tags);
        setTags(context, sequence, all);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new HashSet<>(state(context).getStringSet("tags", tags));
        all.removeAll(tags);
        setTags(context, sequence, all);
    }

    public static void getAllTags(Context context, int sequence) {
        JPushMessage message = new JPushMessage(sequence);
        message.setTags(new HashSet<>(state(context).getStringSet("tags", new HashSet<String>())));
        deliver(context, "tags", message);
    }

    private static void deliver(Context context, String operation, Serializable message) {
        final Intent intent = new Intent("cn.jpush.android.intent.RECEIVER_MESSAGE")
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra("operation", operation)
                .putExtra("message", message);
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(intent));
    }
}
