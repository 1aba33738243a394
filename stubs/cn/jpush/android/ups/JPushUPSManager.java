// Stand-in for the JPush SDK's registration API (the SDK works only against its own servers): a
// non-empty app key gets this device a new registration id; each call answers later on its own thread.
package cn.jpush.android.ups;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import cn.jpush.android.api.JPushInterface;

public class JPushUPSManager {
    public static final int INVALID_APP_KEY = -1;

    public static void registerToken(Context context, String appKey, String token, String reserved,
                                     UPSRegisterCallBack callBack) {
        new Thread(() -> {
            if (TextUtils.isEmpty(appKey)) {
                callBack.onResult(new TokenResult(INVALID_APP_KEY));
                return;
            }
            JPushInterface.setRegistrationID(context, UUID.randomUUID().toString().replace("-", ""));
            callBack.onResult(new TokenResult(0));
        }).start();
    }

    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {
        new Thread(() -> {
            JPushInterface.setRegistrationID(context, "");
            callBack.onResult(new TokenResult(0));
        }).start();
    }
}
