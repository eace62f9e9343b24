package com.tutk.Ui.Photo;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with a pinch, from its full size up to four times. A tap sends message 2 to
 * the handler it was given.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Handler mHandler;
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mTapDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(mScale);
				setScaleY(mScale);
				return true;
			}
		});
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2);
				}
				return true;
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the pinch is measured as the parent sees it, not in this view's own, already scaled, frame
		MotionEvent unscaled = MotionEvent.obtain(event);
		unscaled.transform(getMatrix());
		mScaleDetector.onTouchEvent(unscaled);
		unscaled.recycle();
		mTapDetector.onTouchEvent(event);
		return true;
	}
}
