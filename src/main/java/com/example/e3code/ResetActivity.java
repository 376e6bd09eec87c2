/*
 * Drives a password reset over two server calls. Tapping the code button starts a 60-second
 * countdown and, if the number matches the mobile pattern and a network is up, sends a GET to
 * request an SMS code and registers a receiver that fills the code field from the inbox. The title
 * bar's save button checks the fields and sends a second GET. On success it stores the password,
 * login flag, name and user id in the "login" preferences, creates user and settings rows, and
 * restarts MainActivity. The fields count, httpclient and myReceiver are shared by the click
 * handlers, both tasks and the receiver.
 */
package com.example.e3code;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.bean.SmsContent;
import com.dalbevan.bean.Tool;
import com.dalbevan.customview.E3Title;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password reset screen.
 * Validates the phone number, requests an SMS verification code (filled in
 * automatically when the SMS arrives, or typed by hand), and after a successful
 * reset returns to the main screen logged in.
 */

public class ResetActivity extends BaseActivity {
	/**
	 * Keys in the SHARE_NAME preferences file: the reset task writes PWD, KEY, UID and USERID, and
	 * initUserData reads USERID back.
	 */
	public static final String UID="uid";//account name
	public static final String USERID="userid";//user id
	public static final String PWD="pwd";//password
	public static final String KEY ="key";
	public static final String SHARE_NAME = "login";
	public static final String SHARE_LOGIN_NAME = "login_name";
	public static final String LOGIN_UID = "login_uid";
	
	private Context context;
	private EditText mEt_rg_user;
	private EditText mEt_rg_password;
	private EditText mConfirm_ps;
	private Button mBt_code;
	private EditText mEt_codeString;
	/**
	 * The system broadcasts this action for each incoming SMS; a receiver is registered for it
	 * only after a code request is sent.
	 */
	public static final String SMS_RECEIVE_ACTION = "android.provider.Telephony.SMS_RECEIVED";  
	/**
	 * Non-null only while registered; releaseSmsReceiver relies on this so it never unregisters
	 * the same receiver twice.
	 */
	private SmsReceiver myReceiver;
	/**
	 * Seconds left on the countdown. Any failure path sets it to 0 so the next tick ends the
	 * countdown early, and the tick that sees 0 puts it back to 60.
	 */
	private int count = 60;
	/**
	 * HttpTask replaces this client on every run, and HttpTaskRg reuses whatever client is there.
	 */
	private HttpClient httpclient;
	private TextView mTv_email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		context = this;
		
