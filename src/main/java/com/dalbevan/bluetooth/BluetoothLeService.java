/*
 * Runs as a started and bound service that owns one GATT connection to the band. Once connect has
 * opened the link, the callback discovers the vendor service and caches its characteristics. It
 * then sets BLE_STATE to 1, enables notifications on the target characteristic and asks for the
 * version. Replies arrive as target notifications and are routed by their command byte. Day
 * replies drive the day-by-day queue that startSync fills. Receivers registered in onCreate save
 * the located city and light the band on an incoming call, and onStartCommand handles PM requests.
 * Results reach screens as broadcasts.
 */
package com.dalbevan.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalbevan.activity.MemberActivity;
import com.dalbevan.activity.UpDataActivity;
import com.dalbevan.bean.Common;
import com.dalbevan.bean.E3Receiver;
import com.dalbevan.bean.IHttpCallBack;
import com.dalbevan.bean.LocateService;
import com.dalbevan.bean.PM25Logic;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 手环的GATT客户端：连接、通知、命令的收发，同步步数，固件升级的数据转发，来电和PM2.5提醒
 */
public class BluetoothLeService extends Service {

	private static final String TAG = "BluetoothLeService";

	/** SharedPreferences文件名：同步时间和手环版本 */
	public static final String BLE_VER = "BLE_VER";
	/** 最近一次同步完成的时间 */
	public static final String SP_DATE = "SP_DATE";
	/** ACTION_GATT_VER中手环固件版本的键，例如"1.24A" */
	public static final String SP_VER = "SP_VER";
	/** 1为已连接，-1为未连接 */
	public static int BLE_STATE = -1;

	public static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_TARGET = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_DESTROY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID UUID_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	public static final UUID UUID_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	private static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** 每次同步最近几天的数据（含今天） */
	private static final int SYNC_DAYS = 7;
	/**
	 * onDayPacket stores a day only after exactly this many CMD_DAY packets have arrived.
	 */
	private static final int DAY_PACKETS = 8;
	/**
	 * The third byte of a band reply; onTargetData switches on it.
	 */
	private static final byte CMD_CALL_LIGHT = 0x03, CMD_POWER = 0x07, CMD_VER = 0x0A, CMD_DAY = 0x17;

	/**
	 * Static so getBtGatt can hand it out without a service reference. The callback drops events
	 * from any other GATT object, so a replaced connection cannot change state here.
	 */
	private static BluetoothGatt mBluetoothGatt;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGattCharacteristic mTarget, mDestroy, mIdentify, mBlock;
	/**
	 * While true, PM and call-light commands are held back and block acknowledgements are passed
	 * to the update screen.
	 */
	private boolean isUpFirmWare;

	/** 正在同步的日期，以及当天已收到的数据包 */
	private List<Date> syncDays = new ArrayList<Date>();
	/**
	 * Cleared each time a day is requested, so packets from an abandoned or earlier day never
	 * count toward the next.
	 */
	private final List<byte[]> dayPackets = new ArrayList<byte[]>();

