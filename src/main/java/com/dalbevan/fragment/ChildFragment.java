/*
 * Shows one day of step data from the local database as an hourly line chart and a timeline list,
 * under a header with the date, weekday, step total and goal percentage. GetDataTask reads the
 * day's rows on a background thread and hands them to the main-thread handler by message code,
 * then fills the header in onPostExecute. A pull-to-refresh asks MainActivity to sync with the
 * bracelet, and a one-second timer polls iFlag and iCount, which the broadcast receiver updates,
 * until sync ends or times out. When all data has synced, the today page gets its last upload date
 * from the server and uploads one day at a time through a chain of tasks that share datetwo and
 * userId.
 */
package com.dalbevan.fragment;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dacer.androidcharts.LineView;
import com.dalbevan.activity.ConnectionActivity;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.adapter.DayDotsAdapter;
import com.dalbevan.adapter.ScreenShot;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bean.Tool;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.customview.XListView;
import com.dalbevan.model.DayPaceInfo;
import com.dalbevan.model.DayTotal;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间轴的子Fragment
 */
public class ChildFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Action code handled by showMyDialog; onRefresh passes the literal 0, which matches it.
	 */
	private static final int ACTION_LOGIN = 0;

	/** 头控件 */
	private LineView lineView;

	private TextView mDate;// 当前日期的控件
	private SimpleDateFormat sdf;// 日期格式化器
	/**
	 * Today's date as yyyy-MM-dd, set once in initDate; the upload chain stops when datetwo
	 * reaches it.
	 */
	private String date;// 当前日期
	/**
	 * Next day to upload, as yyyy-MM-dd; HttpTask sets it from the server or from the earliest
	 * local date, and addTime moves it forward one day.
	 */
	private String datetwo;
	private TextView mWeek;// 当前星期的控件

	private TextView mStep;
	private TextView mTv_steps;// 今日已走的步数
	private TextView mTv_percentage;// 今日完成的百分比

	private TextView mTv_default;// 默认折线图没有数据时的提示语

	private String mCurrentDate;// 今日日期定位“今天、昨天、日期”
	private String mCurrentWeek;// 今日星期定位“今天、昨天、星期”

	private XListView lstTimeAxis;// 时间轴
	/**
	 * Page index. GetDataTask reads list index 29 - mPosition, so it must be 0 to 29, and 27, 28
	 * and 29 get special labels; the no-arg constructor leaves it 0.
	 */
	private int mPosition;// 当前fragment的位置标志
	private DayDotsAdapter mDayDotsAdapter;// 时间轴的数据适配器
	private ProgressBar mPb_bar;// 加载进度条

	private TextView tvConnect;
	private ImageView ivConnect;
	/**
	 * Share panel opened by onClick after shareWWQ has handed the text and screenshot to
	 * MainActivity.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	/**
	 * Set to -1 when onRefresh starts a sync, 0 by a fail broadcast and 1 by the all-complete
	 * broadcast; the timer task stops once it sees 0 or 1.
	 */
	private int iFlag;// 判断是否完成历史数据同步
	/**
	 * Timer ticks since the last progress broadcast; both complete broadcasts reset it, and the
	 * timer gives up when it reaches 12.
	 */
	private int iCount;
	/**
	 * One timer serves every refresh and is cancelled in onDestroy; per java.util.Timer,
	 * scheduling on it after cancel throws IllegalStateException.
	 */
	private Timer MyTimer = new Timer();
	private TimerTask myTimerTask;// 同步历史数据超时定时器
	/**
	 * True from a tick until the timer task ends; the all-complete receiver starts its own reload
	 * only while this is false.
	 */
	private boolean isTimeTaskRun;
	private final int DLG_PROGRESS = 1;

	private ImageButton ibShare;
	private LinearLayout mbiLineLayout;

	/**
	 * Stride factor read in GetDataTask and used in the calorie formula; 0 falls back to 40.
	 */
	private int stepLone;

	/**
	 * Counts notifyDataSetChanged calls in handler cases 1 and 3; it is only ever incremented, so
	 * after two such passes those cases stop refreshing the adapter.
	 */
	private int frushCount;

	/**
	 * Tick counter reset by onRefresh; it is only logged.
	 */
	private int iIndex;

	int randomint = 24;

	/**
	 * Framework recreation of a Fragment calls the no-arg constructor, so a page restored that way
	 * has mPosition 0.
	 */
	public ChildFragment(int position) {
		mPosition = position;
	}

	public ChildFragment() {
	}

	String TAG = "tag";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_day_pager, null);

		mPb_bar = (ProgressBar) layout.findViewById(R.id.load_progressbar);

		lstTimeAxis = (XListView) layout.findViewById(R.id.xListView);

		// The header is inflated separately so initDate and initUI can find their views in it
		// before it is added above the list rows.
		View headView = inflater.inflate(R.layout.fragment_day_headview, null);
		initDate(headView);
		initUI(headView);// 初始化日进度界面的数据 进入时只加载一次

		lstTimeAxis.addHeaderView(headView);
		// Pull-to-load is off; onLoadMore only stops the footer.
		lstTimeAxis.setPullLoadEnable(false);
		lstTimeAxis.setXListViewListener(this);

		Log.e("e3code", "childFragment [onCreateView]");
		// Registered here and unregistered in onDestroy; the receiver updates views created above,
		// so it must come after initUI.
		getActivity().registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());

		return layout;
	}

	// 得到上一次传数据后的时间
	private void getSettingTime() {

		// Only page 29 takes part in uploads. This is the only place the userId field is set, and
		// upLoadDayInfo and addTime later put it in their URLs.
		if (mPosition == 29) { // 如果是当天 检查网络 上传数据
			if (Tool.isConnectInternet(getActivity())) {

				userId = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE)
						.getInt("userid", -1);// 获取用户信息
				StringBuilder sb = new StringBuilder();
				sb.append("http://" + Constants.HOST + "/eadingE3/getSettingTime?")
						.append("userId=").append(userId);

				if (userId != -1) {
					new HttpTask().execute(sb.toString());
				}
			}
		}
	}

	// 获取最新的数据并更新
	private void getAchieve() {
		// This local userId shadows the field. Five totals are read from the database, then sent
		// as query parameters to editUserFinish.
		int userId = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE)
				.getInt("userid", -1);// 获取用户信息

		if (userId != -1) {
			Boolean b = Tool.isConnectInternet(getActivity());
			if (b) {

				// 得到最新数据
				DBOper dbOper = new DBOper(getActivity());
				dbOper.open();
				int reachDaysNum = dbOper.getReachDaysNum();
				int reachTimes = dbOper.getReachTimes();
				int totalReachDaysNum = dbOper.getTotalReachDaysNum();
				int highest = dbOper.getHighest();
				String lastReachDate = dbOper.getLastReachDate();
				dbOper.close();

				StringBuilder sb = new StringBuilder();
				sb.append("http://" + Constants.HOST + "/eadingE3/editUserFinish?")
						.append("userId=").append(userId).append("&lastfDate=")
						.append(lastReachDate).append("&hismWalk=")
						.append(highest).append("&alcDay=")
						.append(reachDaysNum).append("&cocDay=")
						.append(totalReachDaysNum).append("&finpNum=")
						.append(reachTimes);
				new AchieveTask().execute(sb.toString());
				Log.e("person", sb.toString());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The task starts before the adapter is made, but its messages go to a handler on the main
		// thread and are handled after onStart returns, so the adapter exists by then; each
		// onStart makes a new, empty adapter.
		new GetDataTask().execute("onCreate");
		mDayDotsAdapter = new DayDotsAdapter<Object>(new ArrayList<DayPaceInfo>(),
				getActivity());
		// 开启一个异步任务去加载数据
	}

	/**
	 * 上传数据
	 * 
	 * @param list
	 *            待传的数据stepCount
	 */
	public void upLoadDayInfo(ArrayList<Integer> list) {
		// 封装集合
		JSONArray jsonArray = new JSONArray();
		// The list index becomes paceHours, so the list must be in hour order; for example [0,
		// 120, 35] gives three objects for datetwo with hours 0, 1 and 2 and fast-walk 0.
		for (int i = 0; i < list.size(); i++) {
			Integer integer = list.get(i);
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("paceDate", datetwo);
				jsonObj.put("paceHours", i);
				jsonObj.put("paceTotlewalk", integer);
				jsonObj.put("paceFastwalk", 0); // 没有数据 暂定0
				jsonArray.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		StringBuilder sb = new StringBuilder();
		// The JSON array text is put straight into the URL, which is sent with doHttpPost; on
		// success UploadTask calls addTime.
		sb.append("http://" + Constants.HOST + "/eadingE3/addEveryPaces?")
				.append("userId=").append(userId).append("=jsonEveryPace=")
				.append(jsonArray.toString());

		new UploadTask().execute(sb.toString());
	}

	private int userId;

	// 上传成功后datetwo加一天
	public void addTime() {
		// Parses datetwo as year-month-day and adds one day through Calendar, so the last day of a
		// month rolls to the first of the next (and of the next year in December). It then stores
		// the new date on the server, and MyTask starts the next read when that succeeds. It is
		// called both from UploadTask on the main thread and from ReadUploadTask's background
		// thread.
		String[] dateArray = datetwo.split("-");

		Integer year = Integer.valueOf(dateArray[0]);
		Integer month = Integer.valueOf(dateArray[1]);
		Integer day = Integer.valueOf(dateArray[2]);
		Calendar thisDay = Calendar.getInstance();
		thisDay.set(Calendar.YEAR, year);
		thisDay.set(Calendar.MONTH, month - 1);
		thisDay.set(Calendar.DAY_OF_MONTH, day);

		thisDay.add(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String format = simpleDateFormat.format(thisDay.getTime());
		datetwo = format;
		StringBuilder sb = new StringBuilder();
		sb.append("http://" + Constants.HOST + "/eadingE3/setSettingTime?")
				.append("userId=").append(userId).append("&setTime=")
				.append(datetwo);
		Log.i("yxl", "url=" + sb.toString());
		new MyTask().execute(sb.toString());
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		// BLE_STATE 1 counts as connected; if the service is null the labels keep their previous
		// state.
		if (MainActivity.getInstance().mBluetoothLeService != null) {
			if (BluetoothLeService.BLE_STATE == 1) {
				tvConnect.setText(getString(R.string.childFragment_havebeenconnected));
				ivConnect.setBackgroundResource(R.drawable.connect_bracelet);
			} else {
				tvConnect.setText(getString(R.string.childFragment_nonconnected));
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
		// Cancelling the shared timer stops any pending refresh poll before the activity goes
		// away.
		MyTimer.cancel();
		getActivity().unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * 初始化控件
	 * 
	 * @param layout
	 */
	private void initUI(View layout) {
		mTv_steps = (TextView) layout.findViewById(R.id.tv_step);
		mTv_percentage = (TextView) layout.findViewById(R.id.tv_percentage);
		mTv_default = (TextView) layout.findViewById(R.id.tv_default);

		ibShare = (ImageButton) layout.findViewById(R.id.ib_share_day);
		ibShare.setOnClickListener(this);

		tvConnect = (TextView) layout.findViewById(R.id.tv_connect_day);
		ivConnect = (ImageView) layout.findViewById(R.id.iv_connect_day);

		lineView = (LineView) layout.findViewById(R.id.lineView1);
		lineView.setbackgroundGridWidth(13f);
		lineView.setDrawDotLine(true); // optional
		lineView.setShowPopup(3); // optional
		mbiLineLayout = (LinearLayout) layout.findViewById(R.id.ll_day);
	}

	private void drawLineChart(View layout) {
	}

	/**
	 * 初始化日期控件
	 * 
	 * @param layout
	 */
	private void initDate(View layout) {
		mWeek = (TextView) layout.findViewById(R.id.textView1);
		mDate = (TextView) layout.findViewById(R.id.tv_time);
		// The same formatter later parses mCurrentDate in formateWeek, so both use yyyy-MM-dd.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		date = sdf.format(new Date()); // 根据当前时间取得当天的日期
		Log.e("date", date);
	}

	/**
	 * Number of day pages; indexes into the day list are counted from the end with DAY_NUM - 1 -
	 * mPosition.
	 */
	private int DAY_NUM = 30;

	/**
	 * 自定义类继承AsyncTask执行异步任务
	 */
	private class GetDataTask extends AsyncTask<String, Void, Integer> {
		private int cal;

		/**
		 * 子线程中执行的方法
		 */
		@Override
		protected Integer doInBackground(String... params) {
			// 如果是在下拉刷新中调用,加载数据延迟1秒
			if ("pull".equals(params[0])) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The database stays open for all three queries and is closed after the last message
			// is sent.
			DBOper dbOper = new DBOper(getActivity());
			dbOper.open();
			dbOper.getWeight();
			stepLone = dbOper.getStepLone();
			Log.e("dbOper.getStepLone()", dbOper.getStepLone() + "");
			// The handler's case 0 receives this list but takes no action on it.
			List<DayTotal> dayTotalList = dbOper.getDayTotalList(date, 30, 0);
			Message msg0 = handler.obtainMessage(0, dayTotalList);
			handler.sendMessage(msg0);

			/*
			 * 步骤1:先从今天的30条任务列表中，根据当前fragment的position，获取属于这个Fragment的
			 * dayTotal bean，得到当前需要查看的数据的任务日期
			 */
			if (dayTotalList != null && !dayTotalList.isEmpty()) {

				// Worked example: page 29 reads index 0 and page 0 reads index 29. If the list is
				// empty, mCurrentDate keeps its earlier value and step 2 queries with that.
				int currentpos = DAY_NUM - 1 - mPosition;
				Log.i("yxl", "currentpos123=" + currentpos);
				DayTotal dayTotal = dayTotalList.get(currentpos);
				Log.i("dayTotaltoday", dayTotal.toString());
				mCurrentDate = dayTotal.getTOTAL_DATA(); // 题头处日期
				formateWeek();
			}

			/*
			 * 步骤2:根据步骤1中获取到的日期，去数据库中查询TABLE_EVERY_PACE表中和日期对应的所有数据
			 */
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(DataConstant.PACE_DATA, mCurrentDate);

			List<DayPaceInfo> list = dbOper.getObjectList(
					DataConstant.TABLE_EVERY_PACE, DayPaceInfo.class, map,
					DataConstant.PACE_DATA);

			Log.i("yxl", "todaylist = " + list); // 当天数据
			Message msg1 = handler.obtainMessage(1, list);
			handler.sendMessage(msg1);

			// 通过这个position，判断每次要获取的是哪一天的数据。
			int currentpos = DAY_NUM - 1 - mPosition + 1; // 前一天的数据
			Log.i("yxl", "currentpos=" + currentpos);
			Log.i("currentpos", currentpos + "");
			if (currentpos != 30) {

				DayTotal dayTotal = dayTotalList.get(currentpos);
				Log.i("dayTotalyes", dayTotal.toString());
				String previousDate = dayTotal.getTOTAL_DATA(); // 前一天日期
				Log.i("liyang", previousDate);

				Map<String, Object> mapPre = new HashMap<String, Object>();
				mapPre.put(DataConstant.PACE_DATA, previousDate);

				List<DayPaceInfo> listPre = dbOper.getObjectList(
						DataConstant.TABLE_EVERY_PACE, DayPaceInfo.class,
						mapPre, DataConstant.PACE_DATA);
				Log.i("yxl", "yeslistPre= " + listPre);

				Message msg3 = handler.obtainMessage(3, listPre);
				handler.sendMessage(msg3);
			} else { // 到头了
				// Two null entries keep the list non-empty, so handler case 3 still passes it to
				// setPreviousData on the oldest page.
				List<DayPaceInfo> listPre = new ArrayList<DayPaceInfo>();
				listPre.add(null);
				listPre.add(null);
				Message msg3 = handler.obtainMessage(3, listPre);
				handler.sendMessage(msg3);
			}

			/*
			 * 步骤3:把step_totlewalk提出来放入到List<Integer> data
			 */

			ArrayList<Integer> dataList = new ArrayList<Integer>(); // 24小时的数据
			int stepNumber = 0; // 步数
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					DayPaceInfo info = list.get(i);
					dataList.add(info.getPACE_TOTLEWALK());
					// The first six rows in list order go into the chart but not into the total;
					// for example, 24 rows of 100 steps give 24 chart values and a total of 1800.
					if (i >= 6) { // 计算一天走多少步
						stepNumber += info.getPACE_TOTLEWALK();
					}
				}
			}
			// Sent even when empty, so case 2 can switch to the no-data text.
			Message msg2 = handler.obtainMessage(2, dataList);
			handler.sendMessage(msg2);
			dbOper.close();
			return stepNumber;
		}

		/**
		 * 格式化日历
		 */
		private void formateWeek() {
			// The "E" pattern gives the short weekday name in the default locale; onPostExecute
			// then replaces "星期" in it with a localized string.
			Date today = null;
			try {
				today = sdf.parse(mCurrentDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat formatW = new SimpleDateFormat("E");
			mCurrentWeek = formatW.format(today);
		}

		/**
		 * 更新界面显示并停止刷新
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// 加载圈消失
			mPb_bar.setVisibility(View.GONE);

			DBOper dbOper = new DBOper(getActivity());
			dbOper.open();
			int goal = dbOper.getGoal();
			Log.e("goal", goal + "");

			Log.e("result", result + "");

			SharedPreferences sp = getActivity().getSharedPreferences("steps",
					Context.MODE_PRIVATE);
			// The day total is saved under "step" in the "steps" preferences, overwriting the
			// value from any page that loaded before.
			sp.edit().putInt("step", result).commit();

			mTv_steps.setText(String.valueOf(result));// 设置已走的步数

			// 设置完成百分比
			Log.e("valueOf", ((float) result / goal * 100f) + "");
			// Float percentage, cut at the decimal point rather than rounded: 4999 of 6000 gives
			// 83.31..., shown as "83%". A goal of 0 shows "0%" and skips the division.
			if (goal != 0) {
				float percent = ((float) result / goal) * 100f;
				String percentText = String.valueOf(percent);
				mTv_percentage.setText(percentText.substring(0,
						percentText.indexOf(".")) + "%");
			} else {
				mTv_percentage.setText("0%");
			}
			Log.e("stepLone", result + "");
			// Integer arithmetic: 1800 steps with stepLone 0 gives 1800 * 40 / 100 = 720.
			if (stepLone == 0) {
				cal = result * 40 / 100;
			} else {
				cal = result * stepLone / 100;
			}
			lstTimeAxis.setAdapter(mDayDotsAdapter);
			mDate.setText(mCurrentDate.replaceAll("-", "."));
			mWeek.setText(mCurrentWeek.replace("星期",
					getString(R.string.childFragment_week)));

			// Pages 29, 28 and 27 replace the date with a word for today, yesterday or the day
			// before and hide the weekday.
			if (mPosition == 29) {
				mWeek.setVisibility(View.GONE);
				mDate.setText(getString(R.string.childFragment_today));
			} else if (mPosition == 28) {
				mWeek.setVisibility(View.GONE);
				mDate.setText(getString(R.string.childFragment_yesterday));
			} else if (mPosition == 27) {
				mWeek.setVisibility(View.GONE);
				mDate.setText(getString(R.string.childFragment_beforeyesterday));
			}
			Log.e("mDate", mCurrentDate.replaceAll("-", "."));
			// 设置默认同步数据时间为本地时间
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 更新数据结束后,停止刷新
			lstTimeAxis.stopRefresh();

			SharedPreferences sp1 = getActivity().getSharedPreferences(
					BluetoothLeService.BLE_VER, Context.MODE_PRIVATE);
			// The receiver writes this key when all data has synced, so the list shows the last
			// sync time rather than the load time.
			String thisTime = sp1.getString(BluetoothLeService.SP_DATE, label);
			// 从SharedPreferences获取更新数据的时间
			lstTimeAxis.setRefreshTime(thisTime);
			dbOper.close();
		}

	}

	/**
	 * Built without a Looper argument, so it runs on the thread that creates the fragment.
	 * GetDataTask sends codes 0, 1, 3 and 2 in that order, and they are handled in that order.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				List<DayTotal> dotslists = (ArrayList<DayTotal>) msg.obj;
				if (dotslists != null && dotslists.isEmpty()) {

				} else {

				}
				break;
			case 1:
				List<DayPaceInfo> list = (ArrayList<DayPaceInfo>) msg.obj;
				if (list != null && !list.isEmpty()) {

					// Today's rows go to the adapter; the list is refreshed only while frushCount
					// allows.
					mDayDotsAdapter.setAdapter(list);
					if (mDayDotsAdapter.getAllList() != null) {
						if (frushCount <= 1) {
							frushCount++;
							List<DayPaceInfo> listss = mDayDotsAdapter
									.getAllList();
							Iterator iterator = listss.iterator();
							while (iterator.hasNext()) {
								DayPaceInfo appProductInfos = (DayPaceInfo) iterator
										.next();
								Log.i("hhhtag", appProductInfos.toString());
							}
							mDayDotsAdapter.notifyDataSetChanged();
						}
					}
				} else {
				}
				break;

			case 2:
				ArrayList<Integer> dataList = (ArrayList<Integer>) msg.obj;
				if (dataList != null && !dataList.isEmpty()) {
					mTv_default.setVisibility(View.GONE);
					lineView.setVisibility(View.VISIBLE);
					// A trailing 0 adds one point, so 24 hourly values give 25 points labelled 0h
					// to 24h.
					dataList.add(0);
					ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
					dataLists.add(dataList);
					ArrayList<String> test = new ArrayList<String>();
					for (int i = 0; i < dataList.size(); i++) {
						test.add("" + i + "h");
						Log.e("xixi", "1");
					}
					mDayDotsAdapter.notifyDataSetChanged();
					lineView.setBottomTextList(test);

					lineView.setDataList(dataLists);
				} else {
					mTv_default.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.GONE);
				}
				break;

			case 3:
				List<DayPaceInfo> listPre = (ArrayList<DayPaceInfo>) msg.obj;
				if (listPre != null && !listPre.isEmpty()) {
					// The previous day's rows, or the two-null placeholder on the oldest page, go
					// to the adapter.
					mDayDotsAdapter.setPreviousData(listPre);

					if (mDayDotsAdapter.getAllList() != null) {

						if (frushCount <= 1) {
							frushCount++;
							List<DayPaceInfo> listss = mDayDotsAdapter
									.getAllList();
							Log.i("hhhtag", "size:" + listss.size());
							for (int i = 0; i < listss.size(); i++) {
								Log.i("hhhtag",
										"i:" + i + " "
												+ listss.get(i).toString());
							}
							mDayDotsAdapter.notifyDataSetChanged();
						}

					}

				} else {

				}
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_share_day:
			shareWWQ();
			// shareWWQ must run first so MainActivity has the text and screenshot before the share
			// panel opens.
			mController.openShare(getActivity(), false);
			break;

		default:
			break;
		}
	}

	/**
	 * 分享到朋友圈
	 */
	private void shareWWQ() {
		Bitmap mBitmap = ScreenShot.takeScreenShot(getActivity());
		// The calorie figure comes from the adapter, not from the cal computed in GetDataTask.
		int cal = mDayDotsAdapter.getCal();
		String artContent = getString(R.string.childFragment_run)
				+ mTv_steps.getText().toString()
				+ getString(R.string.childFragment_consumes)
				+ cal + getString(R.string.childFragment_togethersports);
		if (null != MainActivity.getInstance()) {
			MainActivity.getInstance().shareHelper(artContent, mBitmap);
		}
	}

	/**
	 * 创建绑定提示框
	 */
	public void showMyDialog(int actionNum) {
		// The positive button has the "no" text and no listener, so it only closes the dialog; the
		// negative button has the "yes" text and opens ConnectionActivity.
		switch (actionNum) {
		case ACTION_LOGIN:
			Log.e("liyang", "ACTION_UNREGIST");
			AlertDialog ab = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.childFragment_reminder))
					.setMessage(getString(R.string.childFragment_binding))
					.setPositiveButton(getString(R.string.childFragment_no),
							null)
					.setNegativeButton(getString(R.string.childFragment_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 跳转连接界面
									Intent i = new Intent(getActivity(),
											ConnectionActivity.class);
									startActivity(i);
								}
							}).create();
			ab.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A colon-separated Bluetooth address is 17 characters; any other length counts as
		// unbound, so local data is reloaded and the binding prompt is shown.
		if (MainActivity.getInstance().getBleAdress().length() != 17) {
			new GetDataTask().execute("");
			showMyDialog(0);
		} else {

			// Starts the device sync, then resets the counters that the receiver and the timer
			// task share for this refresh.
			MainActivity.getInstance().update();
			iIndex = 0;
			iCount = 0;
			iFlag = -1;
			isTimeTaskRun = false;
			// Runs on the Timer's thread once a second, starting after one second. It ends on
			// iFlag 0 or 1, or after 12 ticks with no progress: with no broadcasts that is about
			// 12 seconds, and each ACTION_GATT_COMPLETE resets the count.
			myTimerTask = new TimerTask() {
				@Override
				public void run() {
					isTimeTaskRun = true;
					if (isTimeTaskRun) {
						Log.i("Timetag", "iIndex:" + iIndex + "  iFlag:" + iFlag
								+ " iCount:" + iCount);
						iCount++;
						iIndex++;
						if (iFlag == 1 || iFlag == 0) {
							isTimeTaskRun = false;
							new GetDataTask().execute("");
							cancel();
							if (myTimerTask == this) {
								myTimerTask = null;
							}
						} else if (iCount >= 12) {
							isTimeTaskRun = false;
							if (getActivity() != null) {
								// This fragment's own receiver also gets this broadcast and sets
								// iFlag to 0.
								Intent mIntent = new Intent(
										"com.ecode3.bluetooth.ACTION_GATT_FAIL");
								getActivity().sendBroadcast(mIntent);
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
			// Each refresh schedules a new task on the same shared timer.
			MyTimer.schedule(myTimerTask, 1000, 1000);
		}
	}

	@Override
	public void onLoadMore() {
		lstTimeAxis.stopLoadMore();
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// Connection actions update the labels, progress actions update the shared counters, and
		// all-complete starts the reload and the upload chain.
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_COMPLETE");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_ALL_COMPLETE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_NOTIFY");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_FAIL");
		return intentFilter;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {
				tvConnect
						.setText(getString(R.string.childFragment_havebeenconnected));
				ivConnect.setBackgroundResource(R.drawable.connect_bracelet);
			} else if (action
					.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				tvConnect
						.setText(getString(R.string.childFragment_nonconnected));
				ivConnect.setBackgroundResource(R.drawable.noconnect_bracelet);
			}
			// 解析成功的广播
			else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_COMPLETE")) {
				// A completed part counts as progress, so the timeout restarts.
				iCount = 0;
			} else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_FAIL")) {
				// 解析不成功的广播
				iFlag = 0;
			}
			// 所有数据同步结束
			else if (action
					.equals("com.ecode3.bluetooth.ACTION_GATT_ALL_COMPLETE")) {
				Log.i("Newtag", "ACTION_GATT_ALL_COMPLETE");
				iFlag = 1;
				iCount = 0;
				// While a timer task is between ticks with this flag true, the reload is left to
				// it; it sees iFlag 1 on its next tick.
				if (!isTimeTaskRun) {
					new GetDataTask().execute("");
				}
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Saving the sync time lets onPostExecute show it on later loads.
				SharedPreferences sp1 = getActivity().getSharedPreferences(
						BluetoothLeService.BLE_VER, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp1.edit();
				editor.putString(BluetoothLeService.SP_DATE, label);
				editor.commit();
				lstTimeAxis.setRefreshTime(label);
				// Starts the upload chain (page 29 only) once all sync data is stored.
				getSettingTime();
			} else if (action.equals("com.example.bluetooth.le.ACTION_DATA_NOTIFY")) {
				Log.i("BLEtag", "day收到蓝牙传来的数据！" + iIndex);
			}
		}
	};

	/**
	 * 达成成绩异步任务
	 */
	class AchieveTask extends AsyncTask<String, Void, String> {

		private String mUrl;
		private String bulid;

		@Override
		protected String doInBackground(String... params) {

			// The result is parsed, but neither success nor failure changes any state.
			return MyHttpUtils.doHttpGet(getActivity(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.e("yxl", "transp5" + result);
				try {

					JSONObject jsonObject = new JSONObject(result);
					// A missing "success" or "message" key throws JSONException, which the catch
					// below logs.
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");

					if (success) {

					} else {

					}

				} catch (JSONException e1) {

					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * 得到上次上传时间异步任务
	 */
	class HttpTask extends AsyncTask<String, Void, String> {

		private String mUrl;

		@Override
		protected String doInBackground(String... params) {
			mUrl = params[0];
			return MyHttpUtils.doHttpGet(getActivity(), mUrl);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.e("yxl", "childresult" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");

					if (success) {
						String datasource = jsonObject.getString("datasource");

						// The text "null" means the server has no upload date, so the chain starts
						// from the earliest local date; if there is none, datetwo keeps its value.
						if ("null".equals(datasource)) {
							DBOper dbOper = new DBOper(getActivity());
							dbOper.open();
							String earliest = dbOper.getEarliest();
							Log.e("yxl", "nullearliest=" + earliest);
							if (earliest != null) {
								datetwo = earliest;
								Log.e("yxl", "earliestdatetwo=" + datetwo);
							}
						} else {
							// Otherwise datasource holds a JSON object whose timeString is the
							// date to upload next.
							JSONObject object = new JSONObject(datasource);
							datetwo = object.getString("timeString");
							Log.e("yxl", "objectdatetwo=" + datetwo);
						}

						// Starts reading only if datetwo is set and is not today, so the current
						// day is never uploaded.
						if (datetwo != null && !datetwo.equals(date)) {
							new ReadUploadTask().execute();
						}
					} else {

					}

				} catch (JSONException e1) {

					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * 上传数据异步任务
	 */
	class UploadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// On a success reply, addTime moves datetwo forward and records it on the server.
			return MyHttpUtils.doHttpPost(getActivity(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");

					if (success) {
						addTime();
					} else {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("yxl", "UploadTaskresult=" + result);
			}
		}
	}

	/**
	 * 得到时间后开始上传数据
	 */

	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			return MyHttpUtils.doHttpGet(getActivity(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.e("yxl", "[MyTask] result" + result);
				try {

					JSONObject jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");

					if (success) {

						// The server accepted the new date, so the next day is read and uploaded;
						// on failure the chain stops and the message is shown.
						new ReadUploadTask().execute();
					} else {

						Toast.makeText(getActivity(), message,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e1) {

					e1.printStackTrace();
				}
				Log.e("result", result);
			} else {
				Log.i("yxl", "result is null");
			}
		}

	}

	/**
	 * One step of the upload chain. Example with datetwo two days before today: read, upload,
	 * addTime to yesterday, setSettingTime, read, upload, addTime to today, setSettingTime, then
	 * this task returns null and the chain ends.
	 */
	class ReadUploadTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
		@Override
		protected ArrayList<Integer> doInBackground(Void... params) {
			DBOper dbOper = new DBOper(getActivity());
			dbOper.open();

			ArrayList<Integer> dataList = new ArrayList<Integer>();

			if (!datetwo.equals(date)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(DataConstant.PACE_DATA, datetwo);

				List<DayPaceInfo> list = dbOper.getObjectList(
						DataConstant.TABLE_EVERY_PACE, DayPaceInfo.class, map,
						DataConstant.PACE_DATA);

				// A day with no rows is skipped by addTime, which moves on without uploading; the
				// empty list means onPostExecute does nothing.
				if (list != null && !list.isEmpty()) {
					for (DayPaceInfo info : list) {
						dataList.add(info.getPACE_TOTLEWALK());
					}
				} else {
					addTime();
				}
				dbOper.close();
			} else {
				// Null marks that datetwo has reached today and nothing is uploaded.
				dataList = null;
			}
			return dataList;
		}

		/**
		 * Only a non-empty list of hourly totals is uploaded; upLoadDayInfo tags each value with
		 * datetwo and its index as the hour.
		 */
		protected void onPostExecute(ArrayList<Integer> dataList) {
			if (dataList != null && !dataList.isEmpty()) {
				upLoadDayInfo(dataList);
			}
		}
	}

}
