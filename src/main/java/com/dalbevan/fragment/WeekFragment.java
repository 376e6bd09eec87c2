/*
 * Hosts four WeekChildFragment pages in a ViewPager, position 0 three weeks ago through position 3
 * the current week, and opens on the current week.
 */
package com.dalbevan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorroVio.E3.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;


public class WeekFragment extends Fragment{
     
     private ViewPager mPager;
     private ArrayList<View> views;
     private String week;
     private int mTimeLong;
     private int dayCount;
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View layout = inflater.inflate(R.layout.fragment_week, null);
		mPager = (ViewPager) layout.findViewById(R.id.pager);
		// The child fragment manager ties the pages to this fragment's lifecycle.
		mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager())  
        {  
              
            @Override  
            public int getCount()  
            {		
                return 4;  
            }  
  
            @Override  
            public Fragment getItem(int position) {  
                // Called only when no page exists yet for that position; the position picks which
                // week the page queries.
                return new WeekChildFragment(position);  
            }  
        });
		
		
		mPager.setCurrentItem(3);
		// The pager does not save its own state, so after recreation it opens on the current week
		// again.
		mPager.setSaveEnabled(false);
		return layout;
		
    }
    

    
    /**
     * Maps the third character of week, a Chinese weekday name, to Monday 1 through Sunday 7, and
     * any other character to 0; week must have at least three characters.
     */
    private int getCurrentWeek() {
		int length=0;
		 switch(week.charAt(2)){
        case '一':
        	length = 1;
            break;
        case '二':
        	length = 2;
            break;
        case '三':
        	length = 3;
            break;
        case '四':
        	length = 4;
            break;
        case '五':
        	length = 5;
            break;
        case '六':
        	length = 6;
            break;
        case '日':
        	length = 7;
            break;
        default:
        	length = 0;
            break;
    }
	return length;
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
