/*
 * Wraps a ProgressDialog that swallows key presses, so menu and other keys cannot act on it. The
 * constructor's permitClose decides whether Back may close it. Show and close act only when the
 * showing state calls for it and discard any RuntimeException.
 */
package com.syromex.xweitv.activity.play;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * @Description
 * 
 * 	带有menu和back功能屏蔽的ProgressDialog
 * 
 *
 */
public class ProgressDialogUI {
	private ProgressDialog pd;

	public ProgressDialogUI(Context context, String title, String msg,
			final boolean permitClose) {
		pd = new ProgressDialog(context) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// Only key-down events are filtered: Back is eaten unless permitClose, and every
				// other key except Home is eaten; key-ups always pass.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (!permitClose)
							return true;
					} else if (event.getKeyCode() != KeyEvent.KEYCODE_HOME) {
						return true;
					}
				}
				return super.dispatchKeyEvent(event);
			}
		};
		// 点对话框以外的区域，dialog不消失
		pd.setCanceledOnTouchOutside(false);
		if (title != null) {
			pd.setTitle(title);
		}
		pd.setMessage(msg);
	}

	public void setMessage(String message) {
		if (pd != null) {
			pd.setMessage(message);
		}
	}

	public void setTitle(String title) {
		if (pd != null) {
			pd.setTitle(title);
		}
	}

	/**
	 * 显示progress.
	 */
	public void showProgress() {
		if (pd != null && !pd.isShowing()) {
			try {
				pd.show();
			} catch (RuntimeException e) {
			}
		}
	}

	public void closeProgress() {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (RuntimeException e) {
			}
		}
	}
}
