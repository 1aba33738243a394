/*
 * Streams an HTTP response body into a named file in the external Downloads directory and returns
 * the written file, reporting progress to the handler after each chunk. The directory is resolved
 * first, then the body is copied in 2048-byte chunks. Both streams are closed in the finally block
 * even when copying throws.
 */
package com.syrotro.ecs.android.framewrok.net.process;

import android.os.Environment;

import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.HttpResponseProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 将结果保存到文件
 */
public class FileProcess implements HttpResponseProcess<File> {
	private String fileName;

	/**
	 * 创建以fileName命名的文件
	 */
	public FileProcess(String fileName) {
		this.fileName = fileName;
	}

	public File process(Response response, EcsHttpClient.HttpHandler<File> httpHandler)
			throws Exception {
		InputStream is = null;
		byte[] buf = new byte[2048];
		int len = 0;
		FileOutputStream fos = null;
		//返回打开目录的绝对路径
		String saveDir = isExistDir();
		try {
			is = response.body().byteStream();
			//文件总大小
			final long total = response.body().contentLength();
			File file = new File(saveDir, fileName);
			fos = new FileOutputStream(file);
			long sumLen = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				// Running byte count: reads of 2048, 2048 and 500 bytes report 2048, then 4096,
				// then 4596.
				sumLen += len;
				//更新进度
				httpHandler.process(sumLen, total);
			}
			fos.flush();
			return file;
		} finally {
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * 判断文件保存的下载位置是否存在
	 */
	private String isExistDir() throws IOException {
		// 返回外部存储下载目录的路径
		File downloadFile = new File(
				Environment.getExternalStorageDirectory(),
				Environment.DIRECTORY_DOWNLOADS);
		// mkdirs() returns false when the directory already exists or cannot be created; either
		// way the absolute path is returned.
		if (!downloadFile.mkdirs()) {
			downloadFile.createNewFile();
		}
		return downloadFile.getAbsolutePath();
	}
}
