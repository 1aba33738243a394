/*
 * Opens a PDF in the MuPDF DocumentActivity and reports viewer events back to Weex JavaScript. A
 * local path is shown directly, while an http or https URL is first downloaded to a file named by
 * the URL's MD5. The JS callback is kept in a static field that both onActivityResult and the
 * static sendMessage use, so close and favorites events go to the callback of the most recent
 * openPDF call.
 */
package com.syrotro.ecs.plugin.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.viewer.DocumentActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.listener.FileResponseListener;
import com.syrotro.ecs.android.framewrok.util.Md5Util;

import java.io.File;

public class PdfModule extends WXModule {
    public static final String INTENT_PDF_FAVORITES_RECEIVER = "com.syrotro.ecs.plug.pdf.FAVORITES";
    private final String TAG = PdfModule.class.getSimpleName();
    /**
     * Static so that PdfFavoritesReceiver, which holds no module reference, can reach it through
     * sendMessage.
     */
    private static JSCallback startPdfCallBack;
    /**
     * Created and registered once per module instance, on the first openPDF call with an Activity
     * context, and unregistered in onActivityDestroy.
     */
    private PdfFavoritesReceiver pdfFavoritesReceiver;

    @JSMethod(uiThread = true)
    public void openPDF(JSON param, JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            try {
                final Activity context = (Activity) mWXSDKInstance.getContext();
                if (pdfFavoritesReceiver == null) {
                    pdfFavoritesReceiver = new PdfFavoritesReceiver();
                    context.registerReceiver(pdfFavoritesReceiver, new IntentFilter(INTENT_PDF_FAVORITES_RECEIVER));
                }
                final PdfPayload pdfPayload = param.toJavaObject(PdfPayload.class);
                final String filePath = pdfPayload.getFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(context, "PDF文件路径不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // The check ignores case, so both http and https URLs take the download branch.
                // Any other string is treated as a local file path.
                if (filePath.toLowerCase().startsWith("http")) {
                    //网络链接方式
                    final String fileName = Md5Util.md5(filePath)+".pdf";
                    EcsHttpClient.get(filePath, "PDFDownloadTag", null, new FileResponseListener(context, fileName, "PDF文件下载中", "PDFDownloadTag") {
                        @Override
                        public void onSuccess(File file) {
                            Uri uri = Uri.fromFile(file);
                            startDocumentActivity(context, uri);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            AlertDialog dialog = new AlertDialog.Builder(context).create();
                            dialog.setTitle("PDF文件下载失败");
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    });
                } else {
                    //本地文件方式
                    File file = new File(filePath);
                    Uri uri = Uri.fromFile(file);
                    startDocumentActivity(context, uri);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

        }
        // This is reached after the viewer launch or download has started, and also when the
        // context is not an Activity or an exception was logged. It is skipped after the
        // empty-path return.
        startPdfCallBack = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches startDocumentActivity. Only result code 2 produces a closeAction
        // event, and any other result goes to super without notifying JS.
        if (requestCode == 1 && resultCode == 2) {
            // Both extras fall back to 1 when the viewer did not set them.
            int countPages = data.getIntExtra("countPages",1);
            int currentPage = data.getIntExtra("currentPage",1);
            PdfResult pdfResult = new PdfResult();
            pdfResult.setAction("closeAction");
            pdfResult.setCurrentPage(currentPage);
            pdfResult.setPageCount(countPages);
            Log.i(TAG, JSON.toJSONString(pdfResult));
            // invokeAndKeepAlive leaves the callback usable, so several favorites events and the
            // later close event can all reach the same JS function.
            startPdfCallBack.invokeAndKeepAlive(pdfResult);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This is called from PdfFavoritesReceiver.onReceive to forward favoritesAction results to the
     * stored callback.
     */
    public static void sendMessage(PdfResult pdfResult) {
        startPdfCallBack.invokeAndKeepAlive(pdfResult);
    }

    @Override
    public void onActivityDestroy() {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Activity context = (Activity) mWXSDKInstance.getContext();
            if(pdfFavoritesReceiver != null) {
                context.unregisterReceiver(pdfFavoritesReceiver);
            }
        }
        super.onActivityDestroy();
    }

    private void startDocumentActivity(Activity context, Uri uri) {
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Request code 1 is the value onActivityResult checks to recognise results from this
        // viewer.
        context.startActivityForResult(intent, 1);
    }
}
