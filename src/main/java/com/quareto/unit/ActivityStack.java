package com.quareto.unit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Stack;

/**
 * Stack of activities the user can go back to, plus a static cache of every activity opened
 * through it so clear() can finish them all.
 */
public class ActivityStack extends Stack<Activity> {
	
	private static Intent intent;				//界面跳转所需的一个唯一Intent实例
	private static Stack<Activity> cacheExit;	//缓存Activity堆栈 （用以弹出丢失的Activity以便在彻底退出的时候全部finish）
	
	public ActivityStack(){
		super();
		// Static fields are reset by every new instance, so creating a second ActivityStack drops
		// the first one's cache and shared Intent.
		intent = new Intent();
		cacheExit = new Stack<Activity>();
	}
	
	//缓存Activity堆栈 以便统一finish
	public void addCache(Activity cache){
		if (cacheExit == null) {
			cacheExit = new ActivityStack();
		}
		cacheExit.push(cache);
	}
	
	public void startActivity(Activity current,Class<? extends Activity> target,Bundle bundle){
		super.push(current);
		addCache(current);
		intent.setClass(current, target);
		if (bundle != null) {
			// The single shared Intent keeps extras from earlier jumps; replacing them stops old
			// keys leaking into the next target.
			if (intent.getExtras()!=null) {
				intent.replaceExtras(bundle);
			}else{
				intent.putExtras(bundle);
			}
		}else{
			// A jump without a bundle drops them too.
			intent.replaceExtras((Bundle) null);
		}
		current.startActivity(intent);
		Anim.in(current);
	}
	
	//界面跳转
	public void startActivity(Activity current,Class<? extends Activity> target){
		startActivity(current, target, null);
	}
	
	//返回上一界面，并可以携带参数
	public void returnActivity(Activity current, Bundle bundle){
		if(!empty()){
			// Starts a new instance of the popped activity's class rather than resuming the popped
			// object; the current activity is then finished.
			Activity previous = pop();
			intent.setClass(current, previous.getClass());
			// As on a jump, the extras are replaced (dropped when there is no bundle), so keys from
			// earlier jumps do not reach the screen gone back to.
			intent.replaceExtras(bundle);
			current.startActivity(intent);
			Anim.in(current);
			current.finish();
		}		
	}
	
	//返回上一界面，
	public void returnActivity(Activity current){
		returnActivity(current, null);
	}
	
	@Override
	public synchronized Activity pop() {
		return super.pop();
	}
	
	@Override
	public void clear() {
		// Finishes every cached activity, including ones already popped from this stack.
		while(!cacheExit.empty()){
			Activity cache = cacheExit.pop();
			cache.finish();
		}
		super.clear();
	}

}
