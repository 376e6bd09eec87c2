/*
 * Stand-in for the AndroidCharts LineView (the app used a modified copy that no registry serves),
 * written for E3 from its callers: it draws each series as a line over the bottom labels, one
 * label per point, the points gridWidth dp apart and scaled to the largest value.
 */
package com.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LineView extends View {

	private static final int[] COLORS = { Color.parseColor("#3A8EE6"), Color.parseColor("#E53935") };
	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
	private float gridWidthDp = 45;
	private boolean drawDotLine;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineView(Context context) {
		super(context);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setbackgroundGridWidth(float dp) {
		gridWidthDp = dp;
		requestLayout();
	}

	public void setDrawDotLine(Boolean drawDotLine) {
		this.drawDotLine = drawDotLine;
	}

	/** Value popups are not drawn by this stand-in (the app asks for none). */
	public void setShowPopup(int popupType) {
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
		requestLayout();
		invalidate();
	}

	public void setDataList(ArrayList<ArrayList<Integer>> dataLists) {
		this.dataLists = dataLists;
		invalidate();
	}

	private float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (dp(gridWidthDp) * Math.max(bottomTextList.size(), 1) + dp(20));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				getDefaultSize((int) dp(160), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float grid = dp(gridWidthDp), left = dp(10), bottom = getHeight() - dp(20), top = dp(10);
		paint.setTextSize(dp(9));
		paint.setTextAlign(Paint.Align.CENTER);
		int max = 1;
		for (ArrayList<Integer> data : dataLists) {
			for (Integer v : data) {
				max = Math.max(max, v);
			}
		}
		for (int i = 0; i < bottomTextList.size(); i++) {
			float x = left + grid * i + grid / 2;
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(bottomTextList.get(i), x, getHeight() - dp(6), paint);
			if (drawDotLine) {
				paint.setPathEffect(new DashPathEffect(new float[] { dp(2), dp(2) }, 0));
				canvas.drawLine(x, top, x, bottom, paint);
				paint.setPathEffect(null);
			}
		}
		paint.setStrokeWidth(dp(2));
		for (int s = 0; s < dataLists.size(); s++) {
			ArrayList<Integer> data = dataLists.get(s);
			paint.setColor(COLORS[s % COLORS.length]);
			float px = 0, py = 0;
			for (int i = 0; i < data.size() && i < bottomTextList.size(); i++) {
				float x = left + grid * i + grid / 2;
				float y = bottom - (bottom - top) * data.get(i) / max;
				if (i > 0) {
					canvas.drawLine(px, py, x, y, paint);
				}
				canvas.drawCircle(x, y, dp(2.5f), paint);
				px = x;
				py = y;
			}
		}
		paint.setStrokeWidth(0);
	}
}
