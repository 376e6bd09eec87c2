/*
 * Presents a login screen that prefills saved credentials, checks that both fields are filled, and
 * sends the URL-encoded account name and password as an HTTP GET to the server's chklogin path on
 * a background task. When the JSON reply has success true, it stores the typed credentials and the
 * server userId in the "login" preferences, saves user info and settings rows for that id through
 * DBOper, and calls updataUserID with -1 and the new id. It then finishes any running
 * MainActivity, disconnecting its Bluetooth service first, and starts a new one with needUpLoad
 * set. The back key and the title's back image both open a dialog that lets the user go on without
 * logging in, creating default rows for the stored id (or -1) when none exist.
 */
package com.example.e3code;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bean.Tool;
import com.dalbevan.customview.E3Title;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The only action code showMyDialog handles; the back image listener passes it.
	 */
	private static final int ACTION_LOGIN = 0;

	/** SharedPreferences 的文件名和键 */
	public static final String LOGIN_UID = "login_uid";
	/**
	 * The SHARE_NAME file holds KEY, UID, PWD and USERID, written only after a successful login;
	 * SHARE_LOGIN_NAME is a separate file holding only LOGIN_UID.
	 */
	public static final String SHARE_NAME = "login";
	public static final String SHARE_LOGIN_NAME = "login_name";
	public static final String KEY = "key";
	public static final String UID = "uid";
	public static final String PWD = "pwd";
	public static final String USERID = "userid";

	private Button mBt_login;
	private TextView mBt_regist;

	private EditText mEt_user;
	private EditText mEt_password;
	private E3Title mE3Title;
	private ImageView backImg;
	private TextView mTv_forget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}

	/** 初始化控件 */
	private void initUI() {

		mE3Title = (E3Title) findViewById(R.id.eTitle1);
		mEt_user = (EditText) findViewById(R.id.et_user);
		mEt_password = (EditText) findViewById(R.id.et_password);
		mBt_login = (Button) findViewById(R.id.bt_login);
		mBt_regist = (TextView) findViewById(R.id.bt_regist);
		mTv_forget = (TextView) findViewById(R.id.tv_forget);

		mTv_forget.setOnClickListener(this);
		mBt_login.setOnClickListener(this);
		mBt_regist.setOnClickListener(this);
		// The back image must have its listener set here, because onKeyDown forwards the back key
		// to it with performClick.
		backImg = mE3Title.getmBackImg();

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMyDialog(ACTION_LOGIN);
			}
		});

		mE3Title.getmTitle().setText(getString(R.string.login_login));
		mE3Title.getmSave().setText("");
	}

	/** 在这里做登陆帐号回显 */
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to this screen, so the fields are refilled from preferences
		// each time, with empty strings before any successful login.
		SharedPreferences sp = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
		String user = sp.getString(UID, "");
		String psd = sp.getString(PWD, "");
		mEt_user.setText(user);
		mEt_password.setText(psd);
	}

	public void login(Context context) {

		String userName;
		String password;

		userName = mEt_user.getText().toString();
		password = mEt_password.getText().toString();
		// The name is checked first, so at most one toast shows per tap.
		if (userName == null || "".equals(userName)) {
			Toast.makeText(this, getString(R.string.login_entername), Toast.LENGTH_SHORT).show();
			return;
		} else if (password == null || "".equals(password)) {
			Toast.makeText(this, getString(R.string.login_enterpassword), Toast.LENGTH_SHORT).show();
			return;
		}

		StringBuilder sb = new StringBuilder();

		// 拼写url地址
		sb.append("http://" + Constants.HOST + "/eadingE3/chklogin?");
		// Encoding stops characters in the input from splitting the query, e.g. a name "a&b" is
		// sent as "a%26b".
		sb.append("acctName=").append(encodeParam(userName)).append("&");
		// Offset where "password=" begins, so the log below prints the URL only up to the "&"
		// after acctName.
		int passwordStart = sb.length();
		sb.append("password=").append(encodeParam(password));
		// 判断联网
		if (Tool.isConnectInternet(this)) {
			new MyTask().execute(sb.toString());
			// 日志中不输出密码
			Log.e("sb", sb.substring(0, passwordStart));
		} else {
			Toast.makeText(this, getString(R.string.login_checknetwork), Toast.LENGTH_LONG).show();
		}
	}

	/** 对url参数进行编码 */
	private static String encodeParam(String value) {
		try {
			// Every Java platform must support UTF-8, so the raw-value fallback is not expected to
			// run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** 点击事件处理 */
	public void onClick(View v) {
		String musername;
		switch (v.getId()) {
		case R.id.bt_login:// 登陆
			login(this);
			break;
		case R.id.tv_forget:
			// Forgot-password finishes this screen, while register leaves it on the back stack.
			startActivity(new Intent(this, ResetActivity.class));
			finish();
			break;
		case R.id.bt_regist:// 注册
			musername = mEt_user.getText().toString();

			// commit writes before returning, so the typed name is stored before RegistActivity
			// starts.
			SharedPreferences sp = this.getSharedPreferences(SHARE_LOGIN_NAME, MODE_PRIVATE);

			SharedPreferences.Editor edit = sp.edit();
			edit.putString(LOGIN_UID, musername);
			edit.commit();

			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 显示dialog */
	public void showMyDialog(int actionNum) {
		switch (actionNum) {
		case ACTION_LOGIN:
			Log.e("devuser", "ACTION_UNREGIST");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The positive button (login_cancel) only dismisses; the negative button
			// (login_besure) carries on without logging in.
			builder.setTitle(getString(R.string.login_reminder)).setMessage(getString(R.string.login_privacymode))
					.setPositiveButton(getString(R.string.login_cancel), null)
					.setNegativeButton(getString(R.string.login_besure), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// USERID is written only after a successful login, so a user who has
							// never logged in gets -1 and the rows are keyed by -1.
							int userID = getSharedPreferences(SHARE_NAME, MODE_PRIVATE).getInt(USERID, -1);
							DBOper dbOper;
							dbOper = new DBOper(LoginActivity.this);
							dbOper.open();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(DataConstant.USER_ID, userID);
							List<UserSet> list = dbOper.getObjectList(DataConstant.TABLE_SET, UserSet.class, map, null);
							// Rows are added only when no settings row exists for this id, so
							// reopening the dialog does not add more.
							if (list.size() <= 0) {
								UserSet set = new UserSet();
								set.setUSER_ID(userID);
								dbOper.saveObject(DataConstant.TABLE_SET, set);
								UserInfo info = new UserInfo();
								info.setUSER_ID(userID);
								dbOper.saveObject(DataConstant.TABLE_USER_IMFORMATION, info);
							}
							dbOper.close();
							// A new MainActivity starts only if none exists; otherwise finishing
							// returns to the existing one.
							if (MainActivity.getInstance() == null) {
								Intent intent = new Intent(LoginActivity.this, MainActivity.class);

								startActivity(intent);
							}
							finish();

						}

					}).create().show();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the same dialog as the back image; other keys return false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			backImg.performClick();// 调用退出事件
			return true;
		}
		return false;

	}

	/**
	 * Fetches the login URL off the UI thread; onPreExecute and onPostExecute run on the UI
	 * thread, where the dialog and views are used.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		private ProgressDialog proDialog;
		private String mUrl;

		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(LoginActivity.this);
			proDialog.setMessage(getString(R.string.login_log_in));
			proDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("params", "" + params.toString());
			mUrl = params[0];
			return MyHttpUtils.doHttpGet(LoginActivity.this, mUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is closed before any branch, so it also goes away on failure.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.cancel();
			}

			// An empty or null reply shows the generic failure toast; a reply that parses with
			// success false shows the name-or-password error.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					// A missing "success" key throws JSONException, which is only printed, so no
					// toast appears.
					final Boolean success = jsonObject.getBoolean("success");

					jsonObject.getString("message");
					if (success == true) {
						// 取出JSON中的datasource对象
						JSONObject datasource = jsonObject.getJSONObject("datasource");
						// userId is saved to preferences before initUserData runs, because
						// initUserData reads it back from there.
						int userId = datasource.getInt("userId");

						Log.e("userId", "" + userId);

						/** 用户状态保存到sp中 **/
						saveUserStatus(success, userId);

						/** 初始化用户信息及设置数据 **/
						initUserData();
						// The old MainActivity's Bluetooth connection is dropped and that activity
						// finished before a new one is started.
						if (MainActivity.getInstance() != null && MainActivity.getInstance().mBluetoothLeService != null) {
							MainActivity.getInstance().mBluetoothLeService.disconnect();
						}
						
						if(MainActivity.getInstance()!=null){
							MainActivity.getInstance().finish();
						}
						
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						intent.putExtra("needUpLoad", true);
						DBOper dbOper = new DBOper(LoginActivity.this);
						dbOper.open();

						// Called with -1, the id the no-login path uses when nothing is stored,
						// and the server id.
						dbOper.updataUserID(-1, userId);
						dbOper.close();
						startActivity(intent);

						finish();
					} else {
						Toast.makeText(LoginActivity.this, getString(R.string.login_nameorpassworderror), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoginActivity.this, getString(R.string.login_loginfailed), Toast.LENGTH_LONG).show();
			}
		}

		/** 用户状态保存到sp中 */
		private void saveUserStatus(final Boolean success, int userId) {
			// commit applies the changes before returning, so initUserData's read right after sees
			// the new USERID.
			SharedPreferences sp = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean(KEY, success);
			edit.putString(UID, mEt_user.getText().toString());
			edit.putString(PWD, mEt_password.getText().toString());
			edit.putInt(USERID, userId);
			edit.commit();
		}

		/** 初始化用户信息及设置数据 */
		private void initUserData() {
			// Unlike the dialog path, both rows are saved without checking for existing rows for
			// this id.
			DBOper dbOper = new DBOper(LoginActivity.this);
			dbOper.open();
			int userID = getSharedPreferences(SHARE_NAME, MODE_PRIVATE).getInt(USERID, -1);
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
