package com.syromex.xweitv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Picture strip of the gallery headers: a Gallery that moves one picture per fling, so each
 * fling turns exactly one page of the page indicator.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A left fling (finger moving left) shows the next picture, a right fling the previous one.
		int keyCode = (e2 != null && e1 != null && e2.getX() < e1.getX())
				? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		// A simulated key press steps exactly one item, whatever the fling velocity. Returning
		// true stops Gallery's own fling scroll. When either event is missing, the previous
		// picture is shown.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
