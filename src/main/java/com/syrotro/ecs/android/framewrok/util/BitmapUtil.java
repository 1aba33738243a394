package com.syrotro.ecs.android.framewrok.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.net.URL;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	public static Bitmap getBitmap(String url){
		Bitmap bitmap=null;
		try {
			bitmap=BitmapFactory.decodeStream(new URL(url).openStream());
		} catch (Exception e) {
			Log.e(TAG, "通过URL["+url+"]获取Bitmap对象失败");
		}
		return bitmap;
	}
	
}
