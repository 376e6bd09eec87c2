/*
 * Builds the main screen: day, week and month fragments in a tab host, a menu panel holding a
 * SetFragment that the top-left image shows or hides, and a top-right image that opens
 * MemberActivity. After a login or password recovery, onCreate instead hands off to
 * TransparenActivity and finishes before any view is built. Otherwise it starts and binds
 * BluetoothLeService. Once the service is bound, it is kept in a public field that update and
 * getVer check before use, and the band MAC stored through DBOper is used to reconnect.
 */
package com.dalbevan.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.LorroVio.E3.R;
import com.dalbevan.bluetooth.BleUtils;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.fragment.MonthFragment;
import com.dalbevan.fragment.SetFragment;
import com.dalbevan.fragment.TodayFragment;
import com.dalbevan.fragment.WeekFragment;
import com.dalbevan.oper.DBOper;
import com.example.e3code.TransparenActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 主界面：今日、本周、本月三个标签页，左上角打开设置菜单，右上角进入个人中心
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Set only when the full screen is built. onDestroy clears it only while it still points at
	 * this activity, so a newer instance created before the old one is destroyed keeps its entry.
	 */
	private static MainActivity instance;
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected.
	 */
	public BluetoothLeService mBluetoothLeService;
	private View mMenu;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages' fragments have no empty constructors, so saved fragment state is not restored.
		super.onCreate(null);
		// 登录或找回密码后先从服务器恢复用户数据，TransparenActivity完成后再打开主界面
		if (getIntent().getBooleanExtra("needUpLoad", false)) {
			startActivity(new Intent(this, TransparenActivity.class));
			finish();
			return;
		}
		instance = this;
		// The image loader is a process-wide singleton, so init runs once even when this activity
		// is created again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		setContentView(R.layout.activity_main);

		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("day").setIndicator(getString(R.string.main_day)), TodayFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("week").setIndicator(getString(R.string.main_week)), WeekFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("month").setIndicator(getString(R.string.main_month)), MonthFragment.class, null);

		mMenu = findViewById(R.id.menu_frame);
		// The menu frame starts in whatever visibility the layout gives it and is flipped by
		// toggle.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SetFragment(this)).commit();
		findViewById(R.id.image_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		findViewById(R.id.image_member).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MemberActivity.class));
			}
		});

		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// Started as well as bound, so unbinding in onDestroy does not by itself stop the service.
		// Binding is what delivers the LocalBinder.
		startService(gattServiceIntent);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// 已绑定手环时自动连接
			if (mBluetoothLeService.initialize() && getBleAdress().length() == 17) {
				mBluetoothLeService.connect(getBleAdress());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// the service is bound only when the screen was set up
		if (mMenu != null) {
			unbindService(mServiceConnection);
		}
	}

	/** 打开或关闭设置菜单 */
	public void toggle() {
		// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
		mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** 已绑定手环的MAC地址，没有时为"" */
	public String getBleAdress() {
		// A new DBOper is opened and closed on every call. A null MAC is turned into "" so callers
		// can test its length without a null check.
		DBOper dbOper = new DBOper(this);
		dbOper.open();
		String mac = dbOper.getMac();
		dbOper.close();
		return mac == null ? "" : mac;
	}

	/** 从手环同步步数 */
	public void update() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.startSync();
		}
	}

	/** 向手环查询固件版本，结果以ACTION_GATT_VER广播 */
	public void getVer() {
		if (mBluetoothLeService == null) {
			return;
		}
		// The target characteristic exists only between service discovery and disconnection, so
		// outside that window nothing is sent.
		BluetoothGattCharacteristic tb = mBluetoothLeService.getTargetCharacteristic();
		if (tb != null) {
			// Notifications are enabled first so the band's reply comes back through the service's
			// onCharacteristicChanged, which parses it and broadcasts the version.
			mBluetoothLeService.setCharacteristicNotification(tb, true);
			tb.setValue(BleUtils.bGetVer());
			mBluetoothLeService.writeCharacteristic(tb);
		}
	}

	/** 分享文字和截图 */
	public void shareHelper(String text, Bitmap bitmap) {
		// The share controller is looked up under a fixed descriptor and given the text and image,
		// and openShare shows the share panel over this activity.
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		controller.setShareContent(text);
		controller.setShareImage(bitmap);
		controller.openShare(this, false);
	}
}
