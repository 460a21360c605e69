package com.syromex.xweitv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keyword cloud of the search screen: the fed keywords are shown as TextViews at random places,
 * one per row band, flying in from the centre; a tap on a keyword goes to the item click
 * listener with the TextView as the clicked view.
 */
public class KeywordsFlow extends FrameLayout {
	/** 飞入: the new keywords come in from the centre, replacing the shown ones at once. */
	public static final int ANIMATION_IN = 1;
	/** 飞出: the shown keywords fly out to the edges first, then the new ones come in. */
	public static final int ANIMATION_OUT = 2;
	/** 最多显示的关键词数 */
	public static final int MAX = 10;

	/**
	 * Each keyword takes one of these colours at random, so two keywords may share a colour.
	 */
	private static final int[] COLORS = { Color.rgb(0x1f, 0x6f, 0xb5), Color.rgb(0xd3, 0x54, 0x00),
			Color.rgb(0x27, 0x8a, 0x3e), Color.rgb(0x8e, 0x44, 0xad), Color.rgb(0xc0, 0x39, 0x2b),
			Color.rgb(0x33, 0x33, 0x33) };
	/**
	 * Text size in sp, chosen uniformly from 14 to 22 inclusive.
	 */
	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 22;

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration = 800;
	private OnClickListener itemClickListener;

	/** A show requested before the view had a size, run once it has one. */
	private int pendingType = 0;
	private List<String> pendingKeywords;
	/** Counts shows, so a fly-out still running when a newer show starts does not finish. */
	private int showCount = 0;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** Set on every keyword TextView shown from now on and on those already shown. */
	public void setOnItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
		// Keywords already on screen get the new listener too, not just those added later.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
	}

	/**
	 * 添加关键词 to the set the next go2Show shows; ignored once MAX keywords are queued.
	 *
	 * @return whether the keyword was taken
	 */
	public boolean feedKeyword(String keyword) {
		// Null keywords are refused. Duplicates are accepted and count toward MAX.
		if (keyword == null || keywords.size() >= MAX) {
			return false;
		}
		return keywords.add(keyword);
	}

	/** 清空待显示的关键词; the keywords on screen stay until the next go2Show. */
	public void rubKeywords() {
		keywords.clear();
	}

	/**
	 * 显示关键词: ANIMATION_IN (1) replaces the shown keywords by the queued ones flying in;
	 * ANIMATION_OUT (2) first flies the shown ones out, then shows the queued ones.
	 */
	public void go2Show(int animType) {
		// Copied, so later feedKeyword or rubKeywords calls cannot change a show that has already
		// been requested.
		List<String> set = new ArrayList<String>(keywords);
		// Before the first layout there is no size to place keywords in. Only the latest such
		// request is kept, and onSizeChanged runs it.
		if (getWidth() == 0 || getHeight() == 0) {
			pendingType = animType;
			pendingKeywords = set;
			return;
		}
		show(animType, set);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A pendingType of 0 means nothing is waiting, so the animation type constants must never
		// be 0.
		if (pendingType != 0 && w > 0 && h > 0) {
			final int type = pendingType;
			final List<String> set = pendingKeywords;
			pendingType = 0;
			pendingKeywords = null;
			// Views are added after the layout pass that reported the size.
			post(new Runnable() {
				@Override
				public void run() {
					show(type, set);
				}
			});
		}
	}

	private void show(int animType, final List<String> set) {
		// Each show takes a new id. A delayed fly-out that finds a newer id gives up, so only the
		// latest show adds keywords.
		final int id = ++showCount;
		// With nothing on screen, ANIMATION_OUT behaves like ANIMATION_IN. Any other type value
		// also takes the immediate path.
		if (animType == ANIMATION_OUT && getChildCount() > 0) {
			final List<View> old = new ArrayList<View>();
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				// Keywords that are flying out no longer react to taps.
				v.setOnClickListener(null);
				v.startAnimation(outAnimation(v));
				old.add(v);
			}
			// Runs one animation duration later, when the fly-out is over. Until then the old
			// views stay in the layout, held faded by fillAfter.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (id != showCount) {
						return;
					}
					for (View v : old) {
						v.clearAnimation();
						removeView(v);
					}
					showNew(set);
				}
			}, duration);
		} else {
			// Old keywords vanish at once, with no fly-out.
			removeAllViews();
			showNew(set);
		}
	}

	/** Places each keyword in its own row band at a random x, then animates it in. */
	private void showNew(List<String> set) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int count = set.size();
		if (count == 0 || width <= 0 || height <= 0) {
			return;
		}
		// Every keyword gets a band of equal height. For example, a height of 505 with 10 keywords
		// gives 50 px bands and leaves 5 px unused at the bottom.
		int band = height / count;
		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(set.get(i));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					TEXT_SIZE_MIN + random.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(itemClickListener);
			// Measured against at most the content width, so a long keyword is capped and the
			// random x below stays in range.
			tv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int tvWidth = tv.getMeasuredWidth();
			int tvHeight = tv.getMeasuredHeight();

			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.TOP);
			// For example, width 300 with text 100 wide gives a left offset of 0 to 200. A keyword
			// as wide as the area gets 0.
			lp.leftMargin = getPaddingLeft() + random.nextInt(Math.max(1, width - tvWidth + 1));
			// Centred in its band. A keyword taller than the band starts at the band top and
			// overlaps the band below.
			lp.topMargin = getPaddingTop() + i * band + Math.max(0, (band - tvHeight) / 2);
			addView(tv, lp);

			// Offset from the keyword's final place back to the centre of the content area, where
			// the fly-in starts.
			int centreX = getPaddingLeft() + width / 2 - lp.leftMargin - tvWidth / 2;
			int centreY = getPaddingTop() + height / 2 - lp.topMargin - tvHeight / 2;
			tv.startAnimation(inAnimation(centreX, centreY));
		}
	}

	/** From the centre of the flow (offset dx, dy) to the keyword's place, growing and fading in. */
	private AnimationSet inAnimation(int dx, int dy) {
		// true makes the three parts share the decelerate interpolator set below.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
		set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(duration);
		return set;
	}

	/** Away from the centre past the edges, growing and fading out; stays at its end state. */
	private AnimationSet outAnimation(View v) {
		// Distance from the keyword's centre to the flow's centre. It relies on the view already
		// being laid out.
		int dx = v.getLeft() + v.getWidth() / 2 - getWidth() / 2;
		int dy = v.getTop() + v.getHeight() / 2 - getHeight() / 2;
		AnimationSet set = new AnimationSet(true);
		// Doubling the distance sends the keyword on outward. For example, a keyword 100 px right
		// of centre ends 200 px further right.
		set.addAnimation(new TranslateAnimation(0, dx * 2, 0, dy * 2));
		set.addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(duration);
		// Keeps the faded state until the delayed removal in show, so old keywords do not flash
		// back.
		set.setFillAfter(true);
		return set;
	}
}
