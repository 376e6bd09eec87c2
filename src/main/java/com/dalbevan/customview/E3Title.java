/*
 * Title bar view that inflates layout_mytitle into itself and exposes its back button, title text
 * and save text, so callers can fill them in or attach listeners.
 */
package com.dalbevan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorroVio.E3.R;

public class E3Title extends FrameLayout{
	private ImageButton mBackImg;
	private TextView mTitle;
	private TextView mSave;
	private View layout;

	public E3Title(Context context) {
		super(context);
		initLayoutView(context);
	}

	public E3Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayoutView(context);
	}

	public E3Title(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayoutView(context);
	}

	/**
	 * Each constructor calls this. The layout is inflated with no parent, so its root's layout_
	 * attributes are dropped and addView gives it this FrameLayout's default params. The child
	 * lookups only work after the inflate.
	 */
	public void initLayoutView(Context context) {
		layout = LayoutInflater.from(context).inflate(R.layout.layout_mytitle,
				null);
		mBackImg = (ImageButton) layout.findViewById(R.id.imb_back);
		mTitle = (TextView) layout.findViewById(R.id.tv_title);
		mSave = (TextView) layout.findViewById(R.id.tv_save);
		addView(layout);
	}

	/**
	 * The ImageButton is returned under its ImageView type.
	 */
	public ImageView getmBackImg() {
		return mBackImg;
	}

	public void setmBackImg(int resId) {
		mBackImg.setImageResource(resId);
	}

	public TextView getmTitle() {
		return mTitle;
	}

	public void setmTitle(String str) {
		mTitle.setText(str);
	}

	public TextView getmSave() {
		return mSave;
	}

	public void setmSave(String str) {
		mSave.setText(str);
	}

	public View getLayout() {
		return layout;
	}

	/**
	 * The int goes straight to setBackgroundColor, so it is used as a colour value and not looked
	 * up as a resource.
	 */
	public void setLayout(int resId) {
		layout.setBackgroundColor(resId);
	}

}
