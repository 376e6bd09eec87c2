/*
 * Handles account registration: the title bar's next button validates the typed phone number and
 * passwords, builds a GET address in sb, checks for Bluetooth LE support and asks for confirmation
 * in a dialog. Confirming runs HttpTaskRg off the main thread, which reads a JSON reply. On
 * success it stores the login state in SharedPreferences "login", seeds the user and settings
 * tables through DBOper, opens MainActivity and closes this screen. The shared HttpClient field
 * and sb are the state passed between the click handlers and the tasks. sb must be built by
 * submitData before the dialog's register button reads it.
 */
package com.example.e3code;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.bean.Tool;
import com.dalbevan.customview.E3Title;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;

import java.io.IOException;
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
 * 获取验证码,验证注册,注册
 */
public class RegistActivity extends BaseActivity {

	/**
	 * Input fields for account (phone number), password and password confirmation, bound in
	 * onCreate.
	 */
	private EditText mEt_rg_user;
	private EditText mEt_rg_password;
	private EditText mConfirm_ps;
	/**
	 * Action code for showMyDialog; 0 is the only value it handles.
	 */
	private static final int ACTION_LOGIN = 0;
	/**
	 * Client shared by both AsyncTasks: HttpTask reuses it if already set, HttpTaskRg replaces it
	 * on every run.
	 */
	private HttpClient httpclient;
	/**
	 * Standard Android broadcast action for an incoming SMS.
	 */
	public static final String SMS_RECEIVE_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Registration address built by submitData and read by the dialog's register button, so it
	 * holds the last successfully validated input.
	 */
	private StringBuilder sb;
	/**
	 * Starts at 60 and is set to 0 when the phone number is invalid or a request in HttpTask
	 * fails.
	 */
	private int count = 60;

	/**
	 * Wires the title bar's back and next buttons, binds the inputs and prefills the account field
	 * from the login screen's stored name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		E3Title meTitle1 = (E3Title)findViewById(R.id.eTitle1);
		meTitle1.getmBackImg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		meTitle1.setmTitle(getString(R.string.regist_regist));
		meTitle1.setmSave(getString(R.string.regist_next));
		// Validation and the dialog run first, then the soft keyboard is hidden using the clicked
		// view's window token.
		meTitle1.getmSave().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitData(RegistActivity.this);      
				//收起键盘
				InputMethodManager imm = (InputMethodManager) RegistActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(arg0.getApplicationWindowToken(), 0);
				}
					
			}
		});
		   //登录那边获取注册的用户名
		SharedPreferences sp = this.getSharedPreferences("login_name", Context.MODE_PRIVATE);
		// Default "" leaves the account field empty when the login screen stored no name.
		String loginName = sp.getString("login_uid", "");
		mEt_rg_user = (EditText) findViewById(R.id.et_rg_user);
		mEt_rg_password = (EditText) findViewById(R.id.et_rg_password);
		mConfirm_ps = (EditText) findViewById(R.id.confirm_ps);
		mEt_rg_user.setText(loginName);
	}

	/**
	 * The whole string must match: a 1, then 3, 4, 7 or 8 with any digit, or 5 with anything but
	 * 4, then 8 more digits, 11 digits in all. Example: "13812345678" matches, "15412345678" fails
	 * on the 54 prefix, and "1381234567" fails with only 10 digits.
	 */
	public boolean isPhoneNumeric(String str) {
		Pattern pattern = Pattern
				.compile("1(3[0-9]|4[0-9]|5([0-3]|[5-9])|7[0-9]|8[0-9])[0-9]{8}");
		return pattern.matcher(str).matches();
	}

	/**
	 * Any action value other than ACTION_LOGIN shows nothing.
	 */
	public void showMyDialog(int actionNum) {
		switch (actionNum) {
		// 注册
		case ACTION_LOGIN:
			Log.e("yxl", "ACTION_UNREGIST");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The positive button is labelled cancel and has no listener, so it only closes the
			// dialog; the negative button, labelled register, starts the request.
			builder.setTitle(getString(R.string.main_reminder))
					.setMessage(getString(R.string.regist_real))
					.setPositiveButton(getString(R.string.regist_cancel), null)
					.setNegativeButton(getString(R.string.regist_regist),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									//检查网络是否可用
									if (Tool.isConnectInternet(RegistActivity.this)) {
										// Sends the address prepared by submitData; with no
										// connection a long toast is shown and nothing is sent.
										new HttpTaskRg().execute(new String[] { sb.toString() });
									} else {
										Toast.makeText(
												RegistActivity.this,
												getString(R.string.regist_checknetwork), 1).show();
									}
								}
							}).create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a client for HTTP/1.1 with UTF-8 content and a fixed mobile browser user agent,
	 * pooled through a thread-safe connection manager.
	 */
	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		HttpProtocolParams
				.setUserAgent(
						httpParams,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
								+ "AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// Waits up to 1000 ms for a pooled connection, 3000 ms to connect and 4000 ms for socket
		// reads.
		ConnManagerParams.setTimeout(httpParams, 1000);
		int ConnectionTimeOut = 3000;
		//设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParams, 4000);

		// Maps http to port 80 with plain sockets and https to port 443 with SSL sockets.
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);

