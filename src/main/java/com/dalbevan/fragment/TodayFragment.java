/*
 * Shows a ViewPager of 30 pages, each a ChildFragment built with its page index, and opens on the
 * last page. Page state is not saved, and resume and pause report MainScreen page start and end to
 * Umeng analytics.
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
import com.umeng.analytics.MobclickAgent;

/**
 * 今日
 */

public class TodayFragment extends Fragment {

	private ViewPager mPager;
    private int dayCount;
    
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
		
		return initUI(inflater);
	};
	
	
	private View initUI(LayoutInflater inflater) {
		View layout = inflater.inflate(R.layout.fragment_week, null);
		mPager = (ViewPager) layout.findViewById(R.id.pager);
		 Log.e("dayCount1", ""+dayCount);
		mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return 30;
			}

			@Override
			public Fragment getItem(int position) {
				return new ChildFragment(position);
			}
		});
		// Index 29 is the last of the pages 0 to 29, so the pager starts at the end and lower
		// indexes lie to the left.
		mPager.setCurrentItem(29);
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
