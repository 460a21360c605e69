/*
 * Shows the about screen in the about_us layout, with a heading that joins the app name and
 * Macro.versionName.
 */
package com.syromex.xweitv.activity.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syromex.xweitv.R;
import com.syromex.xweitv.model.Macro;

/**
 * 关于页: 应用名和版本号, 以及应用介绍。
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// The window title comes from a string resource, while the heading below is built at
		// runtime as the app name, one space, then the version name.
		setTitle(R.string.about_us);
		((TextView) findViewById(R.id.about_title)).setText(getString(R.string.app_name) + " "
				+ Macro.versionName);
	}
}
