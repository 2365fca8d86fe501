/*
 * Adds a pull-to-refresh header as list row 0 and drives it through four states. Init measures the
 * header once and hides it with a negative top padding equal to its height. onTouchEvent takes a
 * start Y while the list shows its top, turns finger travel into header padding, and picks a pull
 * or release state. On release it either enters REFRESHING and calls the listener or springs back.
 * SetState alone updates arrow, spinner, tip text and padding, and the owner must call
 * onRefreshComplete to leave REFRESHING.
 */
package com.teldenex.func;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldenex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView whose own pull header is list position 0: pull it down past its height and let go
 * to refresh.
 */
public class RTPullListView extends ListView {
	/**
	 * Header states; after construction only SetState assigns myState, and the touch code reads it
	 * to decide whether a drag may move the header.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	// finger distance per header pixel
	private final static int RATIO = 2;

	private LinearLayout myHeadView;
	private ImageView myArrowImageView;
	private ProgressBar myProgressBar;
	private TextView myTipsTextView;
	private TextView myLastUpdatedTextView;
	/**
	 * Measured once in Init; it is both the hiding offset (padding -myHeadHeight) and the pull
	 * distance that arms a refresh.
	 */
	private int myHeadHeight;
	private int myState = DONE;
	/**
	 * True while the current gesture has reached the list's top; myStartY is the Y where recording
	 * began, the zero point of the pull.
	 */
	private boolean myRecording = false;
	private int myStartY;
	private OnRefreshListener myRefreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public RTPullListView(Context context) {
		super(context);
		Init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		// The list is passed only for layout params; false leaves the header unattached so
		// addHeaderView can add it.
		myHeadView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulllist_head, this, false);
		myArrowImageView = (ImageView) myHeadView.findViewById(R.id.head_arrowImageView);
		myProgressBar = (ProgressBar) myHeadView.findViewById(R.id.head_progressBar);
		myTipsTextView = (TextView) myHeadView.findViewById(R.id.head_tipsTextView);
		myLastUpdatedTextView = (TextView) myHeadView.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring before layout gives the natural height the hiding padding needs, since
		// getHeight is still 0 here.
		myHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		myHeadHeight = myHeadView.getMeasuredHeight();
		myHeadView.setPadding(0, -myHeadHeight, 0, 0);
		// not selectable, so a tap on it is no item click
		addHeaderView(myHeadView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		myRefreshListener = refreshListener;
	}

	/**
	 * Shows the refreshing header without calling the listener; callable from any thread.
	 */
	public void clickToRefresh() {
		// SetState touches views, so off the main thread it is posted to the main looper instead
		// of run at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			SetState(REFRESHING);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				SetState(REFRESHING);
			}
		});
	}

	/**
	 * Hides the header again and notes the time.
	 */
	public void onRefreshComplete() {
		SetState(DONE);
		// The time is formatted to the minute in the device's default zone and locale.
		myLastUpdatedTextView.setText(getContext().getString(R.string.updating) + ": "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only when row 0, the header, is the first visible row; otherwise a
			// drag just scrolls.
			if (getFirstVisiblePosition() == 0) {
				myRecording = true;
				myStartY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began lower in the list starts recording once it scrolls back to the
			// top, so the pull is measured from there and not from the first touch.
			if (!myRecording && getFirstVisiblePosition() == 0) {
				myRecording = true;
				myStartY = y;
			}
			if (myRecording && myState != REFRESHING) {
				// Example: header 60 px, finger 150 px below myStartY gives dist 75, padding 15
				// and RELEASE_TO_REFRESH; at 100 px, dist 50, padding -10 and PULL_TO_REFRESH.
				int dist = (y - myStartY) / RATIO;
				if (dist > 0) {
					myHeadView.setPadding(0, dist - myHeadHeight, 0, 0);
					SetState(dist >= myHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				} else if (myState != DONE) {
					SetState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL resolves like UP, so an interrupted pull still ends; the header shows the
			// refreshing state before the listener runs.
			if (myState == RELEASE_TO_REFRESH && myRefreshListener != null) {
				SetState(REFRESHING);
				myRefreshListener.onRefresh();
			} else if (myState != REFRESHING) {
				// no listener or not far enough: spring back
				SetState(DONE);
			}
			// Cleared on every release, so the next gesture must again reach the top before it can
			// pull.
			myRecording = false;
			break;
		}
		// The list gets every event as well, so it keeps scrolling and clicking while the header
		// follows the pull.
		return super.onTouchEvent(event);
	}

	/**
	 * The pull states keep the padding the drag set, REFRESHING pins the header fully open at
	 * padding 0, and DONE hides it again.
	 */
	private void SetState(int state) {
		myState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			myArrowImageView.setVisibility(View.VISIBLE);
			// The arrow flips by 180 degrees to signal that letting go now refreshes.
			myArrowImageView.setRotation(180);
			myProgressBar.setVisibility(View.GONE);
			myTipsTextView.setText(R.string.release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			myArrowImageView.setVisibility(View.VISIBLE);
			myArrowImageView.setRotation(0);
			myProgressBar.setVisibility(View.GONE);
			myTipsTextView.setText(R.string.pull_to_refresh);
			break;
		case REFRESHING:
			myHeadView.setPadding(0, 0, 0, 0);
			myArrowImageView.setVisibility(View.GONE);
			myProgressBar.setVisibility(View.VISIBLE);
			myTipsTextView.setText(R.string.refreshing);
			break;
		case DONE:
			myHeadView.setPadding(0, -myHeadHeight, 0, 0);
			myArrowImageView.setVisibility(View.VISIBLE);
			myArrowImageView.setRotation(0);
			myProgressBar.setVisibility(View.GONE);
			myTipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}
}
