/*
 * Shows three full-screen guide pages in a ViewPager, and on the last page offers two entry paths,
 * each gated on the device supporting Bluetooth LE. The online path opens a popup whose confirm
 * button goes to LoginActivity. The offline path also requires a Bluetooth adapter; its popup's
 * confirm button stores user id -1 in preferences and the database before opening MainActivity.
 * SHARE_NAME and USERID name the same preference file and key that GoalActivity reads to detect a
 * logged-out user.
 */
package com.dalbevan.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;
import com.example.e3code.BaseActivity;
import com.example.e3code.LoginActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	public static final String SHARE_NAME = "login";
	public static final String USERID = "userid";
	/**
	 * One background per page index. Its length must match the three views added in initUI, since
	 * instantiateItem indexes both arrays with the same position.
	 */
	private int[] mGuideResIds = { R.drawable.guide01,
			R.drawable.guide02, R.drawable.guide03 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		initUI();
	}

	private void initUI() {
		final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
		final View layout1, layout2, layout3;
		// All three pages inflate the same layout; they differ only in background and, on the last
		// page, in button visibility.
		layout1 = getLayoutInflater().inflate(R.layout.guide, null);
		layout2 = getLayoutInflater().inflate(R.layout.guide, null);
		layout3 = getLayoutInflater().inflate(R.layout.guide, null);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(layout1);
		views.add(layout2);
		views.add(layout3);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(View container, int position) {
				Log.e("instantiateItem", "第" + position + "屏");
				View layout = views.get(position);
				layout.setBackgroundResource(mGuideResIds[position]);
				// Only the last page shows the two buttons. Their listeners are set again each
				// time that page is instantiated, replacing the earlier ones.
				if (position == (views.size() - 1)) {
					final Button btn_online = (Button) layout.findViewById(R.id.btn_online);
					final Button btn_outline = (Button) layout.findViewById(R.id.btn_outline);
					btn_online.setVisibility(View.VISIBLE);
					btn_outline.setVisibility(View.VISIBLE);
					btn_online.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Build.VERSION.SDK is a string, so it is parsed first. Levels up to
							// JELLY_BEAN_MR1 (17) are rejected because the Bluetooth LE APIs start
							// at level 18: a level of 17 shows the toast, and 18 continues.
							if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								Toast.makeText(GuideActivity.this, getString(R.string.guide_support), Toast.LENGTH_SHORT).show();
								return;
							}
							if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
								Toast.makeText(GuideActivity.this, getString(R.string.guide_nonsupport), Toast.LENGTH_SHORT).show();
								return;
							}
							showPopWindow(btn_online, true);
						}
					});
					btn_outline.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								Toast.makeText(GuideActivity.this, getString(R.string.guide_support), Toast.LENGTH_SHORT).show();
								return;
							}
							if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
								Toast.makeText(GuideActivity.this, getString(R.string.guide_nonsupport), Toast.LENGTH_SHORT).show();
								return;
							}
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							// A null adapter means the device has no Bluetooth at all, so the
							// offline path stops here.
							if (mBluetoothAdapter == null) {
								Toast.makeText(GuideActivity.this, getString(R.string.guide_nonsupport), Toast.LENGTH_SHORT).show();
								return;
							} else {

								showPopWindow(btn_outline, false);
							}
						}

					});
				}
				mViewPager.addView(layout);
				return layout;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				Log.e("destroyItem", "第" + position + "屏");
				View layout = views.get(position);
				mViewPager.removeView(layout);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}
		});

	}

	/**
	 * isOnline chooses both the popup image (offline swaps in guide_outline) and where the confirm
	 * button leads.
	 */
	public void showPopWindow(View parent, final boolean isOnline) {
		final PopupWindow mPopupMenu = new PopupWindow(this);
		final View popmenu = LayoutInflater.from(this).inflate(R.layout.guid_popwindow, null);
		ImageView imgBg = (ImageView) popmenu.findViewById(R.id.imageView1);
		Button sure = (Button) popmenu.findViewById(R.id.button1);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupMenu.dismiss();
				// The popup is dismissed before navigating, since both targets finish this
				// activity.
				if (isOnline) {
					intentToLogin();
				} else {
					intentToMain();
				}

			}
		});
		Button cancle = (Button) popmenu.findViewById(R.id.button2);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupMenu.dismiss();
			}
		});

		if (!isOnline) {
			imgBg.setImageResource(R.drawable.guide_outline);
		}
		mPopupMenu.setContentView(popmenu);
		mPopupMenu.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A ColorDrawable of 0 gives the popup a transparent background. setFocusable(true) lets
		// the popup receive input while it is shown.
		mPopupMenu.setBackgroundDrawable(new ColorDrawable(0));
		mPopupMenu.setOutsideTouchable(false);
		mPopupMenu.setFocusable(true);
		mPopupMenu.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void intentToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The -1 id is written to the preference file and to both user tables, marking an offline
	 * user. The edit is committed before MainActivity starts.
	 */
	private void intentToMain() {
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		SharedPreferences sp = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(USERID, -1);
		DBOper dbOper = new DBOper(this);
		dbOper.open();
		UserInfo userInfo = new UserInfo();
		userInfo.setUSER_ID(-1);
		dbOper.saveObject(DataConstant.TABLE_USER_IMFORMATION, userInfo);
		UserSet us = new UserSet();
		us.setUSER_ID(-1);
		dbOper.saveObject(DataConstant.TABLE_SET, us);
		edit.commit();
		startActivity(intent);
		finish();
		// finish() only schedules the end of this activity, so the database close after it still
		// runs.
		dbOper.close();
	}
}
