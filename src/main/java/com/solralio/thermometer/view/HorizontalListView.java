/*
 * Adds no behaviour to Gallery; its one constructor takes XML attributes, so it is meant to be
 * created from a layout.
 */
package com.solralio.thermometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Lays its adapter's items out side by side and scrolls them horizontally, with selection and
 * item clicks; Gallery already does this, and its items' own clickable views take their clicks.
 */
public class HorizontalListView extends Gallery {
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
