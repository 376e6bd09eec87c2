/*
 * Shows a title bar with a back button and a ViewPager of three swipe pages, each inflated from
 * the same product layout. The inline PagerAdapter sets each page's background from mGuideResIds
 * by position when the pager asks for it, adds the view to the pager, and removes it again when
 * the page is destroyed. getCount follows the views list, so mGuideResIds needs at least as many
 * entries as views.
 */
package com.dalbevan.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.LorroVio.E3.R;
import com.dalbevan.customview.E3Title;
import com.example.e3code.BaseActivity;

import java.util.ArrayList;

/**
 * 产品画面
 * 
 */
public class ProductActivity extends BaseActivity
{

	private ViewPager mViewPager; /* 页卡内容 */
	private ArrayList<View> views;
	/** 存放引导页面id的数组 */
	private int[] mGuideResIds = new int[] { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product);
		E3Title meTitle1 = (E3Title) findViewById(R.id.eTitle1);
		// The title's back image just closes the screen, and its save button is hidden.
		meTitle1.getmBackImg().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		meTitle1.setmTitle(getString(R.string.product_product));
		meTitle1.getmSave().setVisibility(View.GONE);

		// 实例化ViewPager
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// 把需要滑动的页卡，添加到ArrayList中
		View one = getLayoutInflater().inflate(R.layout.product, null);
		View two = getLayoutInflater().inflate(R.layout.product, null);
		View three = getLayoutInflater().inflate(R.layout.product, null);
		views = new ArrayList<View>();
		views.add(one);
		views.add(two);
		views.add(three);

		// 给ViewPager设置适配器
		mViewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public void destroyItem(View container, int position, Object object)
			{
				// Pages are kept in views and reused: destroying only detaches the view from the
				// pager, and instantiateItem adds the same object again.
				View view = views.get(position);
				mViewPager.removeView(view);
			}

			@Override
			// 给页面设置引导图背景后加入ViewPager
			public Object instantiateItem(View container, int position)
			{
				View view = views.get(position);
				view.setBackgroundResource(mGuideResIds[position]);
				mViewPager.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				// instantiateItem returns the page view itself as its key, so an identity check
				// matches a page to its key.
				return arg0 == arg1;
			}

			@Override
			public int getCount()
			{
				return views.size();
			}
		});
	}

}
