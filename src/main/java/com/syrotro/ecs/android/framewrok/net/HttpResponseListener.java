/*
 * Callbacks for one request's lifecycle, plus the HttpResponseProcess that turns its Response into
 * a T.
 */
package com.syrotro.ecs.android.framewrok.net;

public interface HttpResponseListener<T> {
    void onStart();
    void onProgress(long bytesRead, long contentLength);
    void onSuccess(T t);
    void onFailure(Exception e);
    void onFinish();
    HttpResponseProcess<T> getHttpResponseProcess();
}
