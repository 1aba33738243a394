package com.syrotro;

import android.content.Context;

import io.dcloud.feature.uniapp.AbsSDKInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The uni-app host's page instance on a context, keeping the global events fired on it. */
public class UniInstance extends AbsSDKInstance {
    /**
     * Whatever context the modules ask for is this one.
     */
    private final Context context;
    /**
     * Parallel lists: entry i of eventNames was fired with entry i of eventParams.
     */
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventParams = new ArrayList<>();

    public UniInstance(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        eventNames.add(eventName);
        eventParams.add(params);
    }
}
