/*
 * Checks the rules below the screens on a device that is reset before and after each test.
 * Template classifications load from folders in name order and need button images, and file names
 * sort by plain character order. Unzipping builds missing folders, and each photo effect returns a
 * new bitmap computed pixel by pixel.
 */
package com.ai.android.club.greetingcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.ai.android.image.ImageEffect;
import com.ai.android.utils.Utils;
import com.ai.android.utils.ZipAndUnzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the jobs: the template layout, the name order, unzipping and the photo effects. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * The unpacked template folder in the app's data directory, where classifications are added or
	 * broken by hand.
	 */
	private final File templates = new File(Support.DATA, "template");

	@Before
	public void setUp() {
		Support.freshDevice();
	}

	@After
	public void tearDown() {
		Support.freshDevice();
	}

	@Test
	public void classificationsAreReadInNameOrder() throws Exception {
		// The splash is built first so the bundled templates are unpacked before the test adds
		// folders beside them.
		Robolectric.buildActivity(SplashActivity.class).setup();
		File first = new File(templates, "aaa");
		new File(first, "t2").mkdirs();
		// t2 is made before t1, so picking t1 below shows that the order comes from the names and
		// not from creation.
		new File(first, "t1").mkdirs();
		Files.copy(new File(templates, "wedding/wedding_on.png").toPath(), new File(first, "aaa_on.png").toPath());
		Files.copy(new File(templates, "wedding/w01/w01_prev.jpg").toPath(), new File(first, "t2/t2_prev.jpg").toPath());
		Files.copy(new File(templates, "wedding/w01/w01_prev.jpg").toPath(), new File(first, "t1/t1_prev.jpg").toPath());

		MainActivity main = Support.startEditor();
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.templateClassificationButtonsPanel)).getChildCount());
		assertTrue(main.templateMgr.getSelectedImagePath().endsWith("template/aaa/t1"));

		File[] files = { new File("b"), new File("C"), new File("a10"), new File("a2") };
		Utils.sortFiles(files);
		// Sorting is by character code: uppercase C comes before every lowercase name, and a10
		// comes before a2 because '1' is less than '2', with no numeric comparison.
		assertArrayEquals(new File[] { new File("C"), new File("a10"), new File("a2"), new File("b") }, files);
	}

	@Test
	public void aClassificationWithoutButtonImagesStopsTheEditor() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// zzz has a template folder but no button image like the aaa_on.png copied above, so the
		// editor fails while building its buttons.
		new File(templates, "zzz/z1").mkdirs();
		try {
			Support.startEditor();
			fail();
		} catch (RuntimeException e) {
			assertEquals("can't find template button in classification folder.", e.getMessage());
		}
	}

	@Test
	public void unzipCreatesNestedFolders() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Only the top folder has its own entry; a/b and a/b/c have none, so unzip must create
			// them from the file's path.
			zip.putNextEntry(new ZipEntry("a/"));
			zip.putNextEntry(new ZipEntry("a/b/c/deep.txt"));
			zip.write("deep".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("top.txt"));
			zip.write("top".getBytes("UTF-8"));
		}
		String dir = Support.SDCARD + "/unzip/";
		new ZipAndUnzip().unzip(new ByteArrayInputStream(bytes.toByteArray()), dir);
		assertEquals("deep", Utils.readFile(dir + "a/b/c/deep.txt", "UTF-8"));
		assertEquals("top", Utils.readFile(dir + "top.txt", "UTF-8"));
	}

	@Test
	public void effectsComputeEachPixelAndKeepTheOriginal() {
		Bitmap original = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		original.setPixel(0, 0, Color.argb(128, 200, 100, 50));
		original.setPixel(1, 0, Color.rgb(250, 5, 128));

		Bitmap bw = ImageEffect.BlackAndWhite(original);
		assertEquals(Color.argb(128, 124, 124, 124), bw.getPixel(0, 0));
		assertEquals(Color.rgb(92, 92, 92), bw.getPixel(1, 0));
		// The negative expects 255 minus each channel: 255-200=55, 255-100=155, 255-50=205, with
		// alpha 128 unchanged.
		assertEquals(Color.argb(128, 55, 155, 205), ImageEffect.Negative(original).getPixel(0, 0));
		// sepia, brightening and contrast stop at 0 and 255
		assertEquals(Color.argb(128, 164, 146, 114), ImageEffect.MakeOld(original).getPixel(0, 0));
		// BrightenUp adds 40 to each channel here: 5 becomes 45, 128 becomes 168, and 250 stops at
		// 255.
		assertEquals(Color.rgb(255, 45, 168), ImageEffect.BrightenUp(original).getPixel(1, 0));
		// ContrastUp stretches each channel away from 128 by 1.5: for the first pixel 200 gives
		// 128+72*1.5=236 and 50 gives 128-78*1.5=11; for the second, 128 stays while 250 and 5
		// stop at 255 and 0.
		assertEquals(Color.rgb(255, 0, 128), ImageEffect.ContrastUp(original).getPixel(1, 0));
		assertEquals(Color.argb(128, 236, 86, 11), ImageEffect.ContrastUp(original).getPixel(0, 0));
		// The source pixel still holds its first value after every effect, so the effects write
		// into new bitmaps.
		assertEquals(Color.argb(128, 200, 100, 50), original.getPixel(0, 0));
	}
}
