/*
 * Both modes fit a circle whose radius is half the smaller side, centred in the view. The text
 * mode fills that circle with a fixed colour and draws white text sized to 0.8 of the radius. The
 * image mode clips the canvas to the circle before ImageView draws.
 */
package com.hg.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn in a circle; with a text set, that text is drawn centred on a plain circle
 * instead of the image.
 */
public class CircleImageView extends ImageView {
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();
	private String mText = "";

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCirclePaint.setColor(Color.parseColor("#FF61B00A"));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		// Null becomes empty, which selects the image mode.
		mText = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return mText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
		if (!TextUtils.isEmpty(mText)) {
			canvas.drawCircle(cx, cy, radius, mCirclePaint);
			mTextPaint.setTextSize(radius * 0.8f);
			// Subtracting half of descent plus ascent centres the glyphs on cy. Example: ascent
			// -30 and descent 8 put the baseline at cy + 11.
			canvas.drawText(mText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
			return;
		}
		mClip.reset();
		mClip.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore keep the clip from applying to anything drawn on the canvas afterwards.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
