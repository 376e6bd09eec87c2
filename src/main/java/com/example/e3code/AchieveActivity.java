/*
 * Shows the user's achievement screen: a stored profile photo, the user name and reach statistics
 * read once from DBOper in initUI. The day count drives the StartWelView progress, and the other
 * counts go into text views. The photo is a JPEG in the app data directory named after the
 * logged-in user id. The back image in the title bar finishes the activity. Everything loads in
 * onCreate, so the figures reflect the database at the moment the screen opens.
 */
package com.example.e3code;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dalbevan.customview.E3Title;
import com.dalbevan.customview.StartWelView;
import com.dalbevan.oper.DBOper;

public class AchieveActivity extends BaseActivity {

	private TextView mTv_num;// 达标次数
	private TextView mTV_reach;// 历史达到天数
	private TextView mTv_top;// 历史最高步数
	private StartWelView welView;

	public static final String SHARE_DATE = "acheieve";
	public static final String DATE = "date";
	public static final String ISHAVE = "ishave";

	private boolean isHave;
	private String date;

	private String datetwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achieve);
		initUI();
	}

	private void initUI() {

		welView = (StartWelView) findViewById(R.id.startWelView1);
		findViewById(R.id.layou_achieve);
		mTv_num = (TextView) findViewById(R.id.tv_num);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		mTV_reach = (TextView) findViewById(R.id.reach);
		mTv_top = (TextView) findViewById(R.id.tv_top);
		ImageView iv_user_photo = (ImageView) findViewById(R.id.iv_user_photo);

		// BitmapFactory returns null when the file is missing or cannot be decoded, and a null
		// bitmap leaves the layout's default photo in place.
		Bitmap bitmap = getUserImage();
		if (bitmap != null) {
			Drawable drawable = new BitmapDrawable(getResources(), bitmap);
			iv_user_photo.setImageDrawable(drawable);
		}

		// The database must be opened before any getter and is closed right after the last read,
		// so every value used below is first copied into a local.
		DBOper dbOper = new DBOper(this);
		dbOper.open();
		String name = dbOper.getUserName();
		if (name != null) {
			tv_name.setText(name);
		}

		int reachdaysnum = dbOper.getReachDaysNum();
		int reachtimes = dbOper.getReachTimes();
		int totalreach = dbOper.getTotalReachDaysNum();
		int steps = dbOper.getHighest();
		String lastreachdate = dbOper.getLastReachDate();
		dbOper.close();
		Log.e("lastReachDate", lastreachdate);
		Log.e("reachDaysNum", reachdaysnum + "");

		welView.setProgress(reachdaysnum);
		mTv_num.setText(reachtimes + "");
		// A zero total shows only the label, with no number or unit; otherwise label, count and
		// day suffix are joined, so 12 gives the label, then "12", then the day text.
		if (totalreach == 0) {
			mTV_reach.setText(getString(R.string.achieve_historicaldays));
		} else {
			mTV_reach.setText(getString(R.string.achieve_historicaldays)
					+ totalreach + getString(R.string.achieve_day));
		}
		if (steps == 0) {
			mTv_top.setText(getString(R.string.achieve_higheststeps));
		} else {
			mTv_top.setText(getString(R.string.achieve_higheststeps) + steps
					+ getString(R.string.achieve_step));
		}

		E3Title meTitle1 = (E3Title) findViewById(R.id.eTitle1);
		meTitle1.getmBackImg().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		meTitle1.setmTitle(getString(R.string.achieve_achievementsshow));// 标题

		meTitle1.setmSave("");

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds the photo path from the login preferences: user id 42 gives user_image_42.jpg, and
	 * the -1 default used when no id is stored gives user_image_ofl.jpg. The files directory path
	 * is cut at its last slash, so a path ending in /files yields its parent, the app data
	 * directory, where the JPEG is looked up.
	 */
	public Bitmap getUserImage() {

		// 从SharedPreferences中读取用户ID
		SharedPreferences sharedPre = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		int uid = sharedPre.getInt("userid", -1);
		String username = "";
		if (uid == -1) {
			// 离线状态
			username += "ofl";
		} else {
			username += uid;
		}
		String Res_path = getFilesDir() + ""; // 获得程序files文件夹路径
		Res_path = Res_path.substring(0, Res_path.lastIndexOf("/")); // 去掉末尾的files目录，得到应用数据目录
		return BitmapFactory.decodeFile(Res_path + "/user_image_"
				+ username + ".jpg");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
