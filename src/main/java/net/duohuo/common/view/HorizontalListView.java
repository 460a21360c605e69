/*
 * Lays out adapter items left to right and scrolls them through a virtual offset, scrollPos,
 * rather than by View scrolling. Each layout or scroll step runs fillChildren, which recycles
 * every child into per-type scrap lists and walks the items from 0, skipping those whose cached
 * width puts them left of the viewport. It obtains, measures and places only the items that
 * overlap the viewport. Widths are cached once measured, and the right edge, maxScroll, is known
 * only after a pass reaches the last item. dispatchTouchEvent chooses between dragging and passing
 * events to children, and a GestureDetector drives scrolling, flings and item clicks.
 */
package net.duohuo.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 横向排列子项的列表: 子项从左到右依次排开, 用手指拖动或快速滑动横向滚动, 点击子项回调
 * OnItemClickListener。只创建可见的子项, 移出可见区的子项按类型回收复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Minimum horizontal travel before a touch counts as a drag.
	 */
	private final int touchSlop;

	/** 当前横向滚动距离 (像素) */
	private int scrollPos = 0;
	/** 最大滚动距离, 最后一项排布过之后才知道 */
	private int maxScroll = Integer.MAX_VALUE;
	/** 各项测量过的宽度, 0 表示还没测量 */
	private int[] itemWidths = new int[0];
	/** 第一个子 View 对应的位置 */
	private int firstPosition = 0;
	/**
	 * Position requested by setSelection and applied on the next fillChildren; -1 means none is
	 * pending.
	 */
	private int pendingSelection = -1;
	/**
	 * Recycled views indexed by the adapter's view type; a view of negative type is never kept.
	 */
	private final List<List<View>> scrapViews = new ArrayList<List<View>>();

	private float downX;
	private float downY;
	private boolean dragging = false;
	/** 按下时子 View 自己处理了触摸 (它可点击), 此时不再发出 item 点击 */
	private boolean childHandledTouch = false;
	/** 按下时打断了正在进行的滑动, 这次抬起不算点击 */
	private boolean stoppedFling = false;

	/**
	 * onChanged keeps the scroll offset but forgets measured widths and the right edge, since item
	 * sizes may have changed; onInvalidated resets everything to the start.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemWidths = new int[adapter.getCount()];
			maxScroll = Integer.MAX_VALUE;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
			invalidate();
		}
	};

	/** 快速滑动的每一步: 推进 Scroller 并重排子项, 直到滑动结束 */
	private final Runnable flingStep = new Runnable() {
		// Re-posts itself until the Scroller finishes; onDown stops it by finishing the Scroller,
		// and reset removes it.
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollPos = scroller.getCurrX();
				refill();
				if (!scroller.isFinished()) {
					post(this);
				}
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch during a fling stops it, and stoppedFling keeps the following tap from
				// counting as a click.
				stoppedFling = !scroller.isFinished();
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The list moves only once dispatchTouchEvent has marked a horizontal drag;
				// distanceX is positive when the finger moves left, which increases scrollPos.
				if (dragging) {
					scrollBy((int) distanceX);
				}
				return dragging;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!dragging) {
					return false;
				}
				// Velocity is negated because a leftward swipe (negative velocityX) must increase
				// scrollPos; the fling is bounded to 0..maxScroll, which stays Integer.MAX_VALUE
				// until the end has been laid out.
				scroller.fling(scrollPos, 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
				removeCallbacks(flingStep);
				post(flingStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap becomes an item click only if there was no drag, no child consumed the
				// down, and the down did not stop a fling.
				if (!dragging && !childHandledTouch && !stoppedFling) {
					clickChildAt((int) e.getX(), (int) e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter
		// triggers relayouts.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚动到让 position 成为最左边的一项。
	 */
	@Override
	public void setSelection(int position) {
		// Only stored here; fillChildren computes the offset once widths can be measured, so this
		// works before the first layout too.
		pendingSelection = position;
		requestLayout();
	}

	/**
	 * Clears children, scrap, scroll state and the width cache, sizing the cache to the current
	 * adapter's count.
	 */
	private void reset() {
		scroller.forceFinished(true);
		removeCallbacks(flingStep);
		removeAllViewsInLayout();
		scrapViews.clear();
		scrollPos = 0;
		maxScroll = Integer.MAX_VALUE;
		firstPosition = 0;
		itemWidths = new int[adapter == null ? 0 : adapter.getCount()];
	}

	/**
	 * Clamps to 0..maxScroll before refilling; while maxScroll is unknown only the lower bound
	 * applies.
	 */
	private void scrollBy(int dx) {
		scrollPos += dx;
		if (scrollPos < 0) {
			scrollPos = 0;
		}
		if (scrollPos > maxScroll) {
			scrollPos = maxScroll;
		}
		refill();
	}

	/**
	 * 滚动时只重排本 View 的子项, 不请求整个界面重新布局 (在列表行里那会让外层列表重排)。
	 */
	private void refill() {
		// Skipped until the view has a size; fillChildren runs a second time when the first pass
		// clamped scrollPos at the end.
		if (adapter == null || getWidth() == 0) {
			return;
		}
		if (fillChildren()) {
			fillChildren();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = heightSize;
		int pv = getPaddingTop() + getPaddingBottom();
		// With a wrap_content or unspecified height, the first item is built, measured with
		// unlimited height and put back in scrap for reuse.
		if (heightMode != MeasureSpec.EXACTLY) {
			// 高度不定时取第一项自然的高度
			int childHeight = 0;
			if (adapter != null && adapter.getCount() > 0) {
				View child = obtainView(0);
				measureItem(child, 0);
				childHeight = child.getMeasuredHeight();
				addScrap(child, adapter.getItemViewType(0));
			}
			height = childHeight + pv;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		int width = widthSize;
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// With no width limit the view falls back to its minimum width, since the total width
			// of the items is not known ahead.
			width = getSuggestedMinimumWidth();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			removeAllViewsInLayout();
			return;
		}
		// 滚过头时 fillChildren 会修正 scrollPos, 再排一次
		if (fillChildren()) {
			fillChildren();
		}
	}

	/**
	 * 按 scrollPos 排出可见的子项。
	 * 
	 * @return scrollPos 超出了范围并已修正, 需要重新排布
	 */
	private boolean fillChildren() {
		// Keeps the width cache the size of the adapter's count; existing widths are kept, and new
		// slots start at 0, meaning unmeasured.
		int count = adapter.getCount();
		if (itemWidths.length != count) {
			itemWidths = Arrays.copyOf(itemWidths, count);
		}
		// Each child maps back to position firstPosition + i and is recycled; children past the
		// current count are only removed.
		for (int i = 0; i < getChildCount(); i++) {
			int position = firstPosition + i;
			if (position < count) {
				addScrap(getChildAt(i), adapter.getItemViewType(position));
			}
		}
		removeAllViewsInLayout();

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || count == 0) {
			firstPosition = 0;
			return false;
		}
		// Example: widths 100, 120 and 80 with pendingSelection 2 give scrollPos 220; a position
		// past the end is clamped to the last item.
		if (pendingSelection >= 0) {
			int target = Math.min(pendingSelection, count - 1);
			int left = 0;
			for (int i = 0; i < target; i++) {
				left += widthOf(i, height);
			}
			scrollPos = left;
			pendingSelection = -1;
			scroller.forceFinished(true);
		}
		if (scrollPos < 0) {
			scrollPos = 0;
			scroller.forceFinished(true);
		}

		int x = 0;
		int first = -1;
		boolean reachedEnd = true;
		// x is the item's left edge in content coordinates; the loop stops at the first item that
		// starts at or beyond the right edge of the viewport.
		for (int i = 0; i < count; i++) {
			if (x >= scrollPos + width) {
				reachedEnd = false;
				break;
			}
			int w = itemWidths[i];
			// An item with a known width lying wholly left of the viewport is skipped without
			// building a view.
			if (w > 0 && x + w <= scrollPos) {
				x += w;
				continue;
			}
			View child = obtainView(i);
			measureItem(child, height);
			w = child.getMeasuredWidth();
			itemWidths[i] = w;
			// An item measured for the first time may still prove off-screen, and then it goes
			// straight back to scrap.
			if (x + w <= scrollPos) {
				addScrap(child, adapter.getItemViewType(i));
				x += w;
				continue;
			}
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			// Converts content position to view coordinates: x 300, scrollPos 250 and left padding
			// 10 place the child at 60.
			int childLeft = getPaddingLeft() + x - scrollPos;
			int childTop = getPaddingTop();
			child.layout(childLeft, childTop, childLeft + w, childTop + child.getMeasuredHeight());
			if (first < 0) {
				first = i;
			}
			x += w;
		}
		firstPosition = first < 0 ? 0 : first;
		// Only when the loop passed the last item is the total width x known; e.g. a total of 900
		// with width 400 gives maxScroll 500.
		if (reachedEnd) {
			maxScroll = Math.max(0, x - width);
			// The offset lies past the new end, so it is clamped and the caller is told to lay out
			// again.
			if (scrollPos > maxScroll) {
				scrollPos = maxScroll;
				scroller.forceFinished(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Measures an item only to learn its width, then recycles the view.
	 */
	private int widthOf(int position, int height) {
		if (itemWidths[position] <= 0) {
			View child = obtainView(position);
			measureItem(child, height);
			itemWidths[position] = child.getMeasuredWidth();
			addScrap(child, adapter.getItemViewType(position));
		}
		return itemWidths[position];
	}

	private View obtainView(int position) {
		View convertView = null;
		int type = adapter.getItemViewType(position);
		// A type outside the scrap list's range gets a fresh view from the adapter.
		if (type >= 0 && type < scrapViews.size()) {
			List<View> scrap = scrapViews.get(type);
			if (!scrap.isEmpty()) {
				convertView = scrap.remove(scrap.size() - 1);
			}
		}
		View child = adapter.getView(position, convertView, this);
		// A view without layout params gets wrap_content width and match_parent height.
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(generateDefaultLayoutParams());
		}
		return child;
	}

	private void addScrap(View view, int type) {
		if (type < 0) {
			return;
		}
		while (scrapViews.size() <= type) {
			scrapViews.add(new ArrayList<View>());
		}
		scrapViews.get(type).add(view);
	}

	/**
	 * 测量一项: 宽度按布局参数 (wrap_content 时不限), 高度填满或不超过 availHeight
	 * (availHeight 为 0 时不限)。
	 */
	private void measureItem(View child, int availHeight) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec;
		if (lp.width > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		} else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && getWidth() > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(
					getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int heightSpec;
		if (lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (availHeight <= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 所有触摸先经手势识别: 横向拖动超过触摸阈值后由本 View 滚动 (子 View 收到取消, 父 View 不再
	 * 拦截); 否则照常分发给子 View。轻点没有被子 View 处理时按 item 点击回调。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			childHandledTouch = false;
		}
		if (action == MotionEvent.ACTION_MOVE && !dragging) {
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// A move becomes a drag when horizontal travel exceeds touchSlop and beats vertical
			// travel, e.g. dx 20 and dy 5 with a slop of 8. The parent is then told not to
			// intercept, and children receive a CANCEL so they drop their pressed state.
			if (dx > touchSlop && dx > dy) {
				dragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
		}
		// The detector sees every event, the down included, so onDown and the tap checks work
		// whether or not children get the event.
		gestureDetector.onTouchEvent(ev);
		if (!dragging) {
			// Before a drag starts, events also reach the children, and the result for the down
			// records whether a child took the touch.
			boolean handled = super.dispatchTouchEvent(ev);
			if (action == MotionEvent.ACTION_DOWN) {
				childHandledTouch = handled;
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * Hit test in view coordinates; child index i maps to adapter position firstPosition + i.
	 */
	private void clickChildAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				int position = firstPosition + i;
				performItemClick(child, position, adapter.getItemId(position));
				return;
			}
		}
	}
}
