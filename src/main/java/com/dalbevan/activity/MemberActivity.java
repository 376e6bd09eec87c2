/*
 * Runs the member profile screen: the nickname from the local database, the saved avatar, the BLE
 * device battery level and the current city's air quality. onCreate writes a power query to
 * MainActivity's BLE characteristic, and setPower later turns a percentage into the battery icon
 * and text. The city and quality come from the "locationinfo" preferences if both were cached.
 * Otherwise the location listener posts the city to mHandler, which asks PM25Logic for PM2.5 data,
 * and the answer returns through onHttpFinish. Picking or shooting a photo runs through a crop
 * step before the result is saved as the avatar or background file, and onDestroy deletes the
 * camera files and caches city and quality again.
 */
package com.dalbevan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalbevan.adapter.RoundedImageView;
import com.dalbevan.bean.IHttpCallBack;
import com.dalbevan.bean.PM25Logic;
import com.dalbevan.bean.Tool;
import com.dalbevan.bluetooth.BleUtils;
import com.dalbevan.oper.DBOper;
import com.example.e3code.AchieveActivity;
import com.example.e3code.BaseActivity;
import com.example.e3code.LoginActivity;
import com.example.e3code.TopActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and as the HTTP callback registered with
 * PM25Logic; getInstance hands out the last created instance so other code can call setPower.
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener,IHttpCallBack {

	/**
	 * mImage_mem_electric carries the battery icon background, replaced by setPower in ten steps.
	 */
	private ImageView mImage_memberback, mImage_mem_electric;// 返回键
	/**
	 * Read once from the "login" preferences in onCreate; -1 means no user is logged in, which
	 * hides the ranking and friend entries and makes a ranking tap show a login prompt.
	 */
	private int userID;
	private static final int ACTION_LOGIN = 0;
	private TextView mChengjiu, mPaihangban, mFriend, mTvPm25, mTvcity,
			mTvpm, mPower;
	private Bitmap mBitmap = null;
	private RoundedImageView ivUserPhoto = null;
	boolean isClick = true;
	/**
	 * Debounce flag for the friend toast, false for 2500 ms after each toast.
	 */
	boolean isHave = true;
	Handler handler = new Handler();

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	public int LOCATION_OK;
	/**
	 * Assigned in onCreate, so getInstance returns null until the first instance has been created.
	 */
	private static MemberActivity mthis;

	public static MemberActivity getInstance() {
		return mthis;
	}

	/**
	 * Built during field initialisation with no Looper argument, so it handles messages on the
	 * thread that created the activity, where the city view may be updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// LOCATION_OK is never assigned, so it stays 0 and matches any message whose what is
			// 0.
			if (msg.what == LOCATION_OK) {
				String mCityName = (String) msg.obj;
				mCityName = mCityName.trim();
				String subName = "";
				// 去除“市”
				if (mCityName.endsWith("市")) {
					subName = mCityName.substring(0, mCityName.lastIndexOf("市"));
				} else {
					subName = mCityName;
				}
				Log.e("subName", subName);
				mTvcity.setText(subName);
				// 获取当前城市的PM2.5数据
				PM25Logic.getInstance(MemberActivity.this).getPm2d5Info(
						subName);
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so getInstance works for any code triggered later in onCreate.
		mthis=this;
		setContentView(R.layout.fragment_member);

		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		userID = sp.getInt("userid", -1);
		initLayoutView();
		// decodeFile yields null when the per-user image file is missing or unreadable; the
		// layout's default picture then stays.
		Bitmap b = getUserImage();
		if (b != null) {
			Drawable drawable = new BitmapDrawable(getResources(), b);
			ivUserPhoto.setImageDrawable(drawable);
		}
		// Must be registered before any location request, or the PM2.5 reply has no receiver here.
		PM25Logic.getInstance(MemberActivity.this).setHttpListener(this);
		// Assumes MainActivity already has an instance; the query is written only when its BLE
		// service exists and has a target characteristic.
		if (MainActivity.getInstance().mBluetoothLeService != null
				&& MainActivity.getInstance().mBluetoothLeService != null
				&& MainActivity.getInstance().mBluetoothLeService
						.getTargetCharacteristic() != null) {
			BluetoothGattCharacteristic target = MainActivity.getInstance().mBluetoothLeService
					.getTargetCharacteristic();
			target.setValue(BleUtils.bPower());
			MainActivity.getInstance().mBluetoothLeService
					.writeCharacteristic(target);
		}

		// The listener is registered and options are set here, but the client first runs when
		// requestCurrentLocation starts it.
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);// 注册定位监听接口
		setLocationClientOption();

		SharedPreferences sp2 = getSharedPreferences("locationinfo",
				MODE_PRIVATE);
		String city = sp2.getString("city", "");
		String pm = sp2.getString("pm", "");
		Log.i("yxl", "city=" + city);
		Log.i("yxl", "pm=" + pm);
		// Both values are needed to skip locating; with a cache, the location is refreshed only
		// when the locate icon is tapped.
		if (TextUtils.isEmpty(city) || TextUtils.isEmpty(pm)) {
			requestCurrentLocation();
		} else {
			// The cache stores the Chinese quality key, not the shown text; an unknown key leaves
			// mTvpm as the layout set it.
			if (pm.equals("优")) {
				mTvpm.setText("" + getString(R.string.fragment_member_Excellent));
			} else if (pm.equals("良")) {
				mTvpm.setText("" + getString(R.string.fragment_member_Good));
			} else if (pm.equals("轻度污染")) {
				mTvpm.setText("" + getString(R.string.fragment_member_slightly));
			} else if (pm.equals("重度污染")) {
				mTvpm.setText("" + getString(R.string.fragment_member_heavily));
			}
			mTvcity.setText(city);
		}

	}

	// 主动请求当前定位的位置
	public void requestCurrentLocation() {

		// start must come before the request; the client then keeps locating every 5000 ms until
		// MyLocationListener stops it.
		mLocationClient.start();
		if (Tool.isConnectInternet(this)) {
			mLocationClient.requestLocation(); // 有网络时
		} else {
			mLocationClient.requestOfflineLocation(); // 没有网络时
		}

	}

	private void setLocationClientOption() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setProdName(getString(R.string.member_lorrovio));// 设置产品线名称
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms(0:为只定位一次；1000:为间隔1s)
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向

		mLocationClient.setLocOption(option);

	}

	private void initLayoutView() {
		TextView tvNickenName = null;
		mChengjiu = (TextView) findViewById(R.id.chengjiu);
		mPaihangban = (TextView) findViewById(R.id.paihangban);
		mFriend = (TextView) findViewById(R.id.friend);
		ivUserPhoto = (RoundedImageView) findViewById(R.id.iv_user_photo);
		mImage_memberback = (ImageView) findViewById(R.id.image_memberback);
		mImage_mem_electric = (ImageView) findViewById(R.id.image_mem_electric);
		mTvPm25 = (TextView) findViewById(R.id.tv_pm25);
		mTvcity = (TextView) findViewById(R.id.tv_city);
		mTvpm = (TextView) findViewById(R.id.tv_pm);
		mPower = (TextView) findViewById(R.id.tvPower);
		// 重新定位
		ImageView imageLoca = (ImageView) findViewById(R.id.imageView1);
		imageLoca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				requestCurrentLocation();
			}
		});

		// Guests see neither the ranking nor the friend entry.
		if(userID==-1){
			mPaihangban.setVisibility(View.GONE);
			mFriend.setVisibility(View.GONE);
		}
		tvNickenName = (TextView) findViewById(R.id.tv_nichen);
		// Placeholder kept until setPower delivers a level; doExitSave also treats "N/A" in the
		// quality view as no data.
		mPower.setText("N/A");
		mImage_mem_electric.setBackgroundResource(R.drawable.member_electric0);

		// The database is opened only for the name lookup and closed right after.
		DBOper dbOper = new DBOper(this);
		dbOper.open();
		String userName = dbOper.getUserName();

		tvNickenName.setText(userName);
		dbOper.close();

		mChengjiu.setOnClickListener(this);
		mPaihangban.setOnClickListener(this);
		mFriend.setOnClickListener(this);
		mImage_memberback.setOnClickListener(this);
	}

	// 触屏事件
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.iv_user_photo: // 设置用户头像
			ShowPickDialog(true);
			break;
		case R.id.rl_background_member: // 设置背景图片
			ShowPickDialog(false);
			break;
		case R.id.chengjiu:
			intent.setClass(this, AchieveActivity.class);
			startActivity(intent);
			break;
		case R.id.paihangban:
			if (-1 == userID) {
				showMyDialog(ACTION_LOGIN);
			} else {
				intent.setClass(this, TopActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.friend:
			// A tap at 0 s shows the toast; further taps before 2.5 s do nothing, and the next tap
			// after that shows it again.
			if (isHave) {
				isHave = false;
				handler.postDelayed(new Runnable() {
					public void run() {
						isHave = true;
					}
				}, 2500);
				Toast.makeText(this, getString(R.string.member_noopen), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.image_memberback:
			finish();
			break;
		case R.id.tv_city:
			requestCurrentLocation();
			break;
		}
	}

	@Override
	public void onHttpFinish(String result) {
		// Empty replies and replies without the "pm2_5" text are skipped without parsing; the
		// reply is expected to be a JSON array of objects with a "quality" field.
		if (!TextUtils.isEmpty(result) && result.contains("pm2_5")) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(result);
				// 只处理第一条数据
				if (jsonArray.length() > 0) {
					JSONObject jsonObj = jsonArray.getJSONObject(0);
					String quality = jsonObj.getString("quality");
					if (quality.equals("优")) {
						mTvpm.setText("" + getString(R.string.fragment_member_Excellent));
					} else if (quality.equals("良")) {
						mTvpm.setText("" + getString(R.string.fragment_member_Good));
					} else if (quality.equals("轻度污染")) {
						mTvpm.setText("" + getString(R.string.fragment_member_slightly));
					} else if (quality.equals("重度污染")) {
						mTvpm.setText("" + getString(R.string.fragment_member_heavily));
					}
					// Any quality containing 污染, mild or heavy, sends the PM light command with
					// true to the device, if a target characteristic exists.
					if (jsonObj.getString("quality").contains("污染")) {
						if (MainActivity.getInstance().mBluetoothLeService != null) {
							if (MainActivity.getInstance().mBluetoothLeService
									.getTargetCharacteristic() != null) {
								BluetoothGattCharacteristic target = MainActivity
										.getInstance().mBluetoothLeService
										.getTargetCharacteristic();
								target.setValue(BleUtils.bPMLight(true));
								MainActivity.getInstance().mBluetoothLeService
										.writeCharacteristic(target);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 弹出更改头像的对话框
	private void ShowPickDialog(boolean flag) {
		// true opens the avatar dialog (request codes 1 and 2); false opens the background dialog
		// (codes 4 and 5).
		if (flag == true) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.member_sethead))
					.setNegativeButton(getString(R.string.member_photoalbum),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											"android.intent.action.PICK", null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent, 1);
								}
							})
					.setPositiveButton(getString(R.string.member_photograph),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);

									// The camera writes the full photo to this fixed external
									// file; case 2 of onActivityResult reads the same path rather
									// than the result intent.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"ip-cha.jpg")));
									startActivityForResult(intent, 2);
								}
							}).show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.member_backgroundimage))
					.setNegativeButton(getString(R.string.member_photoalbum),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											"android.intent.action.PICK",
											null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent, 4);
								}
							})
					.setPositiveButton(getString(R.string.member_photograph),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);

									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"bg-cha.jpg")));
									startActivityForResult(intent, 5);
								}
							}).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Avatar flow is 1 or 2, then crop, then 3; background flow is 4 or 5, then crop, then 6.
		// Pick and crop results are checked by a non-null intent, since a cancel gives no data.
		switch (requestCode) {
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData(), true);
			}

			break;
		case 2:
			// Any result code but RESULT_CANCELED is treated as a finished photo in the fixed file.
			if (resultCode != RESULT_CANCELED) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/ip-cha.jpg");
				startPhotoZoom(Uri.fromFile(temp), true);
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data, true);
			}
			break;
		case 4:
			if (data != null) {
				startPhotoZoom(data.getData(), false);
			}

			break;
		case 5:
			if (resultCode != RESULT_CANCELED) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/bg-cha.jpg");
				startPhotoZoom(Uri.fromFile(temp), false);
			}
			break;
		case 6:
			if (data != null) {
				setPicToView(data, false);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri, boolean flag) {
		// Asks for a square 200 x 200 crop; the crop result code selects where setPicToView stores
		// it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// return-data makes the crop screen put the bitmap in the "data" extra that setPicToView
		// reads.
		intent.putExtra("return-data", true);
		// 头像裁剪结果用3，背景裁剪结果用6
		startActivityForResult(intent, flag ? 3 : 6);

	}

	@SuppressLint("NewApi")
	private void setPicToView(Intent picdata, boolean flag) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap is read from the "data" extra of the crop result.
			mBitmap = (Bitmap) extras.getParcelable("data");

			Drawable drawable = new BitmapDrawable(getResources(), mBitmap);
			// 存放
			String sfileDir = String.valueOf(this.getFilesDir());
			Log.i("tag", "  getPackageName()"
					+ sfileDir.substring(0, sfileDir.lastIndexOf("/")));
			if (flag == true) {
				SharedPreferences sp = this.getSharedPreferences("login",
						MODE_PRIVATE);
				int userID = sp.getInt("userid", -1);
				String uidStr = "";
				// The name must match getUserImage: user 42 gets "user_image_42.jpg", a guest gets
				// "user_image_ofl.jpg".
				if (userID == -1) {
					uidStr += "ofl";
				} else {
					uidStr += userID;
				}
				this.saveFile(mBitmap, sfileDir.substring(0,
						sfileDir.lastIndexOf("/"))
						+ "/user_image_" + uidStr + ".jpg");
				ivUserPhoto.setImageDrawable(drawable);
			} else {
				// The background goes to a single file shared by all users and is not shown on
				// this screen.
				this.saveFile(mBitmap, sfileDir.substring(0,
						sfileDir.lastIndexOf("/"))
						+ "/user_bg.jpg");
			}
		}
	}

	public void saveFile(Bitmap bm, String filePath) {
		try {
			// The folder is everything before the last "/", created with all parents if missing.
			String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
			Log.i("tag", dirPath);
			Log.i("tag", filePath);

			File dirFile = new File(dirPath);

			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			File myCaptureFile = new File(filePath);
			BufferedOutputStream bo = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// PNG is lossless, so the quality value 100 has no effect; IO errors are printed and
			// the method returns normally.
			bm.compress(Bitmap.CompressFormat.PNG, 100, bo);
			bo.flush();
			bo.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same per-user path as setPicToView, from the "login" preferences read at call
	 * time.
	 */
	public Bitmap getUserImage() {
		SharedPreferences sp2 = this.getSharedPreferences("login",
				MODE_PRIVATE);
		int userID = sp2.getInt("userid", -1);
		String uidStr = "";
		if (userID == -1) {
			uidStr += "ofl";
		} else {
			uidStr += userID;
		}
		String sfileDir = String.valueOf(this.getFilesDir());

		return BitmapFactory.decodeFile(sfileDir.substring(0,
				sfileDir.lastIndexOf("/")) + "/user_image_" + uidStr + ".jpg");
	}

	@Override
	public void onDestroy() {
		// the camera's photos for the head image and the background
		for (String name : new String[] { "/ip-cha.jpg", "/bg-cha.jpg" }) {
			File temp = new File(Environment.getExternalStorageDirectory() + name);
			if (temp.exists()) {
				temp.delete();
			}
		}
		// Stopped here so no location callbacks arrive after the activity is gone.
		mLocationClient.stop();
		// Caches the shown city and quality for the next onCreate.
		doExitSave();
		super.onDestroy();
	}

	private void doExitSave() {
		SharedPreferences sp = getSharedPreferences("locationinfo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String city = mTvcity.getText().toString();
		String pm = mTvpm.getText().toString();
		// City is saved whenever quality is not "N/A", but the pm key changes only for the four
		// known texts; otherwise an older pm value remains.
		if (!"N/A".equals(pm)) {
			editor.putString("city", city);
			if (pm.equals(getString(R.string.fragment_member_Excellent))) {
				editor.putString("pm", "优");
			} else if (pm.equals(getString(R.string.fragment_member_Good))) {
				editor.putString("pm", "良");
			} else if (pm.equals(getString(R.string.fragment_member_slightly))) {
				editor.putString("pm", "轻度污染");
			} else if (pm.equals(getString(R.string.fragment_member_heavily))) {
				editor.putString("pm", "重度污染");
			}

		}
		// commit writes synchronously, so the cache is on disk before super.onDestroy.
		editor.commit();
	}

	/**
	 * Can be called from any thread because the view work is posted to the UI thread. For example,
	 * 85 picks member_electric8, 95 picks member_electric9 and 5 picks member_electric0; a
	 * negative value keeps the current icon but still shows, say, "-1%".
	 */
	public void setPower(final int i) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (i > 90) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric9);
				} else if (80 < i && i <= 90) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric8);
				} else if (70 < i && i <= 80) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric7);
				} else if (60 < i && i <= 70) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric6);
				} else if (50 < i && i <= 60) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric5);
				} else if (40 < i && i <= 50) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric4);
				} else if (30 < i && i <= 40) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric3);
				} else if (20 < i && i <= 30) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric2);
				} else if (10 < i && i <= 20) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric1);
				} else if (i >= 0 && i <= 10) {
					mImage_mem_electric
							.setBackgroundResource(R.drawable.member_electric0);
				}
				mPower.setText(i + "%");
			}
		});
	}

	/**
	 * Only ACTION_LOGIN shows a dialog; any other value does nothing.
	 */
	public void showMyDialog(int actionNum) {
		switch (actionNum) {
		case ACTION_LOGIN:
			Log.e("liyang", "ACTION_UNREGIST");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The "no" button has no listener and just closes the dialog; "yes" opens
			// LoginActivity.
			builder.setTitle(getString(R.string.member_reminder))
					.setMessage(getString(R.string.member_loginnow))
					.setPositiveButton(getString(R.string.member_no), null)
					.setNegativeButton(getString(R.string.member_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											MemberActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							}).create().show();
			break;
		}
	}

	/**
	 * One-shot receiver: on a "locationAction" broadcast it shows the "location" extra, requests
	 * its PM2.5 data and unregisters itself.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("locationAction")) {
				String locationInfo = intent.getStringExtra("location");
				mTvcity.setText(locationInfo);
				// 获取当前城市的PM2.5数据
				PM25Logic
						.getInstance(MemberActivity.this)
						.getPm2d5Info(locationInfo);
				unregisterReceiver(this);
			}
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Results without a city are ignored, and the client keeps locating on its 5000 ms
			// interval.
			if (location != null && !TextUtils.isEmpty(location.getCity())) {

				// Stopped on the first result with a city, so each request yields one city update.
				mLocationClient.stop();

				/* 更新UI时，必须在主界面处理 */
				String cityName = location.getCity();
				// obtainMessage takes a message from the shared pool instead of allocating one.
				Message msg = mHandler.obtainMessage();
				msg.what = LOCATION_OK;
				msg.obj = cityName;
				mHandler.sendMessage(msg);

			}

		}

	}
}
