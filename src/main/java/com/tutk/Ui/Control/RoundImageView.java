/*
 * Clips the drawn image to a rounded rectangle whose corner radius grows with the view's size.
 */
package com.tutk.Ui.Control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners.
 */
public class RoundImageView extends ImageView {

	private final Path mClip = new Path();
	private final RectF mBounds = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is a tenth of the shorter side: a 200 by 100 view gets corners of radius 10.
		float radius = Math.min(getWidth(), getHeight()) / 10f;
		mBounds.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
		// The clip has to be set before super.onDraw, so that the drawable is painted only inside
		// the rounded shape.
		canvas.clipPath(mClip);
		super.onDraw(canvas);
	}
}
