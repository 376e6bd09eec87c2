/*
 * Builds the settings screen: a three-row menu list with icons from images1 and titles from
 * set_array, followed by a footer that holds two collapsible groups of entries and a login row.
 * onCreateView inflates the layout, loads the titles, asks isOK whether the update entry may
 * appear, wires the footer and reads the stored user id. onStart then refreshes the login row and
 * attaches a fresh MyMenuAdapter. Taps open other activities, with Bluetooth, bonding and
 * connection checks before the connection and update screens. The unregister dialog clears the
 * login preferences, passes -1 to several database updates and rebuilds the list.
 */
package com.dalbevan.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.activity.ConnectionActivity;
import com.dalbevan.activity.CopyrightActivity;
import com.dalbevan.activity.GoalActivity;
import com.dalbevan.activity.MainActivity;
import com.dalbevan.activity.PersonalActivity;
import com.dalbevan.activity.PmActivity;
import com.dalbevan.activity.ProductActivity;
import com.dalbevan.activity.RemindingActivity;
import com.dalbevan.activity.SuggestActivity;
import com.dalbevan.activity.UpDataActivity;
import com.dalbevan.bluetooth.BluetoothLeService;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;
import com.example.e3code.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置界面
 * 
 */
public class SetFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Action code for showMyDialog; it is the only case that method handles.
	 */
	public static final int ACTION_UNREGIST = 1;
	private ListView mListMenu;
	private String[] mTitles;
	private MyMenuAdapter adapter;
	private int[] mImages;
	private boolean isSetShow;
	private View footView;
	private View layout_pm;
	private View layout_phone;
	private View layout_hanler;
	private View layout_product;
	private View layout_suggest;
	private View layout_new;
	private View layout_copyright;
	private View layout_seting;
	private View layout_about;// 关于我们 
	private View layout_login;
	private TextView mTv_logout;
	private boolean isUpdateView;
	/**
	 * Owning activity used for toggle(). It is null when the no-arg constructor was used, and
	 * callers then fall back to MainActivity.getInstance().
	 */
	private MainActivity mContext;
	private ImageView mLogout_image;
	/**
	 * Captured in onCreateView from the login preferences and later passed to the unregister DB
	 * updates, so it reflects the login at view creation rather than at click time.
	 */
	private int userId;
	/**
	 * Casts the context to MainActivity, so the caller must pass a MainActivity or the cast throws
	 * ClassCastException.
	 */
	public SetFragment(Context context){
		mContext = (MainActivity)context;
		
	}
	public SetFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mLayout = inflater.inflate(R.layout.fragment_setting, null);
		// Titles must be loaded before onStart attaches the adapter, because getView indexes
		// mTitles by row position.
		initResource();
		// Checked once per view creation; the about group reads this flag each time it expands.
		isUpdateView = isOK();
		initUI(inflater,mLayout);
		// -1 means no logged-in user, the same value getUserStatus tests and the unregister dialog
		// writes.
		userId = getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE).getInt("userid", -1);
		return mLayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView, so getFootView has already assigned layout_login. Refreshing it
		// here updates the login row each time the fragment starts again, for example after
		// returning from LoginActivity.
		getUserStatus();
		// A new adapter on each start makes getView read the goal from the database again, so a
		// goal changed in GoalActivity appears on return.
		adapter = new MyMenuAdapter();
		mListMenu.setAdapter(adapter);
	}
	
	private void getUserStatus(){
		SharedPreferences sp = getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
		int userId = sp.getInt("userid", -1);
		// The login row is visible only while no user id is stored.
		if(-1 == userId){
			layout_login.setVisibility(View.VISIBLE);
		}else{
			layout_login.setVisibility(View.GONE);
		}
	}

	private void initUI(LayoutInflater inflater,View mLayout) {
		mListMenu = (ListView) mLayout.findViewById(R.id.set_listView);

		footView = getFootView(inflater);

		// The footer is added here, before onStart sets the adapter, since older platform versions
		// reject addFooterView after setAdapter. The footer takes list position 3, which
		// onItemClick ignores.
		mListMenu.addFooterView(footView);
		mListMenu.setFooterDividersEnabled(false);
		mListMenu.setOnItemClickListener(this);
	}

	private View getFootView(LayoutInflater inflater) {
		View footView = inflater.inflate(R.layout.set_list_footview, null);
		
		
		layout_pm = footView.findViewById(R.id.layout_pm);
		layout_phone = footView.findViewById(R.id.layout_phone);
		layout_hanler = footView.findViewById(R.id.layout_hanler);
		layout_product = footView.findViewById(R.id.layout_product);
		layout_suggest = footView.findViewById(R.id.layout_suggest);
		layout_new = footView.findViewById(R.id.layout_new);
		layout_copyright = footView.findViewById(R.id.layout_copyright);
		layout_seting = footView.findViewById(R.id.layout_seting);
		layout_about = footView.findViewById(R.id.layout_about);
		layout_login = footView.findViewById(R.id.layout_login);
		
		// Toggles the settings group (pm, phone, hanler), using layout_pm's visibility as the
		// group's open flag. Opening it also collapses the about group when that group is open and
		// resets its background, so only the opened group keeps the setselectbg highlight.
		layout_seting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layout_pm.getVisibility() == View.VISIBLE) {
					layout_pm.setVisibility(View.GONE);
					layout_phone.setVisibility(View.GONE);
					layout_hanler.setVisibility(View.GONE);

					layout_seting
							.setBackgroundColor(getResources().getColor(R.color.setbg));
				} else {
					layout_pm.setVisibility(View.VISIBLE);
					layout_phone.setVisibility(View.VISIBLE);
					layout_hanler.setVisibility(View.VISIBLE);

					layout_seting.setBackgroundColor(getResources().getColor(
							R.color.setselectbg));
					
					if(layout_product.getVisibility() == View.VISIBLE){
						layout_product.setVisibility(View.GONE);
						layout_suggest.setVisibility(View.GONE);
						layout_new.setVisibility(View.GONE);
						layout_copyright.setVisibility(View.GONE);
						layout_about.setBackgroundColor(getResources()
								.getColor(R.color.setbg));
					}
				}
				
			}
		});

		// Works like the settings toggle, but for the about group and keyed on layout_product's
		// visibility. layout_new appears only when isUpdateView is true, which is false on any
		// device outside isOK's three models. Opening this group collapses the settings group.
		layout_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layout_product.getVisibility() == View.VISIBLE) {
					layout_product.setVisibility(View.GONE);
					layout_suggest.setVisibility(View.GONE);
					layout_new.setVisibility(View.GONE);
					layout_copyright.setVisibility(View.GONE);

					layout_about
							.setBackgroundColor(getResources().getColor(R.color.setbg));
				} else {
					
					layout_product.setVisibility(View.VISIBLE);
					layout_suggest.setVisibility(View.VISIBLE);
					
					if (isUpdateView) {
						layout_new.setVisibility(View.VISIBLE);
					} else {
						layout_new.setVisibility(View.GONE);
					}

					layout_copyright.setVisibility(View.VISIBLE);
					layout_about.setBackgroundColor(getResources().getColor(
							R.color.setselectbg));
					
					if(layout_pm.getVisibility() == View.VISIBLE){
						layout_pm.setVisibility(View.GONE);
						layout_phone.setVisibility(View.GONE);
						layout_hanler.setVisibility(View.GONE);

						layout_seting.setBackgroundColor(getResources().getColor(
								R.color.setbg));
					}
				}
				
			}
			
			
		});
		
	    // Opens the login screen. The next onStart hides this row once the login preferences hold
	    // a user id other than -1.
	    layout_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}
		});
		
		layout_pm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PmActivity.class);
				startActivity(intent);
			}
		});
		layout_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),RemindingActivity.class);
				startActivity(intent);
			}
		});
		layout_hanler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Both checks must pass before the connection screen opens: the device must
				 // report the BLE feature, and the BluetoothManager must return an adapter.
				 // Otherwise a short toast is shown and nothing starts.
				 if (!getActivity().getPackageManager().hasSystemFeature(
			                PackageManager.FEATURE_BLUETOOTH_LE)) {
			            Toast.makeText(getActivity(), "手机不支持蓝牙4.0",
			                    Toast.LENGTH_SHORT).show();
			            return;
			        }
			        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			        if (mBluetoothAdapter == null) {
			            Toast.makeText(getActivity(), "手机不支持蓝牙4.0",
			                    Toast.LENGTH_SHORT).show();
			            return;
			        }else {
				Intent intent = new Intent(getActivity(),ConnectionActivity.class);
				startActivity(intent);
			        }
			}
		});

		layout_product.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ProductActivity.class);
				startActivity(intent);
			}
		});
		layout_suggest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SuggestActivity.class);
				startActivity(intent);
			}
		});
		layout_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isBond;
				DBOper dbOper=new DBOper(getActivity()); 
				dbOper.open();
				String  mac=dbOper.getMac();
				dbOper.close();
				// A device counts as bound only when the stored MAC string is exactly 17
				// characters long, the length of six hex pairs joined by colons such as
				// 00:11:22:33:44:55. Any other length leads to the bind prompt.
				if(mac.length()==17){
					isBond=true;
				}else{
					isBond=false;
				}
				if(!isBond){
					showBandDialog();
					return;
				}
				// The update screen opens only when MainActivity has an instance and
				// BluetoothLeService.BLE_STATE equals 1. Either failed condition shows the same
				// setFragment_disconnected toast.
				if(MainActivity.getInstance()!=null){
					if(BluetoothLeService.BLE_STATE ==  1){
					Intent intent = new Intent(getActivity(),UpDataActivity.class);
					startActivity(intent);
					}else{
						Toast.makeText(getActivity(), R.string.setFragment_disconnected , Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), R.string.setFragment_disconnected , Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout_copyright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CopyrightActivity.class);
				startActivity(intent);
			}
		});
		return footView;
	}

	private void initResource() {
		mTitles = getResources().getStringArray(R.array.set_array);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 2 are the three menu rows. The footer at position 3 falls to default, and
		// its own views handle their clicks.
		switch (position) {
		case 0:
			 // When no activity came through the constructor, this uses MainActivity.getInstance()
			 // and keeps it in mContext for later taps.
			 if (mContext != null) {
				 mContext.toggle();
			 } else {
				 mContext=MainActivity.getInstance();
				 mContext.toggle();
			 }
			break;
		case 1:
			Intent intent1 = new Intent(getActivity(),GoalActivity.class);
			startActivity(intent1);
			break;
		case 2:
			Intent intent2 = new Intent(getActivity(),PersonalActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the menu rows. getCount follows images1, so set_array needs at least three titles or
	 * getView fails on mTitles[position]. getItem and getItemId carry no data because onItemClick
	 * uses only the position.
	 */
	class MyMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images1.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so every row starts from the
			// layout defaults, including textView2's visibility.
			View layout = getActivity().getLayoutInflater().inflate(
					R.layout.item_setting, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageView1);
			TextView textView = (TextView) layout.findViewById(R.id.textView1);
			// Row 1 shows the stored goal in textView2 only when it is non-zero. A goal of 0
			// leaves the layout's default visibility.
			if (position == 1) {
				TextView tv_goal = (TextView) layout.findViewById(R.id.textView2);
				DBOper dbOper = new DBOper(getActivity());
				dbOper.open();
				int goal = dbOper.getGoal();
				dbOper.close();
				if (goal != 0) {
					tv_goal.setVisibility(View.VISIBLE);
					tv_goal.setText(String.valueOf(goal));
				} 
			}
			imageView.setImageResource(images1[position]);
			textView.setText(mTitles[position]);
			return layout;
		}

	}
	
	private void showMyDialog(int actionNum) {
		switch (actionNum) {
		case ACTION_UNREGIST:
			Log.e("devuser", "ACTION_UNREGIST");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The positive button, labelled cancel, only dismisses the dialog; the negative button
			// carries the confirmation and performs the logout.
			builder.setTitle("提示！")
					.setMessage("是否确定注销账户？")
					.setPositiveButton("取消", null)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							layout_login.setVisibility(View.VISIBLE);
							
							// 断开连接
							if(MainActivity.getInstance() != null && MainActivity.getInstance().mBluetoothLeService != null){
								MainActivity.getInstance().mBluetoothLeService.disconnect();
							}
							// The login preferences are edited here but written only by commit()
							// after the database steps, so if those steps throw, the stored login
							// stays unchanged.
							SharedPreferences sp = getActivity()
									.getSharedPreferences("login",getActivity().MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean("key", false);
							edit.putInt("userid", -1);
							DBOper dbOper=new DBOper(getActivity()); 
							dbOper.open();
							//判断是否已经存在
						    isUserExist(dbOper);
						    // The captured userId and -1 are passed to updataUserID and
						    // updataAchieve; this is the same -1 written to the preferences above.
						    dbOper.updataUserID(userId, -1);
						    dbOper.updataAchieve(userId, -1);
							dbOper.close();
							edit.commit();
							
							// Toggles the main activity menu, with the same getInstance fallback
							// that onItemClick uses.
							if(mContext != null){
								mContext.toggle();
							}else{
								mContext=MainActivity.getInstance();
								mContext.toggle();
							}
							
							// A new adapter redraws the menu rows, so the goal row reads the
							// database again after the changes above.
							adapter = new MyMenuAdapter();
							mListMenu.setAdapter(adapter);
						}
					}).create().show();
			break;
		}
	}
	
	/**
	 * 手环绑定提示
	 */
	public void showBandDialog(){
		Log.e("devuser", "ACTION_UNREGIST");
		// Uses the same button layout as the unregister dialog: the positive button (main_no) only
		// dismisses, and the negative button (main_yes) opens ConnectionActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.main_reminder))
				.setMessage(getString(R.string.main_binding))
				.setPositiveButton(getString(R.string.main_no), null)
				.setNegativeButton(getString(R.string.main_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(),ConnectionActivity.class);
						startActivity(intent);
						
					}
				}).create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same MainScreen page name as the other fragments, paired with onPageEnd in
		// onPause.
		MobclickAgent.onPageStart("MainScreen"); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	 /**
	  * The query for USER_ID -1 rows only feeds the log. A UserSet and a UserInfo with USER_ID -1
	  * are then saved every time, whether or not any rows were found.
	  */
	 public void isUserExist(DBOper dbOper) {
         List<UserInfo> list=null;
         Map<String, Object> map = new HashMap<String, Object>();
         map.put(DataConstant.USER_ID, -1);
         list = dbOper.getObjectList(DataConstant.TABLE_USER_IMFORMATION, UserInfo.class, map,null);
         for (UserInfo userInfo : list) {
                 Log.i("hhhtag", userInfo.toString());
         }
         UserSet user_set = new UserSet();
         user_set.setUSER_ID(-1);
         dbOper.saveObject(DataConstant.TABLE_SET,user_set);
         
         

         UserInfo userInfo = new UserInfo();
         userInfo.setUSER_ID(-1);
         dbOper.saveObject(DataConstant.TABLE_USER_IMFORMATION, userInfo);
        
	 }
	/**
	 * Menu icons in row order; the length of three sets the adapter's row count.
	 */
	private int[] images1 = { R.drawable.set_main, R.drawable.set_mygoal, 
			R.drawable.set_information,};
	  
	    // the update entry is shown only on these device models
	    private boolean isOK() {
			    // Matching is exact and case-sensitive on both BRAND and MODEL, so brand "HUAWEI"
			    // with model H30-T10 yields false and is logged.
			    boolean OK = true;
			    String BRAND = Build.BRAND;
			    String MODEL = Build.MODEL;
			    if ("Huawei".equals(BRAND) && "H30-T10".equals(MODEL)){
			    	OK = true;
			    }
			    else if ("htc".equals(BRAND) && "HTC D316d".equals(MODEL)) {
					OK = true;
				}
			    else if ("samsung".equals(BRAND) && "SM-N7508V".equals(MODEL)) {
					OK = true;
				}
			    else {
					OK = false;
					Log.e("info", "BRAND:" + Build.BRAND + " MODEL:" + Build.MODEL);
				}
			    return OK;
		}
	


}
