package com.ai.android.club.greetingcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as Android hosts the app: `mvn -q test -Dtest=LaunchApp` opens the launcher
 * activity, lets the splash's 5 s pass, opens each activity the app asks for, and saves a PNG of
 * each screen under target/. The plain test run skips this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
		String name = launcher.activityInfo.name;
		for (int screen = 1; intent != null; screen++) {
			Activity activity = Robolectric
					.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			save(activity, screen + "-" + activity.getClass().getSimpleName());
			intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				name = intent.getComponent().getClassName();
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("project.build.directory"), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
