/*
 * Shows the friend list in a pull-to-refresh XListView whose rows pair a photo from images1 with a
 * name from names by position. The right-hand title button opens AddFriendActivity. Pulling down
 * calls onRefresh, which runs GetDataTask: it shows a loading dialog, waits four seconds, then
 * redraws the list and stops the refresh. Loading more is switched off and onLoadMore is empty.
 */
package com.example.e3code;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.customview.E3Title;
import com.dalbevan.customview.XListView;
import com.dalbevan.customview.XListView.IXListViewListener;
import com.dalbevan.model.FriendInfo;

import java.util.ArrayList;

public class FriendActivity extends BaseActivity implements IXListViewListener {

	private XListView mXListView;// 好友信息（昵称，头像等）listview
	private MyAdapter mAdapter;
	private ArrayList<String> mListItems;

	private int[] images1 = new int[] { R.drawable.photo0, R.drawable.photo1,
			R.drawable.photo2, R.drawable.photo0, R.drawable.photo1,
			R.drawable.photo2, R.drawable.photo0, R.drawable.photo1 };

	private String[] names = new String[] { "张三", "李四", "baby", "张三", "李四",
			"baby", "张三", "李四" };

	private ArrayList<FriendInfo> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);

		initData();
		initUI();
	}

	private void initUI() {
		E3Title meTitle1 = (E3Title) findViewById(R.id.eTitle1);
		meTitle1.getmBackImg().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		meTitle1.setmTitle(getString(R.string.friend_myfriend));// 标题

		// The save text is cleared so the button shows only the addfriend drawable set as its
		// background.
		meTitle1.setmSave("");
		meTitle1.getmSave().setBackgroundResource(R.drawable.addfriend);
		meTitle1.getmSave().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FriendActivity.this,
						AddFriendActivity.class);
				startActivity(intent);
			}
		});

		mXListView = (XListView) findViewById(R.id.friend_xListView);
		// 设置是否能够加载更多
		mXListView.setPullLoadEnable(false);
		// 设置XListViewListener监听器
		mXListView.setXListViewListener(this);

		mListItems = new ArrayList<String>();
		// These eight items set the row count; getView reads images1 and names by position, so the
		// count must not exceed their eight entries.
		for (int i = 0; i < 8; i++) {
			mListItems.add("李丽" + i);
		}

		mAdapter = new MyAdapter();// 设置一个适配器
		mXListView.setAdapter(mAdapter);
	}

	private void initData() {
	}

	// 实现两个接口方法

	@Override
	public void onRefresh() {
		new GetDataTask().execute();
	}

	@Override
	public void onLoadMore() {

	}

	/** 异步加载 在线程中执行 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 加载对话框
			proDialog = new ProgressDialog(FriendActivity.this);
			proDialog.setMessage(getString(R.string.friend_loading));
			proDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// The four-second pause runs on the background thread, so the dialog stays visible
				// without blocking the UI; an interrupt just ends the wait early.
				Thread.sleep(4000); // 线程停止4秒
			} catch (InterruptedException e) {
			}
			return "李丽";
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed first, then the list redraws and stopRefresh resets the pull
			// header.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.cancel();
			}
			mAdapter.notifyDataSetChanged();

			String time = DateUtils.formatDateTime(FriendActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// 结束XListView的下拉刷新
			mXListView.stopRefresh();

			// 显示时间
			SharedPreferences sp = getSharedPreferences(BluetoothLeService.BLE_VER,
					Context.MODE_PRIVATE);
			// The refresh time shown is the date stored under SP_DATE in the BLE_VER preferences;
			// the freshly formatted current date and time appears only when that key is absent.
			String string = sp.getString(BluetoothLeService.SP_DATE, time);
			mXListView.setRefreshTime(string);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row instead of reusing convertView, so every visible row is
			// built fresh.
			View layout = getLayoutInflater()
					.inflate(R.layout.item_friend_lv, null);

			ImageView mImageView = (ImageView) layout
					.findViewById(R.id.iv_user_photo);

			TextView mTv_name = (TextView) layout.findViewById(R.id.tv_name);
			Log.e("yxl", "mTv_friend = " + mTv_name);

			mImageView.setImageResource(images1[position]);
			mTv_name.setText(names[position]);

			return layout;
		}

	}

}
