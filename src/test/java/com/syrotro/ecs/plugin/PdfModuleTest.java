/*
 * Drives PdfModule's openPDF with recording callbacks on the app's entry activity. A local path
 * starts the bundled viewer for a result, and the module turns the viewer's result into a
 * PdfResult. An http URL is first downloaded into the Downloads directory under a name derived
 * from the URL. A failed download shows an alert, and an empty path shows a toast. A favorites
 * broadcast reaches the callback once, and the activity's destroy unregisters the receiver.
 */
package com.syrotro.ecs.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.viewer.DocumentActivity;
import com.syrotro.Answers;
import com.syrotro.Looping;
import com.syrotro.ecs.android.framewrok.util.Md5Util;
import com.syrotro.ecs.plugin.pdf.PdfFavoritesReceiver;
import com.syrotro.ecs.plugin.pdf.PdfModule;
import com.syrotro.ecs.plugin.pdf.PdfResult;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.PandoraEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PdfModuleTest {
    /**
     * The smallest PDF text the viewer is expected to read: a page tree with a count of 2 and two
     * page objects. It is written as ISO-8859-1 so that each character becomes exactly one byte.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 >> endobj\n"
            + "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n3 0 obj << /Type/Page /Parent 1 0 R >> endobj\n%%EOF\n";

    @Rule
    public MockWebServer server = new MockWebServer();

    private Activity activity;
    private ShadowActivity shadowActivity;
    private PdfModule module;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        module = new PdfModule();
        // Gives the module a WXSDKInstance on the activity, which is the context it starts
        // activities and shows dialogs from.
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    /**
     * The path goes inside single quotes in the JSON text, so a path that contains a quote would
     * not parse.
     */
    private void open(String filePath, Answers answers) {
        module.openPDF(JSON.parseObject("{filePath:'" + filePath + "'}"), answers);
    }

    @Test
    public void aLocalPathOpensTheViewerWhoseCloseIsReported() throws Exception {
        File pdf = new File(activity.getFilesDir(), "two.pdf");
        Files.write(pdf.toPath(), TWO_PAGES.getBytes(StandardCharsets.ISO_8859_1));
        Answers answers = new Answers();
        open(pdf.getAbsolutePath(), answers);

        // The viewer is expected to start for a result with request code 1, with the file's URI as
        // the intent data.
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(DocumentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(pdf), started.intent.getData());

        // A real viewer is built from the captured intent and finished. Its result is handed back
        // to the module by hand, producing closeAction at page 1 of 2 for the two-page file.
        DocumentActivity viewer = Robolectric.buildActivity(DocumentActivity.class, started.intent).setup().get();
        viewer.finish();
        module.onActivityResult(started.requestCode, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        PdfResult result = (PdfResult) answers.keptAlive.get(0);
        assertEquals("closeAction", result.getAction());
        assertEquals(1, result.getCurrentPage());
        assertEquals(2, result.getPageCount());
    }

    @Test
    public void anHttpUrlIsDownloadedUnderADialogThenOpened() throws Exception {
        // The download is saved as the uppercase MD5 of the full URL plus ".pdf", so the same URL
        // always maps to the same file.
        server.enqueue(new MockResponse().setBody(TWO_PAGES));
        String url = server.url("/doc.pdf").toString();
        open(url, new Answers());
        Looping.until(() -> shadowActivity.peekNextStartedActivityForResult() != null);

        File expected = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
                Md5Util.md5(url) + ".pdf");
        assertEquals(Uri.fromFile(expected), shadowActivity.getNextStartedActivityForResult().intent.getData());
        assertArrayEquals(TWO_PAGES.getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(expected.toPath()));
        // The latest dialog is still the download's progress dialog, and it must be closed before
        // the viewer opens.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedDownloadShowsTheFailureDialogAndAnEmptyPathAToast() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The port is closed again at once, so the download is refused.
            closedPort = socket.getLocalPort();
        }
        open("http://127.0.0.1:" + closedPort + "/doc.pdf", new Answers());
        // ProgressDialog extends AlertDialog, so the progress dialog must be excluded to catch the
        // failure alert.
        Looping.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PDF文件下载失败", shadowOf(failure).getTitle());
        assertTrue(failure.isShowing());

        // An empty path stops at a toast, and no activity is started.
        open("", new Answers());
        assertEquals("PDF文件路径不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }

    @Test
    public void favoritesReachTheCallbackOnceAndDestroyUnregisters() throws Exception {
        Answers answers = new Answers();
        // openPDF runs twice with the same callback, yet one broadcast must produce exactly one
        // result.
        open("/sdcard/a.pdf", answers);
        open("/sdcard/b.pdf", answers);
        // The extras currentPage and countPages become the result's currentPage and pageCount.
        activity.sendBroadcast(new Intent(PdfModule.INTENT_PDF_FAVORITES_RECEIVER)
                .putExtra("currentPage", 4).putExtra("countPages", 9));
        Looping.until(() -> !answers.keptAlive.isEmpty());

        assertEquals(1, answers.keptAlive.size());
        PdfResult result = (PdfResult) answers.keptAlive.get(0);
        assertEquals("favoritesAction", result.getAction());
        assertEquals(4, result.getCurrentPage());
        assertEquals(9, result.getPageCount());

        // After destroy, the application's receiver list must contain no PdfFavoritesReceiver.
        module.onActivityDestroy();
        assertFalse(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof PdfFavoritesReceiver));
    }
}
