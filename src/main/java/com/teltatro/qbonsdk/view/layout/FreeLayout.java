package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltatro.qbonsdk.view.FreeEditText;
import com.teltatro.qbonsdk.view.FreeTextView;

/**
 * RelativeLayout built in code. Sizes and margins are given against a 640-wide design picture and
 * scaled by the screen's shorter side, so a 640-wide view fills the width in portrait. Example: on a
 * 1080-wide screen, 90 becomes 151 px. MATCH_PARENT and WRAP_CONTENT sizes are kept as they are.
 */
public class FreeLayout extends RelativeLayout {

	public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	/** Width of the design picture the callers' numbers are measured on. */
	private static final int PIC_SIZE = 640;

	public FreeLayout(Context context) {
		super(context);
	}

	/** Fills its parent in both directions; for layouts used as a page or dialog root. */
	public void setFreeLayoutFF() {
		setLayoutParams(new LayoutParams(MATCH_PARENT, MATCH_PARENT));
	}

	/** Wraps its content in both directions. */
	public void setFreeLayoutWW() {
		setLayoutParams(new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
	}

	public View addFreeView(View view, int width, int height) {
		return addFreeView(view, width, height, null, null, null, null, null);
	}

	public View addFreeView(View view, int width, int height, int[] rules) {
		return addFreeView(view, width, height, rules, null, null, null, null);
	}

	public View addFreeView(View view, int width, int height, View anchor, int[] anchorRules) {
		return addFreeView(view, width, height, null, anchor, anchorRules, null, null);
	}

	public View addFreeView(View view, int width, int height, int[] rules, View anchor, int[] anchorRules) {
		return addFreeView(view, width, height, rules, anchor, anchorRules, null, null);
	}

	public View addFreeView(View view, int width, int height, View anchor, int[] anchorRules, View anchor2,
			int[] anchorRules2) {
		return addFreeView(view, width, height, null, anchor, anchorRules, anchor2, anchorRules2);
	}

	/**
	 * Adds view with the given design size. rules are verbs such as CENTER_IN_PARENT; each
	 * anchorRules verb (BELOW, RIGHT_OF...) is taken against its anchor, which must be a child of
	 * this layout and gets a generated id when it has none.
	 */
	public View addFreeView(View view, int width, int height, int[] rules, View anchor, int[] anchorRules,
			View anchor2, int[] anchorRules2) {
		LayoutParams params = new LayoutParams(getFreeSize(width), getFreeSize(height));
		if (rules != null) {
			for (int rule : rules) {
				params.addRule(rule);
			}
		}
		addAnchorRules(params, anchor, anchorRules);
		addAnchorRules(params, anchor2, anchorRules2);
		addView(view, params);
		return view;
	}

	/**
	 * Adds view at design position (x, y) from the top left corner, held as left and top margins.
	 */
	public View addFreeView(View view, int x, int y, int width, int height) {
		LayoutParams params = new LayoutParams(getFreeSize(width), getFreeSize(height));
		params.leftMargin = getFreeValue(x);
		params.topMargin = getFreeValue(y);
		addView(view, params);
		return view;
	}

	/**
	 * Adds a vertical ScrollView of the given design size holding scrollLayout, which spans the
	 * scroll view's width and wraps its content's height. Returns scrollLayout to build into.
	 */
	public FreeLayout addFreeScrollView(FreeLayout scrollLayout, int width, int height) {
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(scrollLayout, new ScrollView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		addFreeView(scrollView, width, height);
		return scrollLayout;
	}

	/**
	 * Sets the margins of view in design units. view may sit in any layout whose params keep
	 * margins, not only this one. Negative margins are kept negative.
	 */
	public void setMargin(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(getFreeValue(left), getFreeValue(top), getFreeValue(right), getFreeValue(bottom));
		view.setLayoutParams(params);
	}

	/** Sets gravity, text size in design sp (see FreeTextView), colour and text. */
	public void setFreeText(FreeTextView textView, int gravity, int textSize, int color, String text) {
		textView.setGravity(gravity);
		textView.setTextSizeFitSp(textSize);
		textView.setTextColor(color);
		textView.setText(text);
	}

	/** Same as setFreeText for an edit field, keeping its own gravity. */
	public void setFreeEditText(FreeEditText editText, int color, int textSize, String text) {
		editText.setPicSize(PIC_SIZE);
		editText.setTextSizeFitSp(textSize);
		editText.setTextColor(color);
		editText.setText(text);
	}

	private void addAnchorRules(LayoutParams params, View anchor, int[] anchorRules) {
		if (anchor == null || anchorRules == null) {
			return;
		}
		if (anchor.getId() == View.NO_ID) {
			anchor.setId(View.generateViewId());
		}
		for (int rule : anchorRules) {
			params.addRule(rule, anchor.getId());
		}
	}

	/**
	 * Scales a width or height. MATCH_PARENT and WRAP_CONTENT pass through, and a positive size
	 * never drops below 1 px, so 1-high lines stay visible on small screens.
	 */
	private int getFreeSize(int size) {
		if (size == MATCH_PARENT || size == WRAP_CONTENT) {
			return size;
		}
		int px = getFreeValue(size);
		return (size > 0 && px == 0) ? 1 : px;
	}

	/** Scales a design value (margin or position) to pixels. */
	private int getFreeValue(int value) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The shorter side, as in FreeEditText, so rotating the screen keeps the sizes.
		int monitorWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		return Math.round((float) value * monitorWidth / PIC_SIZE);
	}
}
