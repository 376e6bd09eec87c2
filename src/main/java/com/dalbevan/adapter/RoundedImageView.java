/*
 * Draws the ImageView's bitmap clipped to a circle centred in the view, optionally inside a solid
 * ring. The ring width and colour come from the roundedimageview styleable when the view is
 * inflated from XML. The one-argument constructor leaves the width at 0, so it draws no ring.
 * Drawables that are not bitmaps, and views not yet sized, fall back to normal ImageView drawing.
 */
package com.dalbevan.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.LorroVio.E3.R;

/**
 * 圆形头像：把图片裁成圆形，可带一圈边框（border_thickness、border_color）
 */
public class RoundedImageView extends ImageView {

	private int borderThickness;
	private int borderColor = Color.WHITE;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderColor = a.getColor(R.styleable.roundedimageview_border_color, borderColor);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The circle fits the shorter side: a 200x120 view gives radius 60, centred at (100, 60).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The ring is a full disc in the border colour. The image disc drawn over it leaves only
		// an outer band borderThickness wide. The shader is cleared because the same paint is
		// reused for the image.
		if (borderThickness > 0) {
			paint.setShader(null);
			paint.setColor(borderColor);
			canvas.drawCircle(cx, cy, radius, paint);
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float inner = radius - borderThickness;
		// The bitmap's shorter side is scaled to the inner diameter, as a centre crop does. With
		// radius 60 and border 4, inner is 56, so a 300x200 bitmap gets scale 112/200 = 0.56 and
		// becomes 168x112.
		float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		// Moves the scaled bitmap so its centre sits on the view centre. The circle then never
		// reaches past the bitmap's edges, so the CLAMP mode has no visible effect.
		m.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, inner, paint);
	}
}
