/*
 * Sends GET and POST requests through one shared OkHttp client and relays each request's lifecycle
 * to an HttpResponseListener on the thread that issued it. get, postForm, postJson and post build
 * a Request and pass it to execute. execute attaches the tag and headers, creates an HttpHandler
 * bound to the calling thread, posts a start message and enqueues the call. On the OkHttp callback
 * thread, the listener's HttpResponseProcess turns the Response into a value, and the handler then
 * delivers success or failure, followed by finish. The tag given with a request is what cancel
 * later matches against.
 */
package com.syrotro.ecs.android.framewrok.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EcsHttpClient {
    private static final String TAG = EcsHttpClient.class.getSimpleName();

    /**
     * Shared by every request and by cancel and cancelAll, which inspect its dispatcher; it is
     * built once in the static block with 30-second connect, write and read timeouts.
     */
    public static OkHttpClient okHttpClient;

    static {
        try {
            okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Carries results from the OkHttp worker thread to the thread whose Looper was current when it
     * was created, because the no-argument Handler constructor binds to that thread. The result
     * and the error travel in fields, while progress travels in the message object. Success and
     * failure each post a finish message, so the listener sees start, then any progress, then
     * success or failure, then finish.
     */
    public static class HttpHandler<T> extends Handler {
        private final int WHAT_START = 0;
        private final int WHAT_SUCCESS = 1;
        private final int WHAT_FAILURE = 3;
        private final int WHAT_FINISH = 4;
        private final int WHAT_PROGRESS = 5;

        private T response;
        private Exception e;
        private HttpResponseListener<T> httpResponseListener;

        public void setHttpResponseListener(HttpResponseListener<T> httpResponseListener) {
            this.httpResponseListener = httpResponseListener;
        }

        public void start() {
            sendEmptyMessage(WHAT_START);
        }
        public void success(T response) {
            // Stored before posting so that handleMessage, which runs later on the handler's
            // thread, can read it.
            this.response = response;
            sendEmptyMessage(WHAT_SUCCESS);
        }
        public void failure(Exception e) {
            this.e = e;
            sendEmptyMessage(WHAT_FAILURE);
        }
        public void finish() {
            sendEmptyMessage(WHAT_FINISH);
        }
        public void process(long bytesRead, long contentLength) {
            Map<String, Long> map = new HashMap<>();
            map.put("bytesRead", bytesRead);
            map.put("contentLength", contentLength);
            sendMessage(obtainMessage(WHAT_PROGRESS, map));
        }

        /**
         * Runs after onFinish so the handler drops its listener and result; any message that
         * arrives afterwards hits the null-listener branch and is only logged.
         */
        private void clearObject() {
            this.e = null;
            this.response = null;
            this.httpResponseListener = null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (httpResponseListener == null) {
                Log.w(TAG, "没有配置网络请求监听器！！！");
                return;
            }

            switch (msg.what) {
                case WHAT_START:
                    httpResponseListener.onStart();
                    break;
                case WHAT_SUCCESS:
                    httpResponseListener.onSuccess(this.response);
                    // Queues the finish message behind any already posted, so onFinish follows
                    // onSuccess.
                    finish();
                    break;
                case WHAT_FAILURE:
                    httpResponseListener.onFailure(this.e);
                    finish();
                    break;
                case WHAT_FINISH:
                    httpResponseListener.onFinish();
                    clearObject();
                    break;
                case WHAT_PROGRESS:
                    // Values come from the map built in process; a missing key leaves that value
                    // at 0.
                    if(msg.obj != null) {
                        Map map = (Map)msg.obj;
                        if(map != null) {
                            long bytesRead = 0;
                            if(map.get("bytesRead") != null) {
                                bytesRead = (long)map.get("bytesRead");
                            }
                            long contentLength = 0;
                            if(map.get("contentLength") != null) {
                                contentLength = (long)map.get("contentLength");
                            }

                            httpResponseListener.onProgress(bytesRead, contentLength);
                        }
                    }
                    break;
                default:
                    Log.w(TAG, "未知的Handler Message:" + msg.what);
                    break;
            }

        }
    }
    public static <T> void get(String url, Object httpTag, Map<String, String> headers, HttpResponseListener<T> httpResponseListener) {
        get(url, null, httpTag, headers, httpResponseListener);
    }
    /**
     * An empty url throws before any callback runs; params are appended to the url's query through
     * HttpUrl, which encodes them.
     */
    public static <T> void get(String url, Map<String, String> params, Object httpTag, Map<String, String> headers, HttpResponseListener<T> httpResponseListener) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("URL不能为空");
        }

        Request.Builder builder = new Request.Builder();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if(params != null) {
            for (String key : params.keySet()) {
                urlBuilder.addQueryParameter(key, params.get(key));
            }
        }
        builder.url(urlBuilder.build());
        execute(builder, httpTag, headers, httpResponseListener);
    }

    /**
     * Each param becomes a field of a form-urlencoded body; a null map gives an empty form that is
     * still sent as POST.
     */
    public static <T> void postForm(String url, Map<String, String> params, Object httpTag, Map<String, String> headers, HttpResponseListener<T> httpResponseListener) {
        FormBody.Builder builder = new FormBody.Builder();
        if(params != null) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }

        post(url, builder.build(), httpTag, headers, httpResponseListener);
    }

    /**
     * entity is serialised to JSON with Gson and sent with a UTF-8 JSON content type.
     */
    public static <T> void postJson(String url, Object entity, Object httpTag, Map<String, String> headers, HttpResponseListener<T> httpResponseListener) {
        Gson gson = new Gson();
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        post(url, RequestBody.create(gson.toJson(entity), json), httpTag, headers, httpResponseListener);
    }

    /**
     * With a null requestBody the builder keeps its default GET method.
     */
    public static <T> void post(String url, RequestBody requestBody, Object httpTag, Map<String, String> headers, HttpResponseListener<T> httpResponseListener) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("URL不能为空");
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if(requestBody != null) {
            builder.post(requestBody);
        }

        execute(builder, httpTag, headers, httpResponseListener);
    }

    /**
     * Headers are appended with addHeader rather than replacing existing values.
     */
    private static <T> void execute(Request.Builder builder, Object httpTag, Map<String, String> headers, final HttpResponseListener<T> listener) {
        if(httpTag != null) {
            builder.tag(httpTag);
        }

        if(headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();

        final HttpHandler<T> httpHandler = new HttpHandler<>();
        httpHandler.setHttpResponseListener(listener);
        // Posted before enqueue so onStart is handled before any progress, success or failure
        // message from the worker thread.
        httpHandler.start();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                httpHandler.failure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on an OkHttp worker thread; the listener's process reads the response and
                // receives the handler so it can report progress, and any exception it throws
                // becomes a failure.
                HttpResponseProcess<T> process = listener.getHttpResponseProcess();
                if(process == null) {
                    // Closed here because no process will consume the body.
                    response.close();
                    httpHandler.failure(new Exception("HttpResponseProcess 不能为空"));
                    return;
                }

                try {
                    T t = process.process(response, httpHandler);
                    httpHandler.success(t);
                } catch (Exception e) {
                    httpHandler.failure(e);
                }
            }
        });
    }

    /**
     * Checks both waiting and running calls of the shared client and cancels those whose request
     * tag equals httpTag, which must not be null because equals is called on it. A cancelled call
     * reports through OkHttp's onFailure, which leads to the listener's onFailure and then
     * onFinish.
     */
    public static void cancel(Object httpTag) {
        List<okhttp3.Call> list = new ArrayList<>();
        list.addAll(okHttpClient.dispatcher().queuedCalls());
        list.addAll(okHttpClient.dispatcher().runningCalls());
        for(okhttp3.Call call : list) {
            if(httpTag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels every queued and running call of the shared client, whatever its tag.
     */
    public static void cancelAll() {
        okHttpClient.dispatcher().cancelAll();
    }
}
