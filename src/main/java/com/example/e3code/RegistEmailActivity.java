/*
 * Registration screen that signs a user up in two network steps: a verification-code request, then
 * an account-creation request, each run as a background task that parses a JSON reply on the main
 * thread. Asking for a code starts a 60-second countdown on the button and registers an SMS
 * receiver that copies the incoming code into the code field. Submitting validates the fields in a
 * fixed order before sending. On success the user id is written to shared preferences and then
 * read back to seed local database rows, so the preferences write must come first; the screen then
 * opens the main screen and closes.
 */
package com.example.e3code;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared count field lets the request paths stop the countdown early: setting it to 0 makes
 * the next tick re-enable the code button.
 */
public class RegistEmailActivity extends BaseActivity {
	/**
	 * Shared by both request tasks; HttpTask reuses it when set, while HttpTaskRg always replaces
	 * it with a new client.
	 */
	private HttpClient httpclient;
	private EditText mEt_rg_user;
	private EditText mEt_rg_password;
	private EditText mConfirm_ps;
	private EditText mEt_codeString;
	private EditText mEt_rg_email;
	private Button mBt_code;
	/**
	 * Seconds left on the code-button countdown; 60 is the idle value that each finished countdown
	 * restores.
	 */
	private int count = 60;
	/**
	 * Null whenever no SMS receiver is registered, which is what releaseSmsReceiver checks before
	 * unregistering.
	 */
	private SmsReceiver myReceiver;

	/**
	 * The title's back image closes the screen, and its save slot is labelled as the next step and
	 * triggers submitData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_email);
		E3Title meTitle1 = (E3Title) this.findViewById(R.id.eTitle1);
		meTitle1.getmBackImg().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		meTitle1.setmTitle(getString(R.string.registEmail_regist));
		meTitle1.setmSave(getString(R.string.registEmail_next));
		meTitle1.getmSave().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitData(RegistEmailActivity.this);
			}
		});

		// Reads from the "login_name" file, not the "login" file that saveUserStatus writes.
		SharedPreferences sp = getSharedPreferences("login_name",
				Context.MODE_PRIVATE);
		String loginName = sp.getString("login_uid", "");
		String password = sp.getString("pwd", "");

		mEt_rg_user = (EditText) findViewById(R.id.et_rg_user);
		mEt_rg_password = (EditText) findViewById(R.id.et_rg_password);
		mConfirm_ps = (EditText) findViewById(R.id.confirm_ps);
		mBt_code = (Button) findViewById(R.id.bt_code);
		mEt_codeString = (EditText) findViewById(R.id.et_codeString);
		mEt_rg_email = (EditText) findViewById(R.id.et_rg_email);
		mEt_rg_user.setText(loginName);
		mEt_rg_password.setText(password);
		// The stored password also fills the confirm field, so a prefilled form passes the
		// equality check in submitData.
		mConfirm_ps.setText(password);
		// The countdown starts before validation so a failed check can cut it short by setting
		// count to 0.
		mBt_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showTime();
				mBt_code.setEnabled(false);
				getMarkCode(RegistEmailActivity.this);

			}
		});
	}

	// 验证码
	public void showTime() {

		// Each run shows the current count, decrements it and reposts itself after 1000 ms; from
		// 60 that makes 60 ticks, and the following run sees 0, re-enables the button and restores
		// 60. Because the first run is posted, it runs only after getMarkCode has returned, so a
		// synchronous failure that sets count to 0 ends the countdown on its very first tick.
		mBt_code.post(new Runnable() {
			@Override
			public void run() {
				if (count == 0) {
					mBt_code.setEnabled(true);
					mBt_code.setText(getString(R.string.registEmail_toobtain));
					count = 60;
				} else {
					mBt_code.setText(count
							+ getString(R.string.registEmail_seconds));
					count -= 1;
					mBt_code.postDelayed(this, 1000);
				}
			}

		});

	}

	/**
	 * Accepts exactly 11 digits through matches(): a 1, a second digit of 3, 4, 5, 7 or 8 (after 5
	 * any digit but 4), then eight digits. "13812345678" passes, while "15412345678" and
	 * "1381234567" fail.
	 */
	public boolean isPhoneNumeric(String str) {
		Pattern pattern = Pattern
				.compile("1(3[0-9]|4[0-9]|5([0-3]|[5-9])|7[0-9]|8[0-9])[0-9]{8}");
		return pattern.matcher(str).matches();
	}

