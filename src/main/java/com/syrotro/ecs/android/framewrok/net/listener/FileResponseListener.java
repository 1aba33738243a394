/*
 * Downloads to a file through FileProcess while a horizontal progress dialog shows the percentage,
 * and lets the user cancel the request from the dialog. onStart creates and shows the dialog,
 * onProgress updates it and onFinish dismisses it. The start-before-finish order from
 * EcsHttpClient's handler ensures progressDialog is set when the later callbacks run.
 */
package com.syrotro.ecs.android.framewrok.net.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.HttpResponseListener;
import com.syrotro.ecs.android.framewrok.net.HttpResponseProcess;
import com.syrotro.ecs.android.framewrok.net.process.FileProcess;

import java.io.File;

public abstract class FileResponseListener implements HttpResponseListener<File> {

    private final Context context;
    private final String fileName;
    private final String dialogMessage;
    /**
     * Must be the same tag passed with the request, since the Cancel button cancels by matching
     * it.
     */
    private final Object httpTag;
    private ProgressDialog progressDialog;

    public FileResponseListener(Context context,
                                String fileName,
                                String dialogMessage,
                                Object httpTag) {
        this.context = context;
        this.dialogMessage = dialogMessage;
        this.httpTag = httpTag;
        this.fileName = fileName;
    }

    @Override
    public void onStart() {
        progressDialog = createProgressDialog();
        progressDialog.show();
    }

    @Override
    public void onFinish() {
        progressDialog.cancel();
    }

    @Override
    public void onProgress(long bytesRead, long contentLength) {
        // Float division gives the percentage, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25, where
        // integer division would give 0.
        progressDialog.setProgress((int)((float)bytesRead / contentLength * 100));
    }

    protected ProgressDialog createProgressDialog() {
        ProgressDialog dialogProgress = new ProgressDialog(context);
        dialogProgress.setMessage(dialogMessage);
        dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogProgress.setMax(100);
        // Back press cannot dismiss it; only the Cancel button or onFinish closes it.
        dialogProgress.setCancelable(false);
        dialogProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EcsHttpClient.cancel(httpTag);
                dialog.cancel();
            }
        });
        return dialogProgress;
    }

    @Override
    public HttpResponseProcess<File> getHttpResponseProcess() {
        return new FileProcess(fileName);
    }
}
