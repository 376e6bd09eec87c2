/*
 * Static helpers that send blocking HTTP requests with Apache HttpClient. They return the body as
 * UTF-8 text only on status 200. They return null for an empty URL, no connectivity reported by
 * Tool.isConnectInternet, any other status, or a caught exception. doHttpPost turns the query
 * after "?" into form fields, and it reuses a single static HttpPost. Android forbids network
 * calls on the main thread, so callers run these in the background, as PM25Logic does from an
 * AsyncTask.
 */
package com.dalbevan.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * http请求封装类
 * 
 */
public class MyHttpUtils {
	/**
	 * Created on the first post and reused afterwards; each call overwrites its URI and entity, so
	 * posts running at the same time share one object.
	 */
	private static HttpPost httpPost;

	private MyHttpUtils() {
	}

	/**
	 * get方式请求Http
	 * 
	 * @param url
	 * @return
	 */
	public static String doHttpGet(Context context, String url) {
		if (!TextUtils.isEmpty(url) && Tool.isConnectInternet(context)) {
			String result = null;
			HttpGet httpRequest = new HttpGet(url);
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				// A non-200 response is discarded and the method returns null.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
		return null;
	}

	/**
	 * post方式请求Http，把url中“?”后的参数转为表单参数
	 * 
	 * @param url
	 * @return
	 */
	public static String doHttpPost(Context context, String url) {
		if (!TextUtils.isEmpty(url) && Tool.isConnectInternet(context)) {
			String root = url.substring(0, url.indexOf("?") + 1);
			
			Log.i("devlog", "root = "+root);
			String posturl = url.substring(url.indexOf("?") + 1);
			Log.e("devlog", "posturl="+posturl);
			// Splitting only on "=" turns "cityName=A" into ["cityName", "A"], which the loop
			// below pairs as name and value.
			String[] params = posturl.split("=");
			Log.i("devlog", "params = "+Arrays.toString(params));
			
			String result = null;
			if (httpPost == null) {
				httpPost = new HttpPost();
			}
			httpPost.setURI(URI.create(root));
			
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			// Pieces are taken two at a time as name and value. split drops trailing empty
			// strings, so "key=" yields one piece, which is paired with "".
			for (int i = 0; i < params.length; i += 2) {
				if(i+1 < params.length){
					param.add(new BasicNameValuePair(params[i], params[i + 1]));
					Log.e("devlog", "param="+param+" "+i);
				}else if((i+1) == params.length){
					//最后一个参数
					param.add(new BasicNameValuePair(params[i], ""));
					Log.e("devlog", "param="+param+" "+i);
				}
			}
			
			// BasicNameValuePair equality compares name and value. When an email=0 pair exists and
			// the last split piece is "0", the last pair is removed; for a query ending "email=0"
			// that drops the email field.
			if(param.contains(new BasicNameValuePair("email", "0"))){
				//邮箱为0
				Log.e("devlog", "contains");
				if(params[params.length - 1].equals("0")){
					Log.e("devlog", "email="+params);
					param.remove((param.size()-1));
					Log.e("devlog", "paramemail="+param);
				}
			}
			try {
				// UrlEncodedFormEntity encodes names and values as UTF-8, so a city name with
				// non-ASCII characters is sent percent-encoded.
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Log.e("devlog", "postresult="+result);
			return result;
		}
		return null;
	}

}