	public boolean isEmailNumeric(String str) {
		Pattern pattern = Pattern
				.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
		return pattern.matcher(str).matches();
	}

	// 获取验证码
	protected void getMarkCode(Context context) {
		// Empty email or phone returns with only a toast, leaving count untouched.
		final String email = mEt_rg_email.getText().toString();
		final String mobliePhone = mEt_rg_user.getText().toString();

		if (email == null || "".equals(email)) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_enteremail),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mobliePhone == null || "".equals(mobliePhone)) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_enterphone),
					Toast.LENGTH_SHORT).show();
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("http://" + Constants.HOST + "/api/chkMail?");
		sb.append("email=").append(Uri.encode(email)).append("&");
		sb.append("mobliePhone=").append(mobliePhone);

		Log.e("mainActivity", "sb=" + sb.toString());
		// 判断设备是否支持ble
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_nonsupport),
					Toast.LENGTH_SHORT).show();
		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			final BluetoothAdapter mBluetoothAdapter = bluetoothManager
					.getAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, getString(R.string.registEmail_nonsupport),
						Toast.LENGTH_SHORT).show();
			} else {

				// Phone is checked before email, so an input with both wrong gets only the phone
				// message.
				boolean phonechk = isPhoneNumeric(mobliePhone);
				boolean emailchk = isEmailNumeric(email);
				if (phonechk) {
					if (emailchk) {
						if (Tool.isConnectInternet(RegistEmailActivity.this)) {
							// The request runs on a background thread; the receiver below is
							// registered right away, while the request is still in flight.
							new HttpTask().execute(sb.toString());

							IntentFilter receiverFilter = new IntentFilter();
							receiverFilter
									.addAction("android.provider.Telephony.SMS_RECEIVED");
							// Priority 1000 asks for early delivery among receivers of this
							// broadcast.
							receiverFilter.setPriority(1000);
							// Drops any receiver from an earlier request so repeated taps never
							// leave two registered.
							releaseSmsReceiver();
							myReceiver = new SmsReceiver();
							// 注册BroadcastReceiver receiver
							registerReceiver(myReceiver, receiverFilter);
						} else {
							Toast.makeText(
									this,
									getString(R.string.registEmail_checknetwork),
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(
								this,
								getString(R.string.registEmail_emailwasinvalid),
								Toast.LENGTH_LONG).show();
						// Stops the countdown so the button becomes usable again for a corrected
						// email.
						count = 0;
					}

				} else {
					Toast.makeText(
							this,
							getString(R.string.registEmail_invalid),
							Toast.LENGTH_LONG).show();
					count = 0;
				}
			}

		}

	}

	/** Unregisters the SMS receiver, if one is registered. */
	private synchronized void releaseSmsReceiver() {
		// Synchronized because it is called both from the main thread and from HttpTask's
		// background thread on network failure.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the activity is torn down, so no receiver stays registered once the
		// screen is gone.
		releaseSmsReceiver();
		super.onDestroy();
	}

	// 获取短信内容
	class SmsReceiver extends BroadcastReceiver {
		/**
		 * Copies whatever SmsContent reads from the inbox into the code field, then unregisters,
		 * so only the first received SMS fills the field.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Log.i("yxl", intent.getAction());
				if (intent.getAction().equals(
						"android.provider.Telephony.SMS_RECEIVED")) {
					SmsContent con = new SmsContent();
					String markCode = con.getSmsInfo(
							RegistEmailActivity.this,
							"content://sms/inbox");
					mEt_codeString.setText(markCode);
					releaseSmsReceiver();
				}
			}
		}
	}

	public static final String SMS_RECEIVE_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	// 获取验证码
	class HttpTask extends AsyncTask<String, Void, String> {
		/**
		 * Connect timeout 3 s, read timeout 10 s, set on the request itself. Any status other than
		 * 200 yields null without an exception.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpParams httparams = new BasicHttpParams();// HttpParams接口封装了一组HTTP参数，作为HTTP组件的运行时行为的一种机制。
			HttpConnectionParams.setConnectionTimeout(httparams, 3000);// 连接超时（毫秒）
			HttpConnectionParams.setSoTimeout(httparams, 10000);// 为套接字读操作检索用毫秒表示的套接字超时
			HttpGet httpRequest = new HttpGet(params[0]);// 建立一个get请求
			httpRequest.setParams(httparams);// 给HTTP请求设置参数
			if (httpclient == null) {
				httpclient = new DefaultHttpClient();
			}
			Log.e("httpclient=", "" + String.valueOf(httpclient));
			HttpResponse httpResponse;
			try {
				Log.e("yxl", "yxl1132");
				httpResponse = httpclient.execute(httpRequest);// 发送请求

				Log.e("response",
						"" + httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String
					strResult = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");// 取出相应字符串
					Log.e("yxl", "json=" + strResult);
					return strResult;
				}
			} catch (ClientProtocolException e) {
				// A failed request means no code is coming, so the SMS receiver is released here.
				releaseSmsReceiver();
				e.printStackTrace();
			} catch (IOException e) {
				releaseSmsReceiver();
				e.printStackTrace();
			}
			return null;
		}

		// 返回的信息存在jsonObject 里面
		protected void onPostExecute(String result) {
			Log.i("hhhtag", "hhhhh+" + result);
			Log.e("yxl", "yxlregi" + result);
			// Null covers a non-200 status and a network failure alike; both show the failure
			// toast and stop the countdown.
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					// getString throws when a key is absent, so a reply lacking any of the three
					// keys ends in the catch with no toast and the countdown left running.
					String datasource = jsonObject.getString("datasource");
					Log.e("success", "" + success);
					if (success) {
						Log.e("datasource", datasource);
						Toast.makeText(
								RegistEmailActivity.this,
								getString(R.string.registEmail_sentto),
								Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(
								RegistEmailActivity.this,
								getString(R.string.registEmail_hasbeenregistered),
								Toast.LENGTH_LONG).show();
						// A false success is shown as the already-registered message and ends the
						// countdown.
						count = 0;
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {
				Toast.makeText(
						RegistEmailActivity.this,
						getString(R.string.registEmail_failedtoget),
						Toast.LENGTH_LONG).show();
				count = 0;
			}
		}
	}

	/**
	 * Builds a pooled client: HTTP/1.1 with UTF-8 content, a 1 s wait for a pooled connection, 3 s
	 * to connect and 4 s per read.
	 */
	private HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		// 设置http版本
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// 设置编码集
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// 设置定时
		ConnManagerParams.setTimeout(params, 1000);
		int ConnectionTimeOut = 3000;
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, 4000);

		// Maps plain sockets to port 80 and TLS sockets to port 443 for the pooled connection
		// manager.
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}

	// 获取数据

	private void submitData(Context context) {
		// Fields are checked in a fixed order, and the first failing check shows its toast and
		// stops.
		String acctName = mEt_rg_user.getText().toString();
		String password = mEt_rg_password.getText().toString();
		String confirmpassword = mConfirm_ps.getText().toString();
		String codeString = mEt_codeString.getText().toString();
		String email = mEt_rg_email.getText().toString();
		// Sent as appType=0 in the registration URL.
		Integer appType = 0;
		if (acctName == null || "".equals(acctName)) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_enterphone),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (password == null || "".equals(password)) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_enterpassword),
					Toast.LENGTH_SHORT).show();

			return;
		}
		// Minimum six characters: "abc12" is rejected, "abc123" passes.
		if (password.length() < 6) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_belessthan),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (confirmpassword == null || "".equals(confirmpassword)) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_surepassword),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (codeString == null || "".equals(codeString)) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_enterverification),
					Toast.LENGTH_SHORT).show();

			return;
		}

		// The code must be exactly six characters; "12345" shows the wrong-code toast and nothing
		// is sent.
		if (codeString.length() != 6) {
			Toast.makeText(
					this,
					getString(R.string.registEmail_captchawrong),
					Toast.LENGTH_SHORT).show();

		} else {
			if (email == null || "".equals(email)) {
				Toast.makeText(
						this,
						getString(R.string.registEmail_enteremail),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// On a mismatch both password fields are cleared so the user retypes them together.
			if (password.equals(confirmpassword)) {
				StringBuilder sb = new StringBuilder();

				// The email is not part of this request; HttpTaskRg stores it locally after
				// registration succeeds.
				sb.append("http://" + Constants.HOST + "/api/addUser?");
				sb.append("acctName=").append(acctName).append("&");
				sb.append("password=").append(Uri.encode(password)).append("&");
				sb.append("appType=").append(appType).append("&");
				sb.append("codeString=").append(Uri.encode(codeString));
				// 判断设备是否支持ble
				if (!getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					Toast.makeText(
							this,
							getString(R.string.registEmail_nonsupport),
							Toast.LENGTH_SHORT).show();
				} else {
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					final BluetoothAdapter mBluetoothAdapter = bluetoothManager
							.getAdapter();
					if (mBluetoothAdapter == null) {
						Toast.makeText(
								this,
								getString(R.string.registEmail_nonsupport),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// The account name must pass the same 11-digit phone pattern used when
					// requesting the code.
					boolean phonechk = isPhoneNumeric("" + acctName);
					if (phonechk) {
						if (Tool.isConnectInternet(RegistEmailActivity.this)) {
							new HttpTaskRg().execute(sb.toString());
						} else {
							Toast.makeText(
									this,
									getString(R.string.registEmail_checknetwork),
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(
								this,
								getString(R.string.registEmail_invalid),
								Toast.LENGTH_LONG).show();
						count = 0;
					}
				}
				Log.e("registsb", "acctName=" + acctName);
			} else {
				Toast.makeText(
						this,
						getString(R.string.registEmail_nomatch),
						Toast.LENGTH_SHORT).show();
				mEt_rg_password.setText("");
				mConfirm_ps.setText("");
			}

		}
	}

	// 用户
	class HttpTaskRg extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and cancelled in onPostExecute, so it covers the whole request.
		 */
		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(RegistEmailActivity.this);
			proDialog.setMessage(getString(R.string.registEmail_validation));

			proDialog.show();
		}

		/**
		 * Connect timeout 3 s, read timeout 4 s; a fresh client is stored in the shared field on
		 * every run.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpParams httparams = new BasicHttpParams();// HttpParams接口封装了一组HTTP参数，作为HTTP组件的运行时行为的一种机制。
			HttpConnectionParams.setConnectionTimeout(httparams, 3000);// 连接超时（毫秒）
			HttpConnectionParams.setSoTimeout(httparams, 4000);// 为套接字读操作检索用毫秒表示的套接字超时
			HttpGet httpRequest = new HttpGet(params[0]);// 建立一个get请求
			httpRequest.setParams(httparams);// 给HTTP请求设置参数
			httpclient = new DefaultHttpClient();
			Log.e("httpclient=", "" + String.valueOf(httpclient));
			if (httpclient == null) {
				httpclient = new DefaultHttpClient();
			}
			HttpResponse httpResponse;
			try {
				httpResponse = httpclient.execute(httpRequest);// 发送请求
				Log.e("response",
						"" + httpResponse.getStatusLine().getStatusCode());
				// Only a 200 reply is returned; every other outcome becomes null, which
				// onPostExecute reports as a wrong code.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String
					strResult = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");// 取出相应字符串

					return strResult;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		// 返回的信息存在jsonObject 里面
		protected void onPostExecute(String result) {
			// Dismissed before parsing so a JSONException cannot leave the dialog on screen.
			if (proDialog!= null && proDialog.isShowing()) {
				proDialog.cancel();
			}
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);

					boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");

					Log.e("success", "" + success);
					Log.e("message", message);

					if (success) {
						// On success the reply must carry a datasource object holding a long
						// creatDate and an int userId, or parsing stops in the catch.
						JSONObject datasourceobj = jsonObject
								.getJSONObject("datasource");
						Long creatDate = datasourceobj.getLong("creatDate");
						Log.e("creatDate", "" + creatDate);
						Toast.makeText(RegistEmailActivity.this, message,
								Toast.LENGTH_LONG).show();
						int userId = datasourceobj.getInt("userId");
						// The save must precede initUserData, which reads userid back from the
						// "login" preferences; in the other order the rows would get the default
						// -1.
						saveUserStatus(success, userId);
						initUserData();
						// 判断设备是否支持ble
						if (!getPackageManager().hasSystemFeature(
								PackageManager.FEATURE_BLUETOOTH_LE)) {
							Toast.makeText(
									RegistEmailActivity.this,
									getString(R.string.registEmail_nonsupport),
									Toast.LENGTH_SHORT).show();
						} else {

							// Initializes Bluetooth adapter.
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							final BluetoothAdapter mBluetoothAdapter = bluetoothManager
									.getAdapter();

							if (mBluetoothAdapter == null) {
								Toast.makeText(
										RegistEmailActivity.this,
										getString(R.string.registEmail_nonsupport),
										Toast.LENGTH_SHORT).show();
							} else {
								// The main screen is started before the local database is updated;
								// finish below then closes this screen.
								Intent intent = new Intent();
								intent.setClass(RegistEmailActivity.this,
										MainActivity.class);
								startActivity(intent);
								DBOper dbOper = new DBOper(
										RegistEmailActivity.this);
								dbOper.open();
								initUserData();
								// 设置邮箱和手机号
								dbOper.setUserEmail(mEt_rg_email.getText()
										.toString());
								dbOper.setUserPhone(mEt_rg_user.getText()
										.toString());
								// Called with -1 and the new user id; its meaning is inside
								// DBOper.
								dbOper.updateOutLinetoUserSet(-1, userId);
								dbOper.close();
								Toast.makeText(
										RegistEmailActivity.this,
										getString(R.string.registEmail_congratulationstoyou),
										Toast.LENGTH_LONG).show();
								finish();

							}
						}
					} else {
						Toast.makeText(RegistEmailActivity.this, message,
								Toast.LENGTH_LONG).show();

					}

				} catch (JSONException e) {
					Log.e("JSONException", "error");
					e.printStackTrace();
				}

			} else {
				// A null result, from a non-200 status or a network failure, is reported with the
				// wrong-code message.
				Toast.makeText(
						RegistEmailActivity.this,
						getString(R.string.registEmail_captchawrong),
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Writes the flag, the form's phone and password, and the server user id to the "login"
		 * file.
		 */
		private void saveUserStatus(boolean success, int userId) {
			SharedPreferences sp = getSharedPreferences("login",
					Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putBoolean("key", success);
			edit.putString("uid", mEt_rg_user.getText().toString());
			edit.putString("pwd", mEt_rg_password.getText().toString());
			edit.putInt("userid", userId);
			// commit writes before returning, so the initUserData call that follows reads the new
			// userid.
			edit.commit();
		}

		/**
		 * Seeds one user-information object and one settings object keyed by the stored user id,
		 * falling back to -1 when none is stored.
		 */
		private void initUserData() {
			DBOper dbOper = new DBOper(RegistEmailActivity.this);
			dbOper.open();
			int userID = getSharedPreferences("login", Context.MODE_PRIVATE)
					.getInt("userid", -1);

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
