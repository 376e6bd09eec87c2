/*
 * Stand-in for the android-wheel library's ArrayWheelAdapter (not served by any registry here):
 * the items of a wheel with their text size (sp) and colour; written for E3 from its callers.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;

public class ArrayWheelAdapter<T> {

	private final T[] items;
	private int textSize = 24;
	private int textColor = Color.BLACK;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * An index outside the items throws here, unlike android-wheel, which returns null.
	 */
	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
