/*
 * Runs a firmware upgrade of a paired Bluetooth LE band, from the server version check and
 * download through streaming the image to the band in 16-byte blocks. The button's action depends
 * on nstatus, set by setNetStatus: check the server, download, or ask the user to start the
 * upgrade. Upgrade progress is a state machine in setBleStatus driven by bstatus: 0 asks the band
 * for its version, 1 reads the target image header, 2 writes the destroy command, 3 rescans and
 * reconnects, 4 loads the file, 5 starts sending blocks and 6 reports completion. Broadcasts from
 * BluetoothLeService move it between states, and the public addCount advances one block per
 * acknowledgement. CheckTime plus its TimeThread post a message every second to mHandler, which
 * shows the elapsed clock and raises per-stage timeouts.
 */
package com.dalbevan.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bean.Tool;
import com.dalbevan.bluetooth.BleUtils;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.bluetooth.Conversion;
import com.dalbevan.customview.E3Title;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.FileDownload;
import com.example.e3code.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API level 18 is where Android added the BluetoothAdapter LE scan and GATT classes used here.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UpDataActivity extends BaseActivity {
    /**
     * Set in onCreate and returned by getInstance, so the completion dialog and outside callers
     * such as addCount's caller reach the latest instance.
     */
    static private UpDataActivity mthis = null;
    //TAG
    private String UDTAG = "updata";
    //目的版本号
    public double targetVer = -1;
    //固件信息
    private BleFirmWare bleFirmWare;
    //蓝牙连接
    public BluetoothLeService mBluetoothLeService;
    //蓝牙适配器
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Re-fetched from the service before each use, since the service can rebuild its GATT objects
     * after a reconnect.
     */
    private BluetoothGattCharacteristic mCharIdentify;
    private BluetoothGattCharacteristic mCharBlock;
    //蓝牙地址
    private String mac;
    //ble状态和net状态
    private int bstatus;
    /**
     * nstatus values: -2 not yet checked, 0 band already current, 1 newer firmware on the server
     * but not stored locally, 2 local file ready to flash.
     */
    private int nstatus;
    //控件
    private E3Title mE3Title;
    private Button btnUp;
    private TextView tvStatus;
    private ProgressBar probUp;
    private TextView tvProgress;
    private TextView tvFirmWare;
    private TextView tvTime;
    //扫描蓝牙超时时间
    private int SCAN_PERIOD = 5000;
    private int scanCount;
    /**
     * Added to iTimeElapsed for each block sent, and ProgTimerTask redraws the stats every
     * PKT_INTERVAL ticks.
     */
    private static final int PKT_INTERVAL = 1000;
    /**
     * One block is 16 bytes, which is 4 flash words of HAL_FLASH_WORD_SIZE bytes each, so a header
     * length of 4096 words gives 1024 blocks.
     */
    private static final int OAD_BLOCK_SIZE = 16;
    private static final int HAL_FLASH_WORD_SIZE = 4;
    /**
     * Each block packet is a 2-byte little-endian block index followed by the 16 data bytes, 18
     * bytes in all.
     */
    private static final int OAD_BUFFER_SIZE = (2 + OAD_BLOCK_SIZE);
    /**
     * 0x40000 bytes (256 KiB) is the most of the image file that loadFile reads.
     */
    private static final int FILE_BUFFER_SIZE = 0x40000;
    private static final int OAD_IMG_HDR_SIZE = 8;
    private final int REQUEST_ENABLE_BT = 1;
    //固件文件路径
    private String FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/";
    //是否正在更新中--主要用来判断连接成功是第一次连接还是更新中的连接。
    private boolean isNowUpdate = false;
    //在更新时，任何意外需要强制退出，需要用这个变量的状态判断
    private boolean canExit = true;

    /**
     * Holds the image read from offset 0; loadFile parses the header from bytes 4 to 11, and
     * onBlockTimer slices blocks out of it.
     */
    private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
    private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
    /**
     * Decremented on every failed block write; programming stops once it reaches 0 or the GATT
     * connection is gone.
     */
    private int mFailTimeout = 10;//允许失败次数10次
    /**
     * Header parsed from the local file; its len sets the block count in ProgInfo.reset.
     */
    private ImgHdr mFileImgHdr = new ImgHdr();
    /**
     * Header reported by the band through the identify characteristic; loadFile compares its image
     * type with the file's.
     */
    private ImgHdr mTargImgHdr = new ImgHdr();
    private ProgInfo mProgInfo = new ProgInfo();
    private CheckTime mCheckTime = new CheckTime();

    private TimerTask mTimerTask = null;
    private Timer mTimer = null;
    /**
     * True while blocks are being sent; onStop checks it to abort a running upgrade.
     */
    private boolean mProgramming = false;
    /**
     * Seconds since the button was pressed: mHandler increments it once per tick, and CheckTime
     * deadlines are measured against it.
     */
    private int recLen = 0;

    //获取对象实例
    public static UpDataActivity getInstance() {
        return mthis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_data);
        mthis = this;
        // -1 has no case in setBleStatus, so this only records bstatus and touches no view, which
        // is why it can run before initUI.
        setBleStatus(-1);
        DBOper dbOper = new DBOper(this);
        dbOper.open();
        // MAC of the bound band, which the scan callback matches when reconnecting.
        mac = dbOper.getMac();
        dbOper.close();
        isNowUpdate = false;
        if (MainActivity.getInstance() != null) {
            // Borrows MainActivity's service, then asks for the band version at once; the reply
            // comes back as the ACTION_GATT_VER broadcast.
            mBluetoothLeService = MainActivity.getInstance().mBluetoothLeService;
            mBluetoothAdapter = mBluetoothLeService.getBluetoothAdapter();
            getVer();
        }
        initUI();
        //setNetStatus中使用了btnUp，所以需要放在initUI()之后，否则控件未初始化。
        setNetStatus(-2);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    private void initUI() {
        mE3Title = (E3Title) findViewById(R.id.eTitle1);
        btnUp = (Button) findViewById(R.id.btn_up_updata);
        tvStatus = (TextView) findViewById(R.id.tv_status_update);
        probUp = (ProgressBar) findViewById(R.id.prob_update);
        tvProgress = (TextView) findViewById(R.id.tv_pro_update);
        tvFirmWare = (TextView) findViewById(R.id.tv_ver_update);
        tvTime = (TextView) findViewById(R.id.tv_time_update);
        mE3Title.getmTitle().setText(getString(R.string.update_newversion));
        mE3Title.getmSave().setText("");
        mE3Title.getmBackImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // canExit turns false at state 0 and true again in stopProgramming, so back is
                // blocked while an upgrade runs.
                if (canExit) {
                    finish();
                } else {
                    Toast.makeText(UpDataActivity.this, R.string.update_exit_warn, Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("newtag", "onClick netStatus-" + nstatus + " bstatus-" + bstatus);
                Log.i(UDTAG, "push button Update :" + "netStatus-" + nstatus);
                // Restarts the elapsed clock, because CheckTime deadlines are relative to recLen.
                recLen = 0;
                tvTime.setText("00:00");
                // With nstatus -2 it checks the server, with 1 it downloads, and with 2 it shows
                // the warning, but only while the band is idle (bstatus -1 or -2). With nstatus 0
                // the button does nothing.
                switch (nstatus) {
                    case -2:
                        if (Tool.isConnectInternet(UpDataActivity.this)) {
                            new CheckTask().execute();
                        } else {
                            Toast.makeText(UpDataActivity.this, getString(R.string.update_checknetwork),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        if (Tool.isConnectInternet(UpDataActivity.this)) {
                            new DownTask().execute();
                        } else {
                            Toast.makeText(UpDataActivity.this, getString(R.string.update_checknetwork),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        switch (bstatus) {
                            case -1:
                            case -2:
                                showWarnDialog();
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen mid-transfer aborts programming, which cancels timers and marks
        // CheckTime complete.
        if (mProgramming) {
            stopProgramming();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting isComplete ends the TimeThread loop, so no ticks reach a destroyed activity.
        mCheckTime.isComplete = true;
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setIsUpFirmWare(false);
        }
        unregisterReceiver(mGattUpdateReceiver);
    }

    // 获取本地版本号
    private String getLocationVer() {
        // Returns "0" when no firmware has ever been stored.
        SharedPreferences sp = this.getSharedPreferences("FIRMWARE",
                Context.MODE_PRIVATE);
        return sp.getString("firm_ver", "0");
    }

    //检查本地固件
    public double checkLocation() {
        // Returns 0 when the stored path does not exist, including the default empty path, so any
        // server version counts as newer. Otherwise it parses firm_ver, and a non-numeric value
        // throws NumberFormatException.
        SharedPreferences sp = this.getSharedPreferences("FIRMWARE",
                Context.MODE_PRIVATE);
        String name = sp.getString("firm_name", "");
        // Also caches the raw version string in loStrVer as a side effect.
        loStrVer = sp.getString("firm_ver", "0");
        String path = sp.getString("firm_path", "");
        Log.i(UDTAG, "name:" + name + " ver:" + loStrVer + " path:");
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        } else {
            return Double.valueOf(loStrVer);
        }
    }

    /**
     * With nothing stored this yields a File for the empty path, which does not exist, so loadFile
     * falls back to its built-in file name.
     */
    public File getFirmware() {
        SharedPreferences sp = this.getSharedPreferences("FIRMWARE",
                Context.MODE_PRIVATE);
        String path = sp.getString("firm_path", "");
        return new File(path);
    }

    private String loStrVer;

    // 连接手环---
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Only the stored MAC triggers a reconnect; a null mac never matches because
            // equals(null) is false.
            if (device.getAddress().equals(mac)) {
                // Stops scanning on the first match, but the myRunnable timeout stays posted and
                // still runs after SCAN_PERIOD.
                scanLeDevice(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(UDTAG, "蓝牙地址：" + device.getAddress());
                        // Clears the service's old GATT handle before connecting again.
                        mBluetoothLeService.setBluetoothGattNull();
                        mBluetoothLeService.connectDevice(UpDataActivity.this, device);
                    }
                });
                //5秒后判断是否连接成功，未成功则主动断开连接
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bstatus == -1) {
                            Log.i(UDTAG, "连接失败，主动断开连接");
                            mBluetoothLeService.disconnect();
                            //连接失败，提示用户手动重新连接
                            showWrongDialog();
                            setBleStatus(-2);
                        }
                    }
                }, 5000);
            }
        }
    };

    //扫描的线程
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs SCAN_PERIOD ms after the scan starts. If the service's static BLE_STATE is
            // still -1, it broadcasts the failure action, resets to idle and shows a not-found
            // toast.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (com.dalbevan.bluetooth.BluetoothLeService.BLE_STATE == -1) {
                final Intent intent = new Intent(
                        "com.ecode3.bluetooth.ACTION_GATT_FAIL");
                sendBroadcast(intent);
                setBleStatus(-2);
                Toast.makeText(UpDataActivity.this, R.string.update_nofound,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 开始扫描
    private void scanLeDevice(boolean enable) {
        if (enable) {
            // Reinitialises the service and re-reads the adapter before scanning, because the
            // adapter reference may be stale after a disconnect.
            mBluetoothLeService.initialize();
            mBluetoothAdapter = mBluetoothLeService.getBluetoothAdapter();
            // Posts the timeout before starting the scan, so the scan is stopped even if no result
            // ever arrives.
            mHandler.postDelayed(myRunnable, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            SCAN_PERIOD = 5000;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread; only
     * what == 1, posted each second by TimeThread, is handled.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) { // handle message
            switch (msg.what) {
                case 1:
                    if (!mCheckTime.isComplete) {
                        recLen++;
                        // When a stage deadline passes, the current second becomes the new
                        // baseline, so the retry dialog comes back only after another overSec
                        // seconds. For example, overSec 5 and preReclen 12 fire at 17, and the
                        // next deadline is 22.
                        if (mCheckTime.check(recLen)) {
                            if (mCheckTime.isComplete) {
                                setBleStatus(-2);
                            } else {
                                mCheckTime.preReclen = recLen;
                                showTryAgainDialog();
                            }
                        }
                        // Formats mm:ss with zero padding, e.g. recLen 75 gives min 1 and sec 15,
                        // shown as "01:15".
                        int min = recLen / 60;
                        int sec = recLen % 60;
                        String min2 = "";
                        if (min <= 9) {
                            min2 += "0" + min;
                        } else {
                            min2 += "" + min;
                        }
                        min2 += ":";
                        if (sec <= 9) {
                            min2 += "0" + sec;
                        } else {
                            min2 += "" + sec;
                        }
                        tvTime.setText(min2);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //BLE未开启、未连接、连接中、连接成功、更新中按钮状态
    private void setBleStatus(int status) {
        Log.i(UDTAG, "手环当前状态：" + status);
        bstatus = status;
        switch (status) {
            // -2 is idle or failed: the button is shown again and the progress bar is hidden and
            // reset to 0.
            case -2:
                btnUp.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
                probUp.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                probUp.setProgress(0);
                break;
            // 0 is the user's confirmed start: it resets the deadlines, blocks back, starts a
            // ticker thread with a 10 s deadline, and asks the band for its version. The version
            // reply then picks state 1 or 2.
            case 0://App与手环第一次连接成功
                // 开启计时器
                mCheckTime.reset();
                canExit = false;
                new Thread(mCheckTime.timeThread).start();
                mCheckTime.overtime(0, recLen);
                btnUp.setVisibility(View.GONE);
                tvStatus.setText(getString(R.string.update_initializing));
                tvTime.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                probUp.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.VISIBLE);
                getVer();
                break;
            // 1, for an A image: reads the band's image header; the reply arrives as
            // ACTION_DATA_AVAILABLE and moves to state 4.
            case 1:
                getTargetImageInfo();
                break;
            // 2, for a B image: sends the destroy command with a 30 s deadline; the disconnect
            // that follows while isNowUpdate is set leads to state 3.
            case 2://破坏B版本
                destroyB();
                mCheckTime.overtime(2, recLen);
                break;
            // 3: rescans for the stored MAC; the later GATT_CONNECTED broadcast moves to state 4.
            case 3://连接断开后重新扫描连接
                scanCount = 0;
                scanLeDevice(true);
                break;
            // 4: loads the image and the block characteristic; success goes straight on to state 5
            // by recursion, and any failure drops back to -2 with a toast.
            case 4:
                if (loadFile(getFirmware())) {
                    mCharBlock = mBluetoothLeService.getCharBlock();
                    if (mCharBlock == null) {
                        Toast.makeText(this, getString(R.string.update_pleasetryagain),
                                Toast.LENGTH_SHORT).show();
                        setBleStatus(-2);
                        return;
                    } else {
                        setBleStatus(5);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.update_pleasedownloadagain),
                            Toast.LENGTH_SHORT).show();
                    setBleStatus(-2);
                }
                break;
            // 5: starts the transfer with a 5 s deadline, which onBlockTimer renews on every block
            // sent.
            case 5:
                tvStatus.setText(getString(R.string.update_isupgrading));
                mCheckTime.overtime(5, recLen);
                startProgramming();
                break;
            // 6: completion; overtime(6) sets isComplete, which stops the ticker thread and the
            // clock.
            case 6:
                tvStatus.setText(getString(R.string.update_upgradeiscomplete));
                showCompleteDialog();
                mCheckTime.overtime(6, recLen);
                break;
            case 7:
                mCheckTime.overtime(7, recLen);
                break;
            case 8:
                mCheckTime.overtime(8, recLen);
                getVer();
                break;
            // 9 restores the idle layout, with the button labelled like nstatus 0.
            case 9:
                btnUp.setText(getString(R.string.update_news));
                btnUp.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                probUp.setVisibility(View.GONE);
                probUp.setProgress(0);
                break;
        }
    }

    //网络状态
    private void setNetStatus(int status) {
        Log.i(UDTAG, "固件下载状态：" + status);
        switch (status) {
            case -2:
                btnUp.setText(R.string.activity_up_data_newversion);
                break;
            case 0:
                btnUp.setText(getString(R.string.update_news));
                break;
            case 1:
                btnUp.setText(getString(R.string.update_downloadnow));
                break;
            case 2:
                btnUp.setText(getString(R.string.update_toupgrade));
                break;
        }
        // nstatus is written after the label, so the button text and the click switch stay in
        // step.
        nstatus = status;
    }

    /**
     * Returns false and asks the user to turn Bluetooth on when there is no adapter or it is off;
     * the answer arrives in onActivityResult.
     */
    public boolean initialize() {
        final BluetoothManager bl = (BluetoothManager) this
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter ba = bl.getAdapter();
        if (ba == null || !ba.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return false;
        }
        return true;
    }

    //当用户开启蓝牙后，连接蓝牙服务
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful enable request with REQUEST_ENABLE_BT binds and starts the service;
        // mServiceConnection then replaces mBluetoothLeService.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Log.i("tag", "用户选择打开蓝牙后，启动蓝牙服务");
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection,
                    BIND_AUTO_CREATE);
            startService(gattServiceIntent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取蓝牙连接并连接蓝牙服务
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // Replaces the borrowed service with the bound one; an initialize failure is only
            // logged, and the field keeps the new reference.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize()) {
                Log.i("BluetoothTag", "蓝牙初始化失败");
                return;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    // 蓝牙通信广播
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A connect only matters while isNowUpdate is set, i.e. when the band reconnects in
            // the middle of an upgrade. The flag is cleared first so that a later connect does not
            // load the file again.
            if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {
                // 连接状态
                if (isNowUpdate) {
                    isNowUpdate = false;
                    setBleStatus(4);
                }
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
                // 连接断开
                if (!isNowUpdate) {
                    if (!mCheckTime.isComplete) {//更新未结束时断开则退出
                        Toast.makeText(UpDataActivity.this, R.string.update_disconnected,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Log.i("newtag", "连接断开，准备重新连接");
                    setBleStatus(3);
                }
            } else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_VER")) {
                // BleFirmWare reads the first four characters as a number and the fifth as the
                // image letter, e.g. "1.24B" gives dver 1.24 and cver "B".
                String v = intent.getStringExtra(BluetoothLeService.SP_VER);
                bleFirmWare = new BleFirmWare(v);
                if (bleFirmWare != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvFirmWare.setText(getString(R.string.update_bracelet) + bleFirmWare.dver);
                        }
                    });
                    // The first version reply, with nstatus still -2, starts the server check.
                    // Later replies act only in state 0, branching to 1 for A or 2 for B; any
                    // other letter leaves the state unchanged.
                    if (nstatus == -2) {
                        if (Tool.isConnectInternet(UpDataActivity.this)) {
                            new CheckTask().execute();
                        } else {
                            setNetStatus(-2);
                            Toast.makeText(UpDataActivity.this, getString(R.string.update_checknetwork),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (bstatus == 0) {//蓝牙第一次连接成功状态
                            // Set before the branch so that a disconnect caused by the destroy
                            // step leads to a rescan instead of closing the screen.
                            isNowUpdate = true;
                            if ("A".equalsIgnoreCase(bleFirmWare.cver)) {
                                setBleStatus(1);
                            } else if ("B".equalsIgnoreCase(bleFirmWare.cver)) {
                                Log.i(UDTAG, "版本为B，破坏B版本");
                                setBleStatus(2);
                            }
                        }
                    }
                }
            } else if (action.equals("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")) {
                Log.i(UDTAG, "接收到广播！！");
                byte[] value = intent
                        .getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                String uuidStr = intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID");
                // A missing identify characteristic aborts to idle, because the reply cannot be
                // matched.
                mCharIdentify = mBluetoothLeService.getCharIdentify();
                if (mCharIdentify == null) {
                    Toast.makeText(UpDataActivity.this, getString(R.string.update_pleasetryagain),
                            Toast.LENGTH_SHORT).show();
                    setBleStatus(-2);
                } else {
                    if (uuidStr
                            .equals(mCharIdentify.getUuid().toString())) {
                        // buildUint16 takes the high byte first, so bytes 0-1 are a little-endian
                        // version and bytes 2-3 a little-endian length. For example,
                        // {0x03,0x00,0x00,0x10} gives ver 3, which is odd and so type B, and len
                        // 0x1000.
                        mTargImgHdr.ver = Conversion.buildUint16(value[1], value[0]);
                        mTargImgHdr.imgType = ((mTargImgHdr.ver & 1) == 1) ? 'B'
                                : 'A';
                        mTargImgHdr.len = Conversion.buildUint16(value[3], value[2]);
                        setBleStatus(4);

                    }
                }
            }
        }
    };

    // 蓝牙意图触发
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists the four actions handled in onReceive; anything else would be ignored.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_VER");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    // 检查网络固件
    class CheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the UI thread and returns the raw response body; onPostExecute treats null
            // as a server error.
            return MyHttpUtils.doHttpGet(UpDataActivity.this,
                    "http://" + Constants.HOST + "/band/getFirmWare?");
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Log.i("result", "result为null");
                Toast.makeText(UpDataActivity.this, getString(R.string.update_serverrun),
                        Toast.LENGTH_SHORT).show();
            } else {
                Log.i("result", result);
                try {
                    // Expects a success boolean and a datasource string holding JSON with url and
                    // version; a missing key throws JSONException, which is only printed.
                    JSONObject jo = new JSONObject(result);
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        String datasource = jo.getString("datasource");
                        JSONObject dsjo = new JSONObject(datasource);
                        dsjo.getString("url");
                        double version = dsjo.getDouble("version");
                        if (targetVer == -1) {
                            targetVer = version;
                        }
                        // Nothing changes until the band's version is known. For example, band
                        // 1.20, server 1.24 and no local file gives nstatus 1 and the download
                        // dialog. With a local file of 1.24 it gives 2, and with band 1.24 it
                        // gives 0.
                        if (bleFirmWare != null) {
                            if (bleFirmWare.dver < version) {
                                if (checkLocation() < version) {
                                    setNetStatus(1);
                                    ShowDialog(version);
                                } else {
                                    setNetStatus(2);
                                }
                            } else {
                                setNetStatus(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 下载固件
    class DownTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(
                        "http://" + Constants.HOST + "/band/firmwareDownload");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Saves under FILE_PATH and returns a status string, which onPostExecute compares with
            // the fixed success text.
            return FileDownload.download(url, FILE_PATH, UpDataActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("result", result);
            // Only that exact text moves on to nstatus 2; any other result leaves the button on
            // download.
            if ("下载成功".equals(result)) {
                setNetStatus(2);
            }
        }
    }

    // bleFirmWare
    class BleFirmWare {
        double dver;
        String cver;

        /**
         * The string needs at least five characters; a shorter one throws
         * StringIndexOutOfBoundsException, and a non-numeric prefix throws NumberFormatException.
         */
        public BleFirmWare(String ver) {
            dver = Double.valueOf(ver.substring(0, 4));
            cver = ver.substring(4, 5);
        }
    }

    /**
     * In both loadFile and the identify reply, an odd ver means image B and an even one means
     * image A.
     */
    private class ImgHdr {
        short ver;      // Version of this file.
        short len;      // Length of this file in word.
        Character imgType;
        byte[] uid = new byte[4];      // User Id
    }

    private class ProgInfo {
        int iBytes = 0;      // Number of bytes programmed.
        short iBlocks = 0;   // Number of blocks programmed.
        short nBlocks = 0;   // Total number of blocks.
        int iTimeElapsed = 0; // Time elapsed since start of programming.
        int mTick = 0;   // Field that's incremented on each timer event.

        // Initialize the ProgInfo;
        void reset() {
            iBytes = 0;
            iBlocks = 0;
            iTimeElapsed = 0;
            mTick = 0;
            // len counts flash words, and each block holds 16/4 = 4 words, so len 4096 gives 1024
            // blocks. The progress bar's maximum is set to that block count.
            nBlocks = (short) (mFileImgHdr.len / (OAD_BLOCK_SIZE / HAL_FLASH_WORD_SIZE));
            probUp.setMax(nBlocks);
        }
    }

    /**
     * A stage deadline is reached when recLen >= preReclen + overSec, both in seconds on the
     * recLen clock.
     */
    private class CheckTime {
        volatile boolean isComplete;
        int preReclen;
        int overSec;

        public CheckTime() {
            this.isComplete = false;
            this.preReclen = 0;
            this.overSec = 0;
        }

        /**
         * Takes the current second as the baseline and the allowed seconds from the stage. For
         * example, overtime(2, 40) gives a 30 s window, and check returns true from second 70.
         */
        private void overtime(int which, int sec) {//什么时候超时
            this.preReclen = sec;
            switch (which) {
                case 0:
                    this.overSec = 10;
                    break;
                case 2:
                    this.overSec = 30;
                    break;
                case 5:
                    this.overSec = 5;
                    break;
                case 6:
                    this.overSec = 30;
                    this.isComplete = true;
                    break;
                case 7:
                    this.overSec = 30;
                    break;
                case 8:
                    this.overSec = 10;
                case 9:
                    this.isComplete = true;
                    break;
            }
        }

        /**
         * Returns false once complete, so finished or aborted upgrades raise no more timeouts.
         */
        private boolean check(int nowSec) {
            if (isComplete) {
                return false;
            } else {
                if (nowSec >= (this.overSec + this.preReclen)) {
                    return true;
                }
            }
            return false;
        }

        private void reset() {
            this.isComplete = false;
            this.preReclen = 0;
            this.overSec = 0;
        }

        /**
         * Posts one tick per second until isComplete; the field is volatile so writes from the UI
         * thread are seen. Exceptions, interruption included, are swallowed and the loop goes on.
         */
        public class TimeThread implements Runnable {

            @Override
            public void run() {
                while (!isComplete) {
                    try {
                        Thread.sleep(1000);
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {

                    }
                }
            }
        }

        /**
         * A single Runnable instance that state 0 hands to a new Thread each time.
         */
        public TimeThread timeThread = new TimeThread();
    }


    //假如设备有B版本固件则进行破坏
    private void destroyB() {
        // Writes the bytes from BleUtils.bDestroy to the service's destroy characteristic; the
        // stage deadline is set by the caller.
        BluetoothGattCharacteristic dc = mBluetoothLeService.getDestroyCharateristic();
        dc.setValue(BleUtils.bDestroy());
        mBluetoothLeService.writeCharacteristic(dc);
    }

    /**
     * Turns on notifications and then writes the version request; the answer returns as
     * ACTION_GATT_VER. A missing characteristic is only logged.
     */
    private void getVer() {
        BluetoothGattCharacteristic tb = mBluetoothLeService.getTargetCharacteristic();
        if (tb == null) {
            Log.i(UDTAG, "tagetCharacteristic为空");
        } else {
            mBluetoothLeService.setCharacteristicNotification(tb, true);
            tb.setValue(BleUtils.bGetVer());
            mBluetoothLeService.writeCharacteristic(tb);
        }
    }

    /**
     * 载入固件
     */
    private boolean loadFile(File f) {
        boolean ready = false;
        if (!f.exists()) {
            // When the stored path is missing, falls back to a fixed file name in external
            // storage, and fails if that is also missing.
            f = new File(FILE_PATH + "E3-lis3dh-ImgB-1.24-20140922.bin");
            if (!f.exists())
                return false;
        }
        try {
            InputStream stream = new FileInputStream(f);
            stream.read(mFileBuffer, 0, mFileBuffer.length);
            stream.close();
        } catch (IOException e) {
            Log.i(UDTAG, "File open failed: " + f.getAbsolutePath());
            return false;
        }
        // File header: bytes 4-5 are the version and bytes 6-7 the length in words, both
        // little-endian, and bytes 8-11 are the user id.
        mFileImgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
        mFileImgHdr.len = Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]);
        mFileImgHdr.imgType = ((mFileImgHdr.ver & 1) == 1) ? 'B' : 'A';
        System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0, 4);
        Log.i(UDTAG,
                "ver" + mFileImgHdr.ver + " len" + mFileImgHdr.len + " imaType"
                        + mFileImgHdr.imgType + " uid" + mFileImgHdr.uid);
        // A file is ready when its type differs from the band's, or whenever it is a B image. For
        // example, band A with file B is true, band B with file A is true, and band A with file A
        // is false.
        ready = mFileImgHdr.imgType != mTargImgHdr.imgType;
        if (mFileImgHdr.imgType == 'B') {
            ready = true;
        }
        Log.d(UDTAG, "loadFile---ready=" + ready);
        return ready;
    }

    /**
     * 获取固件相关信息
     */
    private void getTargetImageInfo() {
        Log.i(UDTAG, "获取固件信息");
        mCharIdentify = mBluetoothLeService.getCharIdentify();
        if (mCharIdentify == null) {
            Toast.makeText(this, getString(R.string.update_pleasetryagain),
                    Toast.LENGTH_SHORT).show();
            setBleStatus(-2);
        } else {
            // Each step runs only if the one before it succeeded: enable notifications, write 0,
            // then write 1. Any failure returns to idle, and the reply is handled in the
            // DATA_AVAILABLE branch.
            boolean ok = mBluetoothLeService.setCharacteristicNotification(
                    mCharIdentify, true);
            // If the enable notification succeeded, attempt to read target
            // info.
            if (ok) {
                Log.i(UDTAG, "发送0的特征值");
                ok = mBluetoothLeService.writeCharacteristic(mCharIdentify,
                        (byte) 0);
            }
            // If the read request succeeded, wait for callback on new value.
            if (ok) {
                Log.i(UDTAG, "发送1的特征值");
                ok = mBluetoothLeService.writeCharacteristic(mCharIdentify,
                        (byte) 1);
            }
            // Otherwise display error.
            if (!ok) {
                Toast.makeText(this, getString(R.string.update_pleasetryagain),
                        Toast.LENGTH_SHORT).show();
                setBleStatus(-2);
                Log.i(UDTAG, "Failed to get target info");
            }
        }
    }

    /**
     * 开始更新固件
     */
    private void startProgramming() {
        Log.i(UDTAG, "Programming started\n");
        // Tells the service an upgrade is running; onDestroy clears the flag.
        mBluetoothLeService.setIsUpFirmWare(true);
        mProgramming = true;
        if (mCharBlock == null) {
            setBleStatus(-2);
        } else {
            // 12-byte identify payload: bytes 0-1 are ver and 2-3 len, low byte first, 4-9 the
            // uid, and the last two bytes stay zero.
            byte[] buf = new byte[2 + 2 + 2 + 4 + 2];
            buf[0] = Conversion.loUint16(mFileImgHdr.ver);
            buf[1] = Conversion.hiUint16(mFileImgHdr.ver);
            buf[2] = Conversion.loUint16(mFileImgHdr.len);
            buf[3] = Conversion.hiUint16(mFileImgHdr.len);
            System.arraycopy(mFileImgHdr.uid, 0, buf, 4, 4);
            mCharIdentify = mBluetoothLeService.getCharIdentify();
            if (mCharIdentify == null) {
                Toast.makeText(this, getString(R.string.update_pleasetryagain),
                        Toast.LENGTH_SHORT).show();
                setBleStatus(-2);
            } else {
                mCharIdentify.setValue(buf);
                mBluetoothLeService.writeCharacteristic(mCharIdentify);
                // Notifications on the block characteristic must be on before the first block, so
                // that acknowledgements reach addCount.
                mBluetoothLeService.setCharacteristicNotification(
                        mCharBlock, true);
                // Must run after loadFile has filled mFileImgHdr, because nBlocks comes from its
                // len.
                mProgInfo.reset();
                mTimer = null;
                mTimer = new Timer();
                mTimerTask = new ProgTimerTask();
                // Sends block 0 directly; each later block goes out from addCount after an
                // acknowledgement.
                onBlockTimer();
            }
        }
    }

    /**
     * 停止更新
     */
    private void stopProgramming() {//一次次更新结束
        // Re-allows back, stops both timers, clears the flags, and sets isComplete so the ticker
        // thread and its timeouts stop.
        canExit = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mProgramming = false;
        mCheckTime.isComplete = true;
        isNowUpdate = false;
        // Only reaching nBlocks counts as complete; anything short of it is logged as cancelled or
        // timed out.
        if (mProgInfo.iBlocks == mProgInfo.nBlocks) {
            Log.i(UDTAG, "Programming complete!\n");
        } else {
            Log.i(UDTAG, "Programming cancelled or time out\n");
        }
    }

    private class ProgTimerTask extends TimerTask {
        @Override
        public void run() {
            // On each tick it resends while programming, and refreshes the stats on the UI thread
            // every PKT_INTERVAL ticks.
            mProgInfo.mTick++;
            if (mProgramming) {
                onBlockTimer();
                if ((mProgInfo.mTick % PKT_INTERVAL == 0)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayStats();
                        }
                    });
                }
            }
        }
    }

    // 发送当前block，失败次数用尽或连接丢失时停止
    private void onBlockTimer() {
        // Sends block iBlocks: bytes 0-1 hold its little-endian index and bytes 2-17 the file
        // bytes at iBytes. For example, block 3 copies file bytes 48 to 63.
        if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
            mProgramming = true;
            mOadBuffer[0] = Conversion.loUint16(mProgInfo.iBlocks);
            mOadBuffer[1] = Conversion.hiUint16(mProgInfo.iBlocks);
            System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2,
                    OAD_BLOCK_SIZE);
            Log.i(UDTAG,
                    BleUtils.btToString(mOadBuffer));
            mCharBlock.setValue(mOadBuffer);
            boolean success = mBluetoothLeService.writeCharacteristic(mCharBlock);
            // Each send pushes the 5 s transfer deadline back.
            mCheckTime.overtime(5, recLen);
            // A failed write does not advance iBlocks, so the next call resends the same block;
            // stopping happens only when the link is gone or retries run out.
            if (!success) {
                mFailTimeout--;
                if ((BluetoothLeService.getBtGatt() == null) || mFailTimeout <= 0) {
                    mProgramming = false;
                }
            }
        } else {
            mProgramming = false;
        }
        mProgInfo.iTimeElapsed += PKT_INTERVAL;
        // Stop if all enabled blocks are programmed.
        if (mProgramming == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayStats();
                    stopProgramming();
                }
            });
        }
    }

    private void displayStats() {//进度条显示
        probUp.setProgress(mProgInfo.iBlocks);
        // Reaching nBlocks - 1 moves the state to completion and shows 100%. Otherwise the shown
        // percentage is floored, e.g. 512 of 1024 shows 50%.
        if (mProgInfo.iBlocks == mProgInfo.nBlocks - 1) {
            Log.i(UDTAG, "mProgInfo.iBlocks==mProgInfo.nBlocks");
            setBleStatus(6);
            tvProgress.setText("100%");
        } else {
            double i = ((double) mProgInfo.iBlocks / (double) mProgInfo.nBlocks);
            tvProgress.setText(((int) (i * 100)) + "%");
        }
    }

    // 手环确认收到block后计数并发送下一个block
    public void addCount(int index) {
        // Only the next index in sequence advances the counters by one block and 16 bytes. A
        // duplicate or out-of-order index resends the current block, e.g. at iBlocks 5, index 6
        // moves to 6, and a repeated 6 resends block 6.
        if (index == (mProgInfo.iBlocks + 1)) {
            mProgInfo.iBlocks++;
            mProgInfo.iBytes += OAD_BLOCK_SIZE;
        }
        onBlockTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayStats();
            }
        });
    }

    // 弹出对话框
    private void ShowDialog(double newVersion) {
        // The yes string sits on the negative button and starts the download; the no button just
        // closes.
        String title = getString(R.string.update_hasnewversion_1) + newVersion + getString(R.string.update_hasnewversion_2);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setNegativeButton(getString(R.string.update_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DownTask().execute();
                            }
                        })
                .setPositiveButton(getString(R.string.update_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();

    }

    // 弹出对话框
    public void showMyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirming opens ConnectionActivity so the band can be paired.
        builder.setTitle(getString(R.string.update_reminder))
                .setMessage(getString(R.string.update_binding))
                .setPositiveButton(getString(R.string.update_no), null)
                .setNegativeButton(getString(R.string.update_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(UpDataActivity.this,
                                        ConnectionActivity.class);
                                startActivity(intent);
                            }
                        }).create().show();
    }

    // 弹出对话框
    public void showCompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.update_latestproduct))
                .setNegativeButton(getString(R.string.update_back),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//返回主页面
                                // Finishes the old MainActivity, if any, starts a fresh one, and
                                // closes this screen through mthis.
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().finish();
                                }
                                Intent intent = new Intent(UpDataActivity.this,
                                        MainActivity.class);
                                startActivity(intent);
                                mthis.finish();
                            }
                        }).create().show();
    }

    // 弹出对话框：连接失败，提示重新连接
    public void showWrongDialog() {
        // Shown after a reconnect fails; the only button just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.update_restart)).setPositiveButton(
                getString(R.string.update_besure), null).show();
    }

    // 弹出对话框：为了防止用户中途退出
    public void showWarnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirming enters state 0, which begins the whole upgrade sequence.
        builder.setMessage(getString(R.string.update_warn))
                .setPositiveButton(getString(R.string.update_besure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setBleStatus(0);
                            }
                        })
                .setNegativeButton(getString(R.string.update_becancel), null).show();
    }

    //弹出框提示：重新蓝牙连接失败等情况，让用户重试.
    public void showTryAgainDialog() {
        // Reached from a stage timeout; confirming aborts programming and closes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.update_pleasetryagain))
                .setPositiveButton(getString(R.string.update_besure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopProgramming();
                                finish();
                            }
                        }).show();
    }
}
