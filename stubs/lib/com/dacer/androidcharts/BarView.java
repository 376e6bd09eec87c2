/*
 * Stand-in for the AndroidCharts BarView (the app used a modified copy that no registry serves),
 * written for E3 from its callers: one bar per value at value/max of the full height, a value
 * above max at full height, with the bottom labels under the bars.
 */
package com.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BarView extends View {

	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private List<Integer> dataList = new ArrayList<Integer>();
	private int max = 1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarView(Context context) {
		super(context);
	}

	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
		invalidate();
	}

	public void setDataList(List<Integer> dataList, int max) {
		this.dataList = dataList;
		this.max = max == 0 ? 1 : max;
		invalidate();
	}

	/** The bar height for a value, as a fraction of the full height. */
	float barFraction(int value) {
		return Math.min(1f, (float) value / max);
	}

	private float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize((int) dp(140), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int slots = Math.max(bottomTextList.size(), dataList.size());
		if (slots == 0) {
			return;
		}
		float slot = getWidth() / (float) slots, bottom = getHeight() - dp(20), top = dp(6);
		paint.setTextSize(dp(10));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < slots; i++) {
			float cx = slot * i + slot / 2;
			if (i < dataList.size()) {
				paint.setColor(Color.parseColor("#3A8EE6"));
				float h = (bottom - top) * barFraction(dataList.get(i));
				canvas.drawRect(cx - slot / 4, bottom - h, cx + slot / 4, bottom, paint);
			}
			if (i < bottomTextList.size()) {
				paint.setColor(Color.GRAY);
				canvas.drawText(bottomTextList.get(i), cx, getHeight() - dp(6), paint);
			}
		}
	}
}
