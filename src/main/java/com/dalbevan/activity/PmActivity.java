/*
 * Lets the user switch the air-quality reminder on or off and pick a start hour and an end hour on
 * two wheels, with the chosen range shown in a text label. onCreate builds the views and wheels,
 * getdata (run from onStart) restores the saved switch and hours from the "pm" preferences, and
 * onChanged keeps the end wheel's list and the label in step with the start wheel. Leaving by the
 * back image or the back key saves changed hours locally and, for a logged-in user, sends them to
 * the server through HttpTask. onStop saves the switch state separately.
 */
package com.dalbevan.activity;

import android.app.Activity;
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
 * 空气指数
 * 
 */
public class PmActivity extends BaseActivity implements OnWheelChangedListener
{
	private ImageView tv_back;
	private TextView tvTimeLong;
	private TextView tv_to;
	private MySlipSwitch slipswitch;
	/**
	 * Start-hour wheel; its current index equals the hour, 0 to 23.
	 */
	private WheelView wvOne;
	private WheelView wvTwo;
	/**
	 * End-hour labels for the current start hour: each hour after it up to 23, then "24" last, so
	 * index i means hour start + 1 + i.
	 */
	private String[] endHours;
	private ArrayWheelAdapter<String> endHoursAdapter;
	
	/**
	 * Read from preferences in getdata; startTime is still 0 when initWheel runs in onCreate, so
	 * the first end list is built for start hour 0.
	 */
	private int startTime;
	private int endTime;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm);
		
		slipswitch = (MySlipSwitch) findViewById(R.id.mySlipSwitch1_pm);
		slipswitch.setImageResource(R.drawable.bkg_switch, R.drawable.btn_switch_off, R.drawable.btn_slip);
		tv_to = (TextView) findViewById(R.id.tv_to);
		
		// Off hides both wheels and the "to" label and shows the closed text; on shows them again
		// and builds the same label text that onChanged builds.
		slipswitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener()
		{
			public void onSwitched(boolean isSwitchOn)
			{
				if (!isSwitchOn)
				{
					wvOne.setVisibility(View.GONE);
					wvTwo.setVisibility(View.GONE);
					tvTimeLong.setText(getString(R.string.pm_close));
					tv_to.setVisibility(View.GONE);
				}
				else
				{
					wvOne.setVisibility(View.VISIBLE);
					wvTwo.setVisibility(View.VISIBLE);
					// Start 23 leaves only "24" in the end list, which the label shows as 0:00;
					// otherwise a start below 10 gets a leading zero, e.g. start 7 with end index
					// 3 gives "07:00 —— 11:00".
					if (wvOne.getCurrentItem() == 23 && wvTwo.getCurrentItem() == 0)
					{
						tvTimeLong.setText(getString(R.string.pm_remindthetime) + "23:00 —— " + "0:00");
					}
					else if (wvOne.getCurrentItem() <= 9)
					{
						tvTimeLong.setText(getString(R.string.pm_remindthetime) + "0" + wvOne.getCurrentItem() + ":" + "00 —— " + endHours[wvTwo.getCurrentItem()] + ":00");
					}
					else
					{
						tvTimeLong.setText(getString(R.string.pm_remindthetime) + wvOne.getCurrentItem() + ":" + "00 —— " + endHours[wvTwo.getCurrentItem()] + ":00");
					}
					tvTimeLong.setVisibility(View.VISIBLE);
					tv_to.setVisibility(View.VISIBLE);
				}
			}
		});
		
		E3Title meTitle1 = (E3Title)findViewById(R.id.eTitle1);
		tv_back = meTitle1.getmBackImg();
		meTitle1.setmTitle(getString(R.string.pm_airquality));
		meTitle1.getmSave().setText("");
		tvTimeLong = (TextView) findViewById(R.id.tv_timelong_pm);
		
		initWheel();
		
		tv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Switch state as 1 or 0, so it can be compared with nowSwitch from getdata.
				int temSwitch = 0;
				if (slipswitch.getSwitchState())
				{
					temSwitch = 1;
				}
				int temStart = wvOne.getCurrentItem();
				// Turns the end wheel index back into an hour, e.g. start 5 and index 2 ("08")
				// give 8; start 0 and index 23 give 24.
				int temEnd = wvOne.getCurrentItem() + 1 + wvTwo.getCurrentItem();
				// Nothing has changed since getdata loaded the values, so the screen closes
				// without saving or sending.
				if (temSwitch == nowSwitch && temStart == nowStart && temEnd == nowEnd)
				{
					finish();
				}
				else
				{
					SharedPreferences sp = getSharedPreferences("login", Activity.MODE_PRIVATE);
					// A stored id of -1, the default when none is saved, means no logged-in user,
					// and the hours are only kept locally.
					int userId = sp.getInt("userid", -1);
					
					// The hours are written before the login and network checks, so they stay
					// saved even when the request below is not sent.
					SharedPreferences spPm = getSharedPreferences("pm", Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = spPm.edit();
					edit.putInt("beginTime", temStart);
					edit.putInt("endTime", temEnd);
					edit.commit();
					if (-1 == userId)
					{
						Toast.makeText(PmActivity.this, getString(R.string.pm_savesuccess), Toast.LENGTH_LONG).show();
						finish();
					}
					else
					{
						if (Tool.isConnectInternet(PmActivity.this))
						{
							StringBuilder sb = new StringBuilder();
							sb.append("http://" + Constants.HOST + "/api/pmSetting?");
							sb.append("userId=").append(userId);
							sb.append("&beginTime=").append(wvOne.getCurrentItem() + "");
							sb.append("&endTime=").append(wvOne.getCurrentItem() + 1 + wvTwo.getCurrentItem() + "");
							// isopen is sent as 0 when the switch is on and 1 when it is off.
							sb.append("&isopen=").append(slipswitch.getSwitchState() ? 0 : 1);
							new HttpTask().execute(sb.toString());
							Log.e("PmActivity", sb.toString());
							// The activity finishes right after starting the request; the task's
							// toast later still uses this activity as its context.
							finish();
						}
						else
						{
							// With no connection the screen stays open so the user can try again;
							// the hours are already saved locally.
							Toast.makeText(PmActivity.this, getString(R.string.pm_checknetwork), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		getdata();
	}

	/**
	 * Values loaded by getdata, used by the back handler to tell whether anything changed.
	 */
	private int nowSwitch;
	private int nowStart;
	private int nowEnd;
	/**
	 * Defaults are switch on and hours 0 to 24 when nothing is saved. wvOne is set before wvTwo
	 * because moving the start wheel fires onChanged, which rebuilds the end list and resets wvTwo
	 * to 0; only then is the saved end index applied, e.g. begin 8 and end 20 give end index 11.
	 */
	private void getdata()
	{
		SharedPreferences sp = getSharedPreferences("pm", Activity.MODE_PRIVATE);
		boolean state = sp.getBoolean("pmSwitch", true);
		slipswitch.setSwitchState(state);
		if (state)
		{
			nowSwitch = 1;
		}
		else
		{
			nowSwitch = 0;
		}
		startTime = sp.getInt("beginTime", 0);
		nowStart = startTime;
		endTime = sp.getInt("endTime", 24);
		nowEnd = endTime;
		wvOne.setCurrentItem(startTime);
		wvTwo.setCurrentItem(endTime - startTime - 1);
		// With the switch off, the wheels and the "to" label are hidden and the closed text is
		// shown, matching the switch listener.
		if (!state)
		{
			wvOne.setVisibility(View.GONE);
			wvTwo.setVisibility(View.GONE);
			tv_to.setVisibility(View.GONE);
			tvTimeLong.setText(getString(R.string.pm_close));
		}
	}
	
	/**
	 * Only the switch state is saved here, on every stop; the hours are saved by the back handler,
	 * and only when they changed.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		boolean switchState = slipswitch.getSwitchState();
		SharedPreferences sp = getSharedPreferences("pm", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("pmSwitch", switchState);
		edit.commit();
	}
	
	/**
	 * @Description 初始化滚轮
	 */
	private void initWheel()
	{
		wvOne = (WheelView) findViewById(R.id.wv_one_pm);
		wvTwo = (WheelView) findViewById(R.id.wv_two_pm);
		wvOne.setVisibleItems(3);
		wvTwo.setVisibleItems(3);
		
		// Only the start wheel wraps around; the end list ends at a fixed last entry, "24".
		wvOne.setCyclic(true);
		wvOne.addChangingListener(this);
		wvTwo.addChangingListener(this);
		wvOne.setDrawShadows(false);
		wvTwo.setDrawShadows(false);
		
		wvOne.setWheelBackground(R.drawable.wheel_bg_style);
		wvTwo.setWheelBackground(R.drawable.wheel_bg_style);
		wvOne.setWheelForeground(R.drawable.wheel_val_no);
		wvTwo.setWheelForeground(R.drawable.wheel_val_no);
		
		String[] startHours = new String[24];
		// Start labels are zero-padded "00" to "23", so each label's index equals its hour.
		endHours = new String[24 - startTime];
		for (int i = 0; i < startHours.length; i++)
		{
			if (i <= 9)
			{
				startHours[i] = "0" + String.valueOf(i);
			}
			else
			{
				startHours[i] = String.valueOf(i);
			}
		}
		// The last slot holds "24"; the loop below fills the 23 - startTime slots before it.
		endHours[24 - startTime - 1] = "24";
		int index = 0;
		for (int i = startTime + 1; i < 24; i++)
		{
			if (i <= 9)
			{
				endHours[index] = "0" + String.valueOf(i);
			}
			else
			{
				endHours[index] = String.valueOf(i);
			}
			index++;
		}
		ArrayWheelAdapter<String> startHoursAdapter = new ArrayWheelAdapter<String>(this, startHours);
		startHoursAdapter.setTextSize(20);
		endHoursAdapter = new ArrayWheelAdapter<String>(this, endHours);
		startHoursAdapter.setTextSize(20);
		startHoursAdapter.setTextColor(Color.parseColor("#A0D0F1"));
		endHoursAdapter.setTextSize(20);
		endHoursAdapter.setTextColor(Color.parseColor("#A0D0F1"));
		wvOne.setViewAdapter(startHoursAdapter);
		wvTwo.setViewAdapter(endHoursAdapter);
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		// Only a start-wheel change rebuilds the end list; after a move to 20 it becomes "21",
		// "22", "23", "24" and the end wheel returns to its first entry.
		if (wheel == wvOne)
		{
			int time = wvOne.getCurrentItem();
			endHours = new String[24 - time];
			
			int index = 0;
			for (int i = time + 1; i < 24; i++)
			{
				if (i <= 9)
				{
					endHours[index] = "0" + String.valueOf(i);
				}
				else
				{
					endHours[index] = String.valueOf(i);
				}
				index++;
			}
			endHours[24 - time - 1] = "24";
			ArrayWheelAdapter<String> endHoursAdapter = new ArrayWheelAdapter<String>(this, endHours);
			endHoursAdapter.setTextSize(20);
			endHoursAdapter.setTextColor(Color.parseColor("#A0D0F1"));
			wvTwo.setViewAdapter(endHoursAdapter);
			wvTwo.setCurrentItem(0);
		}
		
		// The label is rebuilt after a change on either wheel, with the same formatting as the
		// switch listener.
		if (wvOne.getCurrentItem() == 23 && wvTwo.getCurrentItem() == 0)
		{
			tvTimeLong.setText(getString(R.string.pm_remindthetime) + "23:00 —— " + "0:00");
		}
		else if (wvOne.getCurrentItem() <= 9)
		{
			tvTimeLong.setText(getString(R.string.pm_remindthetime) + "0" + wvOne.getCurrentItem() + ":" + "00 —— " + endHours[wvTwo.getCurrentItem()] + ":00");
		}
		else
		{
			tvTimeLong.setText(getString(R.string.pm_remindthetime) + wvOne.getCurrentItem() + ":" + "00 —— " + endHours[wvTwo.getCurrentItem()] + ":00");
		}
		
	}
	
	/**
	 * The back key runs the back image's click handler so saving follows the same path; other keys
	 * return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tv_back.performClick();
		handled = true;
		}
		return handled;
	}
	
	/** 更改PM开关 */
	class HttpTask extends AsyncTask<String, Void, String>
	{
		private String mUrl;
		
		@Override
		protected String doInBackground(String... params)
		{
			// doInBackground returns the response text from MyHttpUtils.doHttpGet off the main
			// thread.
			mUrl = params[0];
			return MyHttpUtils.doHttpGet(PmActivity.this, mUrl);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// A null response shows nothing; otherwise the server's message is toasted whether
			// success is true or false, and a JSON error only prints a stack trace.
			if (null != result)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					if (success)
					{
						Toast.makeText(PmActivity.this, message, Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(PmActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				Log.e("result", result);
			}
		}
	}
	
}
