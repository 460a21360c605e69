/*
 * Base activity that registers itself with ActivityTack on creation and removes itself on finish.
 * When it is hosted inside a parent activity, it routes finishing, key presses and navigation
 * through that parent. When the parent is a BaseActivityGroup, jumps go through callSubActivity
 * and fall back to startActivity if that returns false.
 */
package net.duohuo.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import net.duohuo.common.ActivityTack;

public class BaseActivity extends Activity {

	private ActivityTack tack = ActivityTack.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tack.addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void finish() {
		// Inside a parent, super.finish is never called. A BaseActivityGroup parent is asked to
		// showPreview, and any other parent gets nothing beyond the tack removal.
		tack.removeActivity(this);
		Activity activity = getParent();
		if (activity != null) {
			if (activity instanceof BaseActivityGroup) {
				BaseActivityGroup basePreviewGroup = (BaseActivityGroup) activity;
				basePreviewGroup.showPreview();
			}
		} else {
			super.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An embedded activity hands every key event to its parent, so the parent decides what
		// Back and other keys do.
		Activity activity = getParent();
		if (activity != null) {
			return activity.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * exit application
	 * 
	 */

	public void exit() {
		tack.exit(this);
	}


  	public void jumpActivity(Intent it){
  		Activity activity = getParent();
		if (activity instanceof BaseActivityGroup) {
			BaseActivityGroup basePreviewGroup = (BaseActivityGroup) activity;
			if(basePreviewGroup.callSubActivity(it)){
				
			}else{
				startActivity(it);
			}
		}else{
			startActivity(it);
		}
  	}
  	
  	public void jumpAndRemoveActivity(Intent it){
  		Activity activity = getParent();
		if (activity instanceof BaseActivityGroup) {
			BaseActivityGroup basePreviewGroup = (BaseActivityGroup) activity;
			// The view is captured before the jump, so the page being left is removed afterwards,
			// not the new one.
			View v = basePreviewGroup.getCurrentView();
			if(basePreviewGroup.callSubActivity(it)){
				
			}else{
				startActivity(it);
			}
			if(v!=null){
				basePreviewGroup.removeView(v);
			}
			tack.removeActivity(this);
		}else{
			// Outside a group, the new activity is started before this one finishes.
			startActivity(it);
			tack.removeActivity(this);
			super.finish();
		}
  	}
}
