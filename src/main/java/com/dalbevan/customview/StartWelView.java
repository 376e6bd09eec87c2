/*
 * Draws a ring of dot drawables over a full-size background and turns the first dots red to show
 * progress. onSizeChanged supplies the view bounds, which onDraw uses for the background and for
 * the ring's centre. setMax sets how many dots there are and setProgress sets how many are red,
 * and each of them triggers a redraw.
 */
package com.dalbevan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.LorroVio.E3.R;

public class StartWelView extends View {
	private Drawable background;
	private Drawable startDrawable, startDrawable_red;

	private Rect rect_full = new Rect();
	/**
	 * Built from the still-empty rect_full, so it holds zeros until onSizeChanged sets both
	 * rectangles to the view size.
	 */
	RectF mClipRect = new RectF(rect_full);
	private float mMax = 21.0f;
	private float mSize;// dot's Size
	/**
	 * One entry per dot, sized from mMax (21 at first, then from setMax).
	 */
	private Rect[] rect = new Rect[(int) mMax];
	private float mProgress = 0;
	private Path path = new Path();

	public StartWelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public StartWelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StartWelView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		startDrawable = getResources().getDrawable(R.drawable.start);
		startDrawable_red = getResources().getDrawable(R.drawable.start_red);
		background = getResources().getDrawable(R.drawable.start_back);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Log.e("", "height:" + dm.heightPixels);
		// 13 dp converted to pixels, e.g. 26 px at a density of 2.0.
		mSize = 13 * dm.density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		background.setBounds(rect_full);
		background.draw(canvas);

		// Only the array's length is used, as the dot count. Dot i sits at i/mMax of a full turn,
		// starting from the top. With 21 dots, dot 0 is at -90 degrees and dot 1 is about 17
		// degrees further round.
		for (int i = 0; i < rect.length; i++) {
			float currentAngle = ((float) i / mMax) * 360 - 90;
			Log.e("", "" + currentAngle);
			float cx = mClipRect.centerX() - mSize / 2.0f;// top left Coordinate
															// x
			float cy = mClipRect.centerY() - mSize / 2.0f;// top left Coordinate
															// y

			float mRadius = cx - mSize / 4.0f;
			// The radius comes from the width alone. In a 400 by 400 px view with 26 px dots, cx
			// is 187 and the radius is 180.5, so dot 0's top-left corner lands at (187, 6.5).
			float dx = (float) (cx + mRadius
					* Math.cos(currentAngle * Math.PI / 180));// dot's left
			float dy = (float) (cy + mRadius
					* Math.sin(currentAngle * Math.PI / 180));// dot's top

			// A dot is red while progress exceeds its index, so progress 5 makes dots 0 to 4 red,
			// and 4.5 also makes dot 4 red.
			if (mProgress > i) {
				startDrawable_red.setBounds((int) dx, (int) dy, (int) (mSize
						+ dx), (int) (mSize + dy));
				startDrawable_red.draw(canvas);
			} else {
				startDrawable.setBounds((int) dx, (int) dy,
						(int) (mSize + dx), (int) (mSize + dy));
				startDrawable.draw(canvas);
			}
		}
	}

	/**
	 * set progress
	 */
	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public void setMax(float max) {
		mMax = max;
		// The count truncates max, but the angle step still divides by the raw max. So
		// setMax(21.5) draws 21 dots spread over slightly less than a full turn.
		rect = new Rect[(int) max];
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int H = this.getMeasuredHeight();
		int W = this.getMeasuredWidth();
		rect_full.set(0, 0, W, H);
		mClipRect.set(rect_full);
	}
}
