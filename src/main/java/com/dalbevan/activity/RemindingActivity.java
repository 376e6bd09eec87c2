/*
 * Lets the user turn appointment reminders on or off and pick a reminder window of whole hours.
 * The window can start at any hour from 0 to 23 and end at any later hour up to 24. onStart loads
 * the saved switch and hours into two wheels. onChanged rebuilds the end-hour list whenever the
 * start wheel moves, and the switch listener shows or hides the wheels. Leaving through the back
 * image or the back key compares the current choice with the loaded snapshot. If it changed, the
 * hours are saved locally and, when a user id is stored and a connection exists, sent to the
 * server through HttpTask. The switch itself is saved in onStop.
 */
package com.dalbevan.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bean.Tool;
import com.dalbevan.customview.E3Title;
import com.dalbevan.customview.MySlipSwitch;
import com.dalbevan.oper.Constants;
import com.example.e3code.BaseActivity;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RemindingActivity
 * @Description: TODO(预约提醒)
 * 
 */
public class RemindingActivity extends BaseActivity implements OnWheelChangedListener{

    // 定义wheel依赖的数组
    private String endHours[];// 结束时间数组
    /** 预约提醒按钮 */
    private MySlipSwitch slipswitch;
    /** 返回按钮 */
    private ImageView backImg;
    /** 开始时间 */
    private int startTime;
    /** 结束时间 */
    private int endTime;
    /**
     * wvOne's index is the start hour itself (0..23); wvTwo's index i stands for end hour start +
     * 1 + i, labelled from endHours.
     */
    private WheelView wvOne, wvTwo;
    /** 预约时间长度 */
    private TextView tvTimeLong, tv_to;

