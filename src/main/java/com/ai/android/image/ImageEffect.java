package com.ai.android.image;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Photo effects computed pixel by pixel. Each returns a new bitmap and leaves its source as it is;
 * alpha is kept.
 */
public class ImageEffect {

	private static final int BRIGHTEN_STEP = 40;
	private static final float CONTRAST_FACTOR = 1.5F;

	private interface PixelRule {
		void apply(int r, int g, int b, int[] out);
	}

	private static Bitmap process(Bitmap src, PixelRule rule) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] rgb = new int[3];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			rule.apply(Color.red(p), Color.green(p), Color.blue(p), rgb);
			pixels[i] = Color.argb(Color.alpha(p), clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]));
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}

	/** Grey by luminance: 0.299 R + 0.587 G + 0.114 B. */
	public static Bitmap BlackAndWhite(Bitmap src) {
		return process(src, new PixelRule() {
			public void apply(int r, int g, int b, int[] out) {
				int grey = (int) (0.299 * r + 0.587 * g + 0.114 * b);
				out[0] = out[1] = out[2] = grey;
			}
		});
	}

	/** Each channel becomes 255 less itself. */
	public static Bitmap Negative(Bitmap src) {
		return process(src, new PixelRule() {
			public void apply(int r, int g, int b, int[] out) {
				out[0] = 255 - r;
				out[1] = 255 - g;
				out[2] = 255 - b;
			}
		});
	}

	/** Sepia tone. */
	public static Bitmap MakeOld(Bitmap src) {
		return process(src, new PixelRule() {
			public void apply(int r, int g, int b, int[] out) {
				out[0] = (int) (0.393 * r + 0.769 * g + 0.189 * b);
				out[1] = (int) (0.349 * r + 0.686 * g + 0.168 * b);
				out[2] = (int) (0.272 * r + 0.534 * g + 0.131 * b);
			}
		});
	}

	/** Adds a fixed step to each channel, up to 255. */
	public static Bitmap BrightenUp(Bitmap src) {
		return process(src, new PixelRule() {
			public void apply(int r, int g, int b, int[] out) {
				out[0] = r + BRIGHTEN_STEP;
				out[1] = g + BRIGHTEN_STEP;
				out[2] = b + BRIGHTEN_STEP;
			}
		});
	}

	/** Pushes each channel away from mid grey (128), within 0 to 255. */
	public static Bitmap ContrastUp(Bitmap src) {
		return process(src, new PixelRule() {
			public void apply(int r, int g, int b, int[] out) {
				out[0] = (int) ((r - 128) * CONTRAST_FACTOR + 128);
				out[1] = (int) ((g - 128) * CONTRAST_FACTOR + 128);
				out[2] = (int) ((b - 128) * CONTRAST_FACTOR + 128);
			}
		});
	}
}
