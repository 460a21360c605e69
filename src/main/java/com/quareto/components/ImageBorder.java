/*
 * An ImageView that reads an inner and a border colour from app resources in each of its three
 * constructors, and draws as ImageView does.
 */
package com.quareto.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageBorder extends ImageView {

	private int innerColor;

	private int borderColor;

	public ImageBorder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setColor(context);
	}

	public ImageBorder(Context context) {
		super(context);
		setColor(context);
	}

	public ImageBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColor(context);
	}

	/**
	 * Called after super() in every constructor, so both fields are set before the first draw; the
	 * two colours come from two different resource packages.
	 */
	private void setColor(Context context) {
		innerColor = context.getResources().getColor(
				net.duohuo.common.R.color.white);
		borderColor = context.getResources().getColor(
				com.syromex.xweitv.R.color.imageBroder);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
