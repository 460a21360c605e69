/*
 * Pull-to-refresh list whose header sits above the list top through a negative top padding equal
 * to its measured height. setRefreshView must run first; until then every touch goes straight to
 * ListView. onTouchEvent records a start y when a gesture begins or arrives at the list top.
 * onPull turns half the finger travel into a state and a header padding. changeState is the only
 * path that notifies OnStateChangeListener and starts OnRefreshListener.onRefresh, and
 * onRefreshComplete collapses the header again.
 */
package net.duohuo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView。setRefreshView 给出的头部平时收起在列表顶端之上; 列表在最顶端时向下拉,
 * 头部按拉动距离露出。状态变化通过 OnStateChangeListener 通知 (头部的箭头、进度条由调用者处理),
 * 拉够距离后松手开始刷新并回调 OnRefreshListener.onRefresh, 数据加载完后调用 onRefreshComplete
 * 收起头部。
 */
public class RefreshAndMoreListView extends ListView {

	/** 已拉过临界距离, 松手即刷新 */
	public static final int RELEASE_TO_REFRESH = 0;
	/** 正在下拉, 还没到 (或又退回到) 临界距离之内 */
	public static final int PULL_TO_REFRESH = 1;
	/** 正在刷新 */
	public static final int REFRESHING = 2;
	/** 空闲, 头部收起 */
	public static final int DONE = 3;

	/** 手指移动距离与头部露出距离之比, 拉起来有阻尼感 */
	private static final int RATIO = 2;

	private View headView;
	/**
	 * Measured once in setRefreshView; it is both the padding that hides the header and the pull
	 * distance at which releasing starts a refresh.
	 */
	private int headHeight;
	/** 头部布局自身的上内边距, 下拉时在它之上再加拉动距离 */
	private int topPaddingBase = 0;
	/**
	 * Written by changeState and setRefreshView; onTouchEvent and onPull read it to pick the
	 * transition.
	 */
	private int state = DONE;

	/** 本次手势是否已从列表顶端开始记录下拉 */
	private boolean isRecording = false;
	/** 本次手势中是否进入过下拉状态 (此时松手不应再当作点击) */
	private boolean isPulling = false;
	/**
	 * Y in this view's coordinates where recording began; each move's pull distance is measured
	 * from here.
	 */
	private int startY;

	private OnStateChangeListener onStateChangeListener;
	private OnRefreshListener onRefreshListener;

	public RefreshAndMoreListView(Context context) {
		super(context);
	}

	public RefreshAndMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置下拉时显示的头部, 它作为列表的第一个 header 加入 (不可点击)。
	 */
	public void setRefreshView(View refreshView) {
		// The previous header is removed first so that replacing the view never leaves two headers
		// in the list.
		if (headView != null) {
			removeHeaderView(headView);
		}
		headView = refreshView;
		if (headView == null) {
			return;
		}
		// The header has not been laid out yet, so it is measured by hand; this also records
		// topPaddingBase before any padding is changed.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		// A top padding of minus the header's height pushes its content above the list top, so it
		// starts hidden.
		setHeadPadding(-headHeight);
		// Null data and isSelectable false keep the header from taking clicks or selection.
		addHeaderView(headView, null, false);
		state = DONE;
	}

