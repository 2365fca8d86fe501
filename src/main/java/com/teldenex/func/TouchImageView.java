/*
 * Shows its picture through an image matrix that stacks the user's zoom and pan on a
 * fit-and-centre base. clearMatrix rebuilds that base whenever the bitmap or the view size
 * changes. The scale detector multiplies zoom into the matrix around the fingers' focus, and
 * onTouchEvent pans with one finger and turns a still touch into a click. mySaveScale tracks zoom
 * against the fitted picture and is held between 1 and myMaxZoom.
 */
package com.teldenex.func;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture, zooms it with two fingers and pans it with one; a tap
 * still clicks.
 */
public class TouchImageView extends ImageView {
	/**
	 * Each scale and pan is post-multiplied onto this matrix, so the fitted base stays underneath
	 * them.
	 */
	private Matrix myMatrix = new Matrix();
	private float myMaxZoom = 3f;
	/**
	 * Zoom against the fitted picture; 1 means unzoomed, and onScale clamps the product to the
	 * range 1 to myMaxZoom.
	 */
	private float mySaveScale = 1f;
	private PointF myLast = new PointF();
	private PointF myStart = new PointF();
	/**
	 * Set once a touch leaves the slop or a second finger lands; a release after that is no click.
	 */
	private boolean myMoved = false;
	private int myTouchSlop;
	private ScaleGestureDetector myScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		Init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		setScaleType(ScaleType.MATRIX);
		myTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		myScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Example: at mySaveScale 2.5 with max 3, a raw factor 1.5 would give 3.75, so the
				// factor becomes 3/2.5 = 1.2 and the scale lands on 3.
				if (mySaveScale * factor > myMaxZoom) factor = myMaxZoom / mySaveScale;
				else if (mySaveScale * factor < 1f) factor = 1f / mySaveScale;
				mySaveScale *= factor;
				myMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(myMatrix);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// A return to scale 1 rebuilds the fit, so no leftover pan keeps the picture
				// off-centre.
				if (mySaveScale <= 1f) clearMatrix();
			}
		});
	}

	/**
	 * Takes effect at the next pinch; a current zoom above the new limit is not reduced here.
	 */
	public void setMaxZoom(float maxZoom) {
		myMaxZoom = maxZoom;
	}

	/**
	 * Back to the whole picture fitted and centred, no zoom or pan.
	 */
	public void clearMatrix() {
		mySaveScale = 1f;
		myMatrix.reset();
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Without a drawable, a laid-out size and intrinsic dimensions, the matrix stays the
		// identity.
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Example: a 400x300 view and an 800x400 picture give s = min(0.5, 0.75) = 0.5, a
			// 400x200 image shifted down by (300-200)/2 = 50.
			float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
			myMatrix.setScale(s, s);
			myMatrix.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
		}
		setImageMatrix(myMatrix);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		clearMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clearMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first, so isInProgress is current when the pan code checks
		// it.
		myScaleDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			myLast.set(x, y);
			myStart.set(x, y);
			myMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - myStart.x) > myTouchSlop || Math.abs(y - myStart.y) > myTouchSlop)
				myMoved = true;
			// pan only a zoomed picture
			if (myMoved && !myScaleDetector.isInProgress() && event.getPointerCount() == 1 && mySaveScale > 1f) {
				myMatrix.postTranslate(x - myLast.x, y - myLast.y);
				setImageMatrix(myMatrix);
			}
			// Updated on every move, even without panning, so a pan that starts later does not
			// jump by the travel so far.
			myLast.set(x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			myMoved = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on from the finger that stays
			int i = event.getActionIndex() == 0 ? 1 : 0;
			// Without this reset, the next move would pan by the gap between the lifted finger and
			// the one that stays.
			myLast.set(event.getX(i), event.getY(i));
			break;
		case MotionEvent.ACTION_UP:
			if (!myMoved) performClick();
			break;
		}
		// Every touch is consumed so the whole gesture reaches the detector; clicks come only from
		// performClick on a still release.
		return true;
	}
}
