/*
 * Adds nothing to RadioGroup: the segmented look comes only from the layout and its drawables, and
 * the two-argument constructor lets layouts inflate it.
 */
package com.dorririo.solar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The curve tab's day/month/year/total choice: a RadioGroup whose buttons the curve layout draws as
 * one segmented row (drawable/segment, where the checked one stands out).
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
