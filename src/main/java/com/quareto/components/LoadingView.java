/*
 * A RelativeLayout that inflates the loading layout into itself, starts hidden, and trades
 * visibility with a target view. show and error hide the target and reveal this view, and error
 * also shows a short toast. hide does the reverse. Each swap is posted to the view's message queue
 * rather than run at once.
 */
package com.quareto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syromex.xweitv.R;

public class LoadingView extends RelativeLayout {

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOtherComponent(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOtherComponent(context);
	}

	public LoadingView(Context context) {
		super(context);
		initOtherComponent(context);
	}

	/**
	 * Fixed id set on every instance in initOtherComponent, so two of these in one hierarchy share
	 * it.
	 */
	public static final int ID = 3306;

	public void show(final View target) {
		// post queues the swap for the view's UI thread, so these methods may be called from a
		// worker thread.
		post(new Runnable() {

			@Override
			public void run() {
				target.setVisibility(View.GONE);
				setVisibility(View.VISIBLE);
			}
		});
	}

	public void error(final String info, final View target) {
		post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
				target.setVisibility(View.GONE);
				setVisibility(View.VISIBLE);
			}
		});
	}

	public void hide(final View target) {
		post(new Runnable() {

			@Override
			public void run() {
				target.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Ends hidden, so nothing shows until show or error runs.
	 */
	private void initOtherComponent(Context context) {
		setId(ID);
		inflate(context, R.layout.loading, this);
		setVisibility(View.GONE);
	}

}
