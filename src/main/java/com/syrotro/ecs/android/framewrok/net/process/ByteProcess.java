/*
 * Reads the entire HTTP response body into memory as a byte array, and returns an empty array
 * instead of null when the response carries no body.
 */
package com.syrotro.ecs.android.framewrok.net.process;

import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.HttpResponseProcess;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 将数据转换成byte数组，没有响应体时返回空数组
 */
public class ByteProcess implements HttpResponseProcess<byte[]>{

	public byte[] process(Response response, EcsHttpClient.HttpHandler<byte[]> httpHandler)
			throws Exception {
		ResponseBody body = response.body();
        if (body != null) {
        	return body.bytes();
        }
        return new byte[]{};
	}
}
