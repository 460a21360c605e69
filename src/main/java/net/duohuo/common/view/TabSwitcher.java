/*
 * Builds a row of equal-width image tabs over a sliding indicator image, both created once the
 * view first gets a size. A tab click reads its index from the view's tag, slides the indicator
 * from the old tab's offset to the new one, then notifies the listener.
 */
package net.duohuo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

public class TabSwitcher extends FrameLayout {
	int[] tabImageRsIds;
	int moveImageId;

	private OnItemClickListener onItemClickListener;
	LinearLayout layout;
	ImageView moveImage;
	int moveImageWidth;
	boolean isFirst = true;
	int selectedPosition;
	int oldPosition;

	public TabSwitcher(Context context) {
		super(context);
	}

	public TabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes effect only if set before the tabs are built; a new array is not shown once they
	 * exist.
	 */
	public void setTabImageRsIds(int[] tabImageRsIds) {
		this.tabImageRsIds = tabImageRsIds;
		requestLayout();
		invalidate();
	}

	public void setMoveImageRsId(int moveImageId) {
		this.moveImageId = moveImageId;
		requestLayout();
		invalidate();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tabs are built only once, on the first size change
		if (isFirst) {
			// Returning leaves isFirst true, so a later size change can still build the tabs.
			if (tabImageRsIds == null) {
				return;
			}
			layout = new LinearLayout(getContext());
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, getMeasuredHeight());
			params.weight = 1;
			params.gravity = Gravity.CENTER;
			for (int i = 0; i < tabImageRsIds.length; i++) {
				ImageView iv = new ImageView(getContext());
				iv.setImageResource(tabImageRsIds[i]);
				iv.setScaleType(ScaleType.FIT_CENTER);
				iv.setTag(i);
				iv.setOnClickListener(listener);
				layout.addView(iv, params);
			}
			moveImage = new ImageView(getContext());
			moveImage.setBackgroundResource(moveImageId);
			moveImage.setScaleType(ScaleType.FIT_XY);
			// The first click is compared against this starting index, which is 0 by default.
			oldPosition = selectedPosition;
			// Slot width per tab, e.g. 480 px over 4 tabs gives 120, the unit for indicator
			// offsets.
			moveImageWidth = getMeasuredWidth() / tabImageRsIds.length;
			android.widget.LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
					moveImageWidth, getMeasuredHeight());
			// The indicator is added first so it sits beneath the tab row, as FrameLayout draws
			// children in add order.
			addView(moveImage, par);
			addView(layout, params);
			isFirst = false;
		}

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set while building holds the tab index.
			selectedPosition = (Integer) v.getTag();
			if (selectedPosition != oldPosition) {
				doAnimation();
				oldPosition = selectedPosition;
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, selectedPosition);
				}
			}
		}
	};

	private void doAnimation() {
		// Offsets are measured from the left edge: tab 1 to tab 3 at width 120 slides from 120 to
		// 360 px.
		TranslateAnimation animation = new TranslateAnimation(oldPosition
				* moveImageWidth, selectedPosition * moveImageWidth, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(300);
		// Holds the indicator at its end offset while the view itself stays at the left.
		animation.setFillAfter(true);
		moveImage.startAnimation(animation);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {

		public void onItemClick(View view, int position);
	}
}
