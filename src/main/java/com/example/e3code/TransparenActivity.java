/*
 * Loads a logged-in user's data from the server into the local database, then opens MainActivity.
 * onCreate reads the user id stored under "userid" in the "login" preferences and starts six GET
 * requests, each built as Constants.HOST plus a path plus "userId=". Each task calls
 * MyHttpUtils.doHttpGet in the background and parses a JSON reply with "success", "message" and
 * "datasource" on the UI thread. Most tasks write what they parse through their own DBOper
 * open/close pair. Only DownLoadTask moves on to MainActivity, and it always does so once its
 * reply is handled; the other tasks do not block or signal it.
 */
package com.example.e3code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.LorroVio.E3.R;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bluetooth.BleUtils;
import com.dalbevan.model.DayPaceInfo;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;
import com.dalbevan.oper.FileDownload;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransparenActivity extends Activity {
	private ProgressBar bar;
	
	/**
	 * Read once in onCreate. It is -1 when no login id is stored, and the requests are still sent
	 * with "userId=-1". DownLoadTask and HttpTask also use it as the owner of the rows they save.
	 */
	private int userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparen);
		bar=(ProgressBar) findViewById(R.id.progressBar1);
		

		userId = getSharedPreferences("login", Context.MODE_PRIVATE).getInt(
				"userid", -1);

		StringBuilder url = new StringBuilder();
		url.append("http://" + Constants.HOST + "/eadingE3/gettargetSetting?");
		url.append("userId=" + userId);
		String targeturl=url.toString();
		 Log.e("yxl","1"+targeturl);
		// HttpTask waits one second before its request. The other tasks do not wait.
		new HttpTask().execute(url.toString());

		StringBuilder myurl = new StringBuilder();
		myurl.append("http://" + Constants.HOST + "/eadingE3/getUserFinish?");
		myurl.append("userId=" + userId);
		String myurline=myurl.toString();
		 Log.e("yxl","2"+myurline);
		new MyTask().execute(myurl.toString());

		StringBuilder infoUrl = new StringBuilder();
		infoUrl.append("http://" + Constants.HOST + "/eadingE3/getUserInfo?");
		infoUrl.append("userId=" + userId);
		String userlineurl=infoUrl.toString();
		 Log.e("yxl","3"+userlineurl);
		new InfoTask().execute(infoUrl.toString());

		StringBuilder buildUrl = new StringBuilder();
		buildUrl.append("http://" + Constants.HOST + "/eadingE3/getbuildDevice?");
		buildUrl.append("userId=" + userId);
		String devicurling=buildUrl.toString();
		 Log.e("yxl","5"+devicurling);
		new GetbuildTask().execute(buildUrl.toString());
		
		StringBuilder imageinfoUrl=new StringBuilder();
		imageinfoUrl.append("http://" + Constants.HOST + "/eadingE3/getUserHeadImg?");
		imageinfoUrl.append("userId=" + userId);
		new ImageInfoTask().execute(imageinfoUrl.toString());
		
		StringBuilder netListinforl = new StringBuilder();
		netListinforl.append("http://" + Constants.HOST + "/eadingE3/getEveryPace?");
		netListinforl.append("userId=" + userId);
		Log.e("yxl","4"+netListinforl.toString());
		// DownLoadTask is started last, and it is the only task that leaves this screen.
		new DownLoadTask().execute(
				netListinforl.toString());
	}

	/**
	 * Fetches the per-day step records, stores them as a batch, and starts MainActivity whatever
	 * the outcome.
	 */
	class DownLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = params[0];
			result = MyHttpUtils.doHttpGet(TransparenActivity.this, url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// The reply is parsed even when it is empty. An empty string makes new JSONObject
			// throw, and the catch below swallows it, so navigation still happens.
			if (!TextUtils.isEmpty(result)) {
				Log.i("yxl", "[DownLoadTask] result=" + result);
			}
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				Boolean statou = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
	
				try {
					// The raw reply is appended to netLog.txt before "success" is checked, so
					// failed replies are logged as well.
					writeFileSdcard(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (statou) {
					JSONArray arr = jsonObject.getJSONArray("datasource");
					ArrayList<DayPaceInfo> container = new ArrayList<DayPaceInfo>();
					// Each array element becomes one DayPaceInfo tagged with userId. The whole
					// list goes to BleUtils.saveNetList in a single call after the loop. A reply
					// with an empty array passes an empty list.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject data = arr.getJSONObject(i);
						String PACE_DATA = data.getString("paceDate");
						int PACE_HOURS = data.getInt("paceHours");
						int PACE_TOTLEWALK = data.getInt("paceTotlewalk");
						DBOper dbOper = new DBOper(TransparenActivity.this);
						dbOper.open();
						DayPaceInfo dot = new DayPaceInfo();
						dot.setUSER_ID(userId);
						dot.PACE_DATA = PACE_DATA;
						dot.PACE_HOURS = PACE_HOURS;
						dot.PACE_TOTLEWALK = PACE_TOTLEWALK;
						container.add(dot);
						Log.i("DBOper", dot.toString());
						dbOper.close();
					}
					BleUtils.saveNetList(container, TransparenActivity.this);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
			// This runs after the try/catch, so MainActivity opens whether parsing succeeded,
			// failed or "success" was false.
			Intent intent = new Intent(TransparenActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();

		}
	}

	/**
	 * Saves the serial number of the device bound to the user, or an empty value when no device is
	 * bound.
	 */
	class GetbuildTask extends AsyncTask<String, Void, String> {

		private String mUrl;
		private String bulid;

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			mUrl = params[0];
			result = MyHttpUtils.doHttpGet(TransparenActivity.this, mUrl);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.e("yxl", "transp5" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean statou = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					// getString turns a JSON null into the text "null", which is why the check
					// below compares against that string.
					String datasoure = jsonObject.getString("datasource");
					if (statou) {

						if (datasoure == null || datasoure.equals("null")) {

							// With no bound device an empty string is stored as the address, which
							// replaces any earlier value.
							bulid = "";
						} else {

							JSONObject obHeight = new JSONObject(datasoure);
							bulid = obHeight.getString("deviceSn");
						}

						DBOper dbOper = new DBOper(TransparenActivity.this);
						dbOper.open();
						dbOper.setMacName(getString(R.string.top_eadingbang));
						dbOper.setMac(bulid);
						dbOper.close();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

			}
		}
	}

	/**
	 * Copies the user's achievement statistics into the database.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		private String mUrl;

		@Override
		protected String doInBackground(String... params) {

			String result = "";
			mUrl = params[0];
			result = MyHttpUtils.doHttpGet(TransparenActivity.this, mUrl);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.e("yxl", "transp2" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean statou = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					if (statou) {

						// getJSONObject throws when datasource is null or not an object. The catch
						// then skips every setter, so nothing is written.
						JSONObject json = jsonObject.getJSONObject("datasource");

						int maxInt = json.getInt("historyMaxWalk");
						int alwayReaDays = json.getInt("alwaysContinuousDay");
						int countReaDays = json.getInt("countContinuousDay");
						int times = json.getInt("finishPeriodNum");
						String lastDay = json.getString("lastFinishDate");

						DBOper dbOper = new DBOper(TransparenActivity.this);
						dbOper.open();
						// The server's countContinuousDay feeds the total-reach setter, and
						// alwaysContinuousDay feeds the reach-days setter.
						dbOper.setTotalReachDaysNum(countReaDays);
						dbOper.setReachDaysNum(alwayReaDays);
						dbOper.setReachTimes(times);
						dbOper.setHighest(maxInt);
						dbOper.setLastReachDate(lastDay);
						dbOper.close();

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Fetches the step goal and body settings, replaces missing or zero values with defaults, and
	 * stores them.
	 */
	class HttpTask extends AsyncTask<String, Void, String> {

		private String mUrl;

		@Override
		protected String doInBackground(String... params) {

			String result = "";
			try {
				// One-second delay before the request. An interrupt only logs and the request
				// still goes out.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			mUrl = params[0];
			result = MyHttpUtils.doHttpGet(TransparenActivity.this, mUrl);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.e("yxl", "transp" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean statou = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");

					int goal;
					int height;
					int weight;
					int footLong;
					// datasource is read as text and parsed again below. A JSON null here yields
					// "null", and new JSONObject("null") throws inside the try.
					String datasoure = jsonObject.getString("datasource");

					if (statou) {
						JSONObject obGoal = new JSONObject(datasoure);

						// The raw text decides the default. "null" or "0" gives 10000, while
						// "8000" gives 8000. Height, weight and stepNum compare against "0.0"
						// instead, so a plain "0" for them is stored as 0.
						if (obGoal.getString("targetWalk").equals("null")
								|| obGoal.getString("targetWalk").equals("0")) {
							goal = 10000;
						} else {
							goal = obGoal.getInt("targetWalk");
						}

						if (obGoal.getString("height").equals("null")
								|| obGoal.getString("height").equals("0.0")) {
							height = 170;
						} else {
							// getInt truncates a decimal, so a height of 175.6 is stored as 175.
							height = obGoal.getInt("height");
						}

						if (obGoal.getString("weight").equals("null")
								|| obGoal.getString("weight").equals("0.0")) {
							weight = 60;
						} else {
							weight = obGoal.getInt("weight");
						}
						if (obGoal.getString("stepNum").equals("null")
								|| obGoal.getString("stepNum").equals("0.0")) {
							footLong = 40;
						} else {
							footLong = obGoal.getInt("stepNum");
						}

						DBOper dbOper = new DBOper(TransparenActivity.this);
						dbOper.open();

						// make sure the settings and user rows exist before updating them
						Map<String, Object> whereMap = new HashMap<String, Object>();
						whereMap.put(DataConstant.USER_ID, userId);
						List<UserSet> list_set = dbOper.getObjectList(
								DataConstant.TABLE_SET, UserSet.class,
								whereMap, null);
						// A null list and an empty list both count as having no row. A default
						// UserSet is saved so the setters below have a row to update.
						if (list_set == null || list_set.size() <= 0) {
							UserSet userSet_t = new UserSet();
							dbOper.saveObject(DataConstant.TABLE_SET,
									userSet_t);
						}
						List<UserInfo> list = dbOper.getObjectList(
								DataConstant.TABLE_USER_IMFORMATION,
								UserInfo.class, whereMap, null);
						if (list == null || list.size() <= 0) {
							UserInfo userInfo_t = new UserInfo();
							dbOper.saveObject(
									DataConstant.TABLE_USER_IMFORMATION,
									userInfo_t);
						}
						// These setters run only after both the settings and user-info rows are
						// known to exist.
						dbOper.setGoal(goal);
						dbOper.setHeight(height);
						dbOper.setWeight(weight);
						dbOper.setStepLone(footLong);

						dbOper.close();

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				
			}
		}
	}

	/**
	 * Copies the user's name, phone, email and sex into the database.
	 */
	class InfoTask extends AsyncTask<String, Void, String> {

		private String mUrl;
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			mUrl = params[0];
			result = MyHttpUtils.doHttpGet(TransparenActivity.this, mUrl);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.e("yxl", "transp3" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean statou = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					int sex;
					String name;
					String mobilePhone;
					String email;
					if (statou) {
						JSONObject obname = jsonObject.getJSONObject("datasource");
						// getInt throws when "sex" is missing or not numeric. That skips the whole
						// block, including the name, phone and email.
						sex = obname.getInt("sex");

						// getString returns "null" for a JSON null, which is why the checks below
						// treat "null" like an empty value.
						name = obname.getString("name");
						mobilePhone = obname.getString("mobilePhone");
						email = obname.getString("email");

						DBOper dbOper = new DBOper(TransparenActivity.this);
						dbOper.open();
						// store empty strings instead of missing values
						if (null == name || "".equals(name)
								|| "null".equals(name)) {
							dbOper.setUserName("");
						} else {
							dbOper.setUserName(name);
						}
						if (null == mobilePhone || "".equals(mobilePhone)
								|| "null".equals(mobilePhone)) {
							dbOper.setUserPhone("");
						} else {
							dbOper.setUserPhone(mobilePhone);
						}
						if (null == email || "".equals(email)
								|| "null".equals(email)) {
							dbOper.setUserEmail("");
						} else {
							dbOper.setUserEmail(email);
						}
						dbOper.setSex(sex);
						dbOper.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	
	/**
	 * Looks up the user's avatar path and, if there is one, starts a download of it.
	 */
	class ImageInfoTask extends AsyncTask<String, Void, String> {

		private String mUrl;
		private String bulid;

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			result = MyHttpUtils.doHttpGet(TransparenActivity.this,params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.e("hhhtag", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean statou = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					String datasoure = jsonObject.getString("datasource");
					if (statou){
						if(datasoure==null || datasoure.equals("null")){
							// No image is on record, so no download is started.
							return;
						}
					JSONObject imageUrl=new JSONObject(datasoure);
					String imgUrl=imageUrl.getString("imgUrl");
					StringBuilder imgUrlBuilder=new StringBuilder();
					// base URL without its trailing slash, the image path starts with one
					imgUrlBuilder.append(Constants.URL.substring(0, Constants.URL.length()-1));
					imgUrlBuilder.append(imgUrl);
					// The download runs as a separate task started from the UI thread. Nothing
					// here waits for it before MainActivity opens.
					new ImageDownTask().execute(imgUrlBuilder.toString());
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Downloads the image through FileDownload.downloadImage. It defines no onPostExecute, so the
	 * returned string is not used here.
	 */
	class ImageDownTask extends AsyncTask<String, Void, String> {

		private String mUrl;

		@Override
		protected String doInBackground(String... params) {
			
			mUrl = params[0];
			return FileDownload.downloadImage(mUrl, TransparenActivity.this);
		}
	}

	/**
	 * Appends one line to netLog.txt in the app's private files directory, not external storage.
	 * The line is the formatted time, then "[]", then the message, then CRLF, for example
	 * "2020-01-02 03:04:05[]{...}".
	 */
	public void writeFileSdcard(String message) throws IOException {
		CreateText();
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			File sdCardDir = getFilesDir();
			File file = new File(sdCardDir, "netLog.txt");
			String datetime = tempDate.format(new Date()).toString();

			// true opens the file in append mode, so each call adds a line rather than overwriting
			// the file.
			fw = new FileWriter(file, true);
			bw = new BufferedWriter(fw);
			String myreadline;
			myreadline = datetime + "[]" + message;
			bw.write(myreadline);
			bw.write("\r\n");

			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException e) {
			// A write error is printed and the streams are closed quietly. The exception is not
			// rethrown, so callers continue normally.
			e.printStackTrace();
			try {
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Creates an empty netLog.txt in the files directory if it is not there yet. Any failure while
	 * creating it is ignored.
	 */
	public void CreateText() throws IOException {
		File myFile = null;
		File sdCardDir = getFilesDir();
		myFile = new File(sdCardDir, "netLog.txt");

		if (!myFile.exists()) {
			try {
				myFile.createNewFile();

			} catch (Exception e) {
			}
		}
	}
}
