/*
 * Downloads files by HTTP GET into local storage and reports the result as a string. The first
 * download overload saves under a name the caller gives and returns the response code. The
 * firmware overload first deletes the firmware file recorded in the FIRMWARE preferences, takes
 * the name from the Content-disposition header, compares the bytes written with Content-Length,
 * and on a match records name, version and path through saveFileImfo and getFirmVer. downloadImage
 * does the same size check but writes to the per-user path from getUserImageFile.
 */
package com.dalbevan.oper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** 负责固件与用户头像的下载 */
public class FileDownload {
	/**
	 * 下载文件到指定路径，返回服务器响应码
	 * */
		public static String download(URL url, String filePath, String fileName) {
			// This stays null if the request fails before a response code is read.
			String state = null;
			byte[] buf = new byte[1024];
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// 设置重定向，确保状态码不会是302
				HttpURLConnection.setFollowRedirects(true);
				// 获得服务器的相应code
				int responseCode = conn.getResponseCode();
				// 获取文件的长度
				int contentLength = conn.getContentLength();
				state = String.valueOf(responseCode);
				System.out.println("responseCode:" + responseCode);
				System.out.println("length:" + contentLength);
				// FileOutputStream truncates an existing file, so a shorter body leaves no old
				// bytes behind.
				File file = new File(filePath, fileName);
				Log.i("filetag", "filePath:" + file.getAbsolutePath());
				if (!file.exists()) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
				conn.connect();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				FileOutputStream fos = new FileOutputStream(file);
				int size;
				while ((size = bis.read(buf)) != -1) {
					fos.write(buf, 0, size);
				}
				fos.close();
				bis.close();
				// 释放链接占用的资源
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return state;
		}
	
	public static String download(URL url, String filePath, Context mContext) {
		String state = "下载成功";
		// The old firmware file is removed before any request, so a connection or size failure
		// leaves no firmware file on disk.
		delPreFileImfo(mContext);
		byte[] buf = new byte[1024];
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// 设置重定向，确保状态码不会是302
			HttpURLConnection.setFollowRedirects(true);
			// 获得服务器的相应code
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 获取文件的长度
				int contentLength = conn.getContentLength();
				System.out.println("responseCode:" + responseCode);
				System.out.println("length:" + contentLength);
				// 截取文件名
				String field = conn.getHeaderField("Content-disposition");
				// Keeps the text after the last '=' and only its final path segment, so
				// attachment;filename=dir/fw.bin yields fw.bin, created directly in filePath.
				String fileName = new File(field.substring(field.lastIndexOf("=")+1)).getName();
				if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
					conn.disconnect();
					return "下载失败";
				}
				File file = new File(filePath, fileName);
				Log.i("filetag", "filePath:" + file.getAbsolutePath());
				if (!file.exists()) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
				conn.connect();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				FileOutputStream fos = new FileOutputStream(file);
				int size;
				while ((size = bis.read(buf)) != -1) {
					fos.write(buf, 0, size);
				}
				fos.close();
				bis.close();
				// 释放链接占用的资源
				conn.disconnect();
				Log.i("filetag", "file length:" + file.length() + "http file length:" + contentLength);
				// A missing Content-Length gives -1, which no file length equals, so such a
				// download is deleted and reported as failed.
				if (file.length() != contentLength) {
					file.delete();
					state = "下载失败";
				} else {
					// An unchecked exception from getFirmVer leaves download uncaught, and nothing
					// is committed.
					saveFileImfo(mContext, file);
					state = "下载成功";
				}
			} else {
				state = "连接失败";
			}

		} catch (IOException e) {
			e.printStackTrace();
			state = "下载失败";
		}
		return state;
	}

	/** 将固件信息保存在sp */
	public static void saveFileImfo(Context mContext, File file) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DataConstant.FIRM_WARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(DataConstant.FIRM_NAME, file.getName());
		mEditor.putString(DataConstant.FIRM_VER, getFirmVer(file));
		mEditor.putString(DataConstant.FIRM_PATH, file.getAbsolutePath());
		mEditor.commit();
	}

	/** 删除本地旧的固件信息 */
	public static void delPreFileImfo(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DataConstant.FIRM_WARE, Context.MODE_PRIVATE);
		File file = new File(mSharedPreferences.getString(DataConstant.FIRM_PATH, ""));
		if (file.exists()) {// 删除旧固件
			file.delete();
		}
	}

	/** 从固件名字中解析版本号 */
	public static String getFirmVer(File file) {
		// The version is the fourth dash-separated part, passed through double: a-b-c-1.5 gives
		// 1.5 and a-b-c-2 gives 2.0. Fewer than four parts or a non-numeric part throws.
		String[] split = file.getName().split("-");
		double dver = Double.valueOf(split[3]);
		return String.valueOf(dver);
	}
	
	public static String downloadImage(String stringUrl , Context mContext){
		String state = "下载成功";
		byte[] buf = new byte[1024];
		try {
			URL url = new URL(stringUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// 设置重定向，确保状态码不会是302
			HttpURLConnection.setFollowRedirects(true);
			// 获得服务器的相应code
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 获取文件的长度
				int contentLength = conn.getContentLength();
				System.out.println("responseCode:" + responseCode);
				System.out.println("length:" + contentLength);
				// Every download for one user writes the same file, replacing the previous image;
				// on a size mismatch it is deleted.
				File file = getUserImageFile(mContext);
				Log.i("filetag", "filePath:" + file.getAbsolutePath());
				if (!file.exists()) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
				conn.connect();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				FileOutputStream fos = new FileOutputStream(file);
				int size;
				while ((size = bis.read(buf)) != -1) {
					fos.write(buf, 0, size);
				}
				fos.close();
				bis.close();
				// 释放链接占用的资源
				conn.disconnect();
				if (file.length() != contentLength) {
					file.delete();
					state = "下载失败";
				} else {
					state = "下载成功";
				}
			} else {
				state = "连接失败";
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = "下载失败";
		}
		return state;
	}

	public static File getUserImageFile(Context mContext){
		// Without a stored userid (-1) the file takes the ofl suffix.
		int userID = mContext.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userid", -1);
		String uid = "";
		if (userID == -1) {
			uid = "ofl";
		} else {
			uid += userID;
		}
		String sfileDir = String.valueOf(mContext.getFilesDir());
		// Cuts getFilesDir at its last '/': /data/x/files with user 42 gives
		// /data/x/user_image_42.jpg.
		return new File(sfileDir.substring(0,sfileDir.lastIndexOf("/")) + "/user_image_" + uid + ".jpg");
	}
	/**
	 * 版本检查，目前固定返回未知错误
	 */
	public static String check(URL url, String filePath, int locationVer) {
		return "未知错误";
	}
}