	public View getRefreshView() {
		return headView;
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public int getState() {
		return state;
	}

	/**
	 * 刷新结束: 收起头部并回到空闲状态。
	 */
	public void onRefreshComplete() {
		changeState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headView == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		// Masking drops the pointer index, so extra-finger down and up events fall into the
		// default case.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isPulling = false;
			isRecording = false;
			// Recording starts on down only when the first row is already at the top; otherwise a
			// plain scroll could become a pull.
			if (isAtTop()) {
				isRecording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began mid-list starts recording once it scrolls to the top, and
			// startY is reset so the pull counts from there.
			if (!isRecording && isAtTop()) {
				isRecording = true;
				startY = y;
			}
			// While refreshing, moves are left to the list, so the header stays fully shown.
			if (isRecording && state != REFRESHING) {
				// Example with headHeight 80: moving 120px gives distance 60, so PULL_TO_REFRESH
				// and padding -20; moving 160px gives 80, which reaches RELEASE_TO_REFRESH.
				int distance = (y - startY) / RATIO;
				if (onPull(distance)) {
					if (!isPulling) {
						isPulling = true;
						// 列表不再跟随这次手势滚动, 也不会把它当作点击
						cancelSuper(ev);
					}
					// Consuming the move keeps ListView from scrolling; the cancel above runs once
					// per gesture so ListView drops its own press and scroll tracking.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			// Releasing inside the threshold collapses the header, and releasing past it starts a
			// refresh; a cancel event is treated the same way.
			if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			} else if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
			}
			// Consuming up after a pull keeps the release from reaching ListView as a tap on a
			// row.
			if (isPulling) {
				isPulling = false;
				return true;
			}
			break;
		default:
			break;
		}
		// Once a pull has begun, every later event in the gesture is consumed, even after the
		// finger returns above startY.
		if (isPulling) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 根据下拉距离更新状态和头部露出的高度。
	 * 
	 * @return 这次移动是否属于下拉 (由本类处理)
	 */
	private boolean onPull(int distance) {
		switch (state) {
		case DONE:
			if (distance > 0) {
				changeState(PULL_TO_REFRESH);
			} else {
				return false;
			}
			break;
		case PULL_TO_REFRESH:
			// Keeps the list pinned to its first row while the header is being revealed.
			setSelection(0);
			if (distance >= headHeight) {
				changeState(RELEASE_TO_REFRESH);
			} else if (distance <= 0) {
				changeState(DONE);
				// Returns isPulling, so pushing back to the start ends the pull but this gesture
				// stays consumed if it had been pulling.
				return isPulling;
			}
			break;
		case RELEASE_TO_REFRESH:
			setSelection(0);
			if (distance <= 0) {
				changeState(DONE);
				return isPulling;
			} else if (distance < headHeight) {
				changeState(PULL_TO_REFRESH);
			}
			break;
		default:
			return false;
		}
		// Padding runs from -headHeight at distance 0 to 0 at the threshold and grows past it;
		// with headHeight 80 and distance 100 the top padding is 20 plus topPaddingBase.
		setHeadPadding(distance - headHeight);
		return true;
	}

	private void changeState(int newState) {
		if (headView == null) {
			return;
		}
		// Entering REFRESHING with no listener would leave the header open forever, so it
		// collapses to DONE instead.
		if (newState == REFRESHING && onRefreshListener == null) {
			// 没有人处理刷新, 直接收起
			newState = DONE;
		}
		// Padding is still reset when the state is unchanged, but listeners hear only real
		// changes, so repeated calls such as onRefreshComplete while DONE stay silent.
		boolean changed = newState != state;
		state = newState;
		if (newState == REFRESHING) {
			setHeadPadding(0);
		} else if (newState == DONE) {
			setHeadPadding(-headHeight);
		}
		if (changed && onStateChangeListener != null) {
			onStateChangeListener.StateChange(newState, headView);
		}
		// onRefresh runs after the state listener, so the header already shows its refreshing
		// look; the listener is non-null here because of the check above.
		if (changed && newState == REFRESHING) {
			onRefreshListener.onRefresh();
		}
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// An empty list counts as at the top; the 1px slack tolerates a first row offset by
		// rounding.
		return first == null || first.getTop() >= getListPaddingTop() - 1;
	}

	private void cancelSuper(MotionEvent ev) {
		// A copy is cancelled so the caller's event keeps its own action; the copy is recycled
		// right after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * Offsets are applied on top of the header's own layout padding, so a header with top padding
	 * keeps it when fully shown.
	 */
	private void setHeadPadding(int top) {
		headView.setPadding(headView.getPaddingLeft(), top + topPaddingBase,
				headView.getPaddingRight(), headView.getPaddingBottom());
		headView.invalidate();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(p);
		}
		topPaddingBase = child.getPaddingTop();
		// A fixed width from the layout params is used exactly; a match-parent or wrap-content
		// width is measured without a bound here.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec;
		// A fixed height is used exactly, and any other height is measured unconstrained, so
		// wrap-content gives the header's natural height.
		if (p.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	/**
	 * 下拉状态变化的监听。state: 0 拉过临界距离 (松手刷新), 1 在临界距离内下拉, 2 开始刷新,
	 * 3 完成/空闲; headView 为 setRefreshView 设置的头部。
	 */
	public interface OnStateChangeListener {
		/**
		 * Called from changeState only when the state actually changes, after the new state and
		 * padding are in place.
		 */
		public void StateChange(int state, View headView);
	}

	/**
	 * 开始刷新时回调, 刷新完成后应调用 onRefreshComplete。
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