		E3Title meTitle1 = (E3Title) findViewById(R.id.eTitle1);
		meTitle1.getmBackImg().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		meTitle1.setmTitle(getString(R.string.reset_reset));
		meTitle1.setmSave(getString(R.string.reset_finish));
		//submit from the title bar button
		meTitle1.getmSave().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Validation runs first, and the keyboard is hidden afterwards whether or not the
				// submit went through.
				submitData(ResetActivity.this);
				//hide the soft keyboard
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
				if(imm.isActive()){  
					imm.hideSoftInputFromWindow(arg0.getApplicationWindowToken() , 0);  
				}  
			}
		});
		
		mEt_rg_user = (EditText) findViewById(R.id.et_rg_user);
		mEt_rg_password = (EditText) findViewById(R.id.et_rg_password);
		mConfirm_ps = (EditText) findViewById(R.id.confirm_ps);
		mBt_code = (Button) findViewById(R.id.bt_code);
		mEt_codeString = (EditText) findViewById(R.id.et_codeString);
		//request a verification code
		mBt_code.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// showTime only posts its first tick, so getMarkCode runs before it. For
						// an invalid number, getMarkCode sets count to 0, and the first tick
						// re-enables the button at once.
						showTime();
						mBt_code.setEnabled(false);
						getMarkCode(ResetActivity.this);
					}
		});
	}
	/*
	 * Countdown on the verification code button; re-enables it when count reaches 0
	 */
	public void showTime(){
		// Each tick shows count, decrements it and reposts itself after 1000 ms. From 60 the label
		// runs 60 down to 1, and the 61st tick, about 60 s later, re-enables the button. The
		// button stays disabled meanwhile, so only one chain of ticks runs.
		mBt_code.post(new Runnable() {
			public void run() {
				if(count==0){
					mBt_code.setEnabled(true);
					mBt_code.setText(getString(R.string.reset_toobtain));
					count = 60;
				}else{
					mBt_code.setText(count+getString(R.string.reset_seconds));
					count--;
					mBt_code.postDelayed(this, 1000);
				}
			}
		}); 
	}
	/*
	 *  Checks that the text is a valid mobile phone number
	 */
	public boolean isPhoneNumeric(String mobliPhone){  
			// Accepts exactly 11 digits starting with 1 and then 3, 4, 5, 7 or 8. After 15, any
			// digit but 4 may follow. matches() needs the whole string, so "13812345678" passes,
			// while "15412345678" or a "+86" prefix fails.
			Pattern p = Pattern.compile("1(3[0-9]|4[0-9]|5([0-3]|[5-9])|7[0-9]|8[0-9])[0-9]{8}");  
			Matcher m = p.matcher(mobliPhone);  
			return m.matches();  
		} 
	
	/*
	 * Requests a verification code by SMS
	 */
	protected void getMarkCode(Context context) {
		String mobliePhone=mEt_rg_user.getText().toString();
		StringBuilder sb =new StringBuilder();
		// The number is appended unencoded; the request is only sent after isPhoneNumeric has
		// accepted it, so only digits reach the URL.
		sb.append("http://" + Constants.HOST + "/appserver/backPwdChkPhone?");
		sb.append("mobliePhone="+mobliePhone);
	
		Log.e("mainActivity","sb="+sb.toString());
		boolean isNumUser = isPhoneNumeric(""+mobliePhone);
		if (isNumUser) {
			if (Tool.isConnectInternet(this)) {
				HttpTask httpTask = new HttpTask();
				httpTask.execute(sb.toString());
				//listen for the incoming SMS to fill in the code automatically
				IntentFilter filter = new IntentFilter();           
				filter.addAction(SMS_RECEIVE_ACTION);
				// A high priority puts this receiver early in the ordered SMS broadcast.
				filter.setPriority(1000);  
				// Drops any receiver left by an earlier request, so repeated taps leave exactly
				// one registered.
				releaseSmsReceiver();
				myReceiver = new SmsReceiver();     
				registerReceiver(myReceiver, filter);
			}else {
				Toast.makeText(this, getString(R.string.reset_checknetwork), Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(this, getString(R.string.reset_invalid), Toast.LENGTH_LONG).show();
			// Stops the countdown that the click handler has just started.
			count=0;
		}
	}
	
	
	/**
	 * Builds an HttpClient for http and https
	 */
	private HttpClient getHttpClient() {
		// Builds a client with a thread-safe pooled connection manager, HTTP on port 80 and HTTPS
		// on port 443.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params,
				"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// In spite of its name, this value is used as the time in ms to wait for a pooled
		// connection.
		int maxConnections = 1 * 1000;//timeout for getting a connection from the pool
		int socketTimeout = 3000;//connect timeout
		ConnManagerParams.setTimeout(params, maxConnections);
		HttpConnectionParams.setConnectionTimeout(params, socketTimeout);
		/* read timeout */
		HttpConnectionParams.setSoTimeout(params,
				4000);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https",SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}
	/**
	 * Asks the server to send a verification code to the phone number
	 */
	class HttpTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// These params are set on this request only: 3 s to connect and 4 s to read.
			HttpParams httparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httparams, 3000);
			HttpConnectionParams.setSoTimeout(httparams, 4000);
			//params[0] is the request URL
			HttpGet httpRequest = new HttpGet(params[0]);
			httpRequest.setParams(httparams);
			// The new client is kept in the field so that the later reset request can reuse it.
			httpclient = new DefaultHttpClient();
			Log.e("httpclient=", ""+String.valueOf(httpclient));
			
			// Stays null on any status other than 200 or on any I/O error; onPostExecute treats
			// null as failure and stops the countdown.
			String strResult = null;
			try {
				HttpResponse response = httpclient.execute(httpRequest);
				Log.e("response", ""+response.getStatusLine().getStatusCode());
				
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
					
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return strResult;
		}

		  @Override  
        protected void onPostExecute(String result) {  
         
        	// Runs on the UI thread. A reply with success true changes nothing, and the user then
        	// waits for the SMS. A reply missing "success" or "message" throws JSONException,
        	// which is only logged, so the countdown keeps running.
        	if (result!=null) {
        		try {
					JSONObject jsonObject = new JSONObject(result);
        			Boolean success = jsonObject.getBoolean("success");
        			String message= jsonObject.getString("message");
        			Log.e("success", "" + success);
        			//phone number is not registered: stop the countdown
        			if (success==false) {
						Toast.makeText(ResetActivity.this, getString(R.string.reset_nonregistered),
								Toast.LENGTH_LONG).show();
        				count=0;
					}

        		} catch (JSONException e) {
					e.printStackTrace();
				}
        	}else {
				Toast.makeText(ResetActivity.this, getString(R.string.reset_failedtoget), Toast.LENGTH_LONG).show();
				count=0;
			}
         }  
	}
	

	/*
	 * Validates the input and submits the new password
	 */
	private void submitData(Context context) {
		// The checks run in a fixed order, and the first one that fails shows its toast and
		// returns, so only one message appears.
		String acctName=mEt_rg_user.getText().toString().trim();//phone number is the account name
		String password = mEt_rg_password.getText().toString().trim();
		String confirmpassword = mConfirm_ps.getText().toString().trim();
		String codeString = mEt_codeString.getText().toString().trim();
		String mobliePhone = acctName;
		String newpassword = password;
		Integer appType = 0;
		
		if (null==acctName||"".equals(acctName)) {
			Toast.makeText(this, getString(R.string.reset_enterphone), Toast.LENGTH_SHORT).show();
			return;
		}
		if(null==password ||"".equals(password)){
			Toast.makeText(this, getString(R.string.reset_enterpassword), Toast.LENGTH_SHORT)
			.show();
			return;
		}
		// Length is measured after trimming, so "12345 " is rejected and "123456" is accepted.
		if (password.length()<6) {
			Toast.makeText(this, getString(R.string.reset_belessthan), Toast.LENGTH_SHORT).show();
			return;
		}
		if(null==confirmpassword ||"".equals(confirmpassword)){
			Toast.makeText(this, getString(R.string.reset_surepassword), Toast.LENGTH_SHORT)
			.show();
			return;
		}
		if (!password.equals(confirmpassword)) {
			Toast.makeText(this, getString(R.string.reset_nomatch), Toast.LENGTH_SHORT).show();
			return;
		}
		if(null==codeString ||"".equals(codeString)){
			Toast.makeText(this, getString(R.string.reset_enterverification), Toast.LENGTH_SHORT)
			.show();
			return;
		}
		// The code must be exactly 6 characters long; a wrong length only shows a toast, and no
		// request is sent.
		if (codeString.length()!=6) {
			Toast.makeText(this, getString(R.string.reset_captchawrong), Toast.LENGTH_SHORT)
			.show();
		}else {
			StringBuilder sb =new StringBuilder();
			sb.append("http://" + Constants.HOST + "/appserver/editPassword?");
			sb.append("mobliePhone="+mobliePhone);
			// The password and code go through Uri.encode so that characters such as & or spaces
			// cannot split the query. The phone number has already passed the digit pattern, and
			// appType is always 0.
			sb.append("&newpassword="+Uri.encode(newpassword));
			sb.append("&appType="+appType);
			sb.append("&codeString="+Uri.encode(codeString));
			boolean isNumUser = isPhoneNumeric(""+mobliePhone);
			
			if (isNumUser) {
				if (Tool.isConnectInternet(this)) {
					HttpTaskRg httpTaskRg = new HttpTaskRg();
					httpTaskRg.execute(sb.toString());
				}else {
					Toast.makeText(this, getString(R.string.reset_checknetwork), Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(this, getString(R.string.reset_invalid), Toast.LENGTH_LONG).show();
				// Ends a running countdown so the user can request a new code.
				count = 0;
			}
		}		
		
	}
	/*
	 * Submits the password reset to the server
	 */
	class HttpTaskRg extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and cancelled in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog proDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(ResetActivity.this);
			proDialog.setMessage(getString(R.string.reset_loading));
			proDialog.show();
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			HttpGet httpRequest = new HttpGet(params[0]);
			Log.e("httpclient=", ""+String.valueOf(httpclient));
			String strResult = null;
			// Reuses the client from a code request when there is one; otherwise a plain client is
			// made, and this request has no timeouts of its own.
			if (httpclient==null) {
				httpclient=new DefaultHttpClient();
			}
			Log.e("httpclient12=", ""+String.valueOf(httpclient));
			
			try {
				HttpResponse response  = httpclient.execute(httpRequest);
				Log.e("response", ""+response.getStatusLine().getStatusCode());
				
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
					
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return strResult;
		}
		
		
		protected void onPostExecute(String result) {  
			if (proDialog!=null&&proDialog.isShowing()) {
				proDialog.cancel();
			}
			
			// "success", "message" and "datasource" must all be present, with datasource holding a
			// JSON string that has userId and acctName. If any is missing, JSONException is thrown
			// before success is tested, and only a log line results.
			if (result!=null) {
        		try {
        			JSONObject jsonObject = new JSONObject(result);
        			boolean success = jsonObject.getBoolean("success");
            		String message = jsonObject.getString("message");
        			Boolean loginSuccess = success;
        			int userId;
        			String userName="";
        			String datasource= jsonObject.getString("datasource");
        			JSONObject json = new JSONObject(datasource);
        			
					userId = json.getInt("userId");
					userName = json.getString("acctName");
        			Log.e("success", "" + success);
        			Log.e("message", message);
					    					 
        			if (loginSuccess) {
            			Toast.makeText(ResetActivity.this, message,Toast.LENGTH_LONG).show();
						// Shows its own success toast in addition to the server message above.
						saveNewPsd();
						//close the running main screen so it is recreated with the new login
						if (MainActivity.getInstance()!=null) {
	        				MainActivity.getInstance().finish();
						}
                		Intent intent = new Intent();
        				intent.setClass(ResetActivity.this,MainActivity.class);
        				
                		// This must come before initUserData, which reads USERID from these
                		// preferences. commit() writes synchronously, so the id is already stored;
                		// in the other order initUserData would get its default of -1.
                		saveUserStatus(loginSuccess, userId, userName);
                		initUserData();
        				// Tells MainActivity, through this extra, that it was opened after a
        				// reset.
        				intent.putExtra("needUpLoad", true);
        				startActivity(intent);
        				finish();
        				
					}else{
						Toast.makeText(ResetActivity.this, getString(R.string.reset_captchawrong),Toast.LENGTH_LONG).show();
					}

        		} catch (JSONException e) {
					Log.e("JSONException", "error");
					e.printStackTrace();
				}
        	}else {
				Toast.makeText(ResetActivity.this, getString(R.string.reset_changefailure), Toast.LENGTH_LONG).show();
			}
        }
		private void saveNewPsd() {
			// Stores the trimmed field text, the same value that was sent as newpassword.
			String new_password = mEt_rg_password.getText().toString().trim();
			
			SharedPreferences sp = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putString(PWD , new_password);
			edit.commit();
			Toast.makeText(ResetActivity.this, getString(R.string.reset_changesuccessfully), Toast.LENGTH_LONG).show();
			
		}
		private void saveUserStatus(Boolean loginSuccess, int userId, String userName) {
			SharedPreferences sp = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
			Editor edit = sp.edit();
			// KEY holds the server's success flag, which is true on this path.
			edit.putBoolean(KEY , loginSuccess);
			edit.putString(UID,userName);
			edit.putInt(USERID, userId);
			edit.commit();
			
		}
		private void initUserData() {
			// The database is opened before the two saves and closed after them.
			DBOper dbOper = new DBOper(ResetActivity.this);
			dbOper.open();
			//create the account record
			int userID = getSharedPreferences(ResetActivity.SHARE_NAME, MODE_PRIVATE).getInt(ResetActivity.USERID, -1);
	        UserInfo userInfo = new UserInfo();
	        userInfo.setUSER_ID(userID);
	        // Both rows carry only the user id; the rest of each object keeps its default values.
	        dbOper.saveObject(DataConstant.TABLE_USER_IMFORMATION, userInfo);
	        //create the user settings record
	        UserSet us = new UserSet();
	        us.setUSER_ID(userID);
	        dbOper.saveObject(DataConstant.TABLE_SET, us);
			dbOper.close();
		}
	}
	
	
	/** Unregisters the SMS receiver, if one is registered. */
	private void releaseSmsReceiver() {
		// A second call does nothing, so onDestroy, the receiver and getMarkCode can all call
		// this.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Any receiver still registered on this activity is removed before it is destroyed.
		releaseSmsReceiver();
		super.onDestroy();
	}

	/**
	 * Reads the verification code from the SMS inbox when an SMS arrives
	 */
	class SmsReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {
			// The code is taken from the inbox through SmsContent, not from the broadcast extras.
			if (intent != null) {
				Log.i("yxl", intent.getAction());
				if (intent.getAction().equals(SMS_RECEIVE_ACTION)) {
					SmsContent smsContent = new SmsContent();
						String markCode=smsContent.getSmsInfo(ResetActivity.this, "content://sms/inbox");
						mEt_codeString.setText(markCode);
						// Unregistering after the first SMS stops later messages from overwriting
						// the code field.
						releaseSmsReceiver();
					}
				}
		}			 
		
	}

}
