package com.ai.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * Helpers for groups of widgets.
 */
public class WidgetUtils {

	/**
	 * Makes the toggles in panel act as one radio group: pushed stays checked and can't be tapped
	 * off, every other toggle is unchecked and can be tapped again.
	 */
	public static void pushToggleButton(ViewGroup panel, CompoundButton pushed) {
		for (int i = 0; i < panel.getChildCount(); i++) {
			View child = panel.getChildAt(i);
			if (child != pushed && child instanceof CompoundButton) {
				child.setClickable(true);
				((CompoundButton) child).setChecked(false);
			}
		}
		pushed.setClickable(false);
	}
}
