package com.teldenex.func;

import android.app.Activity;
import android.os.Handler;

/**
 * Holds a Handler and a fling state, but adds no gesture detection of its own.
 */
public class GestureHandler extends Activity{
	public int flingState = 0;
	private String TAG = "GestureHandler";
	public Handler myHandler;	
	
	/**
	 * Only stores the handler; nothing else is set up.
	 */
	public void InitGestureHandler(Handler handler) {
		myHandler = handler;
	}
}