	private final IBinder mBinder = new LocalBinder();
	private final E3Receiver e3Receiver = new E3Receiver();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(e3Receiver, timeFilter);
		IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Common.LOCATION_ACTION);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which is treated as having no action.
		String action = intent == null ? null : intent.getAction();
		if ("REQUEST_PM".equals(action)) {
			requestPm();
		} else if ("COARSE_LOCATION".equals(action)) {
			startService(new Intent(this, LocateService.class));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(e3Receiver);
		unregisterReceiver(mReceiver);
		setBluetoothGattNull();
		super.onDestroy();
	}

	/**
	 * Must succeed before connect, which returns false while the adapter is null. Repeat calls
	 * reuse the manager.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		}
		if (mBluetoothManager != null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public static BluetoothGatt getBtGatt() {
		return mBluetoothGatt;
	}

	/** 连接指定地址的手环；已连接或正在连接同一手环时不重复连接 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return true;
		}
		// Closes any previous connection and clears the cached characteristics before opening a
		// new one.
		setBluetoothGattNull();
		return connectDevice(this, mBluetoothAdapter.getRemoteDevice(address));
	}

	public boolean connectDevice(Context context, BluetoothDevice device) {
		mBluetoothDeviceAddress = device.getAddress();
		// With autoConnect false, Android makes one direct attempt. A non-null result only means
		// the attempt began; the outcome arrives later through mGattCallback.
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return;
		}
		gatt.disconnect();
		// After close no callback arrives, so the disconnection is announced here if it was not yet.
		setBluetoothGattNull();
		if (BLE_STATE == 1) {
			setDisconnected();
		}
	}

	/**
	 * Can be called repeatedly. It leaves the GATT, the address and all four cached
	 * characteristics null, so writes fail until the next discovery. BLE_STATE is left unchanged.
	 */
	public void setBluetoothGattNull() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mBluetoothDeviceAddress = null;
		mTarget = mDestroy = mIdentify = mBlock = null;
	}

	/**
	 * Emptying the queue makes onDayPacket ignore any late day packets.
	 */
	private void setDisconnected() {
		BLE_STATE = -1;
		syncDays.clear();
		broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
	}

	public void setIsUpFirmWare(boolean b) {
		isUpFirmWare = b;
	}

	public BluetoothGattCharacteristic getTargetCharacteristic() {
		return mTarget;
	}

	public BluetoothGattCharacteristic getDestroyCharateristic() {
		return mDestroy;
	}

	public BluetoothGattCharacteristic getCharIdentify() {
		return mIdentify;
	}

	public BluetoothGattCharacteristic getCharBlock() {
		return mBlock;
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// BLE_STATE is 1 only after onServicesDiscovered, so a write between link-up and discovery
		// returns false.
		if (mBluetoothGatt == null || BLE_STATE != 1 || characteristic == null) {
			return false;
		}
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte b) {
		// Replaces the characteristic's value with the single byte before writing.
		characteristic.setValue(new byte[] { b });
		return writeCharacteristic(characteristic);
	}

	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null || characteristic == null) {
			return false;
		}
		// The local call only routes notifications inside Android. Writing the client
		// configuration descriptor is what asks the band to send them. That write happens only if
		// the local call succeeded and the characteristic has the descriptor.
		boolean ok = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
		if (ok && descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
		return ok;
	}

	/** 向手环发送一条命令 */
	private boolean send(byte[] command) {
		// mTarget is cached at discovery and cleared on close, so commands sent outside a
		// connection return false.
		if (mTarget == null) {
			return false;
		}
		mTarget.setValue(command);
		return writeCharacteristic(mTarget);
	}

	/** 同步最近SYNC_DAYS天中最后判定日之后的步数和今天的步数，从最早的一天开始，逐天请求 */
	public void startSync() {
		// A new list replaces the old one, so a sync already running is dropped along with its
		// remaining days.
		syncDays = new ArrayList<Date>();
		DBOper dbOper = new DBOper(this);
		dbOper.open();
		String lastReachDate = dbOper.getLastReachDate();
		dbOper.close();
		// Without a judged date, every one of the SYNC_DAYS days is fetched.
		boolean judged = !lastReachDate.equals("") && !lastReachDate.equals("0000-00-00");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Starts SYNC_DAYS - 1 days back, so with 7 the loop runs from six days ago through today.
		c.add(Calendar.DAY_OF_MONTH, 1 - SYNC_DAYS);
		for (int i = 0; i < SYNC_DAYS; i++) {
			// Today (i == SYNC_DAYS - 1) is always fetched. An earlier day is fetched only when
			// getTwoDay is positive for it against the last judged date.
			if (!judged || i == SYNC_DAYS - 1 || BleUtils.getTwoDay(formatter.format(c.getTime()), lastReachDate) > 0) {
				syncDays.add(c.getTime());
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		requestNextDay();
	}

	private void requestNextDay() {
		dayPackets.clear();
		if (syncDays.isEmpty()) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(syncDays.get(0));
		// Calendar months are 0-based, hence + 1. If the command cannot be written, the whole sync
		// stops with a FAIL broadcast.
		if (!send(BleUtils.bNDayData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)))) {
			syncFailed();
		}
	}

	private void syncFailed() {
		syncDays.clear();
		broadcastUpdate("com.ecode3.bluetooth.ACTION_GATT_FAIL");
	}

	/** 一天的数据分8包，每包3小时；收齐后保存，再请求下一天 */
	private void onDayPacket(byte[] value) {
		if (syncDays.isEmpty()) {
			return;
		}
		// A short reply ends the whole sync, not just this day.
		if (value.length < 18) {
			// 手环读不到这一天
			syncFailed();
			return;
		}
		dayPackets.add(value);
		if (dayPackets.size() < DAY_PACKETS) {
			return;
		}
		// The day leaves the queue before it is stored, so the last flag passed to writeDayDate is
		// true only for the final day. A copy of the packets is passed because requestNextDay
		// clears dayPackets right afterwards.
		Date day = syncDays.remove(0);
		BleUtils.writeDayDate(new ArrayList<byte[]>(dayPackets), day, this, syncDays.isEmpty());
		// One COMPLETE broadcast goes out per stored day, and ALL_COMPLETE once after the last
		// day.
		broadcastUpdate("com.ecode3.bluetooth.ACTION_GATT_COMPLETE");
		if (syncDays.isEmpty()) {
			broadcastUpdate("com.ecode3.bluetooth.ACTION_GATT_ALL_COMPLETE");
		} else {
			requestNextDay();
		}
	}

	/** 手环的版本应答：A5 len 0A "1.24A" xor */
	private void onVersion(byte[] value) {
		// Skips the header, length and command bytes at the front and the checksum at the end, so
		// a 9-byte reply yields a 5-character version.
		String ver = new String(value, 3, value.length - 4);
		Intent intent = new Intent("com.ecode3.bluetooth.ACTION_GATT_VER");
		intent.putExtra(SP_VER, ver);
		sendBroadcast(intent);
		// 已下载的固件比手环中的新时，提示升级
		String local = getSharedPreferences(DataConstant.FIRM_WARE, MODE_PRIVATE).getString(DataConstant.FIRM_VER, "0");
		// The first four characters are compared as numbers. "1.24A" gives 1.24, so a stored "1.3"
		// counts as newer, while the default "0" never triggers.
		if (Double.valueOf(local) > Double.valueOf(ver.substring(0, 4))) {
			broadcastUpdate("com.example.bluetooth.le.ACTION_UPDATE_NOTIFY");
		}
	}

	private void onTargetData(byte[] value) {
		// A reply must start with 0xA5 and carry at least one byte after the command byte, because
		// CMD_POWER reads value[3]. Other replies are ignored.
		if (value.length < 4 || value[0] != (byte) 0xA5) {
			return;
		}
		switch (value[2]) {
		case CMD_POWER:
			if (MemberActivity.getInstance() != null) {
				MemberActivity.getInstance().setPower(value[3]);
			}
			break;
		case CMD_VER:
			onVersion(value);
			break;
		case CMD_DAY:
			// ACTION_DATA_NOTIFY is sent for every day packet, before the packet is checked or
			// counted.
			broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_NOTIFY");
			onDayPacket(value);
			break;
		case CMD_CALL_LIGHT:
			Log.i(TAG, "call light " + (BleUtils.isCallLightOk(value) ? "ok" : "failed"));
			break;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Events from a GATT object that was already replaced or closed are ignored.
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Nothing is broadcast at link-up; the connected broadcast waits for
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closing here means the next connect opens a fresh GATT instead of reusing a dead
				// one.
				setBluetoothGattNull();
				setDisconnected();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUID_SERVICE);
			// The firmware-update service is optional. Without it, the identify and block
			// characteristics stay null from the last close.
			BluetoothGattService oad = gatt.getService(UUID_OAD_SERVICE);
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			mTarget = service.getCharacteristic(UUID_TARGET);
			mDestroy = service.getCharacteristic(UUID_DESTROY);
			if (oad != null) {
				mIdentify = oad.getCharacteristic(UUID_IDENTIFY);
				mBlock = oad.getCharacteristic(UUID_BLOCK);
			}
			BLE_STATE = 1;
			// Notifications are enabled before the version request so its reply is received.
			setCharacteristicNotification(mTarget, true);
			broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
			send(BleUtils.bGetVer());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			// Every notification, from any characteristic, is first rebroadcast raw with its UUID.
			Intent intent = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
			intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", value);
			intent.putExtra("com.example.bluetooth.le.EXTRA_UUID", characteristic.getUuid().toString());
			sendBroadcast(intent);
			if (characteristic.getUuid().equals(UUID_TARGET)) {
				onTargetData(value);
			} else if (characteristic.getUuid().equals(UUID_BLOCK) && isUpFirmWare
					&& UpDataActivity.getInstance() != null) {
				// 手环确认收到的block，内容为下一个block的序号
				UpDataActivity.getInstance().addCount(BleUtils.btToInt(value[0], value[1]));
			}
		}
	};

	/** 在提醒时段内：开关打开，且当前小时在[beginTime, endTime)之间 */
	private boolean inWindow(String prefs, String switchKey) {
		SharedPreferences sp = getSharedPreferences(prefs, MODE_PRIVATE);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The switch defaults to on and the window to the whole day, so a fresh install reminds at
		// any hour. With beginTime 8 and endTime 22, 21:59 is inside the window and 22:00 is not.
		return sp.getBoolean(switchKey, true) && hour >= sp.getInt("beginTime", 0) && hour < sp.getInt("endTime", 24);
	}

	/** 在PM2.5提醒时段内查询所在城市的空气质量，有污染时点亮手环的PM灯 */
	private void requestPm() {
		// The city comes from the location broadcast that mReceiver saves. Until one arrives, no
		// request is made.
		String city = getSharedPreferences("locationinfo", MODE_PRIVATE).getString("city", "");
		if (city.length() == 0 || !inWindow("pm", "pmSwitch")) {
			return;
		}
		PM25Logic pm = PM25Logic.getInstance(this);
		pm.setHttpListener(pmCallBack);
		pm.getPm2d5Info(city);
	}

	private final IHttpCallBack pmCallBack = new IHttpCallBack() {
		@Override
		public void onHttpFinish(String result) {
			// Any reply text containing the word for pollution lights the band's PM light. Nothing
			// is sent while a firmware update runs.
			if (result != null && result.contains("污染") && !isUpFirmWare) {
				send(BleUtils.bPMLight(true));
			}
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Common.LOCATION_ACTION.equals(intent.getAction())) {
				getSharedPreferences("locationinfo", MODE_PRIVATE).edit()
						.putString("city", intent.getStringExtra(Common.LOCATION)).commit();
			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
					&& inWindow("remind", "switch") && !isUpFirmWare) {
				// 来电提醒：点亮手环的呼吸灯
				send(BleUtils.bCallLight(true));
			}
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	/** 在日志目录中按日期追加一行日志 */
	public static void writeFileSdcard(String line) {
		// Writes one file per day, named from the device clock as yyyy-MM-dd.txt, and each call
		// appends one line. If the directory or file cannot be written, the IOException is only
		// logged.
		File dir = new File(DataConstant.LOG_PATH);
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";
		try {
			FileWriter writer = new FileWriter(new File(dir, name), true);
			writer.write(line + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "log write failed", e);
		}
	}
}
