package com.syrotro;

import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A JS callback of either runtime that keeps what it is given (the push SDK answers on its own threads). */
public class Answers implements JSCallback, UniJSCallback {
    /**
     * Copy-on-write lists, since SDK and HTTP callbacks add from their own threads while the test
     * thread reads.
     */
    public final List<Object> invoked = new CopyOnWriteArrayList<>();
    public final List<Object> keptAlive = new CopyOnWriteArrayList<>();

    @Override
    public void invoke(Object data) {
        invoked.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        keptAlive.add(data);
    }
}
