/*
 * Exercises EcsHttpClient against a MockWebServer. OkHttp runs the calls on its own threads, and
 * Looping.until runs the main looper until the listener reaches the state each test waits for. The
 * tests check the order of start, then success or failure, then finish. They also check that
 * callbacks land on the main thread and how parameters, headers and bodies are encoded. Further
 * tests cover cancelling by tag and cancelling all, decoding bitmaps, and downloading a file under
 * a progress dialog. The last test checks the MD5 helper.
 */
package com.syrotro.ecs.android.framewrok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.syrotro.Looping;
import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.HttpResponseProcess;
import com.syrotro.ecs.android.framewrok.net.listener.BitmapResponseListener;
import com.syrotro.ecs.android.framewrok.net.listener.ByteResponseListener;
import com.syrotro.ecs.android.framewrok.net.listener.FileResponseListener;
import com.syrotro.ecs.android.framewrok.util.BitmapUtil;
import com.syrotro.ecs.android.framewrok.util.Md5Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class EcsHttpClientTest {
    /**
     * The rule starts a fresh server before each test and shuts it down afterwards, so queued
     * responses never leak between tests.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /** Records the callbacks in order, and whether each came on the main thread. */
    static class Recorder extends ByteResponseListener {
        final List<String> events = new ArrayList<>();
        /**
         * Starts true and is ANDed on every event, so a single callback delivered off the main
         * thread leaves it false for good.
         */
        boolean onMainThread = true;
        byte[] body;
        Exception error;

        void record(String event) {
            events.add(event);
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Tests wait on "finish" because it is the last event on both the success path and the
         * failure path.
         */
        boolean finished() {
            return events.contains("finish");
        }

        @Override public void onStart() { record("start"); }
        @Override public void onProgress(long bytesRead, long contentLength) { }
        @Override public void onSuccess(byte[] bytes) { body = bytes; record("success"); }
        @Override public void onFailure(Exception e) { error = e; record("failure"); }
        @Override public void onFinish() { record("finish"); }
    }

    /**
     * The server listens on a port chosen at run time, so URLs must be built from it rather than
     * hard-coded.
     */
    private String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void getSendsParamsAndHeadersAndDeliversTheBodyOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        Recorder recorder = new Recorder();
        // The map {q:1} is appended as a query string, which the server sees as "/data?q=1". The
        // header map becomes request headers.
        EcsHttpClient.get(url("/data"), Collections.singletonMap("q", "1"), "tag",
                Collections.singletonMap("X-Token", "t1"), recorder);
        Looping.until(recorder::finished);

        assertEquals(List.of("start", "success", "finish"), recorder.events);
        assertTrue(recorder.onMainThread);
        assertEquals("hello", new String(recorder.body));
        RecordedRequest request = server.takeRequest();
        assertEquals("/data?q=1", request.getPath());
        assertEquals("t1", request.getHeader("X-Token"));
    }

    @Test
    public void postsSendFormJsonAndRawBodies() throws Exception {
        // Three empty 200 responses, one per post. Each post is waited on before the next is sent,
        // so takeRequest returns them in the same order.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
        Recorder form = new Recorder(), json = new Recorder(), raw = new Recorder();
        EcsHttpClient.postForm(url("/"), Collections.singletonMap("a", "1"), null, null, form);
        Looping.until(form::finished);
        EcsHttpClient.postJson(url("/"), Collections.singletonMap("k", "v"), null, null, json);
        Looping.until(json::finished);
        EcsHttpClient.post(url("/"), RequestBody.create("raw", MediaType.parse("text/plain")), null, null, raw);
        Looping.until(raw::finished);

        // The form map {a:1} is encoded as "a=1", and the JSON map is serialized as {"k":"v"}.
        // startsWith allows a charset suffix on the Content-Type.
        assertEquals("a=1", server.takeRequest().getBody().readUtf8());
        RecordedRequest jsonRequest = server.takeRequest();
        assertEquals("{\"k\":\"v\"}", jsonRequest.getBody().readUtf8());
        assertTrue(jsonRequest.getHeader("Content-Type").startsWith("application/json"));
        RecordedRequest rawRequest = server.takeRequest();
        assertEquals("POST", rawRequest.getMethod());
        assertEquals("raw", rawRequest.getBody().readUtf8());
    }

    @Test
    public void failuresReportOnFailureThenOnFinish() throws Exception {
        // Binding port 0 and closing the socket at once yields a free local port. Connecting to it
        // is refused, which drives the failure path without a server.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder unreachable = new Recorder();
        EcsHttpClient.get("http://127.0.0.1:" + closedPort + "/", null, null, unreachable);
        Looping.until(unreachable::finished);
        assertEquals(List.of("start", "failure", "finish"), unreachable.events);

        server.enqueue(new MockResponse());
        // Making the response processor throw shows that an exception raised while handling the
        // body reaches onFailure with its message unchanged, and that onFinish still follows.
        Recorder throwing = new Recorder() {
            @Override
            public HttpResponseProcess<byte[]> getHttpResponseProcess() {
                return (response, handler) -> {
                    throw new IOException("bad body");
                };
            }
        };
        EcsHttpClient.get(url("/"), null, null, throwing);
        Looping.until(throwing::finished);
        assertEquals(List.of("start", "failure", "finish"), throwing.events);
        assertEquals("bad body", throwing.error.getMessage());

        // An empty or null URL throws from the call itself, before any callback runs. The message
        // must match exactly.
        for (Runnable call : List.<Runnable>of(
                () -> EcsHttpClient.get("", null, null, new Recorder()),
                () -> EcsHttpClient.post(null, null, null, null, new Recorder()))) {
            try {
                call.run();
                fail("an empty URL must throw");
            } catch (RuntimeException e) {
                assertEquals("URL不能为空", e.getMessage());
            }
        }
    }

    @Test
    public void cancelByTagAndCancelAllStopWaitingCalls() throws Exception {
        // NO_RESPONSE keeps each request open without ever answering, so the calls stay in flight
        // until they are cancelled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Recorder byTag = new Recorder(), all = new Recorder();
        EcsHttpClient.get(url("/a"), "tagA", null, byTag);
        EcsHttpClient.get(url("/b"), "tagB", null, all);
        // Waiting until the server has seen both requests ensures the cancels hit calls that are
        // already running, not queued ones.
        Looping.until(() -> server.getRequestCount() == 2);

        // Cancelling "tagA" fails only the call with that tag. The other call stays open until
        // cancelAll.
        EcsHttpClient.cancel("tagA");
        Looping.until(byTag::finished);
        assertEquals(List.of("start", "failure", "finish"), byTag.events);
        assertFalse(all.finished());

        EcsHttpClient.cancelAll();
        Looping.until(all::finished);
        assertEquals(List.of("start", "failure", "finish"), all.events);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapsAreDecodedFromTheBody() throws Exception {
        // A 7x5 image is encoded as a PNG; the odd sizes make the decoded result easy to
        // recognise. Two copies are queued: one for the listener and one for the direct BitmapUtil
        // fetch.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        final Bitmap[] received = new Bitmap[1];
        EcsHttpClient.get(url("/p.png"), null, null, new BitmapResponseListener() {
            @Override public void onStart() { }
            @Override public void onProgress(long bytesRead, long contentLength) { }
            @Override public void onSuccess(Bitmap bitmap) { received[0] = bitmap; }
            @Override public void onFailure(Exception e) { }
        });
        Looping.until(() -> received[0] != null);
        assertEquals(7, received[0].getWidth());
        assertEquals(5, received[0].getHeight());

        // BitmapUtil.getBitmap fetches synchronously. After the server shuts down it returns null
        // rather than throwing.
        assertEquals(5, BitmapUtil.getBitmap(url("/p.png")).getHeight());
        server.shutdown();
        assertNull(BitmapUtil.getBitmap(url("/p.png")));
    }

    /** Downloads into Downloads under a progress dialog whose negative button cancels by tag. */
    static class Download extends FileResponseListener {
        File file;
        Exception error;
        boolean finished;

        /**
         * Passes the activity, the target file name, a fixed string and the cancel tag to the base
         * listener.
         */
        Download(Activity activity, String fileName, String tag) {
            super(activity, fileName, "downloading", tag);
        }

        @Override public void onSuccess(File file) { this.file = file; }
        @Override public void onFailure(Exception e) { error = e; }
        /**
         * super.onFinish runs before the flag is set. The test waits on the flag and then expects
         * the dialog to be closed.
         */
        @Override public void onFinish() { super.onFinish(); finished = true; }
    }

    @Test
    public void fileDownloadsUnderAProgressDialogThatCanCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A non-zero last byte keeps the content from being all zeros, so the byte comparison is
        // meaningful.
        byte[] content = new byte[5000];
        content[4999] = 7;
        // The latch holds the response back until the test has seen the dialog showing. Otherwise
        // a fast download could close the dialog before it was observed.
        CountDownLatch release = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // This path is never answered, so only pressing the dialog's cancel button can end
                // that download.
                if (request.getPath().equals("/never.bin")) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
                }
                release.await();
                return new MockResponse().setBody(new Buffer().write(content));
            }
        });
        Download download = new Download(activity, "doc.bin", "dl");
        EcsHttpClient.get(url("/doc.bin"), "dl", null, download);
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        release.countDown();
        Looping.until(() -> download.finished);

        // The file is expected in the public Downloads directory under the name passed to the
        // listener.
        File expected = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "doc.bin");
        assertEquals(expected, download.file);
        assertArrayEquals(content, Files.readAllBytes(expected.toPath()));
        assertFalse(dialog.isShowing());

        Download cancelled = new Download(activity, "never.bin", "dl2");
        EcsHttpClient.get(url("/never.bin"), "dl2", null, cancelled);
        // Waits until the second request has reached the server and a new dialog has replaced the
        // first one.
        Looping.until(() -> server.getRequestCount() == 2 && ShadowDialog.getLatestDialog() != dialog);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling through the dialog reaches the listener as an IOException in onFailure.
        Looping.until(() -> cancelled.finished);
        assertTrue(cancelled.error instanceof IOException);
    }

    @Test
    public void md5IsUpperCaseHex() throws Exception {
        // The well-known MD5 of "abc", which the helper returns as uppercase hexadecimal.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5("abc"));
    }
}
