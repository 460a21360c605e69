/*
 * View click handlers that exit through the tack, do nothing, or finish this activity.
 */
package net.duohuo.common.activity;

import android.view.View;

public class BaseClickActivity extends BaseActivity {

	public void onExit(View v) {

		exit();

	}

	public void onClick(View v) {

	}

	public void onBack(View v) {
		finish();
	}

}
