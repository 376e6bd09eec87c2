/*
 * Lazily created singleton that fetches PM2.5 data for a city. getPm2d5Info builds a request URL
 * and runs MyWeatherTask, which posts it in the background with MyHttpUtils. On the main thread,
 * the task extracts the "datasource" JSON array text and gives it to every listener added through
 * setHttpListener. The Context stored by the first getInstance call is used for connectivity
 * checks and toasts. Listeners must be registered before a result arrives, or that result is only
 * logged.
 */
package com.dalbevan.bean;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.dalbevan.oper.Constants;

/**
 * 获取PM2.5信息的方法类
 *
 * 
 */
public class PM25Logic {

	public static final String PM2D5_BASE_URL = "http://www.pm25.in/api/querys/pm2_5.json?city=fuzhou&token=YOUR_TOKEN";

	private static PM25Logic instance;
	private String subCityName;
	private String urlPm2d5;
	private List<IHttpCallBack> callBackList;

	/**
	 * Only the first getInstance call sets this, so the context passed in later calls is ignored.
	 */
	private static Context mContext;

	private PM25Logic() {
		callBackList = new ArrayList<IHttpCallBack>();
	}

	/**
	 * Returns the existing singleton or null, and never creates one; callers use the null result
	 * to tell whether getInstance has run.
	 */
	public static PM25Logic shareInstance(Context context) {
		if (instance == null) {
			return null;
		}
		return instance;
	}

	public static PM25Logic getInstance(Context context) {
		if (instance == null) {
			mContext = context;
			instance = new PM25Logic();
		}
		return instance;
	}

	public void setHttpListener(IHttpCallBack callBack) {
		// Duplicates are skipped by equals, so a listener registered twice is notified once.
		if (!callBackList.contains(callBack)) {
			callBackList.add(callBack);
		}
	}

	public void getPm2d5Info(String cityName) {
		// Drops the last "市", so "X市" requests cityName=X. The value is not encoded here;
		// doHttpPost encodes it when it builds the form body.
		if(cityName.endsWith("市")){
			subCityName = cityName.substring(0, cityName.lastIndexOf("市"));
			Log.e("cityName", subCityName);
			urlPm2d5 = "http://" + Constants.HOST + "/app/getCityPmInfo?cityName="+subCityName;
		}else{
			urlPm2d5 = "http://" + Constants.HOST + "/app/getCityPmInfo?cityName="+cityName;
		}
		// Connectivity is checked here and again inside doHttpPost.
		if (Tool.isConnectInternet(mContext)) {
			Log.e("devlog", "urlPm2d5="+urlPm2d5);
			new MyWeatherTask().execute(urlPm2d5);
			
		} else {
			Toast.makeText(mContext, "您当前网络不可用，请检查您的网络链接", Toast.LENGTH_LONG).show();
		}
	}

	class MyWeatherTask extends AsyncTask<String, Void, String> {

		private String mUrl;
		private String result;
		private Context context;

		@Override
		protected String doInBackground(String... params) {
			mUrl = params[0];
			result = MyHttpUtils.doHttpPost(mContext, mUrl);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. Any response text containing "error" counts as a failure.
			// formatResult can still return null, which is then passed to the listeners.
			if (!TextUtils.isEmpty(result) && !result.contains("error")) {
				result = formatResult(result);
				if (callBackList.isEmpty()) {
					Log.e("devlog", "callBackList is empty !");
				} else {
					for (IHttpCallBack callBack : callBackList) {
						callBack.onHttpFinish(result);// 解析数据
					}
				}
			}else{
				Toast.makeText(mContext, "当前网络不可用，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Returns the "datasource" array as text only when "success" is true. A false flag, or a
	 * JSONException such as a missing key, yields null.
	 */
	private String formatResult(String result) {

		JSONObject jsonObj;
		JSONArray jsonArray = null;
		try {
			jsonObj = new JSONObject(result);
			boolean isSuccess = jsonObj.getBoolean("success");
			if (isSuccess) {
				jsonArray = jsonObj.getJSONArray("datasource");
			} else {
				Log.i("devlog", "[onPostExecute] 操作失败！");
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonArray != null) {
			return jsonArray.toString();
		}
		return null;
	}
}
