/*
 * Hides an edit panel with a 300 ms slide down by its own height: the Y translation goes from 0 to
 * 1 times the panel's size.
 */
package com.quavafen.carlife.edit;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Closes the edit panels laid over the add-parking form: they slide out downwards, the reverse of
 * the in_from_bottom animation that opens them.
 */
public final class EditPanelUtil {

	private static final long DURATION = 300;

	private EditPanelUtil() {
	}

	/**
	 * The panel is GONE at once; its parent still draws it while the slide runs.
	 */
	public static void hidePanel(View panel) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(DURATION);
		panel.startAnimation(animation);
		// Set right after the animation starts, so the panel drops out of layout and stops
		// receiving touches at once, not after the slide.
		panel.setVisibility(View.GONE);
	}
}
