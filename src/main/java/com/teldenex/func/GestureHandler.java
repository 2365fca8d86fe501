/*
 * Turns horizontal swipes on an Activity into a message for a Handler supplied by the caller.
 * InitGestureHandler has to run before any touch arrives, because both touch overrides pass every
 * event to the GestureDetector it builds. onFling stores the direction in the public flingState
 * field and then posts Const.HANDLE_FLING, whose empty message carries no direction of its own.
 */
package com.teldenex.func;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teldenex.data.Const;

public class GestureHandler extends Activity implements GestureDetector.OnGestureListener{
	private GestureDetector myGD;
	public int flingState = Const.FLING_CLICK;
	private String TAG = "GestureHandler";
	public Handler myHandler;
	

	public void InitGestureHandler(Handler handler) {
		// The detector calls back into this object's OnGestureListener methods, so the swipes it
		// recognises arrive in onFling below.
		myGD = new GestureDetector(this);
		myHandler = handler;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(!Func.myWinPicDisp){
			int SPACING_X = 100;
			int SPACING_Y = 60;
			int SPACING_V = 100;

			int x1 = (int)e1.getX();
			int x2 = (int)e2.getX();
			int y1 = (int)e1.getY();
			int y2 = (int)e2.getY();

			// Example: a swipe from x 400 to 250 and y 300 to 320 with velocityX -800 moves 150
			// across, 20 down and 800 in speed, so it passes and becomes FLING_LEFT; a vertical
			// drift of 60 or more rejects it.
			if((Math.abs(x1-x2) > SPACING_X) && (Math.abs(y1-y2) < SPACING_Y) && (Math.abs(velocityX) > SPACING_V )){
				if(x1 > x2){
					flingState = Const.FLING_LEFT; // right to left
				}else{
					flingState = Const.FLING_RIGHT; // left to right
				}	
				// notify the handler of a horizontal fling
				myHandler.sendEmptyMessage(Const.HANDLE_FLING);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		boolean flag = false;
		// Normal dispatch to the views runs first. The result returned is only whether the
		// detector consumed the event, and an IndexOutOfBoundsException from either call is logged
		// and reported as consumed.
		try{
			super.dispatchTouchEvent(ev);	
			flag = myGD.onTouchEvent(ev);	
		}catch(IndexOutOfBoundsException e){
			Log.e(TAG, "Catched IndexOutOfBoundsException: dispatchTouchEvent");
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		boolean flag = false;
		try{
			super.onTouchEvent(ev);	
			flag = myGD.onTouchEvent(ev);	
		}catch(IndexOutOfBoundsException e){
			Log.e(TAG, "Catched IndexOutOfBoundsException: onTouchEvent");
			flag = true;
		}
		return flag;
	}
}
