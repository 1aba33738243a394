/*
 * Binds byte[] results to a new ByteProcess for each request, leaving the lifecycle callbacks to
 * subclasses.
 */
package com.syrotro.ecs.android.framewrok.net.listener;

import com.syrotro.ecs.android.framewrok.net.HttpResponseListener;
import com.syrotro.ecs.android.framewrok.net.HttpResponseProcess;
import com.syrotro.ecs.android.framewrok.net.process.ByteProcess;

public abstract class ByteResponseListener implements HttpResponseListener<byte[]> {
    @Override
    public HttpResponseProcess<byte[]> getHttpResponseProcess() {
        return new ByteProcess();
    }
}