		return new DefaultHttpClient(conMgr, httpParams);
	}

	// 提交用户数据
	private void submitData(Context context) {
		// Checks run in order and the first failure shows its toast and stops: empty account,
		// empty password, password shorter than 6, empty confirmation, mismatch, then Bluetooth
		// support, then phone format. getText().toString() gives "" for an empty field, so the
		// empty tests decide.
		String acctName = mEt_rg_user.getText().toString();
		String password = mEt_rg_password.getText().toString();
		String confirmpassword = mConfirm_ps.getText().toString();
		Integer appType = 0;

		// 判断是否为空
			if (acctName != null && !"".equals(acctName)) {
				if (password != null && !"".equals(password)) {
					// Example: "abc12" has length 5, so only the too-short toast appears and the
					// confirmation is not examined.
					if(password.length()<6){
						Toast.makeText(RegistActivity.this, getString(R.string.regist_belessthan), Toast.LENGTH_SHORT).show();
					}else if (confirmpassword != null && !"".equals(confirmpassword)) {
			              if(password.equals(confirmpassword)){
							// A new builder per attempt, so the address never carries values from
							// an earlier attempt. The address ends with a trailing "&".
							sb = new StringBuilder();
							//拼接网络地址
							sb.append("http://" + Constants.HOST + "/app/addUser?");
							sb.append("acctName="+acctName+"&");
							// Only the password is passed through Uri.encode; the account name is
							// appended as typed, which the phone check later limits to 11 digits.
							sb.append("password="+Uri.encode(password)+"&");
							sb.append("appType="+appType+"&");
							// Without the Bluetooth LE feature, or with no adapter, registration
							// stops here even though sb is already built.
							if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
								Toast.makeText(this,getString(R.string.regist_nonsupport), Toast.LENGTH_SHORT).show();
							} else {
							// 初始化蓝牙适配器
							BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							// 确保蓝牙在设备上是可用的
							if (mBluetoothAdapter == null) {
								Toast.makeText(this, getString(R.string.regist_nonsupport), Toast.LENGTH_SHORT).show();
								return;
							}
							//检查手机格式
							boolean phoneNumeric = isPhoneNumeric(""+acctName);  
								// Only a valid number opens the confirmation dialog; an invalid
								// one shows a long toast.
								if (phoneNumeric) {
									showMyDialog(ACTION_LOGIN);
								} else {
									Toast.makeText(this, getString(R.string.regist_invalid), Toast.LENGTH_LONG).show();
									count = 0;
								}
						}
			              }else{
			            	  // On mismatch both password fields are cleared so the user types
			            	  // both again.
			            	  Toast.makeText(this, getString(R.string.regist_nomatch), Toast.LENGTH_SHORT).show(); 
			            	  mEt_rg_password.setText("");
			            	  mConfirm_ps.setText("");

			              }
					} else {
						Toast.makeText(this, getString(R.string.regist_surepassword), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.regist_enterpassword), Toast.LENGTH_SHORT).show();
				}
		} else {
			Toast.makeText(this, getString(R.string.regist_enterphone), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches a response body from params[0] and reports in toasts whether it was sent or the
	 * number is already registered.
	 */
	class HttpTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// 设置超时
			HttpParams httparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httparams, 3000);
			HttpConnectionParams.setSoTimeout(httparams, 4000);
			HttpGet httpRequest = new HttpGet(params[0]);
			httpRequest.setParams(httparams);
			// Creates a default client only when no task has set the shared field yet.
			if (httpclient == null) {
				httpclient = new DefaultHttpClient();
			}
			Log.e("httpclient=", "" + httpclient);
			HttpResponse response;
			try {
				response = httpclient.execute(httpRequest);
				Log.e("response", "" + response.getStatusLine().getStatusCode());

				// Returns the UTF-8 body only for status 200; any other status or an I/O error
				// gives null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					jsonObject.getString("message");
					Log.e("success", "" + success);
					if (success) {
						// Reading certCode throws JSONException if datasource or the key is
						// missing, which skips the success toast.
						jsonObject.getJSONObject("datasource").getString(
										"certCode");
						Toast.makeText(RegistActivity.this,
								getString(R.string.regist_sentto), 1).show();
					} else {
						Toast.makeText(RegistActivity.this,
								getString(R.string.regist_hasbeenregistered),
								1).show();

						// The server answered but reported failure, shown as already registered.
						count = 0;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(RegistActivity.this,
						getString(R.string.regist_failedtoget), 1).show();
				// A null result covers both a non-200 status and a network error.
				count = 0;

			}

		}

	}

	/**
	 * Sends the registration request behind a progress dialog and, on success, stores the user and
	 * moves to MainActivity.
	 */
	class HttpTaskRg extends AsyncTask<String, Void, String> {
		private ProgressDialog proDialog;

		/**
		 * Runs on the main thread before doInBackground, so the dialog is visible for the whole
		 * request.
		 */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			proDialog = new ProgressDialog(RegistActivity.this);
			proDialog.setMessage(getString(R.string.regist_validation));
			proDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// 设置超时
			HttpParams httparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httparams, 3000);
			HttpConnectionParams.setSoTimeout(httparams, 4000);
			HttpGet httpRequest = new HttpGet(params[0]);
			httpRequest.setParams(httparams);
			// A fresh DefaultHttpClient every run, stored in the shared field.
			httpclient = new DefaultHttpClient();
			Log.e("httpclient=", "" + httpclient);
			if (httpclient == null) {
				httpclient = new DefaultHttpClient();
			}
			HttpResponse response;
			try {
				response = httpclient.execute(httpRequest);
				Log.e("response", "" + response.getStatusLine().getStatusCode());

				// Same rule as HttpTask: a body only for status 200, null otherwise or on I/O
				// error.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before any parsing, so it goes away on every outcome, including
			// parse errors.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.cancel();

			}
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getBoolean and getString throw JSONException if the key is absent, which
					// lands in the catch below with no toast.
					boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					Log.e("success", "" + success);
					Log.e("message", message);
					if (success) {
						JSONObject datasource = jsonObject
								.getJSONObject("datasource");
						// creatDate is required: if it is missing, the exception skips saving the
						// user, navigation and finish.
						Long creatDate = datasource.getLong("creatDate");
						Log.e("creatDate", creatDate + "");
						Toast.makeText(RegistActivity.this, message, Toast.LENGTH_LONG).show();

						// 保存用户状态
						int userId = datasource.getInt("userId");
						// Must run before initUserData, which reads "userid" back from the same
						// preferences.
						saveUserStatus(success, userId);
						// 初始化用户数据
						initUserData();
						// 确保手机支持蓝牙4.0
						if (!getPackageManager().hasSystemFeature(	PackageManager.FEATURE_BLUETOOTH_LE)) {
							// Without Bluetooth LE the user data is already saved but the screen
							// stays open and MainActivity is not started.
							Toast.makeText(RegistActivity.this, "手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
						} else {
							// 初始化蓝牙适配器
							BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							// 确保蓝牙在设备上是可用的
							if (mBluetoothAdapter == null) {
								Toast.makeText(RegistActivity.this, "手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
								return;
							}
							// 手机验证通过OK
							Intent intent = new Intent();
							// MainActivity starts before the database work below; finish at the
							// end closes this screen.
							intent.setClass(RegistActivity.this, MainActivity.class);
							startActivity(intent);
							Toast.makeText(RegistActivity.this, getString(R.string.regist_congratulationstoyou), Toast.LENGTH_LONG).show();
							// initUserData opens and closes its own DBOper, separate from this
							// one.
							DBOper dbOper = new DBOper(RegistActivity.this);
							dbOper.open();
							// 重新初始化数据库
							initUserData();
							dbOper.setUserPhone(mEt_rg_user.getText().toString());
							// Passes -1 with the new userId; both values go to DBOper unchanged.
							dbOper.updateOutLinetoUserSet(-1, userId);
							dbOper.close();
							// Reached only on the full success path.
							finish();
						}

					} else {
						// The server's own message is shown on failure.
						Toast.makeText(RegistActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Malformed or incomplete JSON is only logged; the user sees no toast.
					Log.e("JSONException", "error");
					e.printStackTrace();
				}
			} else {
				// A null result, from a non-200 status or a network error, is reported with the
				// captcha-wrong string.
				Toast.makeText(RegistActivity.this, getString(R.string.regist_captchawrong), Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Writes the login flag, account, password and user id to preferences "login".
		 */
		private void saveUserStatus(boolean success, int userId) {
			SharedPreferences sp = RegistActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("key", success);
			edit.putString("uid", mEt_rg_user.getText().toString());
			edit.putString("pwd", mEt_rg_password.getText().toString());
			edit.putInt("userid", userId);
			// commit writes synchronously, so the next read of "userid" in initUserData sees the
			// new id.
			edit.commit();
		}

		/**
		 * Saves one UserInfo row and one UserSet row keyed by the stored user id.
		 */
		private void initUserData() {
			DBOper dbOper = new DBOper(RegistActivity.this);
			dbOper.open();
			// Falls back to -1 when no "userid" has been stored, and that -1 is written into both
			// rows.
			int userID = getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userid", -1);
			UserInfo userInfo = new UserInfo();
			userInfo.setUSER_ID(userID);
			dbOper.saveObject(DataConstant.TABLE_USER_IMFORMATION, userInfo);
			UserSet us = new UserSet();
			us.setUSER_ID(userID);
			dbOper.saveObject(DataConstant.TABLE_SET, us);
			dbOper.close();

		}

	}
}
