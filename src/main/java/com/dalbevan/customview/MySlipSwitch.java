/*
 * Draws an on/off switch from three bitmaps once setImageResource has run, and changes state on
 * touch. A release near the press point flips the state; a longer drag sets it from where the
 * finger lifted. The listener hears only touch changes, since setSwitchState just redraws.
 */
package com.dalbevan.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点一下或滑动切换开和关，状态改变时通知监听者
 */
public class MySlipSwitch extends View implements View.OnTouchListener {

	private Bitmap switchOnBkg, switchOffBkg, slipBtn;
	private boolean isSwitchOn;
	private float downX;
	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	/** 开的背景、关的背景和滑块 */
	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		this.switchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		this.switchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		this.slipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		requestLayout();
	}

	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public boolean getSwitchState() {
		return isSwitchOn;
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until images are set, the view measures normally and onDraw draws nothing.
		if (switchOnBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(switchOnBkg.getWidth(), switchOnBkg.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (switchOnBkg == null) {
			return;
		}
		canvas.drawBitmap(isSwitchOn ? switchOnBkg : switchOffBkg, 0, 0, null);
		// The knob sits at the left edge when off and the right edge when on. The view takes the
		// on background's size, and the off background is drawn at the same origin.
		float left = isSwitchOn ? switchOnBkg.getWidth() - slipBtn.getWidth() : 0;
		canvas.drawBitmap(slipBtn, left, 0, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 点一下切换；滑动时由抬起的位置决定：右半边为开，左半边为关
			boolean newState = Math.abs(event.getX() - downX) < getWidth() / 4f ? !isSwitchOn
					: event.getX() >= getWidth() / 2f;
			if (newState != isSwitchOn) {
				isSwitchOn = newState;
				invalidate();
				if (onSwitchListener != null) {
					onSwitchListener.onSwitched(isSwitchOn);
				}
			}
			break;
		}
		// Returning true keeps later MOVE and UP events coming to this listener.
		return true;
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
