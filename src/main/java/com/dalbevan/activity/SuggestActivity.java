/*
 * Lets the user send written feedback through the Umeng FeedbackAgent and upload local log files
 * to the app server. init wires the views and fills the contact field, first from the database
 * email and then from a value saved in SharedPreferences. The send button runs sendMess, which
 * stores the contact on the agent, adds the trimmed text as a user reply and syncs the default
 * conversation. A hidden list of files from DataConstant.LOG_PATH appears after repeated taps on a
 * text view. A long press on a file starts HttpTask, which reads the file on a background thread,
 * posts it with doHttpPost and reports the JSON reply in a toast.
 */
package com.dalbevan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.adapter.FileComparator;
import com.dalbevan.adapter.LogAdapter;
import com.dalbevan.bean.Tool;
import com.dalbevan.customview.E3Title;
import com.dalbevan.model.FileInfo;
import com.dalbevan.oper.ConnectivityUtil;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;
import com.example.e3code.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity {
	private Button btnSend;
	private EditText etSuggest;
	private EditText mFasong;
	private FeedbackAgent agent;
	private UserInfo info;
	public static final String SUGGEST = "suggest";
	public static final String EMAIL = "email";
	private EditText etEmail;
	private Conversation defaultConversation;
	private HttpPost httpPost;
	private LogAdapter logAdapter;
	private ListView lstLog;
	/**
	 * Read from the "login" preferences in init. It is -1 when no user id is stored, and that
	 * value is still sent as the userId form field.
	 */
	private int userID;
	private TextView tvFun;
	/**
	 * Stays between 0 and 9 and is reset to 0 when the hidden log list is shown.
	 */
	private int funCount;//统计点击计数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		funCount = 0;
		E3Title meTitle1 = (E3Title) findViewById(R.id.eTitle1);
		// The back icon clears the suggestion text and saves the contact field under key SUGGEST
		// in the preferences file EMAIL before finishing. init reads that value back to refill the
		// contact field next time.
		meTitle1.getmBackImg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//清除
				etSuggest.getEditableText().clear();
				SharedPreferences sp = getSharedPreferences(EMAIL, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString(SUGGEST, etEmail.getEditableText().toString());
				edit.commit();
				SuggestActivity.this.finish();
			}
		});
		meTitle1.setmTitle(getString(R.string.suggest_suggestion));
		meTitle1.getmSave().setVisibility(View.GONE);
		init();

	}

	//初始化控件关联，监听等
	private void init() {
		agent = new FeedbackAgent(this);
		defaultConversation = agent.getDefaultConversation();

		etSuggest = (EditText) findViewById(R.id.umeng_fb_reply_content);
		etEmail = (EditText) findViewById(R.id.et_email_suggest);
		btnSend = (Button) findViewById(R.id.umeng_fb_send);
		lstLog = (ListView) findViewById(R.id.lst_suggest);
		btnSend.setFocusable(true);
		btnSend.setFocusableInTouchMode(true);
		// Gives the send button the focus at start instead of either text field.
		btnSend.requestFocus();
		SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
		userID = sharedPreferences.getInt("userid", -1);

		tvFun = (TextView) findViewById(R.id.tv_suggest);
		tvFun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trace from 0: taps one to five only count up to 5. Taps six to nine toast 4, 3,
				// 2, 1 and count up to 9. The tenth tap finds 9, resets the count and swaps the
				// text view for the log list.
				if (funCount < 5) {
					funCount++;
				} else if (funCount <= 8) {
					int count = 9 - funCount;
					Toast.makeText(SuggestActivity.this, String.valueOf(count), Toast.LENGTH_SHORT)
							.show();
					funCount++;
				} else if (funCount == 9) {
					funCount = 0;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvFun.setVisibility(View.GONE);
							lstLog.setVisibility(View.VISIBLE);

						}
					});

				}

			}
		});

		/**
		 * 设置日志输出
		 */
		logAdapter = new LogAdapter(getFiles(this, DataConstant.LOG_PATH), this);
		// getFiles returns null when the log folder can't be listed, and that null is handed to
		// the adapter as it is.
		lstLog.setAdapter(logAdapter);
		lstLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(SuggestActivity.this,
						getString(R.string.suggest_uploadserver), Toast.LENGTH_SHORT)
						.show();
			}
		});
		lstLog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Checks the network before starting an upload, so HttpTask only runs when Tool
				// reports a connection.
				if (!Tool.isConnectInternet(SuggestActivity.this)) {
					Toast.makeText(SuggestActivity.this,
							getString(R.string.suggest_checknetwork), Toast.LENGTH_SHORT)
							.show();
				} else {
					new HttpTask().execute(logAdapter.getFilePath(position));
				}

				// Returning true marks the long press as handled.
				return true;
			}
		});


		// The database email takes priority. The saved preference below is only used when the
		// field is still empty after this step.
		DBOper dbOper = new DBOper(this);
		dbOper.open();
		String userEmail = dbOper.getUserEmail();
		dbOper.close();
		if (userEmail != null) {
			etEmail.setText(userEmail);
			Log.e("etEmail", userEmail + "");
		}

		//输入框为空时，用SharedPreferences中保存的联系方式填充
		SharedPreferences sp = getSharedPreferences(EMAIL, Context.MODE_PRIVATE);
		// The default "" leaves the field empty when nothing was saved.
		String emailString = sp.getString(SUGGEST, "");
		if (etEmail.getText().toString() == null || etEmail.getText().toString().equals(""))
			etEmail.setText(emailString);

		// The user info comes from the agent created at the top of init, before a second agent
		// replaces it below.
		info = agent.getUserInfo();
		try {
			agent = new FeedbackAgent(this);
			defaultConversation = agent.getDefaultConversation();
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendMess();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs init to have run first, because it uses agent, info and defaultConversation.
	 */
	private void sendMess() {
		if (!ConnectivityUtil.isOnline(this)) {
			Toast.makeText(this, getString(R.string.suggest_checknetwork), Toast.LENGTH_LONG).show();
		} else {
			if (info == null)
				info = new UserInfo();
			// A missing UserInfo or contact map is created here, so the contact text is always
			// stored on the agent before the reply is added.
			Map<String, String> contact = info.getContact();
			//set user contact
			if (contact == null)
				contact = new HashMap<String, String>();
			if (etEmail.getEditableText().toString().length() >= 0) {
				String contact_info = etEmail
						.getEditableText().toString();
				contact.put("联系方式", contact_info);
				info.setContact(contact);
				agent.setUserInfo(info);
			}
			String content = etSuggest.getEditableText().toString().trim();
			// Text that is only whitespace trims to "" and gets the fill-in toast instead of being
			// sent.
			if (content != null && content.length() > 0) {
				defaultConversation.addUserReply(content);
				sync();
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(etSuggest.getWindowToken(), 0);
				}
			} else {
				Toast.makeText(this, getString(R.string.suggest_fillopinion), Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * The success toast is shown only from onReceiveDevReply. Sending the user reply by itself
	 * shows nothing.
	 */
	private void sync() {
		Conversation.SyncListener syncListener = new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				Toast.makeText(SuggestActivity.this, getString(R.string.suggest_submitsuccess),
						Toast.LENGTH_LONG).show();
			}
		};
		defaultConversation.sync(syncListener);
	}

	//返回指定文件夹下的所有文件夹和文件目录的数据类型列表
	public static ArrayList<FileInfo> getFiles(Activity activity, String filePath) {
		// Lists one folder level only, files and folders alike, and sorts them with
		// FileComparator. If listFiles returns null (missing or unreadable folder), a toast is
		// shown and null is returned instead of an empty list.
		File f = new File(filePath);
		File[] files = f.listFiles();// 列出所有文件
		if (files == null) {// 如果目录不存在或无法读取，提示并返回
			Toast.makeText(activity, activity.getString(R.string.suggest_nolog), Toast.LENGTH_SHORT).show();
			return null;
		}
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		FileInfo tempFileInfo = null;
		for (int i = 0; i < files.length; i++) {
			File efile = files[i];
			tempFileInfo = new FileInfo();
			tempFileInfo.Name = efile.getName();
			tempFileInfo.IsDirectory = efile.isDirectory();
			tempFileInfo.Path = efile.getPath();
			tempFileInfo.Size = efile.length();
			fileList.add(tempFileInfo);
			tempFileInfo = null;
		}
		Collections.sort(fileList, new FileComparator());
		return fileList;

	}

	/**
	 * Joins lines with no separator, so a file holding "a" and "b" on two lines gives "ab". A
	 * missing file gives "". On an IOException, whatever was read before the error is returned.
	 */
	public static String readFileByLines(String fileName) {
		File file = new File(fileName);
		String fileString = "";
		BufferedReader reader = null;
		if (!file.exists()) {
			return fileString;
		} else {
			try {
				reader = new BufferedReader(new FileReader(file));
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					fileString += tempString;
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		return fileString;
	}

	//向服务器提交日志
	public String doHttpPost(Context ctx, String url, int uid, String fileData) {
		// Stays null unless the server answers 200. A protocol or IO failure also leaves it null,
		// and HttpTask treats that as a failed upload.
		String content = null;
		// The HttpPost is created once and reused. Each call replaces its URI and entity.
		if (httpPost == null) {
			httpPost = new HttpPost();
		}
		httpPost.setURI(URI.create(url));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair requestid = new BasicNameValuePair("userId",
				String.valueOf(uid));
		BasicNameValuePair logstr = new BasicNameValuePair("logstr", fileData);
		BasicNameValuePair fromApp = new BasicNameValuePair("fromApp", "0");
		params.add(requestid);
		params.add(logstr);
		params.add(fromApp);
		try {
			//对请求参数进行编码
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient client = new DefaultHttpClient();
			//返回要连接的服务器的响应(封装在HttpResponse 中)
			HttpResponse response = client.execute(httpPost);
			//获取状态码
			int statusCode = response.getStatusLine().getStatusCode();
			//判断状态消息
			if (statusCode == HttpStatus.SC_OK) {
				// The reply body is decoded as UTF-8 and returned to HttpTask for JSON parsing.
				content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("yxl", "postresult=" + content);
		return content;
	}

	/**
	 * Reads in 1024-char chunks with the platform default charset and keeps the chars exactly,
	 * including line breaks. If opening or reading fails, the text read so far is returned,
	 * possibly "".
	 */
	public String readFileByChars(String fileName) {
		Reader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			char[] tempchars = new char[1024];
			reader = new InputStreamReader(new FileInputStream(fileName));
			int readCount;
			while ((readCount = reader.read(tempchars)) != -1) {
				sb.append(tempchars, 0, readCount);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		Log.i("sbTag", sb.toString());
		return sb.toString();
	}

	/**
	 * The file read and the post run in doInBackground. onPostExecute gets the result on the UI
	 * thread and shows the toasts.
	 */
	class HttpTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			String con = readFileByChars(path);
			String result = "";
			// An empty or unreadable file returns "" without posting. new JSONObject("") then
			// throws in onPostExecute, which shows the upload-failed toast.
			if ("".equals(con)) {
				return result;
			}
			// The address is built from Constants.HOST, and the user id from init is sent with the
			// file text.
			result = doHttpPost(SuggestActivity.this, "http://" + Constants.HOST + "/app/addUserLog", userID, con);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null comes from doHttpPost when the status was not 200 or the request threw.
			if (result == null) {
				Toast.makeText(SuggestActivity.this, getString(R.string.suggest_uploadfailed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Log.i("result", result);
			try {
				JSONObject jo = new JSONObject(result);
				// A missing "success" key throws JSONException, which lands in the catch and gives
				// the same failure toast as a false value.
				boolean success = jo.getBoolean("success");
				if (success) {
					// On success the server's "message" text is shown as it is.
					String message = jo.getString("message");
					Log.i("hhhhtag","log message:" + message);
					Toast.makeText(SuggestActivity.this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SuggestActivity.this, getString(R.string.suggest_uploadfailed),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SuggestActivity.this, getString(R.string.suggest_uploadfailed),
						Toast.LENGTH_SHORT).show();
			}
		}

	}


}
