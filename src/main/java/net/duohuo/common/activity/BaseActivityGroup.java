/*
 * Hosts child activities as views. callSubActivity starts each child through the
 * LocalActivityManager under a unique id, tags the child's decor view with that id and pushes the
 * view onto viewStack. Only the top view is attached to the container, because showView removes
 * all other views first. Popping or removing a view destroys the child activity found through its
 * tag, and popping the last view finishes the group. The container is created in onCreate, so
 * callSubActivity called before that returns false.
 */
package net.duohuo.common.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.common.ActivityTack;
import net.duohuo.common.util.LogUtil;

/**
 * 在自身内部显示子 Activity 的 ActivityGroup: callSubActivity 把新的子 Activity 的界面压到栈顶
 * 显示, showPreview 回到上一个界面。子 Activity (BaseActivity) 的 jumpActivity / finish 经由
 * 这里完成。子界面放在 getContainer 返回的容器中, 默认是铺满窗口的 FrameLayout。
 */
@SuppressWarnings("deprecation")
public class BaseActivityGroup extends ActivityGroup {

	private ViewGroup container;
	/** 已显示过的子界面, 最后一个是当前界面 */
	private final List<View> viewStack = new ArrayList<View>();
	/**
	 * Appended to each id so that starting the same class twice gives distinct ids, such as
	 * "x.Detail#0" and "x.Detail#1".
	 */
	private int subId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = createContainer();
	}

	/**
	 * 建立放子界面的容器。子类可以重写, 返回自己布局中的某个 ViewGroup。
	 */
	protected ViewGroup createContainer() {
		FrameLayout frame = new FrameLayout(this);
		setContentView(frame);
		return frame;
	}

	public ViewGroup getContainer() {
		return container;
	}

	/**
	 * 在组内启动 intent 对应的子 Activity 并显示它的界面。
	 * 
	 * @return 已在组内显示时为 true; 没有容器或启动失败时为 false, 调用者应改为普通启动
	 */
	public boolean callSubActivity(Intent intent) {
		if (container == null || intent == null) {
			return false;
		}
		String id = (intent.getComponent() != null ? intent.getComponent().getClassName()
				: "sub") + "#" + (subId++);
		Window window;
		try {
			window = getLocalActivityManager().startActivity(id, intent);
		} catch (RuntimeException e) {
			// 例如 Activity 未在清单中声明; 交给调用者按普通方式启动
			LogUtil.e(BaseActivityGroup.class, "子 Activity 启动失败: " + e);
			return false;
		}
		if (window == null) {
			return false;
		}
		View view = window.getDecorView();
		view.setTag(id);
		// Removing and then adding moves a view that is already in the stack to the top instead of
		// listing it twice.
		viewStack.remove(view);
		viewStack.add(view);
		showView(view);
		return true;
	}

	/**
	 * 回到上一个子界面。当前界面对应的子 Activity 被销毁; 没有上一个界面时结束整个组。
	 */
	public void showPreview() {
		if (!viewStack.isEmpty()) {
			View current = viewStack.remove(viewStack.size() - 1);
			// The view is detached before its activity is destroyed, so the container no longer
			// holds a view of a dead activity.
			container.removeView(current);
			destroySub(current);
		}
		if (viewStack.isEmpty()) {
			// An empty stack, whether after popping or already on entry, ends the whole group.
			finish();
		} else {
			showView(viewStack.get(viewStack.size() - 1));
		}
	}

	/**
	 * 当前显示的子界面, 没有时为 null。
	 */
	public View getCurrentView() {
		if (viewStack.isEmpty()) {
			return null;
		}
		return viewStack.get(viewStack.size() - 1);
	}

	/**
	 * 把一个子界面从组中去掉并销毁它的子 Activity; 若它正显示着, 改为显示上一个界面。
	 */
	public void removeView(View v) {
		if (v == null || !viewStack.contains(v)) {
			return;
		}
		// This must be checked before the view is removed, because getCurrentView reads the top of
		// the stack.
		boolean wasCurrent = v == getCurrentView();
		viewStack.remove(v);
		container.removeView(v);
		destroySub(v);
		if (wasCurrent && !viewStack.isEmpty()) {
			showView(viewStack.get(viewStack.size() - 1));
		}
	}

	private void showView(View view) {
		container.removeAllViews();
		// A view can have only one parent, so it is detached from any previous one before addView.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void destroySub(View view) {
		Object id = view.getTag();
		// A view without a String tag has no id to destroy, so it is skipped.
		if (id instanceof String) {
			// 销毁不经过子 Activity 的 finish, 所以在这里把它移出 ActivityTack
			ActivityTack.getInstance().removeActivity(
					getLocalActivityManager().getActivity((String) id));
			getLocalActivityManager().destroyActivity((String) id, true);
		}
	}
}
