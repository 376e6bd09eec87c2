/*
 * Lets the user pick a daily step goal on five digit wheels and, on leaving, either save it
 * locally or send it to the server. The stored goal is read into the static num and the snapshot
 * nowNum, split into digits for the wheels, and read back with getCurrentNums when the back image
 * or back key is pressed. A changed goal of at least 1000 opens a confirm dialog. For a logged-out
 * user the goal is written straight to the database; for a logged-in user it goes through two
 * chained HTTP requests, targetSetting then editUserFinish, and is saved locally only after the
 * second one succeeds.
 */
package com.dalbevan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bean.Tool;
import com.dalbevan.customview.E3Title;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.example.e3code.BaseActivity;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目标之类的数据都是用DBOper里边的getxxx();
 * 
 */
public class GoalActivity extends BaseActivity implements View.OnClickListener {
	private E3Title e3Title;
	private ImageView backImg;
	private WheelView wvOne, wvTwo, wvThree, wvFour, wvFive;
	/**
	 * One digit list is shared by all five wheels, so each wheel's item index equals its digit
	 * value.
	 */
	private String[] str_nums = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	/**
	 * Static, so it is shared by every instance of this activity. It holds the loaded goal and
	 * later the value picked on the wheels, which the dialog and AchieveTask write to the
	 * database.
	 */
	private static int num;
	private Context context;
	private RelativeLayout rlGoal;
	/**
	 * The goal as loaded from the database, compared with the wheels to tell whether the user
	 * changed anything.
	 */
	private int nowNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goal);
		context = this;
		// loadNum must run before init, because init positions the wheels from num.
		loadNum();
		initUI();
		init();
	}

	private void initUI() {
		rlGoal = (RelativeLayout) findViewById(R.id.rl_goal);
		// Making the container focusable and focusing it keeps initial focus on the layout itself.
		rlGoal.setFocusable(true);
		rlGoal.setFocusableInTouchMode(true);
		rlGoal.requestFocus();
		rlGoal.setOnClickListener(this);
		e3Title = (E3Title) findViewById(R.id.eTitle1);
		e3Title.getmSave().setText("");
		backImg = e3Title.getmBackImg();
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If the goal is unchanged, the screen closes without saving. If it changed and is
				// 1000 or more, it is stored in num and a confirm dialog opens. Anything lower,
				// for example 00950, shows a toast and keeps the screen open.
				if (getCurrentNums() == nowNum) {
					finish();
				} else if (getCurrentNums() >= 1000) {
					num = getCurrentNums();
					ShowDialog();
				} else {
					Toast.makeText(context, getString(R.string.goal_unable), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void init() {
		wvOne = (WheelView) findViewById(R.id.wv_goal_1);
		wvTwo = (WheelView) findViewById(R.id.wv_goal_2);
		wvThree = (WheelView) findViewById(R.id.wv_goal_3);
		wvFour = (WheelView) findViewById(R.id.wv_goal_4);
		wvFive = (WheelView) findViewById(R.id.wv_goal_5);
		// One adapter instance serves all five wheels, so the text size and colour are set only
		// once.
		ArrayWheelAdapter<String> numsAWA = new ArrayWheelAdapter<String>(this, str_nums);
		numsAWA.setTextSize(70);
		numsAWA.setTextColor(Color.parseColor("#888E8E"));
		wvOne.setDrawShadows(false);
		wvTwo.setDrawShadows(false);
		wvThree.setDrawShadows(false);
		wvFour.setDrawShadows(false);
		wvFive.setDrawShadows(false);

		wvOne.setWheelBackground(R.drawable.card_bg);
		wvTwo.setWheelBackground(R.drawable.card_bg);
		wvThree.setWheelBackground(R.drawable.card_bg);
		wvFour.setWheelBackground(R.drawable.card_bg);
		wvFive.setWheelBackground(R.drawable.card_bg);

		wvOne.setWheelForeground(R.drawable.wheel_val_no);
		wvTwo.setWheelForeground(R.drawable.wheel_val_no);
		wvThree.setWheelForeground(R.drawable.wheel_val_no);
		wvFour.setWheelForeground(R.drawable.wheel_val_no);
		wvFive.setWheelForeground(R.drawable.wheel_val_no);
		wvOne.setViewAdapter(numsAWA);
		wvTwo.setViewAdapter(numsAWA);
		wvThree.setViewAdapter(numsAWA);
		wvFour.setViewAdapter(numsAWA);
		wvFive.setViewAdapter(numsAWA);

		// Cyclic wheels wrap from 9 back to 0 when scrolled past the end.
		wvOne.setCyclic(true);
		wvTwo.setCyclic(true);
		wvThree.setCyclic(true);
		wvFour.setCyclic(true);
		wvFive.setCyclic(true);
		// Runs after every adapter is set, because the current item indexes into the adapter's
		// digits.
		setCurrentItem(dealNum(num));
	}

	/**
	 * Opens the database only for this read. onCreate ignores the return value and relies on the
	 * fields set here.
	 */
	private int loadNum() {
		DBOper dbOper = new DBOper(this);
		dbOper.open();
		num = dbOper.getGoal();
		nowNum = num;
		dbOper.close();
		return num;
	}

	/**
	 * Splits num into ten-thousands down to units for wheels one to five. For 12345: nums[4]=5,
	 * nums[0]=1, nums[1]=(12345-10000)/1000=2, nums[3]=45/10=4, nums[2]=(345-5)/100=3.
	 */
	private int[] dealNum(int num) {
		int[] nums = new int[5];
		nums[4] = num % 10;
		nums[0] = num / 10000;
		nums[1] = (num - nums[0] * 10000) / 1000;
		nums[3] = (num % 100) / 10;
		nums[2] = ((num % 1000) - nums[4]) / 100;
		return nums;
	}

	private void setCurrentItem(int[] nums) {
		wvOne.setCurrentItem(nums[0]);
		wvTwo.setCurrentItem(nums[1]);
		wvThree.setCurrentItem(nums[2]);
		wvFour.setCurrentItem(nums[3]);
		wvFive.setCurrentItem(nums[4]);
	}

	/**
	 * The inverse of dealNum: wheels showing 1,2,3,4,5 give 12345, so results range from 0 to
	 * 99999.
	 */
	private int getCurrentNums() {
		return wvOne.getCurrentItem() * 10000 + wvTwo.getCurrentItem() * 1000 + wvThree.getCurrentItem() * 100
				+ wvFour.getCurrentItem() * 10 + wvFive.getCurrentItem();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_goal:
			/*
			 * 取得焦点更改目标步数，点击空白处取消输入法
			 */
			rlGoal.requestFocus();
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
			// 该句用来判断输入法是否显示，如果显示则隐藏
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			break;

		default:
			break;
		}

	}

	private void ShowDialog() {
		// The negative button, labelled goal_replacement, carries the save. The positive button,
		// labelled goal_cancel, only closes the screen without saving.
		new AlertDialog.Builder(this).setTitle(getString(R.string.goal_reset))
				.setNegativeButton(getString(R.string.goal_replacement), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences shared = getSharedPreferences("login", Context.MODE_PRIVATE);
						// -1 is the default when no user id is stored, and it is also the value
						// GuideActivity writes for offline use.
						final int userId = shared.getInt("userid", -1);
						// 如果没有登录，则直接本地设置目标步数
						if (-1 == userId) {
							DBOper dbOper = new DBOper(GoalActivity.this);
							dbOper.open();
							dbOper.setGoal(num);
							// Setting a new goal also clears the last reach date and all three
							// reach counters.
							dbOper.setLastReachDate("");
							dbOper.setReachDaysNum(0);
							dbOper.setTotalReachDaysNum(0);
							dbOper.setReachTimes(0);
							dbOper.close();
							finish();
						} else if (Tool.isConnectInternet(GoalActivity.this)) {
							DBOper dbOper = new DBOper(GoalActivity.this);
							dbOper.open();
							int height = dbOper.getHeight();
							int weight = dbOper.getWeight();
							int stepLone = dbOper.getStepLone();
							StringBuilder sb = new StringBuilder();
							sb.append("http://" + Constants.HOST + "/bandE3/targetSetting?");
							sb.append("userId=");
							sb.append(userId);
							sb.append("&height=");
							sb.append(height);
							sb.append("&weight=");
							sb.append(weight);
							sb.append("&targetWalk=");
							sb.append(num);
							sb.append("&stepNum=");
							sb.append(stepLone);
							dbOper.close();
							// The result arrives in HttpTask.onPostExecute on the UI thread; until
							// then the dialog is gone and this activity stays open.
							new HttpTask().execute(sb.toString());
							Log.e("yxl", sb.toString());
						} else {
							// Logged in but offline: the goal is not saved and the screen stays
							// open.
							Toast.makeText(GoalActivity.this, getString(R.string.goal_unavailable), Toast.LENGTH_LONG).show();
						}
					}
				})
				.setPositiveButton(getString(R.string.goal_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).show();
		
	}

	/**
	 * Called only after targetSetting succeeds. It reports the highest score and last reach date,
	 * and sends the three counters as 0. If the user id or connection check fails here, no request
	 * is sent and the local goal stays unchanged.
	 */
	private void getAchieve() {
		SharedPreferences shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		final int userId = shared.getInt("userid", -1);
		if (userId != -1 && Tool.isConnectInternet(GoalActivity.this)) {
			DBOper dbOper = new DBOper(GoalActivity.this);
			dbOper.open();
			int highest = dbOper.getHighest();// 最高成绩
			String lastReachDate = dbOper.getLastReachDate();// 最近达标日期
			dbOper.close();
			StringBuilder sb = new StringBuilder();
			sb.append("http://" + Constants.HOST + "/bandE3/editUserFinish?");
			sb.append("userId=");
			sb.append(userId);
			sb.append("&lastfDate=");
			sb.append(lastReachDate);
			sb.append("&hismWalk=");
			sb.append(highest);
			sb.append("&alcDay=");
			sb.append(0);// 最大连续达标天数
			sb.append("&cocDay=");
			sb.append(0);// 总达标天数
			sb.append("&finpNum=");
			sb.append(0);
			new AchieveTask().execute(sb.toString());
			Log.e("person", sb.toString());
		}
	}

	class HttpTask extends AsyncTask<String, Void, String> {
		private String mUrl;

		@Override
		protected String doInBackground(String... params) {
			mUrl = params[0];
			// Runs off the UI thread. A null result is skipped in onPostExecute, which leaves the
			// screen open.
			return MyHttpUtils.doHttpGet(GoalActivity.this, mUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getBoolean and getString throw JSONException when a key is missing or has
					// the wrong type. That exception is caught and only logged, so no toast
					// appears.
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					if (success) {
						Toast.makeText(GoalActivity.this, message, Toast.LENGTH_LONG).show();
						// The server message is shown on both outcomes, and only success moves on
						// to the second request.
						getAchieve();
					} else {
						Toast.makeText(GoalActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("result", result);
			}
		}
	}

	class AchieveTask extends AsyncTask<String, Void, String> {
		private String mUrl;
		private String bulid;

		@Override
		protected String doInBackground(String... params) {
			return MyHttpUtils.doHttpGet(GoalActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result) {
				Log.e("yxl", "transp5" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					// Only here, after both requests succeed, is the new goal written locally,
					// with the same resets as the logged-out path, before the screen closes.
					if (success) {
						DBOper dbOper = new DBOper(GoalActivity.this);
						dbOper.open();
						dbOper.setGoal(num);
						dbOper.setLastReachDate("");
						dbOper.setReachDaysNum(0);
						dbOper.setReachTimes(0);
						dbOper.setTotalReachDaysNum(0);
						dbOper.close();
						finish();
					} else {
						Toast.makeText(GoalActivity.this, getString(R.string.goal_fails), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike HttpTask, a malformed reply here shows the failure toast.
					Toast.makeText(GoalActivity.this, getString(R.string.goal_fails), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed through the back image, so the same compare, confirm or toast logic
			// applies. The back key is always consumed, and other keys return false.
			backImg.performClick();
			flag = true;
		}
		return flag;
	}
}
