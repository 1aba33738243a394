/*
 * Converts an OkHttp Response into T, reporting progress through the given handler.
 */
package com.syrotro.ecs.android.framewrok.net;

import okhttp3.Response;

public interface HttpResponseProcess<T> {
    T process(final Response response, final EcsHttpClient.HttpHandler<T> httpHandler) throws Exception;
}
