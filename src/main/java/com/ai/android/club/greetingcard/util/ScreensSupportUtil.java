package com.ai.android.club.greetingcard.util;

/**
 * Scales template values, given in pixels of a density 1 screen, to this screen.
 */
public class ScreensSupportUtil {

	/** Screen density, set by MainActivity. */
	public static float modulus = 1F;

	public static int ScreensSupport(int value) {
		return (int) (value * modulus);
	}
}
