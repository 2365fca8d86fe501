/*
 * Shows a first-run guide as pages in a ViewFlipper built from four layouts. Taps on a page's
 * picture advance, and a fling detector that sees every touch in dispatchTouchEvent turns pages
 * both ways. The last page's button writes the seen flag into Home's preferences and closes the
 * guide.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.teldenex.R;
import com.teldenex.data.Const;

/**
 * First-run guide: four pages; a tap or a left swipe shows the next, a right swipe the previous.
 * The start button on the last page marks the guide as seen and closes it.
 */
public class UserGuide extends Activity {
	private ViewFlipper myPager;
	private GestureDetector myDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userguide);
		myPager = (ViewFlipper) findViewById(R.id.pager);

		int[] pages = {R.layout.userguide1, R.layout.userguide2, R.layout.userguide3, R.layout.userguide4};
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < pages.length; i++) {
			// Inflated with the flipper only for layout params, then added in order, so child
			// index matches page number.
			View page = inflater.inflate(pages[i], myPager, false);
			myPager.addView(page);
			// a tap on a picture goes on, but not past the last page
			if (i < pages.length - 1) {
				// Each of the first three layouts must contain imageView2; the last page's picture
				// gets no listener.
				page.findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myPager.showNext();
					}
				});
			}
		}

		// Searched across all pages; the start button is taken to live on the last one.
		Button start = (Button) myPager.findViewById(R.id.button_start_userguide);
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Home reads this key from its own preferences
				((Activity) ((LocationBaidu) getApplication()).myHomeContext).getPreferences(Activity.MODE_PRIVATE).edit()
						.putBoolean(Const.MAP_USER_GUIDE, true).commit();
				finish();
			}
		});

		myDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings, or ones with no down event, return false and do not
				// cancel the touch.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY()))
					return false;
				int cur = myPager.getDisplayedChild();
				// A leftward fling, where the end X is less than the start X, goes forward; the
				// bounds stop at the first and last page instead of wrapping.
				if (e2.getX() < e1.getX() && cur < myPager.getChildCount() - 1)
					myPager.showNext();
				else if (e2.getX() > e1.getX() && cur > 0)
					myPager.showPrevious();
				// True even when an edge blocks the turn, so a horizontal swipe never also counts
				// as a tap.
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// a swipe turns the page; its release is then no tap
		if (myDetector.onTouchEvent(ev))
			ev.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}
}
