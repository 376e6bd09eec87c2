/*
 * Sends one file over HTTP POST as a single multipart/form-data part named "file" and returns the
 * response body decoded as UTF-8. BOUNDARY goes into both the Content-Type header and the body
 * delimiters, so the two must stay identical. Any status other than 200, and any exception,
 * returns null. The connection is disconnected on every path.
 */
package com.dalbevan.oper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传用户头像（multipart/form-data）
 */
public class FileUpload {

	/**
	 * Must not occur inside the file's bytes, since a match would end the part early.
	 */
	private static final String BOUNDARY = "----E3FileUpload";

	/** 把文件POST到url，返回服务器的应答，失败时返回null */
	public static String uploadFile(File file, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			// The loop ends when read returns -1 at end of stream; an empty file sends an empty
			// part.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// A CRLF ends the file data, and the trailing "--" marks this as the closing boundary.
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.close();
			// getResponseCode sends the finished body and blocks until the status line arrives.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream resp = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reuses the upload buffer and counter, so the response is read in 4096-byte chunks as
			// well.
			while ((n = resp.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			resp.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
