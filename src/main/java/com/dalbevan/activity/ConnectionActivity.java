/*
 * Lets the user find, bind, connect and unbind one Bluetooth LE device from a single screen.
 * onCreate binds and starts BluetoothLeService, whose adapter becomes the one used for timed
 * scans. The scan callback either lists matching devices (no MAC selected) or connects straight to
 * a 17-character stored MAC. Picking a listed device binds it through an HTTP request when a user
 * is logged in, or by a plain connect when userID is -1, and the GATT broadcast receiver then
 * updates the labels. The fields mMac, mMacName, isBond and isOnLineBind carry that binding state
 * between the list handler, scan callback, receiver and the two AsyncTasks.
 */
package com.dalbevan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.adapter.BleMacAdapter;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bean.Tool;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.bluetooth.BluetoothLeService.LocalBinder;
import com.dalbevan.customview.E3Title;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;
import com.example.e3code.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the class as calling API level 18 members such as BluetoothManager and startLeScan;
 * initialize() still checks the running SDK at runtime before touching them.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ConnectionActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code shared by both enable-Bluetooth prompts, so onActivityResult can pick out their
     * answer from any other result.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Created in onCreate on the main thread, so the delayed scan stop and the post-selection
     * check both run on the UI thread.
     */
    private Handler mHandler;
    /**
     * True from startLeScan until the delayed stop fires; onClick reads it right after
     * scanLeDevice(true) to see whether a scan really began.
     */
    private boolean mScanning;
    /**
     * Used twice: as the scan length and as the delay before checking whether an online bind left
     * the device unbound.
     */
    private static final long SCAN_PERIOD = 5000; // 5 seconds
    /**
     * Static, so the guard is shared by every instance: while true, showFirmWareDialog does
     * nothing. It is set while a dialog is open and while paused, and cleared in onCreate,
     * onRestart and by the dialog buttons.
     */
    private static boolean sfwdCanShow;// 用于标记更新对话框的显示(不可以重复显示)
    private Context context;
    /**
     * An empty or null mMac tells the scan callback to list devices. A 17-character value, the
     * length of a colon-separated address such as AA:BB:CC:DD:EE:FF, tells it to connect instead.
     */
    private String mMac, mMacName;// 连接的mac和产品ID
    /**
     * Null until onServiceConnected runs; scanLeDevice checks for that before using it.
     */
    public BluetoothLeService mBluetoothLeService;// 蓝牙服务
    /**
     * Comes from the service once it initializes, or straight from BluetoothManager after the user
     * enables Bluetooth; scanLeDevice scans only when it is non-null and enabled.
     */
    private BluetoothAdapter mBluetoothAdapter;// 蓝牙适配器
    /**
     * Result of initialize(). Decides whether onCreate binds the service and whether onDestroy
     * unbinds it.
     */
    boolean isBLEable;// 蓝牙是否可用
    /**
     * True when a stored MAC exists or a bind has just succeeded. It decides whether a disconnect
     * shows the connect control, and it feeds the post-selection timeout check.
     */
    boolean isBond;// 设备是否绑定
    private BleMacAdapter bleMacAdapter;

    private TextView mUnBind;
    private RelativeLayout reLayout;
    private ListView lstView;
    private TextView tvMacName;
    private TextView tvConnect;
    private Button btnSearch;// 搜索button
    private TextView connected;
    private ProgressBar pbJuhua;// 搜索时的菊花
    private TimerTask myTimerTask;
    /**
     * -1 means nobody is logged in; that case uses local binding, and any other value uses the
     * server bind and unbind requests.
     */
    private int userID;// 用户ID
    /**
     * Set only when the server reports isbind 1, and never cleared here; the delayed check after a
     * list selection reads it together with isBond.
     */
    private boolean isOnLineBind;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        context = this;
        // Resets the static guard so this new instance can show the firmware dialog even if an
        // earlier instance left it set.
        sfwdCanShow = false;
        // initUi reads the stored MAC and registers the GATT receiver, so the UI reflects the
        // saved binding before the service connects.
        initUi();// 初始化UI
        mScanning = false;
        mHandler = new Handler();// 初始化Handler
        // On devices without LE support or without an adapter, this stays false and the service is
        // never bound.
        isBLEable = initialize();
        isOnLineBind = false;
        if (isBLEable) {
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            // Binding gives the LocalBinder callback in mServiceConnection. Starting the service
            // as well keeps it running after this activity unbinds in onDestroy.
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            startService(gattServiceIntent);
        }
        SharedPreferences pre = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Falls back to -1 when no login has stored a user id.
        userID = pre.getInt("userid", -1);
        // 当用户没有登陆时，往数据库插入默认用户和用户设置
        if (userID == -1) {
            // For the logged-out user -1, ensures one default settings row and one user info row
            // exist. They are inserted only when the settings query returns null or no rows, so
            // repeated launches add no duplicates.
            DBOper dbOper = new DBOper(this);
            dbOper.open();
            Map<String, Object> selWhere = new HashMap<String, Object>();
            selWhere.put(DataConstant.USER_ID, -1);
            List<UserSet> userSets = dbOper.getObjectList(DataConstant.TABLE_SET, UserSet.class, selWhere, null);
            if (userSets == null || userSets.size() <= 0) {
                UserSet userSet = new UserSet();
                userSet.setUSER_ID(-1);
                // 插入默认用户ID为-1的用户
                dbOper.saveObject(DataConstant.TABLE_SET, userSet);
                UserInfo userInfo = new UserInfo();
                userInfo.setUSER_ID(-1);
                dbOper.saveObject(DataConstant.TABLE_USER_IMFORMATION, userInfo);
            }
            dbOper.close();
        }
    }

    protected void onDestroy() {
        // Pairs with the registration in initUi; the service is unbound only if onCreate bound it.
        super.onDestroy();
        if (isBLEable) {
            unbindService(mServiceConnection);
        }
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户选择打开蓝牙后，启动蓝牙服务
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            Log.i("tag", "用户选择打开蓝牙后，启动蓝牙服务");
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            startService(gattServiceIntent);
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            isBLEable = initialize();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    protected void onPause() {
        super.onPause();
        // Blocks the firmware dialog while the screen is hidden and drops stale scan results, so a
        // later search starts from an empty list.
        sfwdCanShow = true;
        bleMacAdapter.clear();
        bleMacAdapter.notifyDataSetChanged();
    }

    protected void onRestart() {
        super.onRestart();
        // Lets the firmware dialog show again once the activity comes back to the foreground.
        sfwdCanShow = false;
    }

    private void initUi() {
        E3Title title = (E3Title) findViewById(R.id.eTitle1);
        title.getmBackImg().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setmTitle(getString(R.string.connection_set));
        // The shared title bar's save control has no use on this screen.
        title.getmSave().setVisibility(View.INVISIBLE);
        lstView = (ListView) findViewById(R.id.lst_connect);// 获取查找到的蓝牙列表
        // 蓝牙列表适配器
        bleMacAdapter = new BleMacAdapter(this);
        lstView.setAdapter(bleMacAdapter);
        reLayout = (RelativeLayout) findViewById(R.id.rl1_connection);
        // Selecting a listed device stops the scan and records its MAC and name. That makes mMac
        // non-empty, so any further scan result connects instead of listing.
        lstView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dereferences the service, which must already be bound; a row can exist only
                // after a scan, and a scan needs an adapter.
                mBluetoothLeService.initialize();
                scanLeDevice(false);
                mMac = bleMacAdapter.getMac(position);// 获取点击位置的mac
                mMacName = bleMacAdapter.getMacName(position);// 获取点击的产品ID
                // 如果是已登陆的用户
                if (userID != -1) {
                    // 联网绑定
                    if (Tool.isConnectInternet(ConnectionActivity.this)) {
                        // Server bind with the upper-cased MAC. BulidTask.onPostExecute persists
                        // the binding and connects only if the server answers isbind 1.
                        new BulidTask().execute(mMac.toUpperCase());
                    } else {
                        // 清空产品mac
                        mMac = "";
                        // Without a network the selection is dropped: clearing mMac makes later
                        // scan results list devices again.
                        mBluetoothLeService.disconnect();
                        Toast.makeText(ConnectionActivity.this,
                                getString(R.string.connection_net), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    // 没有登陆就绑定，只是简单的连接
                    mBluetoothLeService.connect(mMac.toUpperCase());
                }
                // After SCAN_PERIOD, clears the selection, disconnects and empties the list only
                // if isOnLineBind is set while isBond is still false. After a fresh successful
                // online bind both are true, so nothing happens.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 如果扫描结束时,设备不可用，就断开连接
                        if (!isBond && isOnLineBind) {
                            Log.i("hhhtag", "自动断开！");
                            mMac = "";
                            mMacName = "";// 清空产品ID
                            mBluetoothLeService.disconnect();
                            bleMacAdapter.clear();
                            // Data set change is pushed through runOnUiThread, although the
                            // Handler already runs this on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bleMacAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }, SCAN_PERIOD);
            }
        });
        pbJuhua = (ProgressBar) findViewById(R.id.pb_connect);
        mUnBind = (TextView) findViewById(R.id.tv_unbind);
        mUnBind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog();
            }
        });
        // Holds the product label when bound, or empty text when not.
        tvMacName = (TextView) findViewById(R.id.user_name_connection);// 把MAC地址换成连接产品名
        tvConnect = (TextView) findViewById(R.id.mac_connection);

        btnSearch = (Button) findViewById(R.id.search_connection);
        connected = (TextView) findViewById(R.id.connected_connection);
        connected.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // The stored MAC decides the starting state. A length of 16 or less (for example an empty
        // string) counts as unbound and shows the device list; a 17-character address counts as
        // bound and shows the unbind control.
        DBOper dbOper = new DBOper(this);
        dbOper.open();
        mMac = dbOper.getMac();
        if (mMac.length() <= 16) {
            isBond = false;// 没有绑定
            reLayout.setVisibility(View.VISIBLE);
            tvMacName.setText("");
            tvConnect.setText(getString(R.string.connection_ununited));
            setUnBindVisable(false);// 隐藏ListView,显示没有绑定
            connected.setVisibility(View.INVISIBLE);
        } else {
            mMacName = dbOper.getMacName();
            isBond = true;
            tvMacName.setText(getString(R.string.bleMacAdapter_lorrovio));
            reLayout.setVisibility(View.INVISIBLE);
            // Reads the service's static connection state: -1 shows not connected plus the connect
            // control, 1 shows connected. Any other value leaves the layout's default text.
            if (BluetoothLeService.BLE_STATE == -1) {
                tvConnect.setText(getString(R.string.connection_ununited));
                connected.setVisibility(View.VISIBLE);
            } else if (BluetoothLeService.BLE_STATE == 1) {
                tvConnect.setText(getString(R.string.connection_connected));
                connected.setVisibility(View.INVISIBLE);
            }
            setUnBindVisable(true);
        }
        // Registered here rather than in onResume, so broadcasts are also handled while paused
        // until onDestroy unregisters.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());// 注册
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 开始连接
            case R.id.connected_connection:
                // With a MAC stored, this scan reconnects: the callback connects on the first
                // result it sees.
                scanLeDevice(true);
                break;
            // 开始搜索和连接
            case R.id.search_connection:
                // Empties the list before a new search so only devices found in this scan appear.
                bleMacAdapter.clear();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bleMacAdapter.notifyDataSetChanged();
                    }
                });
                Log.i("tag", "开始搜索");
                scanLeDevice(true);
                // mScanning stays false when Bluetooth is off and the enable prompt was shown
                // instead, so the spinner appears only for a real scan.
                if (mScanning) {
                    pbJuhua.setVisibility(View.VISIBLE);
                    btnSearch.setBackgroundColor(Color.GRAY);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 扫描蓝牙
     *
     * @param enable
     */
    private void scanLeDevice(final boolean enable) {
        // Re-initializes the service before each scan or stop request.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.initialize();
        }
        // 蓝牙已打开时才扫描
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (enable) {
                // 扫描一段时间后停止扫描
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        setSearch(false);
                        setConnected(false);
                    }
                }, SCAN_PERIOD);
                // Disables the connect control for the scan's length so taps cannot start
                // overlapping scans.
                setConnected(true);
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                setSearch(true);
            } else {
                // Stops at once, leaving any stop already posted to run later with no effect on
                // the adapter state.
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        } else {
            // 打开蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Scanning is not retried here; the user must press search again after enabling
            // Bluetooth.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            mScanning = false;
        }

    }

    /**
     * 绑定按钮的可见性
     *
     * @param yon ：true为可见，false为不可见
     */
    private void setUnBindVisable(boolean yon) {
        // Makes the two views mutually exclusive: a bound device shows the unbind label, an
        // unbound one shows the scan result list.
        if (yon) {
            mUnBind.setVisibility(View.VISIBLE);
            lstView.setVisibility(View.INVISIBLE);
        } else {
            mUnBind.setVisibility(View.INVISIBLE);
            lstView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置搜索时的样式
     *
     * @param flag
     */
    private void setSearch(boolean flag) {
        // Re-attaching the listener on start has no effect, since it is already this activity;
        // stopping restores the button's drawable in place of the grey colour.
        if (flag) {
            pbJuhua.setVisibility(View.VISIBLE);
            btnSearch.setBackgroundColor(Color.GRAY);
            btnSearch.setOnClickListener(this);
        } else {
            pbJuhua.setVisibility(View.INVISIBLE);
            btnSearch.setBackgroundResource(R.drawable.connect_button);
        }
    }

    /**
     * 设置连接按钮
     *
     * @param isConnecting
     */
    private void setConnected(boolean isConnecting) {

        // Removes the listener while scanning and restores it with the normal text and colour when
        // the delayed stop calls this with false.
        if (isConnecting) {
            connected.setText(getString(R.string.connection_search));
            connected.setBackgroundColor(Color.GRAY);
            connected.setOnClickListener(null);
        } else {
            connected.setText(getString(R.string.connection_connect));
            connected.setBackgroundColor(Color.parseColor("#6BB8E9"));
            connected.setOnClickListener(this);
        }
    }

    /**
     * 解绑设备
     */
    private void ShowDialog() {
        // The negative button carries out the unbind and the positive button only closes the
        // dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.connection_lose))
                .setNegativeButton(getString(R.string.connection_keep), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 没登陆时，直接解绑
                        if (userID == -1) {
                            // mMac must be empty before setMacInData so the database stores an
                            // empty MAC, which initUi later reads as unbound.
                            mMac = "";
                            setMacInData();// 把MAC地址和产品ID设为空
                            tvMacName.setText("");
                            tvConnect.setText(getString(R.string.connection_ununited));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setUnBindVisable(false);
                                    connected.setVisibility(View.INVISIBLE);
                                }
                            });
                            mMac = "";
                            // Disconnects after the UI reset; isBond is cleared next, so the
                            // disconnect broadcast hides the connect control.
                            mBluetoothLeService.disconnect();
                            setSearch(false);
                            isBond = false;// 没有绑定
                            pbJuhua.setVisibility(View.INVISIBLE);// 菊花不可见
                            reLayout.setVisibility(View.VISIBLE);

                            Toast.makeText(ConnectionActivity.this,
                                    getString(R.string.connection_unbundle), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // Logged-in users unbind through the server, and unBulidTask changes
                            // local state only after the server confirms.
                            if (Tool.isConnectInternet(ConnectionActivity.this)) {
                                new unBulidTask().execute(mMac.toUpperCase());
                            } else {
                                Toast.makeText(ConnectionActivity.this,
                                        "", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                    }
                }).

                setPositiveButton(getString(R.string.connection_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })

                .show();
    }

    /**
     * 把MAC 地址和ID 存入数据库
     */
    private void setMacInData() {
        // Writes the upper-cased mMac and the current mMacName; mMac must not be null. initUi uses
        // the stored MAC's length to decide the bound state on the next launch.
        DBOper dbOper = new DBOper(this);
        dbOper.open();
        dbOper.setMac(mMac.toUpperCase());
        dbOper.setMacName(mMacName);
        dbOper.close();
    }

    // 初始化蓝牙适配器
    public boolean initialize() {
        // Returns true only on SDK 18 or later with both a BluetoothManager and an adapter. On SDK
        // 17 it returns false without prompting; with no adapter it opens the enable prompt and
        // still returns false.
        boolean flag = false;
        // 检测系统版本
        if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 获取系统蓝牙适配器
            final BluetoothManager bl = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bl != null) {
                final BluetoothAdapter ba = bl.getAdapter();
                // 判断是否有蓝牙适配器
                if (ba == null) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    flag = true;
                }

            }

        }
        return flag;
    }


    // 代码逻辑处理区
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Gets the service through its LocalBinder. The adapter is taken from the service only
        // when the service's own initialize succeeds; otherwise only a log line is written.
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.i("BluetoothTag", "蓝牙初始化失败");
            } else {
                mBluetoothAdapter = mBluetoothLeService.getBluetoothAdapter();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    // 广播接收器
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Handles the three actions registered in makeGattUpdateIntentFilter; other intents fall
        // through without effect.
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // On connect: hides the connect control, cancels any pending timer task and clears the
            // scan list.
            if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {
                connected.setVisibility(View.INVISIBLE);
                if (myTimerTask != null) {
                    // 断开time
                    myTimerTask.cancel();
                    myTimerTask = null;

                }
                bleMacAdapter.clear();
                runOnUiThread(new Runnable() {
                    public void run() {
                        bleMacAdapter.notifyDataSetChanged();
                    }
                });
                // 如果没有绑定，就完成一次绑定
                if (!isBond && userID == -1) {
                    // A logged-out user's first connection completes a local bind: the selected
                    // MAC and name are saved and isBond is set, so this runs only once per
                    // binding.
                    Toast.makeText(context, getString(R.string.connection_bind),
                            Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setUnBindVisable(true);
                        }
                    });
                    reLayout.setVisibility(View.INVISIBLE);
                    tvMacName.setText(getString(R.string.bleMacAdapter_lorrovio));
                    setMacInData();
                    isBond = true;
                }
                connected.setVisibility(View.INVISIBLE);
                tvConnect.setText(getString(R.string.connection_connected));
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
                tvConnect.setText(getString(R.string.connection_ununited));
                if (isBond) {
                    connected.setVisibility(View.VISIBLE);
                } else {
                    connected.setVisibility(View.INVISIBLE);
                }
            } else if (action.equals("com.example.bluetooth.le.ACTION_UPDATE_NOTIFY")) {
                // Service-reported firmware update; the static guard keeps it to one dialog at a
                // time.
                showFirmWareDialog();
            }
        }
    };

	/*
     * @description 监听扫描结果来处理界面的变化
	 */

    private LeScanCallback mLeScanCallback = new LeScanCallback() {

        // The scan callback may run off the main thread, so all list and connect work is posted to
        // the UI thread.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // With no MAC selected, a device is listed only if its name is non-empty,
                    // equals one of the two accepted names, and its RSSI is at least -100 dBm. A
                    // -105 dBm result is ignored.
                    if (mMac == null || mMac.equals("")) {
                        String macName = device.getName();
                        if (macName != null && macName.length() != 0) {
                            // rssi->接收的信号强度指示(RSSI)的值，单位：dBm
                            // 判断是否是e3s设备
                            if (rssi >= -100 && (macName.equals("EADONGE3S") || macName.equals("EADONGE3SA"))) {
                                // 添加到搜索到的列表
                                bleMacAdapter.addDevice(device, rssi);
                                bleMacAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // With a full 17-character MAC selected, every scan result during the scan
                        // asks the service to connect to that address, not to the device just
                        // seen.
                        if (mMac != null && mMac.length() == 17) {
                            mBluetoothLeService.connect(mMac.toUpperCase());
                        }
                    }
                }
            });
        }
    };

    //联网绑定
    class BulidTask extends AsyncTask<String, Void, String> {
        private String mUrl;
        private ProgressDialog proDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Modal progress while the request runs; onPostExecute cancels it before looking at
            // the result.
            proDialog = new ProgressDialog(ConnectionActivity.this);
            proDialog.setMessage(getString(R.string.connection_loading));
            proDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the selected MAC already upper-cased by the caller.
            String mac = params[0];
            StringBuilder sb = new StringBuilder();
            // For user 42 and MAC AA:BB:CC:DD:EE:FF the query becomes
            // userId=42&deviceSn=AA:BB:CC:DD:EE:FF appended to the host path.
            sb.append("http://" + Constants.HOST + "/eadingE3/buildDevice?");
            sb.append("userId=").append(userID).append("&deviceSn=").append(mac);
            Log.i("hhhtag", "sb:" + sb.toString());
            // Returns the response body as text; a null result skips parsing in onPostExecute.
            return MyHttpUtils.doHttpGet(ConnectionActivity.this,sb.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            if (proDialog != null) {
                if (proDialog.isShowing()) {
                    proDialog.cancel();
                }
            }
            Log.i("hhhtag", "result:" + result);
            if (result != null) {
                try {
                    // Expects a boolean success and a string message; on success a datasource
                    // value parsed again as JSON holding an int isbind.
                    JSONObject jsonObject = new JSONObject(result);
                    // 获取后台返回的执行结果------------>参数一：响应是否正常
                    Boolean success = jsonObject.getBoolean("success");
                    // 获取后台返回的执行结果------------>参数二：响应描述
                    String message = jsonObject.getString("message");
                    if (success) {
                        String datasource = jsonObject.getString("datasource");
                        JSONObject object = new JSONObject(datasource);
                        int isbind = object.getInt("isbind");
                        //1为绑定，0为未绑定
                        if (isbind == 1) {
                            // Only a reply of 1 marks the bind. Any other isbind value leaves
                            // state unchanged, and the delayed check after selection then decides
                            // whether to disconnect.
                            isOnLineBind = true;
                            Toast.makeText(context, getString(R.string.connection_bind),
                                    Toast.LENGTH_SHORT).show();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setUnBindVisable(true);
                                    reLayout.setVisibility(View.INVISIBLE);
                                    tvConnect.setText(getString(R.string.connection_connected));
                                    tvMacName.setText(getString(R.string.bleMacAdapter_lorrovio));

                                }
                            });
                            // Persists before connecting, so the stored MAC survives even if the
                            // connection fails.
                            setMacInData();
                            isBond = true;
                            mBluetoothLeService.connect(mMac.toUpperCase());
                        }

                    } else {
                        // 当绑定失败后，应该清空产品mac
                        mMac = "";
                        // A rejected bind clears the selection and drops any connection made for
                        // it.
                        mBluetoothLeService.disconnect();
                        Toast.makeText(ConnectionActivity.this,
                                getString(R.string.connection_bound),
                                Toast.LENGTH_LONG)
                                .show();
                    }


                } catch (JSONException e) {
                    // Any missing key or bad JSON ends handling here after the dialog is closed,
                    // with no change to binding state.
                    e.printStackTrace();
                }
                Log.e("result", result);
            }
        }
    }


    //解绑设备
    class unBulidTask extends AsyncTask<String, Void, String> {
        private String mUrl;
        private ProgressDialog proDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same progress handling as the bind task.
            proDialog = new ProgressDialog(ConnectionActivity.this);
            proDialog.setMessage(getString(R.string.connection_loading));
            proDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String mac = params[0];
            StringBuilder sb = new StringBuilder();
            sb.append("http://" + Constants.HOST + "/eadingE3/unbuildDevice?");
            // Same query shape as the bind request, sent to the unbind path.
            sb.append("userId=").append(userID).append("&deviceSn=").append(mac);
            Log.i("hhhtag", "sb:" + sb.toString());
            return MyHttpUtils.doHttpGet(ConnectionActivity.this,sb.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            if (proDialog != null) {
                if (proDialog.isShowing()) {
                    proDialog.cancel();
                }
            }
            Log.i("hhhtag", "result:" + result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // 获取后台返回的执行结果------------>参数一：响应是否正常
                    Boolean success = jsonObject.getBoolean("success");
                    // 获取后台返回的执行结果------------>参数二：响应描述
                    String message = jsonObject.getString("message");
                    if (success) {
                        String datasource = jsonObject.getString("datasource");
                        JSONObject object = new JSONObject(datasource);
                        // Only isbind 0 counts as unbound; then MAC and name are cleared and
                        // persisted empty, and the UI returns to the device list.
                        int isbind = object.getInt("isbind");
                        //0为解绑，1为绑定
                        if (isbind == 0) {
                            mMac = "";
                            mMacName = "";
                            setMacInData();
                            isBond = false;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    tvConnect.setText(getString(R.string.connection_ununited));
                                    connected.setVisibility(View.INVISIBLE);
                                    setUnBindVisable(false);
                                    setSearch(false);
                                    pbJuhua.setVisibility(View.INVISIBLE);
                                    reLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            Toast.makeText(ConnectionActivity.this,
                                    getString(R.string.connection_unbundle), Toast.LENGTH_LONG)
                                    .show();
                            mMac = "";
                            // Disconnect comes after isBond is cleared, so the disconnect
                            // broadcast hides the connect control.
                            mBluetoothLeService.disconnect();
                        }
                    } else {
                        // On a server failure the stored MAC and isBond are kept; only the
                        // connection is dropped.
                        mBluetoothLeService.disconnect();

                        Toast.makeText(ConnectionActivity.this,
                                getString(R.string.connection_unknow),
                                Toast.LENGTH_LONG)
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("result", result);
            }
        }
    }

    /**
     * These action strings must match the ones the service broadcasts, or the receiver never
     * fires.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_UPDATE_NOTIFY");
        return intentFilter;
    }
    public void showFirmWareDialog() {
        // Shows at most one update dialog. Both buttons clear the guard, and the yes button also
        // opens UpDataActivity.
        if (!sfwdCanShow) {
            sfwdCanShow = true;

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.update_update_word))
                    .setNegativeButton(getString(R.string.main_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sfwdCanShow = false;
                                }
                            })
                    .setPositiveButton(getString(R.string.main_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    sfwdCanShow = false;
                                    Intent i = new Intent(getApplicationContext(), UpDataActivity.class);
                                    startActivity(i);
                                }
                            })

                    .show();
        }
    }

}
