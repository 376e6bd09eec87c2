/*
 * Shows a ViewPager of monthCount + 1 pages, where monthCount is what Tool.getMonthCount returns
 * for 2014-09-01 through today's date, and opens on the last page. onCreateView sets monthCount
 * before initUI because the adapter's page count and the starting item both read it. Resume and
 * pause report page start and end to Umeng analytics.
 */
package com.dalbevan.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorroVio.E3.R;
import com.dalbevan.bean.Tool;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MonthFragment extends Fragment{
	
	private ViewPager mPager;
	
	private int monthCount;
	 private SimpleDateFormat sdf;
	 private String date;
	 	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
		sdf=new SimpleDateFormat("yyyy-MM-dd");
		date=sdf.format(new Date());
		monthCount=Tool.getMonthCount("2014-09-01",date);
		Log.e("monthlog", "getMonthCount="+monthCount);
		return initUI(inflater);
	};
	

	private View initUI(LayoutInflater inflater) {
		View layout = inflater.inflate(R.layout.fragment_week, null);
		mPager = (ViewPager) layout.findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				// Pages run from 0 to monthCount, so a monthCount of 3 gives four pages and
				// setCurrentItem(3) below selects the last one.
				return monthCount + 1;
			}

			@Override
			public Fragment getItem(int position) {
				return new MonthChildFragment(position);
			}
		});
		mPager.setCurrentItem(monthCount);
		mPager.setSaveEnabled(false);
		return layout;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	

}
