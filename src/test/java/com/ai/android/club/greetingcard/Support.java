package com.ai.android.club.greetingcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ai.android.club.greetingcard.util.FileUtil;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the host paths the app writes, its start, and waiting for its threads. */
final class Support {
	static final File DATA = new File("/data/data/com.ai.android.club.greetingcard");
	static final File SDCARD = new File("/sdcard");

	private Support() {
	}

	/** A fresh device: no unpacked templates, an empty /sdcard. */
	static void freshDevice() {
		FileUtil.deleteFolder(DATA);
		FileUtil.deleteFolder(SDCARD);
		SDCARD.mkdirs();
	}

	/** The launcher's way in: the splash unpacks the templates and opens the editor after 5 s. */
	static MainActivity startEditor() {
		return editor().get();
	}

	static ActivityController<MainActivity> editor() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		idle(Duration.ofSeconds(5));
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Runs the main looper until the app's worker threads have made the condition true. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
