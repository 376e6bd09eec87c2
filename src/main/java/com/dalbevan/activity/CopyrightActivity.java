/*
 * Shows the about screen: the app's own version name, the bracelet firmware version when a version
 * broadcast arrives, and buttons that place a call, open a web page, or ask the update library for
 * a new release. The broadcast receiver is registered in onCreate and unregistered in onDestroy,
 * so the firmware text can only change while this activity exists. Clicks on the image views and
 * the check button all go through the one onClick switch, keyed by view id.
 */
package com.dalbevan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.customview.E3Title;
import com.example.e3code.BaseActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class CopyrightActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTv_ruan,mTv_gu;
	private ImageView image_phone,image_web;
	private ImageButton mBtn_check;
	private E3Title mE3Title;
	private TextView tv_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);

		// Registered before getVer() is requested below, so any version broadcast sent from then
		// on reaches mGattUpdateReceiver. It must stay paired with the unregister in onDestroy.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		mE3Title = (E3Title) findViewById(R.id.eTitle1);
		mTv_ruan = (TextView) findViewById(R.id.tv_ruan);
		mTv_gu = (TextView) findViewById(R.id.tv_gu);
		image_phone = (ImageView) findViewById(R.id.image_phone);
		image_web = (ImageView) findViewById(R.id.image_web);
		
		image_phone.setOnClickListener(this);
		image_web.setOnClickListener(this);
		mBtn_check = (ImageButton) findViewById(R.id.btn_check);
		tv_url = (TextView) findViewById(R.id.textView2);
		mBtn_check.setOnClickListener(this);
		tv_url.setOnClickListener(this);
		// getInstance() can return null when the main screen is not alive. In that case no
		// firmware version is requested, and the firmware label keeps its layout text.
		if (MainActivity.getInstance()!=null) {
			MainActivity.getInstance().getVer();
		}

		initTitle();

		getVersionInfo();
	}

	private void initTitle() {
		mE3Title.getmTitle().setText(getString(R.string.copyright_about));
		// Blanking the save label leaves only the title and the back image, and the back image
		// just closes this screen.
		mE3Title.getmSave().setText("");
		mE3Title.getmBackImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
	}

	// 获取软件版本号
	private void getVersionInfo() {
		// getPackageName()：你当前类的包名
		String packageName = this.getPackageName();
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// versionName comes from this package's manifest and is shown appended to the software
		// label text.
		String mApkVersion = pinfo.versionName;
		mTv_ruan.setText(getString(R.string.copyright_software)+ mApkVersion);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.copyright, menu);
		return true;
	}

	// 以下是处理手环固件版本的
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the ACTION_GATT_VER action is registered, so this check passes for every
			// delivered intent. The version string is read from the SP_VER extra defined in
			// BluetoothLeService.
			if (intent.getAction().equals("com.ecode3.bluetooth.ACTION_GATT_VER")) {

				Log.i("tag", "固件版本号" + intent.getStringExtra(BluetoothLeService.SP_VER));
				mTv_gu.setText(getString(R.string.copyright_bracelet)+ intent.getStringExtra(BluetoothLeService.SP_VER));
			}
		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_VER");
		return intentFilter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_phone:
			// ACTION_CALL dials at once without showing the dialer first, which needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
			startActivity(intent);
			break;
			
		case R.id.image_web:
			Uri uri = Uri.parse("http://www.vendor.example/page");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.btn_check:
			// The listener is set before forceUpdate so the result callback is in place when the
			// check returns. This code shows a toast only when the response reports no update;
			// nothing here handles the case where an update exists.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int arg0, UpdateResponse response) {
					Log.i("yxl", "arg0="+arg0);
					if (!response.hasUpdate) {
						Toast.makeText(CopyrightActivity.this, getString(R.string.copyright_news),Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			UmengUpdateAgent.forceUpdate(this);
			break;
			
		}
	}

}
