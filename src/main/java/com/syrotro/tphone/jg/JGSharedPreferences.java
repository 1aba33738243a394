/*
 * Singleton wrapper over one SharedPreferences file, named by JGConst.PREF_NAME, that stores
 * values as strings. Writes go through set, delete or clear, which build an editor, commit it with
 * apply and report true unless an exception was caught. Reads go through find, which returns the
 * stored string or an empty string. Every call takes the Context, so the helper keeps no reference
 * to it between calls.
 */
package com.syrotro.tphone.jg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JGSharedPreferences {

    private static final String TAG = "PreFactory";

    private static JGSharedPreferences instance;

    public static JGSharedPreferences getInstance() {
        if (null == instance) {
            instance = new JGSharedPreferences();
        }
        return instance;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        // The file is reopened through the Context on every operation rather than cached.
        return context.getSharedPreferences(JGConst.PREF_NAME, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
    }

    public boolean save(Context context, String key, Object object) {
        return saveOrUpdate(context, key, object);
    }

    public boolean update(Context context, String key, Object object) {
        return saveOrUpdate(context, key, object);
    }

    private boolean saveOrUpdate(Context context, String key, Object object) {
        // Every object is stored as its toString text, so a saved number reads back as a string; a
        // null object throws here, before the try block in set is reached.
        return set(context, key, object.toString());
    }

    public Object find(Context context, String key) {
        // A missing key yields the empty-string default.
        return get(context, key, "");
    }

    private boolean set(Context context, String key, String value) {
        boolean flag;
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putString(key, value);
            flag = apply(editor);
        } catch (Exception e) {
            flag = false;
            Log.e(TAG, "数字化运营SDK：pre保存数据失败，" + e.getMessage());
        }
        return flag;
    }

    private boolean set(Context context, String key, boolean value) {
        boolean flag;
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putBoolean(key, value);
            flag = apply(editor);
        } catch (Exception e) {
            flag = false;
            Log.e(TAG, "数字化运营SDK：pre保存数据失败，" + e.getMessage());
        }
        return flag;
    }

    public boolean delete(Context context, String key) {
        boolean flag;
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.remove(key);
            flag = apply(editor);
        } catch (Exception e) {
            flag = false;
            Log.e(TAG, "数字化运营SDK：pre删除数据失败，" + e.getMessage());
        }
        return flag;
    }

    private String get(Context context, String key, String defaultValue) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    /**
     * Removes every key in the preferences file, not only keys written through save or update.
     */
    public boolean clear(Context context) {
        boolean flag;
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.clear();
            flag = apply(editor);
        } catch (Exception e) {
            flag = false;
            Log.e(TAG, "数字化运营SDK：清空数据失败，" + e.getMessage());
        }
        return flag;
    }

    private boolean apply(SharedPreferences.Editor editor) {
        // apply queues the disk write without waiting for it, so true only means no exception
        // occurred before queuing, not that the write reached disk.
        editor.apply();
        return true;
    }
}
