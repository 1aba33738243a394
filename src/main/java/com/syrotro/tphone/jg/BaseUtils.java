/*
 * Looks up the running app's package name through the package manager. It logs and returns null if
 * the lookup fails.
 */
package com.syrotro.tphone.jg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class BaseUtils {

	
    private static String TAG = "BaseUtils";


    /**
     * 获取应用ID（即应用包名）
     */
    public static String getAppId(Context context) {
        // Stays null when the lookup throws or yields no info, so callers must handle a null
        // result.
        String appId = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                appId = appInfo.packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"极光推送获取appid失败："+e.getMessage());
        }
        return appId;
    }



}