    /**
     * onChanged installs a fresh adapter on wvTwo instead of reusing this field.
     */
    private ArrayWheelAdapter<String> endHoursAdapter;
    /** 数据修改前 用来判定是否修改过数据 */
    private int nowSwitch;
    /**
     * Snapshot taken in getdata: nowStart is a start hour and nowEnd an end hour (1..24), not a
     * wheel index.
     */
    private int nowStart;
    private int nowEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminding);
        initUI();
    }

    private void initUI() {

        // title
        E3Title meTitle1 = (E3Title) findViewById(R.id.eTitle1);// me
        backImg = meTitle1.getmBackImg();
        meTitle1.setmTitle(getString(R.string.remingding_remingding));
        meTitle1.getmSave().setText("");

        // your schedule content
        tvTimeLong = (TextView) findViewById(R.id.tv_timelong_remind);

        // 滚轮和开关
        initWheel();
        initSlipSwitch();

        slipswitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

            @Override
            public void onSwitched(boolean isSwitchOn) {
                // Turning the switch off hides both wheels and the "to" label; the new state is
                // only persisted later, by onStop.
                if (!isSwitchOn) {
                    wvOne.setVisibility(View.GONE);
                    wvTwo.setVisibility(View.GONE);
                    tvTimeLong.setText(getString(R.string.remingding_close));
                    tv_to.setVisibility(View.GONE);

                } else {

                    wvOne.setVisibility(View.VISIBLE);
                    wvTwo.setVisibility(View.VISIBLE);
                    // With start 23 the end list holds only "24", so this case is printed as 0:00
                    // instead.
                    if (wvOne.getCurrentItem() == 23 && wvTwo.getCurrentItem() == 0) {
                        tvTimeLong.setText(getString(R.string.remingding_remindthetime)
                                + "23:00 —— " + "0:00");
                    } else {
                        // The start hour is an int from the wheel, so hours up to 9 get the
                        // leading zero by hand; the end label comes from endHours, which is
                        // already padded.
                        if (wvOne.getCurrentItem() <= 9) {

                            tvTimeLong.setText(getString(R.string.remingding_remindthetime)
                                    + "0" + wvOne.getCurrentItem() + ":00 —— "
                                    + endHours[wvTwo.getCurrentItem()] + ":00");
                        } else {
                            tvTimeLong.setText(getString(R.string.remingding_remindthetime)
                                    + wvOne.getCurrentItem() + ":00 —— "
                                    + endHours[wvTwo.getCurrentItem()] + ":00");

                        }
                    }
                    tvTimeLong.setVisibility(View.VISIBLE);
                    tv_to.setVisibility(View.VISIBLE);
                }

            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // 计算本次操作的设置情况
                int lastSwitch = slipswitch.getSwitchState() ? 1 : 0;
                int lastStart = wvOne.getCurrentItem();
                // Converts the end wheel's offset back to an hour, e.g. start 22 with end index 1
                // gives 22 + 1 + 1 = 24.
                int lastEnd = wvOne.getCurrentItem() + 1 + wvTwo.getCurrentItem();

                // 判定是否修改过
                if (lastSwitch == nowSwitch && lastStart == nowStart && lastEnd == nowEnd) {

                    finish();
                } else {

                    SharedPreferences spUser = getSharedPreferences("login", MODE_PRIVATE);
                    int id = spUser.getInt("userid", -1);
                    SharedPreferences spPm = getSharedPreferences("remind", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spPm.edit();
                    // The hours are written before the login check, so both branches keep them
                    // locally.
                    editor.putInt("beginTime", lastStart);
                    editor.putInt("endTime", lastEnd);
                    editor.commit();
                    // 如果还没有登录，将时间信息保存到本地，结束此activity
                    if (-1 == id) {
                        Toast.makeText(RemindingActivity.this,
                                getString(R.string.remingding_savesuccess), Toast.LENGTH_LONG)
                                .show();
                        finish();
                    } else {
                        if (Tool.isConnectInternet(RemindingActivity.this)) {
                            StringBuilder sb = new StringBuilder();
                            // Settings go to the server as a GET query string built from the
                            // stored user id and the chosen hours.
                            sb.append("http://" + Constants.HOST + "/app/callSetting?");
                            sb.append("userId=").append(id);
                            sb.append("&beginTime=").append(lastStart);
                            sb.append("&endTime=").append(lastEnd);
                            // 开启时传0，关闭时传1
                            sb.append("&isopen=").append(slipswitch.getSwitchState() ? 0 : 1);
                            HttpTask httpTask = new HttpTask();
                            httpTask.execute(sb.toString());
                            // The activity finishes right after queuing the request, so the toast
                            // from onPostExecute appears after the screen has closed.
                            finish();
                            Log.e("PmActivity", sb.toString());
                        } else {

                            // Without a network the activity stays open once and nothing is
                            // uploaded, though the times are already saved locally.
                            Toast.makeText(RemindingActivity.this,
                                    getString(R.string.remingding_checknetwork), Toast.LENGTH_LONG)
                                    .show();
                            // the times are kept, so a second back leaves the screen
                            nowSwitch = lastSwitch;
                            nowStart = lastStart;
                            nowEnd = lastEnd;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate's initUI and again each time the screen returns to the foreground,
        // so the wheels always reflect the saved values.
        getdata();
    }

    /**
     * 
     * @Title: getdata
     * @Description: TODO(读取sp中保存的时间和按钮信息)
     */
    private void getdata() {
        SharedPreferences sp = getSharedPreferences("remind", MODE_PRIVATE);
        // The default true matches the initial state set in initSlipSwitch.
        boolean switchState = sp.getBoolean("switch", true);
        slipswitch.setSwitchState(switchState);

        // 赋一个原始数值 方便返回时判定是否修改过
        nowSwitch = switchState == true ? 1 : 0;
        startTime = sp.getInt("beginTime", 0);
        nowStart = startTime;
        endTime = sp.getInt("endTime", 24);
        nowEnd = endTime;
        // The start wheel is set first so that onChanged, when the wheel reports the change,
        // rebuilds the end list for this start. onChanged also resets the end wheel to 0, which is
        // why the end index is applied afterwards.
        wvOne.setCurrentItem(startTime);
        // Inverse of the back-click mapping: the defaults 0 and 24 give index 23, the "24" entry.
        wvTwo.setCurrentItem(endTime - startTime - 1);

        // Only the off state adjusts visibility here; the on state keeps the layout's visible
        // views.
        if (!switchState) {
            wvOne.setVisibility(View.GONE);
            wvTwo.setVisibility(View.GONE);
            tv_to.setVisibility(View.GONE);
            tvTimeLong.setText(getString(R.string.remingding_close));
        }
    }

    /**
     * 
     * @Title: initSlipSwitch
     * @Description: TODO(初始化开关)
     */
    private void initSlipSwitch() {
        slipswitch = (MySlipSwitch) findViewById(R.id.mySlipSwitch1_remind);
        slipswitch.setImageResource(R.drawable.bkg_switch, R.drawable.btn_switch_off,
                R.drawable.btn_slip);
        tv_to = (TextView) findViewById(R.id.tv_to);

        // 初始值为开
        slipswitch.setSwitchState(true);
    }

    /**
     * 界面不可见时 保存 开关状态 保存到本地
     */
    @Override
    public void onStop() {
        super.onStop();
        // The switch is saved here rather than on back, so every exit, including finish after the
        // back click, records it under the key getdata reads.
        boolean switchState = slipswitch.getSwitchState();
        SharedPreferences spSwitch = getSharedPreferences("remind", MODE_PRIVATE);
        SharedPreferences.Editor editor = spSwitch.edit();
        editor.putBoolean("switch", switchState);
        editor.commit();
    }

    /**
     * @Title: initWheel
     * @Description: TODO(初始化滚轮)
     */
    private void initWheel() {

        // wheel 主体
        wvOne = (WheelView) findViewById(R.id.wv_one_remind);
        wvTwo = (WheelView) findViewById(R.id.wv_two_remind);

        // 显示的个数
        wvOne.setVisibleItems(3);
        wvTwo.setVisibleItems(3);
        // 设置是否循环
        wvOne.setCyclic(true);
        // Both wheels report to onChanged, which keeps the summary text current.
        wvOne.addChangingListener(this);
        wvTwo.addChangingListener(this);
        // 去掉阴影
        wvOne.setDrawShadows(false);
        wvTwo.setDrawShadows(false);
        // 背景图 中间选中的
        wvOne.setWheelBackground(R.drawable.wheel_bg_style);
        wvTwo.setWheelBackground(R.drawable.wheel_bg_style);
        // 选中前景图
        wvOne.setWheelForeground(R.drawable.wheel_val_no);
        wvTwo.setWheelForeground(R.drawable.wheel_val_no);
        String[] Hours = new String[24];
        // startTime still holds 0 here because getdata only runs in onStart, so this first list
        // covers 01 through 24.
        endHours = new String[24 - startTime];
        // 设置参数适配器 可以自己新建一个 继承 AbstratWheelTextAdapter
        // AbstratWheelTextAdapter中是控制滚轮的样式
        // 这个抽象类中有一个
        // getItemText(int index) 方法 可以设定每个item的内容
        for (int i = 0; i < Hours.length; i++) {

            // Pads single-digit hours, e.g. 7 becomes "07".
            if (i <= 9) {

                Hours[i] = "0" + String.valueOf(i);
            } else {
                Hours[i] = String.valueOf(i);
            }
        }
        int k = 0;
        // The last slot is always the end-of-day "24"; for start 0 it is index 23, while the loop
        // fills indexes 0..22 with 01..23.
        endHours[24 - startTime - 1] = "24";

        for (int i = startTime + 1; i < 24; i++) {

            if (i <= 9) {

                endHours[k] = "0" + String.valueOf(i);
            } else {
                endHours[k] = String.valueOf(i);
            }

            k++;
        }

        ArrayWheelAdapter<String> startHoursAdapter = new ArrayWheelAdapter<String>(
                RemindingActivity.this, Hours);

        startHoursAdapter.setTextSize(20);
        endHoursAdapter = new ArrayWheelAdapter<String>(RemindingActivity.this, endHours);

        startHoursAdapter.setTextSize(20);
        // 设置字体颜色
        startHoursAdapter.setTextColor(Color.parseColor("#A0D0F1"));
        endHoursAdapter.setTextSize(20);
        // 设置字体颜色
        endHoursAdapter.setTextColor(Color.parseColor("#A0D0F1"));
        wvOne.setViewAdapter(startHoursAdapter);
        wvTwo.setViewAdapter(endHoursAdapter);

    }

    /*
     * 
     * @see
     * kankan.wheel.widget.OnWheelChangedListener#onChanged(kankan.wheel.widget
     * .WheelView, int, int)
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only a move of the start wheel rebuilds the end list; a move of the end wheel just
        // refreshes the text.
        if (wheel == wvOne) {

            int _starttime = wvOne.getCurrentItem();
            // One entry for each hour after the start, e.g. start 20 gives 21, 22, 23, 24.
            endHours = new String[24 - _starttime];
            int k = 0;
            for (int i = _starttime + 1; i < 24; i++) {

                if (i <= 9) {

                    endHours[k] = "0" + String.valueOf(i);
                } else {
                    endHours[k] = String.valueOf(i);
                }
                k++;
            }
            // 23 - _starttime is the last index of the new array, the same slot initWheel fills
            // with "24".
            endHours[23 - _starttime] = "24";
            ArrayWheelAdapter<String> newEndHourAdapter = new ArrayWheelAdapter<String>(
                    RemindingActivity.this, endHours);
            newEndHourAdapter.setTextSize(20);
            // 设置字体颜色
            newEndHourAdapter.setTextColor(Color.parseColor("#A0D0F1"));
            wvTwo.setViewAdapter(newEndHourAdapter);

            // The new list can be shorter than the old one, so the end wheel goes back to the
            // first entry, one hour after the start, instead of keeping an index that may no
            // longer exist.
            wvTwo.setCurrentItem(0);
        }
        if (wvOne.getCurrentItem() == 23 && wvTwo.getCurrentItem() == 0) {

            tvTimeLong.setText(getString(R.string.remingding_remindthetime) + "23:00 —— " + "0:00");
        } else {

            if (wvOne.getCurrentItem() <= 9) {

                tvTimeLong.setText(getString(R.string.remingding_remindthetime) + "0"
                        + wvOne.getCurrentItem() + ":00 —— " + endHours[wvTwo.getCurrentItem()]
                        + ":00");
            } else {

                tvTimeLong.setText(getString(R.string.remingding_remindthetime)
                        + wvOne.getCurrentItem() + ":00 —— " + endHours[wvTwo.getCurrentItem()]
                        + ":00");
            }

        }
    }

    /**
     * 摁返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean _keyDown = false;

        // The hardware back key goes through the same save-or-finish path as the title's back
        // image. It returns true so the system does not also close the screen; other keys return
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回
            _keyDown = true;
            backImg.performClick();
        }
        return _keyDown;
    }

    /**
     * httpTask
     * 
     * @ClassName: httpTask
     * 
     */
    class HttpTask extends AsyncTask<String, Void, String> {

        /**
         * The URL of the request, kept for the task's lifetime.
         */
        private String mUrl;

        @Override
        protected String doInBackground(String... params) {

            mUrl = params[0];
            return MyHttpUtils.doHttpGet(RemindingActivity.this, mUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply is ignored without any message to the user.
            if (result != null) {

                try {
                    // The reply must be JSON with a boolean "success" and a string "message". Both
                    // outcomes show the server's message; a missing key throws JSONException,
                    // which is printed, and the raw reply is still logged below.
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (success) {
                        Toast.makeText(RemindingActivity.this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RemindingActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("result", result);
            }
        }
    }
}
