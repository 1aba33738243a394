/*
 * Decodes downloaded bytes into a Bitmap for subclasses, with empty start, progress and finish
 * callbacks.
 */
package com.syrotro.ecs.android.framewrok.net.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapResponseListener extends ByteResponseListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long bytesRead, long contentLength) {

    }

    @Override
    public void onSuccess(byte[] bytes) {
        try {
            // An exception thrown during decoding goes to onFailure; undecodable data yields a
            // null Bitmap from BitmapFactory rather than an exception.
            onSuccess(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (Exception e) {
            onFailure(e);
        }
    }

    public abstract void onSuccess(Bitmap bitmap);

    @Override
    public void onFinish() {
    }

}
