/*
 * Draws a row of page dots. setTotalPage changes the measured width, so it requests layout as well
 * as a redraw, while setCurrentPage only redraws. onMeasure asks for the row's natural size plus
 * padding. onDraw centres the row in the size it actually got and shrinks the radius when the
 * height is too small.
 */
package com.syromex.xweitv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots of the gallery headers: one dot per page in a centred row, the current page's dot
 * in white and the others in grey.
 */
public class PageIndicatorView extends View {
	private static final int COLOR_NORMAL = Color.rgb(0x99, 0x99, 0x99);
	private static final int COLOR_CURRENT = Color.WHITE;

	private int totalPage = 0;
	private int currentPage = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 圆点半径和间距(像素) */
	private final float radius;
	private final float gap;

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 the radius is 6 px and the gap is 12 px.
		radius = 3 * density;
		gap = 6 * density;
	}

	public void setTotalPage(int totalPage) {
		// Negative counts are clamped to 0, and with 0 nothing is drawn.
		this.totalPage = totalPage < 0 ? 0 : totalPage;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 5 pages, radius 6 and gap 12, the width is 5*12 + 4*12 = 108 px plus horizontal
		// padding.
		int width = (int) (totalPage * radius * 2 + (totalPage > 0 ? (totalPage - 1) * gap : 0))
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (totalPage <= 0) {
			return;
		}
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The radius is capped at half the content height so dots fit vertically when the view is
		// shorter than requested.
		float r = Math.min(radius, contentHeight / 2f);
		float rowWidth = totalPage * r * 2 + (totalPage - 1) * gap;
		// x starts at the first dot's centre: left padding, plus half the leftover width, plus r.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + r;
		float y = getPaddingTop() + contentHeight / 2f;
		for (int i = 0; i < totalPage; i++) {
			// currentPage is not clamped, so a value outside 0..totalPage-1 draws every dot grey.
			paint.setColor(i == currentPage ? COLOR_CURRENT : COLOR_NORMAL);
			canvas.drawCircle(x, y, r, paint);
			x += r * 2 + gap;
		}
	}
}
