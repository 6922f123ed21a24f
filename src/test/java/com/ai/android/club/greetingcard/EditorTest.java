/*
 * Drives the splash screen and MainActivity's card editor under Robolectric by clicking buttons,
 * injecting touch events and handing activity results back by hand, then checks view visibility,
 * toggle states, image matrices, pixels, toasts, saved files and started intents. Each test gets
 * the editor from Support.startEditor and keeps it in main, which the private helpers read for
 * view lookups. Time moves only when a test idles the main looper, so most steps are followed by
 * idling before anything is asserted.
 */
package com.ai.android.club.greetingcard;

import static com.ai.android.club.greetingcard.Support.idle;
import static com.ai.android.club.greetingcard.Support.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ai.android.club.greetingcard.db.CardConfig;
import com.ai.android.club.greetingcard.db.DBAdapter;
import com.ai.android.club.greetingcard.util.FileUtil;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The splash and the card editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * The activity under test; view and click look ids up in it, so each test must assign it
	 * before using them.
	 */
	private MainActivity main;

	/**
	 * Support.freshDevice runs both before and after every test, so each test begins and ends from
	 * the state it resets.
	 */
	@Before
	public void setUp() {
		Support.freshDevice();
	}

	@After
	public void tearDown() {
		Support.freshDevice();
	}

	/**
	 * The return type is inferred from the assignment, so an id whose view has another class fails
	 * there with a ClassCastException rather than inside this helper.
	 */
	private <T extends View> T view(int id) {
		return main.findViewById(id);
	}

	/**
	 * Each call removes one intent from the application's queue of started activities and returns
	 * null once it is empty, which lets a test assert that nothing was launched; a launch left
	 * unread shows up here first.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Clicks, then idles a simulated second so that work the click posts has run before the test
	 * looks at the views.
	 */
	private void click(int id) {
		view(id).performClick();
		idle(Duration.ofSeconds(1));
	}

	/**
	 * A two-pixel photo with known colours; (0,0) is (200,100,50), the pixel the effect tests
	 * trace, e.g. its negative is (255-200, 255-100, 255-50) = (55,155,205).
	 */
	private static Bitmap photo() {
		Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.rgb(200, 100, 50));
		bitmap.setPixel(1, 0, Color.rgb(10, 20, 30));
		return bitmap;
	}

	/**
	 * Photo mode is turned on before the capture button is used; the bitmap goes back under the
	 * "data" extra, keyed to the capture intent just started.
	 */
	private void loadPhoto() {
		click(R.id.btnPhoto);
		click(R.id.btnPhotoCapture);
		shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("data", photo()));
	}

	/**
	 * Assumes the photo view holds a BitmapDrawable, so call it only after a photo has been
	 * delivered.
	 */
	private Bitmap shownPhoto() {
		return ((BitmapDrawable) ((ImageView) view(R.id.userPhoto)).getDrawable()).getBitmap();
	}

	/**
	 * The templates are unpacked before any time passes, and the 4.9 s plus 0.1 s idles bracket
	 * the splash's 5 s delay: nothing is started just before it, MainActivity exactly at it, and
	 * the splash then finishes.
	 */
	@Test
	public void splashUnpacksTheTemplatesAndOpensTheEditor() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(splash.get().findViewById(R.id.adview).isShown());
		assertTrue(new File(Support.DATA, "template/wedding/w01/w01_cfg.json").isFile());
		assertTrue(new File(Support.DATA, "template/worldcup/worldcup_on.png").isFile());
		idle(Duration.ofMillis(4900));
		assertNull(nextStarted());
		idle(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	/**
	 * Two classification toggles, wedding then worldcup, each with two templates; the first toggle
	 * starts checked and unclickable, and the gallery has one dot per template.
	 */
	@Test
	public void pickATemplate() {
		main = Support.startEditor();
		LinearLayout buttons = view(R.id.templateClassificationButtonsPanel);
		Gallery gallery = view(R.id.gallery);
		LinearLayout dots = view(R.id.gallery_page);
		assertEquals(2, buttons.getChildCount());
		ToggleButton wedding = (ToggleButton) buttons.getChildAt(0);
		ToggleButton worldcup = (ToggleButton) buttons.getChildAt(1);
		assertTrue(wedding.isChecked() && !wedding.isClickable());
		assertEquals(2, gallery.getCount());
		assertEquals(2, dots.getChildCount());
		assertTrue(main.templateMgr.getSelectedImagePath().endsWith("template/wedding/w01"));

		// previews that don't overlap: at rest only the selected one is laid out, and the dot moves
		gallery.setSpacing(0);
		// Switching classification follows the radio rule: the tapped toggle turns checked and
		// unclickable, the other unchecked and clickable again, and the selection moves to the
		// first template of the new set.
		worldcup.performClick();
		idle(Duration.ofSeconds(1));
		assertTrue(worldcup.isChecked() && !worldcup.isClickable());
		assertTrue(!wedding.isChecked() && wedding.isClickable());
		assertTrue(main.templateMgr.getSelectedImagePath().endsWith("template/worldcup/wc01"));

		// Selecting the next template marks its dot, index 1, with page_a.
		main.templateMgr.selectNextTemplate();
		idle(Duration.ofSeconds(1));
		assertTrue(main.templateMgr.getSelectedImagePath().endsWith("template/worldcup/wc02"));
		assertEquals(R.drawable.page_a, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// At the last of two templates another next keeps index 1 rather than wrapping, and
		// previous goes back to 0.
		main.templateMgr.selectNextTemplate();
		idle(Duration.ofSeconds(1));
		assertEquals(1, main.templateMgr.getSelectedTemplateIndex());
		main.templateMgr.selectPreviewTemplate();
		idle(Duration.ofSeconds(1));
		assertEquals(0, main.templateMgr.getSelectedTemplateIndex());

		// a drag to the left moves the gallery, and the dot with it
		long t = android.os.SystemClock.uptimeMillis();
		float y = gallery.getHeight() / 2f;
		// Down at x 200, ten moves of 17 px each to x 30 over 100 ms, then up at 30: a 170 px drag
		// to the left, which must carry the gallery to the next preview.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		for (int i = 1; i <= 10; i++)
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200 - i * 17, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 30, y, 0));
		// the gallery settles by reposting itself at once, so the clock is moved a frame a task
		for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// 500 tasks at 10 ms each bound the settling at 5 simulated seconds, so a gallery that
			// never goes idle ends the loop rather than hanging the test.
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		}
		// Once settled, selection and dots agree: index 1 selected, its dot page_a and the old one
		// back to page_b.
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(R.drawable.page_b, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_a, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	/**
	 * Gives wedding a third template and selects it so dot 2 is marked, then switches to worldcup:
	 * its dots must be rebuilt for two templates, with the second marked after one next, rather
	 * than keep the mark from index 2.
	 */
	@Test
	public void anotherClassificationStartsItsDotsOverFromALaterTemplate() throws Exception {
		main = Support.startEditor();
		// The copy is made after the editor has started; the trip through worldcup comes before
		// the selection, and the marked dot 2 shows the wedding gallery then holds three
		// templates.
		FileUtil.copyFolder(Support.DATA + "/template/wedding/w02", Support.DATA + "/template/wedding/w03");
		LinearLayout buttons = view(R.id.templateClassificationButtonsPanel);
		LinearLayout dots = view(R.id.gallery_page);
		buttons.getChildAt(1).performClick();
		buttons.getChildAt(0).performClick();
		idle(Duration.ofSeconds(1));
		main.templateMgr.selectNextTemplate();
		idle(Duration.ofSeconds(1));
		main.templateMgr.selectNextTemplate();
		idle(Duration.ofSeconds(1));
		assertEquals(R.drawable.page_a, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());

		buttons.getChildAt(1).performClick();
		idle(Duration.ofSeconds(1));
		assertEquals(2, ((Gallery) view(R.id.gallery)).getCount());
		assertTrue(main.templateMgr.getSelectedImagePath().endsWith("template/worldcup/wc01"));
		main.templateMgr.selectNextTemplate();
		idle(Duration.ofSeconds(1));
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.page_b, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_a, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	/**
	 * Photo and words modes show the edit layout and their own function panels in place of the
	 * gallery, mask mode brings the gallery back, and the three mode toggles follow the radio
	 * rule.
	 */
	@Test
	public void switchModes() {
		main = Support.startEditor();
		ToggleButton mask = view(R.id.btnMask);
		ToggleButton photo = view(R.id.btnPhoto);
		ToggleButton words = view(R.id.btnSendWord);

		click(R.id.btnPhoto);
		assertEquals(View.VISIBLE, view(R.id.userEditLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.gallery).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.funcPanelPhoto).getVisibility());
		assertEquals(View.GONE, view(R.id.funcPanelTemplate).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.flipperFuncPanelPhoto).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.photoAdjustPanel).getVisibility());
		assertTrue(((ImageView) view(R.id.userBackground)).getDrawable() != null);
		AbsoluteLayout.LayoutParams box = (AbsoluteLayout.LayoutParams) view(R.id.userPhoto).getLayoutParams();
		assertEquals(16, box.x);
		assertEquals(110, box.width);
		AbsoluteLayout.LayoutParams text = (AbsoluteLayout.LayoutParams) view(R.id.userText).getLayoutParams();
		assertEquals(136, text.x);
		assertEquals(40, text.y);
		assertTrue(photo.isChecked() && !photo.isClickable() && !mask.isChecked() && mask.isClickable());

		click(R.id.btnSendWord);
		assertEquals(View.VISIBLE, view(R.id.funcPanelText).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.flipperFuncPanelText).getVisibility());
		assertTrue(words.isChecked() && !photo.isChecked() && photo.isClickable());

		click(R.id.btnMask);
		assertEquals(View.GONE, view(R.id.userEditLayout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.gallery).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.funcPanelTemplate).getVisibility());
		assertTrue(mask.isChecked() && !words.isChecked());

		// a tap on a preview opens the photo mode
		Gallery gallery = view(R.id.gallery);
		// An item click on the selected preview at position 0 does what the photo toggle does.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		idle(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, view(R.id.userEditLayout).getVisibility());
		assertTrue(photo.isChecked());
	}

	/**
	 * Saving and the text's tap listener depend on the current mode: saving is refused in template
	 * mode, and in photo mode a tap on the text starts nothing.
	 */
	@Test
	public void modeFlagsDriveThePanelsAndTheTextListener() {
		main = Support.startEditor();
		TextView text = view(R.id.userText);
		assertFalse(main.sceneSwitchMgr.couldSaveCard());

		click(R.id.btnPhoto);
		assertTrue(main.sceneSwitchMgr.couldSaveCard() && main.sceneSwitchMgr.couldSendCard());
		// photo mode takes the text's tap away
		touch(text, MotionEvent.ACTION_DOWN, 1, 1);
		touch(text, MotionEvent.ACTION_UP, 1, 1);
		assertNull(nextStarted());

		// leaving the photo for the words hides the photo tools and gives the tap back
		click(R.id.btnSendWord);
		// Entering words mode with no text yet starts the word dialog at once; reading that intent
		// here makes the one after the tap a separate launch.
		assertEquals(CustomDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(View.GONE, view(R.id.photoAdjustPanel).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.userEditLayout).getVisibility());
		touch(text, MotionEvent.ACTION_DOWN, 1, 1);
		touch(text, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(CustomDialogActivity.class.getName(), nextStarted().getComponent().getClassName());

		// switching to the current state changes nothing
		main.sceneSwitchMgr.switchTo(com.ai.android.club.greetingcard.manager.SceneSwitchManager.TEXT_STATE, view(R.id.btnPhoto));
		// Had the switch acted, btnPhoto would now be checked and unclickable as the pushed
		// toggle.
		assertFalse(((ToggleButton) view(R.id.btnPhoto)).isChecked());
		assertTrue(view(R.id.btnPhoto).isClickable());

		// back from the words to the gallery, then straight to the words
		click(R.id.btnMask);
		assertFalse(main.sceneSwitchMgr.couldSaveCard());
		click(R.id.btnSendWord);
		// Going from the gallery straight to the words must also hide the photo tools, not only
		// leaving photo mode.
		assertEquals(View.VISIBLE, view(R.id.userEditLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.photoAdjustPanel).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.funcPanelText).getVisibility());
	}

	/**
	 * The capture result's bitmap is shown as the very instance delivered, which assertSame
	 * checks; the picker asks for any image type with an outputX extra of 300.
	 */
	@Test
	public void getAPhoto() {
		main = Support.startEditor();
		click(R.id.btnPhoto);
		click(R.id.btnPhotoCapture);
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Bitmap taken = photo();
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", taken));
		assertSame(taken, shownPhoto());

		click(R.id.btnPhotoPicker);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(300, pick.intent.getIntExtra("outputX", 0));
		Bitmap picked = photo();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		assertSame(picked, shownPhoto());
	}

	/**
	 * Zoom in scales by 1.25 and zoom out brings the scale back to 1; a right rotation of 5
	 * degrees leaves sin 5° ≈ 0.0872 in MSKEW_Y and a left one returns it to 0.
	 */
	@Test
	public void adjustThePhoto() {
		main = Support.startEditor();
		loadPhoto();
		ImageView photo = view(R.id.userPhoto);
		float[] v = new float[9];

		click(R.id.btnPhotoZoomIn);
		photo.getImageMatrix().getValues(v);
		assertEquals(1.25F, v[Matrix.MSCALE_X], 1e-4);
		click(R.id.btnPhotoZoomOut);
		photo.getImageMatrix().getValues(v);
		assertEquals(1F, v[Matrix.MSCALE_X], 1e-4);

		click(R.id.btnPhotoRotateRight);
		photo.getImageMatrix().getValues(v);
		assertEquals(Math.sin(Math.toRadians(5)), v[Matrix.MSKEW_Y], 1e-4);
		click(R.id.btnPhotoRotateLeft);
		photo.getImageMatrix().getValues(v);
		assertEquals(0, v[Matrix.MSKEW_Y], 1e-4);

		// Drags add up the step from each last point: (10,10) to (15,13) is (5,3), then to (20,20)
		// is (5,7), so the image moves by (10,10) in all.
		float x = v[Matrix.MTRANS_X], y = v[Matrix.MTRANS_Y];
		touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
		touch(photo, MotionEvent.ACTION_MOVE, 15, 13);
		touch(photo, MotionEvent.ACTION_MOVE, 20, 20);
		photo.getImageMatrix().getValues(v);
		assertEquals(x + 10, v[Matrix.MTRANS_X], 1e-3);
		assertEquals(y + 10, v[Matrix.MTRANS_Y], 1e-3);
	}

	@Test
	public void photoEffects() {
		main = Support.startEditor();
		ToggleButton bw = view(R.id.btnPhotoBW);
		// with no photo the toggle unchecks
		bw.performClick();
		assertFalse(bw.isChecked());

		loadPhoto();
		click(R.id.btnPhotoEffect);
		click(R.id.btnPhotoBW);
		// Luminance of (200,100,50): 59.8 + 58.7 + 5.7 = 124.2, truncated to 124.
		int grey = (int) (0.299 * 200 + 0.587 * 100 + 0.114 * 50);
		assertEquals(Color.rgb(grey, grey, grey), shownPhoto().getPixel(0, 0));

		click(R.id.btnPhotoNegative);
		// effects start from the original, not from the last effect
		assertEquals(Color.rgb(55, 155, 205), shownPhoto().getPixel(0, 0));
		assertTrue(((ToggleButton) view(R.id.btnPhotoNegative)).isChecked());
		assertTrue(!bw.isChecked() && bw.isClickable());
		assertFalse(view(R.id.btnPhotoNegative).isClickable());

		click(R.id.btnPhotoNormal);
		assertEquals(Color.rgb(200, 100, 50), shownPhoto().getPixel(0, 0));
		// Each remaining effect must change pixel (0,0) and leave exactly one toggle in the effect
		// panel checked; by ImageEffect's rules brightening by 40 gives (240,140,90) and contrast
		// 1.5 about 128 gives (236,86,11).
		for (int id : new int[] { R.id.btnPhotoOld, R.id.btnPhotoBrightenUp, R.id.btnPhotoContrastUp }) {
			click(id);
			assertNotEquals(Color.rgb(200, 100, 50), shownPhoto().getPixel(0, 0));
			LinearLayout panel = view(R.id.photoEffectPanel);
			int checked = 0;
			for (int i = 0; i < panel.getChildCount(); i++)
				checked += ((ToggleButton) panel.getChildAt(i)).isChecked() ? 1 : 0;
			assertEquals(1, checked);
		}
	}

	/**
	 * The word dialog runs as its own activity; its result code and intent are handed to the
	 * editor through receiveResult, since the test drives both activities itself.
	 */
	@Test
	public void writeTheWords() {
		main = Support.startEditor();
		TextView text = view(R.id.userText);
		// words mode with no text opens the editor
		click(R.id.btnSendWord);
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_CODE_SEND_WORD_DIALOG, open.requestCode);

		// Built from the editor's own request intent, so the dialog sees whatever the editor put
		// in it.
		ActivityController<CustomDialogActivity> dialog = Robolectric.buildActivity(CustomDialogActivity.class, open.intent).setup();
		((EditText) dialog.get().findViewById(R.id.editTextWords)).setText("Happy New Year");
		dialog.get().findViewById(R.id.btn_al_confirm).performClick();
		assertTrue(dialog.get().isFinishing());
		// Confirm both finishes the dialog and sets the result the editor applies to the text.
		shadowOf(main).receiveResult(open.intent, shadowOf(dialog.get()).getResultCode(), shadowOf(dialog.get()).getResultIntent());
		assertEquals("Happy New Year", text.getText().toString());

		// a tap on the text opens the editor with the text; cancel changes nothing
		touch(text, MotionEvent.ACTION_DOWN, 1, 1);
		touch(text, MotionEvent.ACTION_UP, 1, 1);
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		dialog = Robolectric.buildActivity(CustomDialogActivity.class, edit.intent).setup();
		EditText field = dialog.get().findViewById(R.id.editTextWords);
		assertEquals("Happy New Year", field.getText().toString());
		field.setText("something else");
		dialog.get().findViewById(R.id.btn_al_cancel).performClick();
		assertTrue(dialog.get().isFinishing());
		shadowOf(main).receiveResult(edit.intent, shadowOf(dialog.get()).getResultCode(), shadowOf(dialog.get()).getResultIntent());
		assertEquals("Happy New Year", text.getText().toString());
	}

	/**
	 * Text size is read in pixels, so with font scale 1.5 a step scaled by the font would be 1.5
	 * px; one step in and two out must end exactly one pixel below the start.
	 */
	@Test
	public void styleTheWords() {
		// a larger font chosen by the user: each tap still changes the size by one pixel
		RuntimeEnvironment.setFontScale(1.5F);
		main = Support.startEditor();
		click(R.id.btnSendWord);
		TextView text = view(R.id.userText);
		float size = text.getTextSize();
		click(R.id.btnTextZoomIn);
		assertEquals(size + 1, text.getTextSize(), 0.01);
		click(R.id.btnTextZoomOut);
		click(R.id.btnTextZoomOut);
		assertEquals(size - 1, text.getTextSize(), 0.01);

		click(R.id.btnColorChoose);
		// Each colour button must set its colour and become the only checked, unclickable button
		// in the panel.
		int[][] colours = { { R.id.btnTextRed, Color.RED }, { R.id.btnTextBlack, Color.BLACK },
				{ R.id.btnTextWhite, Color.WHITE }, { R.id.btnTextBlue, Color.BLUE }, { R.id.btnTextGreen, Color.GREEN },
				{ R.id.btnTextYellow, Color.YELLOW }, { R.id.btnTextOrange, 0xFFFFA500 }, { R.id.btnTextPurple, 0xFF800080 } };
		LinearLayout panel = view(R.id.textColorPanel);
		for (int[] colour : colours) {
			click(colour[0]);
			assertEquals(colour[1], text.getCurrentTextColor());
			for (int i = 0; i < panel.getChildCount(); i++) {
				ToggleButton button = (ToggleButton) panel.getChildAt(i);
				boolean pushed = button.getId() == colour[0];
				assertEquals(pushed, button.isChecked());
				assertEquals(!pushed, button.isClickable());
			}
		}

		AbsoluteLayout.LayoutParams before = (AbsoluteLayout.LayoutParams) text.getLayoutParams();
		int x = before.x, y = before.y;
		// Down at (5,5) and a move to (15,10) shift the text's absolute position by (10,5).
		touch(text, MotionEvent.ACTION_DOWN, 5, 5);
		touch(text, MotionEvent.ACTION_MOVE, 15, 10);
		AbsoluteLayout.LayoutParams after = (AbsoluteLayout.LayoutParams) text.getLayoutParams();
		assertEquals(x + 10, after.x);
		assertEquals(y + 5, after.y);
	}

	/**
	 * Bold and italic each toggle their own bit, BOLD 1 and ITALIC 2, so the style goes 1, 3, 2,
	 * 0.
	 */
	@Test
	public void boldAndItalicAddUpToTheTypefaceStyle() {
		main = Support.startEditor();
		click(R.id.btnSendWord);
		TextView text = view(R.id.userText);
		click(R.id.btnTextBold);
		assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
		click(R.id.btnTextItalic);
		assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
		click(R.id.btnTextBold);
		assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());
		click(R.id.btnTextItalic);
		assertEquals(Typeface.NORMAL, text.getTypeface().getStyle());
	}

	/**
	 * Saving is refused in template mode and when no save folder is set; the folder is then stored
	 * through DBAdapter under FileInfoActivity's key and the editor started again before retrying.
	 */
	@Test
	public void saveTheCard() {
		main = Support.startEditor();
		click(R.id.btnSave);
		assertEquals("选择模板的时候无法保存明信片", ShadowToast.getTextOfLatestToast());
		click(R.id.btnPhoto);
		click(R.id.btnSave);
		assertEquals("您必须先设置明信片保存路径才可以保存明信片！", ShadowToast.getTextOfLatestToast());

		File cards = new File(Support.SDCARD, "cards");
		CardConfig path = new CardConfig();
		path.setName(FileInfoActivity.CONFIG_KEY);
		path.setValue(cards.getPath());
		new DBAdapter(main).saveOrUpdateCardConfig(path);
		main = Support.startEditor();
		click(R.id.btnPhoto);
		// a save folder that isn't there gets no card
		click(R.id.btnSave);
		// A failed save shows the failure toast and launches no viewer.
		assertEquals("明信片保存失败!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		cards.mkdirs();
		click(R.id.btnSave);
		assertEquals("明信片保存成功!", ShadowToast.getTextOfLatestToast());
		File[] saved = cards.listFiles();
		assertEquals(1, saved.length);
		// The card is named eight digits, a dot, more digits and .jpg, and is not empty; the
		// viewer is then opened on its file URI as image/jpeg.
		assertTrue(saved[0].getName().matches("\\d{8}\\.\\d+\\.jpg") && saved[0].length() > 0);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved[0]), view.getData());
		assertEquals("image/jpeg", view.getType());
	}

	/**
	 * Sending is refused in template mode; in photo mode the card is written to
	 * /sdcard/.temp/card.jpg and shared through ACTION_SEND with that file as the stream.
	 */
	@Test
	public void sendTheCard() {
		main = Support.startEditor();
		click(R.id.btnSend);
		assertEquals("选择模板的时候无法发送明信片", ShadowToast.getTextOfLatestToast());
		click(R.id.btnPhoto);
		click(R.id.btnSend);
		File card = new File("/sdcard/.temp/card.jpg");
		assertTrue(card.length() > 0);
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(card), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
