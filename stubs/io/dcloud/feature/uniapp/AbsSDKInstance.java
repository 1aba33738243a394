// Stand-in for the uni-app runtime's page instance; the host implements it.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public abstract class AbsSDKInstance {
    public abstract Context getContext();

    public abstract void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}
