/*
 * Shows one month of step totals as a pull-to-refresh list with a line chart in its header; which
 * month depends on the page position compared with the number of months since a fixed start date.
 * GetDataTask reads that month's DayTotal rows from DBOper in the background and posts the rows
 * and their step values to the handler, which fills the list and the chart. onPostExecute then
 * sets the total, the month title and the refresh time. A pull refresh asks MainActivity to sync,
 * and a one-second timer and the BLE broadcast receiver share iFlag, iCount and isTimeTaskRun to
 * decide when to reload.
 */
package com.dalbevan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dacer.androidcharts.LineView;
import com.dalbevan.activity.ConnectionActivity;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.adapter.MoonthDotsAdapter;
import com.dalbevan.adapter.ScreenShot;
import com.dalbevan.bean.Tool;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.customview.XListView;
import com.dalbevan.model.DayTotal;
import com.dalbevan.oper.DBOper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MonthChildFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	private boolean isTimeTaskRun;
	private int iIndex, iCount, iFlag;
	private static final int ACTION_LOGIN = 0;
	private XListView lstTimeAxis;
	private ProgressBar mPb_bar;
	private int mPosition;
	private ImageButton ibShare;
	private TextView mTv_steps, mWeek, mTv_default, mStep;
	int progress = 2800;
	private LineView lineView;
	private ProgressDialog proDialog;
	private final int DLG_PROGRESS = 1;
	private String date;
	int randomint = 32;
	private Timer MyTimer = new Timer();
	private TimerTask myTimerTask;
	private int monthCount;
	private TextView tvConnect;
	private ImageView ivConnect;
	private String newdate;

	/**
	 * The page whose position equals monthCount shows the current month, and each lower position
	 * goes one month further back.
	 */
	public MonthChildFragment(int position) {
		this.mPosition = position;
	}

	public MonthChildFragment() {
	}

	/**
	 * The no-argument constructor leaves mPosition at 0, so the position is saved here and
	 * restored in onCreateView when the fragment is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt("position");
		}
		View layout = inflater.inflate(R.layout.fragment_month_pager, null);
		View headView = inflater.inflate(R.layout.fragment_month_headview, null);
		mPb_bar = (ProgressBar) layout.findViewById(R.id.load_progressbar);
		lstTimeAxis = (XListView) layout.findViewById(R.id.xListView);
		initDate(headView);
		initProgress(headView);
		drawLineChart(headView);
		initUI(headView);
		// The receiver is registered each time the view is created and unregistered in onDestroy.
		getActivity().registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());
		Log.e("e3code", "childFragment [onCreateView]");
		return layout;
	}

	private void initUI(View layout) {
		ibShare = (ImageButton) layout.findViewById(R.id.ib_share_day);
		mTv_default = (TextView) layout.findViewById(R.id.tv_default);

		lstTimeAxis.setPullLoadEnable(false);
		// The header holding the total, title, chart and share button scrolls as the list's first
		// row.
		lstTimeAxis.addHeaderView(layout);
		lstTimeAxis.setXListViewListener(this);

		ibShare.setOnClickListener(this);

		tvConnect = (TextView) layout.findViewById(R.id.tv_connect_moonth);
		ivConnect = (ImageView) layout.findViewById(R.id.iv_connect_moonth);
	}

	private void drawLineChart(View layout) {
		lineView = (LineView) layout.findViewById(R.id.lineView1);
		lineView.setbackgroundGridWidth(10.0f);
		lineView.setDrawDotLine(true);
		lineView.setShowPopup(3);
		// Loads data as soon as the chart is set up. The argument is not "pull", so the task adds
		// no delay.
		new GetDataTask().execute("oncreat");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The connection indicator is updated only when MainActivity has a BLE service. A
		// BLE_STATE of 1 shows connected, and any other value shows not connected.
		if(MainActivity.getInstance().mBluetoothLeService!=null){
			if(BluetoothLeService.BLE_STATE==1){
				tvConnect.setText(getString(R.string.monthChildFragment_havebeenconnected));
				ivConnect.setBackgroundResource(R.drawable.connect_bracelet);
			}else{
				tvConnect.setText(getString(R.string.monthChildFragment_nonconnected));
				ivConnect.setBackgroundResource(R.drawable.noconnect_bracelet);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer drops any pending refresh tick, and releasing the receiver stops
		// broadcasts from reaching this fragment.
		MyTimer.cancel();
		getActivity().unregisterReceiver(mGattUpdateReceiver);
	}

	private void initProgress(View layout) {
		mTv_steps = (TextView) layout.findViewById(R.id.tv_step);
	}

	private void initDate(View layout) {
		mWeek = (TextView) layout.findViewById(R.id.tv_time);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ib_share_day:

			shareWWQ();
			break;
		}
	}

	public void achievement() {
		DBOper dbOper = new DBOper(getActivity());
		dbOper.open();
		dbOper.close();
	}

	@SuppressWarnings("deprecation")
	private void shareWWQ() {
		// Shares a screenshot of the activity along with text built around the step total
		// currently shown.
		Bitmap mBitmap = ScreenShot.takeScreenShot(getActivity());
		String artContent = this.getString(R.string.monthChildFragment_run) + mTv_steps.getText().toString()
				+ this.getString(R.string.monthChildFragment_togethersports);
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().shareHelper(artContent, mBitmap);
		}
	}

	public void showMyDialog(int actionNum) {
		switch (actionNum) {
		case ACTION_LOGIN:
			Log.e("liyang", "ACTION_UNREGIST");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The positive button, labelled with the no string, only closes the dialog. The
			// negative button opens ConnectionActivity.
			builder.setTitle(this.getString(R.string.monthChildFragment_reminder))
					.setMessage(this.getString(R.string.monthChildFragment_binding))
					.setPositiveButton(this.getString(R.string.monthChildFragment_no), null)
					.setNegativeButton(this.getString(R.string.monthChildFragment_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(getActivity(),
											ConnectionActivity.class);
									startActivity(intent);
								}
							}).create().show();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A bound address is expected in the 17-character colon-separated MAC form. Any other
		// length reloads local data and offers binding instead of syncing.
		if (MainActivity.getInstance().getBleAdress().length() != 17) {// 未绑定
			new GetDataTask().execute("");
			showMyDialog(0);
			return;
		}
		MainActivity.getInstance().update();
		// The counters are reset before the timer starts because, while it runs, the receiver
		// resets iCount on ACTION_GATT_COMPLETE and sets iFlag to 1 on ACTION_GATT_ALL_COMPLETE.
		iIndex = 0;
		iCount = 0;
		iFlag = -1;
		isTimeTaskRun = false;
		// Ticks once a second after a one-second delay. It stops when iFlag reaches 0 or 1, or
		// after twelve ticks (about 12 s) without that happening. Either way it reloads from the
		// database and cancels itself.
		myTimerTask = new TimerTask() {
			public void run() {
				isTimeTaskRun = true;
				if (isTimeTaskRun) {

					Log.i("Timetag", "iIndex:" + iIndex + "  iFlag:" + iFlag
							+ " iCount:" + iCount);
					iCount++;
					iIndex++;

					if ((iFlag == 1) || (iFlag == 0)) {
						isTimeTaskRun = false;
						new GetDataTask().execute("");
						cancel();
						// The shared field is cleared only if it still points to this task, so a
						// task started by a later refresh is kept.
						if (myTimerTask == this) {
							myTimerTask = null;
						}
					} else if (iCount >= 12) {
						isTimeTaskRun = false;
						if (getActivity() != null) {
							final Intent intent = new Intent(
									"com.ecode3.bluetooth.ACTION_GATT_COMPLETE");
							getActivity().sendBroadcast(intent);
						}
						new GetDataTask().execute("");
						cancel();
						if (myTimerTask == this) {
							myTimerTask = null;
						}
					}
				}
			}
		};
		MyTimer.schedule(myTimerTask, 1000, 1000);
	}

	@Override
	public void onLoadMore() {
		lstTimeAxis.stopLoadMore();
	}

	private class GetDataTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// The "pull" argument adds a one-second wait before reading.
			if ("pull".equals(params[0])) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			int step = 0;
			if (getActivity() == null) { // the page was left meanwhile
				return step;
			}
			DBOper dbOper = new DBOper(getActivity());
			dbOper.open();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			date = sdf.format(new Date());
			String STARTTIME = "2014-09-01";
			monthCount = Tool.getMonthCount(STARTTIME, date);
			// count is how many months back this page is; e.g. a monthCount of 5 at position 3
			// gives 2.
			int count = monthCount - mPosition;
			List<DayTotal> dotslist = null;
			int year = Integer.valueOf(date.substring(0, 4));
			int month = Integer.valueOf(date.substring(5, 7));
			// The current month is read up to today, using the day number from the last two
			// characters of the yyyy-MM-dd string.
			if (count == 0) {
				String day = date.substring(date.length() - 2, date.length());
				int dayInt = Integer.valueOf(day);

				randomint = Tool.judgeDayOfMonth(year, month);
				newdate = date;
				Log.e("yxl", "page==0newdate=" + newdate);
				dotslist = dbOper.getDayTotalList(date, dayInt, 0);
			} else {
				// Steps back count months. With month 3 and count 5, month becomes -2 and the year
				// is unchanged (5 / 12 is 0); the wrap below then gives month 10 of the previous
				// year.
				month = month - count % 12;
				year = year - count / 12;
				// wrap into the previous year
				if (month <= 0) {
					month = month + 12;
					year = year - 1;
				}
				// randomint is used both as the day part of newdate and later as the number of
				// x-axis labels in the handler.
				randomint = Tool.judgeDayOfMonth(year, month);
				StringBuilder sb = new StringBuilder();
				// Only the month is zero-padded; the day is appended as a plain number.
				if (month < 10) {
					sb.append(year).append("-").append("0").append(month)
							.append("-").append(randomint);
				} else {
					sb.append(year).append("-").append(month).append("-")
							.append(randomint);
				}
				newdate = sb.toString();
				Log.e("yxl", "elsenewdate" + newdate);
				dotslist = dbOper.getDayTotalList(newdate, randomint, 0);
			}
			// The rows are reversed before the list and the chart receive them.
			Collections.reverse(dotslist);

			// Both results go through the handler, which is bound to the looper of the thread that
			// built the fragment. So the adapter and the chart are set there, not on this worker
			// thread.
			Message msg0 = handler.obtainMessage(0, dotslist);
			handler.sendMessage(msg0);
			List<Integer> dataList = new ArrayList<Integer>();
			for (DayTotal dot : dotslist) {
				// The returned total is the sum of the same TOTAL_TOTLEWALK values the chart
				// plots.
				step += dot.TOTAL_TOTLEWALK;
				dataList.add(dot.getTOTAL_TOTLEWALK());
			}
			Message msg1 = handler.obtainMessage(1, dataList);
			Log.e("dataListmonth", dataList + "");
			handler.sendMessage(msg1);
			dbOper.close();
			return step;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Skips all UI work when the fragment is no longer attached.
			if (getActivity() == null) {
				return;
			}
			mPb_bar.setVisibility(View.GONE);
			Log.e("onPostExecute", result + "");
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.cancel();
			}
			mTv_steps.setText(String.valueOf(result));
			// This runs after the handler messages posted earlier, so a zero total hides the chart
			// even if the handler had just shown it for a list of zeros.
			if (result == 0) {
				mTv_default.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.GONE);
			}
			Log.e("yxl", "onPostExecutenewdate" + newdate);
			// The title defaults to newdate's year and month with the dash turned into a dot. The
			// current month and the three before it get relative labels instead.
			String rep = newdate.substring(0, 7).replace("-", ".");
			mWeek.setText(rep);
			if (mPosition == monthCount) {
				mWeek.setText(MonthChildFragment.this.getString(R.string.monthChildFragment_month));
			} else if (mPosition == monthCount - 1) {
				mWeek.setText(MonthChildFragment.this.getString(R.string.monthChildFragment_amonthago));
			} else if (mPosition == monthCount - 2) {
				mWeek.setText(MonthChildFragment.this.getString(R.string.monthChildFragment_twomonthago));
			} else if (mPosition == monthCount - 3) {
				mWeek.setText(MonthChildFragment.this.getString(R.string.monthChildFragment_threemonthago));
			}

			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			lstTimeAxis.stopRefresh();

			// Shows the time stored at the last ACTION_GATT_ALL_COMPLETE, or the current time when
			// none is stored.
			SharedPreferences sp = getActivity().getSharedPreferences(
					BluetoothLeService.BLE_VER, Activity.MODE_PRIVATE);
			label = sp.getString(BluetoothLeService.SP_DATE, label);
			lstTimeAxis.setRefreshTime(label);


			super.onPostExecute(result);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<DayTotal> dotslists = (ArrayList<DayTotal>) msg.obj;
				// A null or empty list leaves the existing adapter in place.
				if (dotslists != null && dotslists.size() > 0) {
					lstTimeAxis.setAdapter(new MoonthDotsAdapter(dotslists,
							getActivity()));
				}
				break;
			case 1:
				ArrayList<Integer> dataList = (ArrayList<Integer>) msg.obj;
				if (dataList == null || dataList.isEmpty()) {
					mTv_default.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.GONE);
					return;
				}
				mTv_default.setVisibility(View.GONE);
				lineView.setVisibility(View.VISIBLE);
				ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
				dataLists.add(dataList);
				Log.e("monthdataLists", dataLists + "");
				ArrayList<String> test = new ArrayList<String>();
				// One bottom label for each number from 1 to randomint, whatever the number of
				// values in dataList.
				for (int i = 1; i <= randomint; i++) {
					test.add(String.valueOf(i));
				}
				lineView.setBottomTextList(test);
				lineView.setDataList(dataLists);
				break;
			default:
				break;
			}

		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {
				// A connect event resets the sync counters as well as the indicator.
				iIndex = 0;
				iCount = 0;
				iFlag = -1;
				tvConnect.setText(getString(R.string.monthChildFragment_havebeenconnected));
				ivConnect.setBackgroundResource(R.drawable.connect_bracelet);
			} else if (action.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				tvConnect.setText(getString(R.string.monthChildFragment_nonconnected));
				ivConnect.setBackgroundResource(R.drawable.noconnect_bracelet);
			} else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_COMPLETE")) {
				iCount = 0;
			} else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_FAIL")) {
				// A failed sync reloads the stored data and stops the timer, so it neither times
				// out nor reloads again.
				new GetDataTask().execute("");
				if (myTimerTask != null) {
					myTimerTask.cancel();
				}
				myTimerTask = null;
			} else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_ALL_COMPLETE")) {
				Log.i("Newtag", "ACTION_GATT_ALL_COMPLETE");
				// Setting iFlag to 1 makes the timer's next tick reload and stop. isTimeTaskRun
				// stays true from the first tick until the task ends, so the receiver reloads
				// directly only before that first tick or when no timer is running.
				iFlag = 1;
				if (!isTimeTaskRun) {
					new GetDataTask().execute("");
				}

				String label = DateUtils
						.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				// The finish time is committed under SP_DATE so that onPostExecute shows it as the
				// last refresh time on later loads.
				SharedPreferences sp = getActivity().getSharedPreferences(
						BluetoothLeService.BLE_VER, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(BluetoothLeService.SP_DATE, label);
				editor.commit();
				lstTimeAxis.setRefreshTime(label);

			} else if (action.equals("com.example.bluetooth.le.ACTION_DATA_NOTIFY")) {
			}
		}
	};

	/**
	 * Lists each action the receiver handles. ACTION_DATA_NOTIFY is received but its branch is
	 * empty.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_COMPLETE");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_ALL_COMPLETE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_NOTIFY");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_FAIL");
		return intentFilter;
	}
}
