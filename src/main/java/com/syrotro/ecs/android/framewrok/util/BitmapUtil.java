/*
 * Downloads and decodes an image from a URL on the calling thread, returning null and logging when
 * any step throws; try-with-resources closes the stream.
 */
package com.syrotro.ecs.android.framewrok.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	public static Bitmap getBitmap(String url){
		Bitmap bitmap=null;
		try (InputStream in = new URL(url).openStream()) {
			bitmap=BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.e(TAG, "通过URL["+url+"]获取Bitmap对象失败");
		}
		return bitmap;
	}
	
}
