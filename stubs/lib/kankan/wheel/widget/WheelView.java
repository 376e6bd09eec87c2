/*
 * Stand-in for the android-wheel library's WheelView (not served by any registry here), written
 * for E3 from its callers: it shows its adapter's items around the current one, scrolls by
 * dragging, selects the item nearest the centre on release, and tells its changing listeners
 * whenever the current item changes, from a drag or from setCurrentItem.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Dragging moves the items with the finger, and on release or cancel the wheel jumps straight to
 * the nearest item, with no fling or settling animation; the android-wheel library flings and then
 * eases the wheel onto an item. The changing listeners hear one change, at release, where the
 * library tells them each time an item passes the centre during the drag.
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	private float scrollOffset;
	private float lastY;
	private Drawable background, foreground;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Shadows are not drawn by this stand-in. */
	public void setDrawShadows(boolean drawShadows) {
	}

	public void setWheelBackground(int resource) {
		background = getResources().getDrawable(resource);
		invalidate();
	}

	public void setWheelForeground(int resource) {
		foreground = getResources().getDrawable(resource);
		invalidate();
	}

	/** Keeps the current item, as the library does. */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range does nothing on a plain wheel and wraps on a cyclic one. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private float itemHeight() {
		int size = adapter == null ? 24 : adapter.getTextSize();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) * 1.5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * visibleItems);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null) {
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		if (adapter != null && adapter.getItemsCount() > 0) {
			float h = itemHeight();
			int count = adapter.getItemsCount();
			paint.setColor(adapter.getTextColor());
			paint.setTextSize(h / 1.5f);
			paint.setTextAlign(Paint.Align.CENTER);
			float centerY = getHeight() / 2f + scrollOffset;
			for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
				int index = currentItem + i;
				if (cyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				float y = centerY + i * h - (paint.ascent() + paint.descent()) / 2;
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y, paint);
			}
		}
		if (foreground != null) {
			int h = (int) itemHeight();
			foreground.setBounds(0, (getHeight() - h) / 2, getWidth(), (getHeight() + h) / 2);
			foreground.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset += event.getY() - lastY;
			int steps = Math.round(-scrollOffset / itemHeight());
			scrollOffset = 0;
			int target = currentItem + steps;
			if (!cyclic) {
				target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
			}
			setCurrentItem(target);
			break;
		}
		return true;
	}
}
