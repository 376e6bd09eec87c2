/*
 * Shows one week of daily TOTAL_TOTLEWALK totals as a bar chart, a per-day list and a week total,
 * and lets pull-to-refresh start a sync with the bracelet. GetDataTask reads the days from DBOper
 * off the main thread and posts the list to handler, which fills the chart, total and list
 * adapter. A refresh asks MainActivity to update, then a one-second TimerTask polls iFlag and
 * iCount, which mGattUpdateReceiver changes as sync broadcasts arrive, and reloads when the sync
 * ends or times out. The receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.dalbevan.fragment;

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
import com.dacer.androidcharts.BarView;
import com.dalbevan.activity.ConnectionActivity;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.adapter.ScreenShot;
import com.dalbevan.adapter.WeekDotsAdapter;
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


public class WeekChildFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    private XListView lstAxis;
    private ProgressBar mPb_bar;
    private TextView mTv_default;
    private TextView mWeek;
    private TextView mTv_progress;
    private ImageButton ibShare;
    private int mPosition;
    private ProgressDialog proDialog;
    private String week;
    private String date;
    /**
     * Days elapsed in the current week counting today, Monday 1 to Sunday 7, or 0 if the weekday
     * name matched no resource; it sizes every database query.
     */
    private int mTimeLong;
    private int iIndex;
	private int iCount;
    /**
     * Set to 1 by the ALL_COMPLETE broadcast, which makes the next poll tick reload and stop;
     * reset to -1 when a refresh starts or the device connects.
     */
    private int iFlag;
	private final int DLG_PROGRESS = 1;
	private TextView tvConnect;
	private ImageView ivConnect;
    private BarView barView;
    
    int randomint = 7;
    private TimerTask myTimerTask;
    /**
     * True from a poll tick's start until the task ends, so the ALL_COMPLETE broadcast leaves the
     * reload to the tick instead of starting its own.
     */
    private boolean isTimeTaskRun;
    private Timer MyTimer = new Timer();
    /**
     * Built on the thread that creates the fragment, so the chart and list are updated there even
     * though GetDataTask posts from its background thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 1) {
                List<DayTotal> dayTotalList =  (List<DayTotal>) msg.obj;
                // GetDataTask only posts non-empty lists, so an empty database leaves the previous
                // chart in place.
                if (dayTotalList != null) {
                    int totlework = 0;
                    List<Integer> list=new ArrayList<Integer>();
                    for (DayTotal dayTotal : dayTotalList) {
                        totlework += dayTotal.TOTAL_TOTLEWALK;
                        list.add(dayTotal.TOTAL_TOTLEWALK);
                    }
                    if(totlework==0){
                    	mTv_default.setVisibility(View.VISIBLE);
                    	barView.setVisibility(View.GONE);
                    }else{
                    	barView.setVisibility(View.VISIBLE);
                		mTv_default.setVisibility(View.GONE);
                    }
                    // The bar scale is a third of the week total, or the largest day where that is
                    // more. Example: 2100 steps spread evenly gives a scale of 700 and a floor of
                    // 116. A total of 0 gives scale 0, and the chart is hidden in that case.
                    int singleValue =totlework/3;
                    for (Integer day : list) {
                        singleValue = Math.max(singleValue, day);
                    }
                    List<Integer> dataList=new ArrayList<Integer>();
                    // Raise small non-zero bars to a sixth of the scale so they stay visible
                    for(int i=0;i<list.size();i++){
                    	Integer integer = list.get(i);
                    	// With a scale of 700 a day of 50 becomes 116, while a day of 0 stays 0 so
                    	// empty days keep no bar.
                    	if(integer<singleValue/6&&integer>0){
                    		integer=singleValue/6;
                    		dataList.add(integer);
                    		Log.e("list", "integer="+integer);
                    	}else{
                    		dataList.add(integer);
                    	}
                    }
                    barView.setDataList(dataList, singleValue);

                    // Shared text for the share button is built from this view, so it reflects the
                    // last loaded week.
                    mTv_progress.setText(totlework + "");
                    lstAxis.setAdapter(new WeekDotsAdapter(dayTotalList, getActivity(), true));
                }
            }
        };

    };
    /**
     * The position selects which week this page shows, 0 for three weeks ago up to 3 for the
     * current week. A fragment recreated by the system through the no-argument constructor gets
     * it back from its saved state.
     */
    public WeekChildFragment(int position) {
        mPosition = position;
        Log.e("liyang", "position=" + position);
    }

    /**
     * Used by the system on recreation; without saved state mPosition stays 0, the oldest week.
     */
    public WeekChildFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView so a recreated page shows the same week.
        outState.putInt("position", mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("position");
        }
        View layout = inflater.inflate(R.layout.fragment_week_pager, null);
        mPb_bar = (ProgressBar) layout.findViewById(R.id.load_progressbar);
        lstAxis = (XListView) layout.findViewById(R.id.xListView);

        // initDate must run before drawBarChart, because drawBarChart starts the first load, which
        // reads date and mTimeLong.
        View headView = inflater.inflate(R.layout.fragment_week_headview, null);
        initDate(headView);
        initProgress(headView);
        drawBarChart(headView);
        initUI(headView);
        // Only pull-to-refresh is used; onLoadMore just closes the footer.
        lstAxis.setPullLoadEnable(false);
        lstAxis.addHeaderView(headView);
        lstAxis.setXListViewListener(this);
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        return layout;
    }

    private void initUI(View layout) {
        ibShare = (ImageButton) layout.findViewById(R.id.ib_share_day);
        mTv_default = (TextView) layout.findViewById(R.id.tv_default);
        ibShare.setOnClickListener(this);
        tvConnect=(TextView)layout.findViewById(R.id.tv_connect_week);
        ivConnect=(ImageView)layout.findViewById(R.id.iv_connect_week);
    }

    /**
     * Labels run Monday to Sunday, matching the seven entries a full week query keeps; the first
     * load passes "oncreat", which skips the one-second delay reserved for "pull".
     */
    private void drawBarChart(View layout) {
        barView = (BarView) layout.findViewById(R.id.bar_view);

        ArrayList<String> test = new ArrayList<String>();
        test.add(getString(R.string.weekChileFragment_mon));
        test.add(getString(R.string.weekChileFragment_tue));
        test.add(getString(R.string.weekChileFragment_wed));
        test.add(getString(R.string.weekChileFragment_thu));
        test.add(getString(R.string.weekChileFragment_fri));
        test.add(getString(R.string.weekChileFragment_sat));
        test.add(getString(R.string.weekChileFragment_sun));

        barView.setBottomTextList(test);
        new GetDataTask().execute( "oncreat");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        if (MainActivity.getInstance().mBluetoothLeService != null) {
            if (BluetoothLeService.BLE_STATE == 1) {
                tvConnect.setText(getString(R.string.weekChileFragment_havebeenconnected));
                ivConnect.setBackgroundResource(R.drawable.connect_bracelet);
            } else {
                tvConnect.setText(getString(R.string.weekChileFragment_nonconnected));
                ivConnect.setBackgroundResource(R.drawable.noconnect_bracelet);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    public void onDestroy(){
    	super.onDestroy();
    	// Stops any polling task still scheduled; a cancelled Timer accepts no new tasks, which
    	// fits a page that is going away.
    	MyTimer.cancel();
    	getActivity().unregisterReceiver(mGattUpdateReceiver);
    }
    private void initProgress(View layout) {
        mTv_progress = (TextView) layout.findViewById(R.id.tv_total);
    }

    private void initDate(View layout) {
        mWeek = (TextView) layout.findViewById(R.id.tv_time);

        // The local weekday name, compared in getCurrentWeek against the string resources to find
        // mTimeLong.
        week = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
        Log.e("yxl", "week=" + week);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        date = sdf.format(new Date());
        mTimeLong = getCurrentWeek();
    }

    	/**
    	 * Returns 1 for Monday through 7 for Sunday; if week equals none of the seven resources
    	 * the result is 0, so the current-week query asks for zero days.
    	 */
    	private int getCurrentWeek() {
    		int length=0;
    		 if(week.equals(""+getString(R.string.weekChileFragment_Monday))){
    			 length=1;
    		 }else if(week.equals(""+getString(R.string.weekChileFragment_Tuesday))){
    			 length=2;
    		 }else if(week.equals(""+getString(R.string.weekChileFragment_Wednesday))){
    			 length=3;
    		 }else if(week.equals(""+getString(R.string.weekChileFragment_Thursday))){
    			 length=4;
    		 }else if(week.equals(""+getString(R.string.weekChileFragment_Friday))){
    			 length=5;
    		 }else if(week.equals(""+getString(R.string.weekChileFragment_Saturday))){
    			 length=6;
    		 }else if(week.equals(""+getString(R.string.weekChileFragment_Sunday))){
    			 length=7;
    		 }
    	return length;
    }

	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_share_day:
                shareWWQ();
                break;

            default:
                break;
        }
    }

    private void shareWWQ() {
        // Captures the whole activity screen, not just this page, and passes it with the text to
        // MainActivity, doing nothing if no instance exists.
        Bitmap mBitmap = ScreenShot.takeScreenShot(getActivity());

        String artContent = getString(R.string.weekChileFragment_run) + mTv_progress.getText().toString()
                + getString(R.string.weekChileFragment_togethersports);
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().shareHelper(artContent, mBitmap);
        }

    }
    /**
     * Only ACTION_LOGIN opens a dialog. The positive button carries the "no" text and only closes;
     * the negative one carries "yes" and opens ConnectionActivity to bind a device.
     */
    public void showMyDialog(int actionNum) {
        switch (actionNum) {
        case ACTION_LOGIN:
        	Log.e("liyang", "ACTION_UNREGIST");
         AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
         builder.setTitle(getString(R.string.weekChileFragment_reminder))
                  .setMessage(getString(R.string.weekChileFragment_binding))
                  .setPositiveButton(getString(R.string.weekChileFragment_no), null).setNegativeButton(getString(R.string.weekChileFragment_yes),
                		  new android.content.DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                 	Intent intent = new Intent(getActivity(), ConnectionActivity.class);
                 	startActivity(intent);
                 }
         }).create().show();

     break;

     default:
        break;
     }

	}
	@Override
	public void onRefresh() {
		// A Bluetooth address written as six hex pairs with colons is 17 characters; any other
		// length counts as no bound device, so the page reloads local data and offers binding.
		if(MainActivity.getInstance().getBleAdress().length()!=17){
			new GetDataTask().execute( "");
			showMyDialog(ACTION_LOGIN);
		}else{

		// Asks MainActivity to start a sync; the counters below are reset first so a previous
		// sync's state cannot end this poll early.
		MainActivity.getInstance().update();
		iIndex = 0;
		iCount = 0;
		iFlag = -1;
		isTimeTaskRun = false;
		// Poll the sync state every second; give up after 12 ticks without a result
		myTimerTask = new TimerTask() {
	            @Override
	            public void run() {
	                	// Runs on the Timer thread, not the main thread, while the receiver writes
	                	// the same fields on the main thread.
	                	isTimeTaskRun = true;
	                    if (isTimeTaskRun) {
	                        Log.i("Timetag","iIndex:"+iIndex+"  iFlag:"+iFlag+" iCount:"+iCount);
	                    	iCount++;
	                    	iIndex++;
	                        // When the sync has finished, the tick reloads the week and the task
	                        // cancels itself so no further ticks run.
	                        if (iFlag == 1 || iFlag == 0 ) {
	                        	isTimeTaskRun = false;
	                            new GetDataTask().execute( "");
	                            cancel();
	                            // Clears the field only if it still holds this task, so a task
	                            // from a newer refresh stays reachable for cancelling.
	                            if (myTimerTask == this) {
	                            	myTimerTask = null;
	                            }
	                        } else {
	                            // iCount is reset by each COMPLETE or ALL_COMPLETE broadcast, so
	                            // the limit is 12 seconds since the last sign of progress; with no
	                            // broadcasts the 12th tick times out.
	                            if (iCount >= 12) {
	                            	isTimeTaskRun = false;
	                                if (getActivity() != null) {
	                                    // This receiver also gets this broadcast and resets
	                                    // iCount, and other listeners learn the sync ended.
	                                    final Intent intent = new Intent("com.ecode3.bluetooth.ACTION_GATT_COMPLETE");
	                                    getActivity().sendBroadcast(intent);
	                                }
	                                new GetDataTask().execute( "");
	                                    cancel();
	                                    if (myTimerTask == this) {
	                                        myTimerTask = null;
	                                    }
	                            }
	                        }
	                    }
	            }
	        };
	       // The first tick comes one second after scheduling, then one every second. Each task
	       // cancels itself when it ends; the Timer is cancelled when the page is destroyed.
	       MyTimer.schedule(myTimerTask, 1000, 1000);

		}
	}

	@Override
	public void onLoadMore() {

		lstAxis.stopLoadMore();

	}

	/**
	 * Results go to handler rather than through the return value; doInBackground always returns
	 * null and onPostExecute only updates the header and refresh state.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Set in the background pass and read in onPostExecute to title the header.
		 */
		private String mCurrentWeek;

		@Override
		protected Integer doInBackground(String... params) {

			if ("pull".equals(params[0])) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.e("WeekChildFragment", "doInBackground");
			// The database is opened and closed within each run, so runs do not share a
			// connection.
			DBOper dbOper = new DBOper(getActivity());
			dbOper.open();

			List<DayTotal> dayTotalList = getSubList(dbOper, mTimeLong);

			if (dayTotalList != null && !dayTotalList.isEmpty()) {
				Message msg = handler.obtainMessage(1, dayTotalList);
				handler.sendMessage(msg);
			}

			dbOper.close();
			return null;
		}

		/**
		 * Each past week asks for that week and every later day, reverses the list, then drops the
		 * newest days. Example on Wednesday, timelong 3, a week ago: ask for 10 days and keep the
		 * first 7 of the reversed list. The list must hold at least the dropped count, or subList
		 * throws.
		 */
		private List<DayTotal> getSubList(DBOper dbOper, int timelong) {

			List<DayTotal> dayTotalList = null;
			Log.i("liyang", "mPosition = " + mPosition);
			switch (mPosition) {
			case 0:
				mCurrentWeek = getString(R.string.weekChileFragment_threeweekago);
				dayTotalList = dbOper.getDayTotalList(date, timelong + 7 * 3, 0);
				Collections.reverse(dayTotalList);

				// Drops timelong + 14 entries, the current partial week and the two weeks after
				// this one, leaving 7 when 3 weeks plus timelong days came back.
				dayTotalList = dayTotalList.subList(0, dayTotalList.size() - timelong - 7 * 2);
				break;

			case 1:
				mCurrentWeek = getString(R.string.weekChileFragment_twoweekago);
				dayTotalList = dbOper.getDayTotalList(date, timelong + 7 * 2, 0);

				Collections.reverse(dayTotalList);
				dayTotalList = dayTotalList.subList(0, dayTotalList.size() - timelong - 7);
				break;

			case 2:
				mCurrentWeek = getString(R.string.weekChileFragment_aweekago);
				dayTotalList = dbOper.getDayTotalList(date, timelong + 7, 0);

				Collections.reverse(dayTotalList);
				dayTotalList = dayTotalList.subList(0, dayTotalList.size() - timelong);
				break;
			case 3:
				mCurrentWeek = getString(R.string.weekChileFragment_week);
				// The current week needs no trimming; it holds timelong days, Monday to today.
				dayTotalList = dbOper.getDayTotalList(date, timelong, 0);

				Collections.reverse(dayTotalList);
				break;
			// Any other position leaves the list null, so nothing is posted.
			default:
				break;
			}
			return dayTotalList;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread after every load, even when no list was posted, so the
			// spinner and pull-to-refresh header always stop.
			mPb_bar.setVisibility(View.GONE);
            	if(proDialog != null && proDialog.isShowing())
    				proDialog.cancel();
			mWeek.setText(mCurrentWeek);
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			lstAxis.stopRefresh();
			SharedPreferences sp = getActivity().getSharedPreferences(BluetoothLeService.BLE_VER, Context.MODE_PRIVATE);
			// The time of the last completed sync, saved by the ALL_COMPLETE branch; the current
			// time is the fallback when none is stored.
			String thisTime = sp.getString(BluetoothLeService.SP_DATE, label);
			lstAxis.setRefreshTime(thisTime);
			super.onPostExecute(result);
		}
	}

	/**
	 * These six actions are the ones handled in mGattUpdateReceiver.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_ALL_COMPLETE");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_COMPLETE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_NOTIFY");
		intentFilter.addAction("com.ecode3.bluetooth.ACTION_GATT_FAIL");
		return intentFilter;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A new connection clears the poll counters and flag so a later refresh starts clean.
			if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {
				iIndex = 0;
				iCount = 0;
				iFlag = -1;
				tvConnect.setText(getString(R.string.weekChileFragment_havebeenconnected));
				ivConnect.setBackgroundResource(R.drawable.connect_bracelet);

			} else if (action.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				tvConnect.setText(getString(R.string.weekChileFragment_nonconnected));
				ivConnect.setBackgroundResource(R.drawable.noconnect_bracelet);
			} else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_COMPLETE")) {
				Log.i("BLEtag", "week更新完今日数据");
				// Restarts the 12-tick timeout because the sync is still making progress.
				iCount = 0;
			} else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_FAIL")) {
	            // A failed sync reloads local data and stops polling; later ticks will not fire
	            // for the cancelled task.
	            new GetDataTask().execute( "");
				if (myTimerTask != null)
					myTimerTask.cancel();
				myTimerTask = null;
			} else if (action.equals("com.ecode3.bluetooth.ACTION_GATT_ALL_COMPLETE")) {
				Log.i("Newtag", "ACTION_GATT_ALL_COMPLETE");
	            // The next poll tick sees iFlag 1, reloads and stops; if no tick is running, the
	            // reload happens here instead.
	            iFlag = 1;
	            iCount = 0;
	            if (!isTimeTaskRun) {
	                new GetDataTask().execute( "");
	            }

                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				SharedPreferences sp = getActivity().getSharedPreferences(BluetoothLeService.BLE_VER, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Stored under SP_DATE so onPostExecute shows this time as the last refresh after
				// later loads.
				editor.putString(BluetoothLeService.SP_DATE, label);
				editor.commit();
				lstAxis.setRefreshTime(label);
			}else if (action.equals("com.example.bluetooth.le.ACTION_DATA_NOTIFY")) {
				Log.i("BLEtag", "week收到蓝牙传来的数据！"+iIndex);
            }
        }


	};

	/**
	 * The only action showMyDialog handles; onRefresh passes it when no device is bound.
	 */
	private static final int ACTION_LOGIN = 0;



}
