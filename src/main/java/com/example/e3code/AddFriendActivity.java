/*
 * Lets the user find and add friends by phone contact. Tapping the address-list button in the
 * title reads the device contacts and uploads their mobile numbers as a JSON array through
 * UpLoadTask. On a successful reply it chains to RequesTask, which fetches recommended friends and
 * binds them to the list through MyFriendAdapter. Each row's add button then sends a friend
 * request through AddTask. Every request carries mUserId from the login preferences, and network
 * work runs on AsyncTask background threads with results handled on the UI thread.
 */
package com.example.e3code;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.customview.E3Title;
import com.dalbevan.model.Contacts;
import com.dalbevan.model.FriendInfo;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.TelBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity {

	private int mUserId;

	private ListView mListFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initUI();
		// Reading this after initUI works because the id is only used once a click starts a
		// request; -1 is stored when no user id is saved, and that value is then sent in the URLs.
		mUserId = getSharedPreferences("login", Context.MODE_PRIVATE).getInt(
				"userid", -1);
	}

	private void initUI() {
		mListFriend = (ListView) findViewById(R.id.listView1);
		E3Title meTitle1 = (E3Title) findViewById(R.id.eTitle1);
		meTitle1.getmBackImg().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();// 返回上一个Activity
			}
		});

		meTitle1.setmTitle(getString(R.string.addFriend_add));// 标题
		meTitle1.setmSave(getString(R.string.addFriend_addresslist));

		meTitle1.getmSave().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TelBook book = new TelBook();
				List<Contacts> contacts = book.getTelBook(AddFriendActivity.this);// 获取通讯录信息

				JSONArray arr = new JSONArray();// 创建JSON数组
				for (Contacts con : contacts) {
					String mobile = con.contactsNumber;
					// Only 11-character numbers starting with 1 are uploaded, so a number stored
					// with a country prefix or spaces is skipped; a contact whose JSON fails to
					// build is printed and left out.
					if (mobile.length() == 11 && mobile.startsWith("1")) {
						JSONObject json = new JSONObject();
						try {
							json.put("mobile", mobile);// 手机号码
							arr.put(json);// 添加一个JSONObject子元素
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				// Even when no contact passes the filter the task still runs, with the non-empty
				// string [], so an upload is still made.
				new UpLoadTask().execute(arr.toString());
			}
		});
	}

	class MyFriendAdapter extends BaseAdapter {
		private ArrayList<FriendInfo> list;

		public MyFriendAdapter(ArrayList<FriendInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendInfo friendInfo = list.get(position);

			ViewHolder holder = null;
			// A recycled row already carries the ViewHolder tag set in the inflate branch, so its
			// child views are not looked up again.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.add_friend_item, null);
				holder = new ViewHolder();
				holder.tvPhone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add);

				convertView.setTag(holder);
			}

			// 每次绑定当前行的好友，避免复用的视图加错好友
			holder.btnAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addFriend(friendInfo);//加好友
				}
			});

			holder.tvPhone.setText(friendInfo.FRIEND_PHONE);

			return convertView;
		}
	}

	/**
	 * Sends a GET to the addfriend endpoint with the current user id, the chosen friend's USER_ID
	 * and a fixed greeting text, with the request running off the UI thread in AddTask.
	 */
	private void addFriend(FriendInfo friendInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://" + Constants.HOST + "/eadingE3/");
		sb.append("addfriend?");
		sb.append("userId=").append(mUserId).append("&");
		sb.append("suserId=").append(friendInfo.USER_ID).append("&");
		sb.append("text=").append("Hello");
		String url = sb.toString();

		new AddTask().execute(url);
	}

	class AddTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return MyHttpUtils.doHttpGet(AddFriendActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or null reply is ignored; otherwise the success flag is only logged and
			// nothing on screen changes. A reply lacking success or message throws JSONException,
			// which is caught and printed.
			if (!TextUtils.isEmpty(result)) {
				Log.i("yxl", "[RequesTask]" + result.toString());

				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					jsonObject.getString("message");
					
					Log.e("success", success + "");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/** 推荐列表请求任务 */
	class RequesTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// An empty URL skips the request and yields null, which onPostExecute treats as no
			// result.
			if (!TextUtils.isEmpty(params[0])) {
				result = MyHttpUtils.doHttpGet(AddFriendActivity.this, params[0]);
				return result;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Log.i("yxl", "[RequesTask] result=" + result.toString());
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					Log.i("success", success + "");
					// Each datasource entry must have userId, mobile and name; one missing or
					// mistyped field throws inside the loop, so no adapter is set and the list
					// keeps its earlier contents.
					if (success) {
						JSONArray datasource = jsonObject
								.getJSONArray("datasource");
						Log.i("yxl", "datasource=" + datasource);
						ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
						for (int i = 0; i < datasource.length(); i++) {
							JSONObject friend = datasource.getJSONObject(i);
							FriendInfo friendInfo = new FriendInfo();
							friendInfo.USER_ID = friend.getInt("userId");
							friendInfo.FRIEND_PHONE = friend.getString("mobile");
							friendInfo.FRIEND_NAME = friend.getString("name");
							list.add(friendInfo);
						}
						mListFriend.setAdapter(new MyFriendAdapter(list));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private class UpLoadTask extends AsyncTask<String, Void, String> {
		private ProgressDialog proDialog;
		private String root;

		/**
		 * The URL prefix is built here on the UI thread before doInBackground appends the JSON
		 * array text to it; the dialog shown here stays up until onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			StringBuilder sb = new StringBuilder();
			sb.append("http://" + Constants.HOST + "/eadingE3/");
			sb.append("upfriends?");
			sb.append("userId=").append(mUserId).append("=");
			sb.append("jsonmobile=");
			root = sb.toString();

			// 加载对话框
			proDialog = new ProgressDialog(AddFriendActivity.this);
			proDialog.setMessage(getString(R.string.addFriend_uploaddata));
			proDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			if (!TextUtils.isEmpty(arg0[0])) {
				String url = root.concat(arg0[0]);
				result = MyHttpUtils.doHttpPost(AddFriendActivity.this, url);
				return result;
			} else {
				Log.i("UpLoadTask", "未成功获取到联系人信息");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any parsing, so it closes on null, malformed or
			// unsuccessful replies too.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.cancel();
			}
			if (!TextUtils.isEmpty(result)) {
				Log.i("yxl", "result=" + result.toString());
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					Log.e("success", success + "");
					// Only a reply whose success is true starts the recommendation fetch, so
					// RequesTask always follows a completed upload.
					if (success) {// 获取推荐列表 /recfriend
						StringBuilder sb = new StringBuilder();
						sb.append("http://" + Constants.HOST + "/eadingE3/");
						sb.append("recfriend?");
						sb.append("userId=").append(mUserId);
						String url = sb.toString();
						new RequesTask().execute(url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.i("result=", "结果为空");
			}
		}
	}

	/**
	 * Cached row views, stored as each row's tag by MyFriendAdapter.getView.
	 */
	class ViewHolder {
		TextView tvPhone;
		Button btnAdd;
	}
}
