/*
 * Exercises the settings list and the folder chooser on a fresh /sdcard, reading and writing the
 * card configuration table through DBAdapter. Helpers store a name and value row, tap a settings
 * item by its title the way the list would, and list or open the chooser's rows by their text.
 * Each tap is checked by the intent it starts, taken from the application's queue of started
 * activities. The chooser's save button writes the card save path, or, when started with the
 * template extra, the template path, copying the templates into that folder.
 */
package com.ai.android.club.greetingcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.android.club.greetingcard.db.CardConfig;
import com.ai.android.club.greetingcard.db.DBAdapter;
import com.ai.android.club.greetingcard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Settings and the folder chooser, with the stored configuration they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		Support.freshDevice();
	}

	@After
	public void tearDown() {
		Support.freshDevice();
	}

	/**
	 * Writes one configuration row through a new adapter on the application; saving a name that
	 * already exists replaces its value, as the last test shows. UpdateTest calls it too.
	 */
	static void store(String name, String value) {
		CardConfig config = new CardConfig();
		config.setName(name);
		config.setValue(value);
		new DBAdapter(RuntimeEnvironment.getApplication()).saveOrUpdateCardConfig(config);
	}

	/** Taps the settings item with this title, as the list does. */
	private static Preference tap(SettingActivity settings, int title) {
		ListView list = settings.getListView();
		ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
		String text = settings.getString(title);
		// Walks the root adapter for the item whose title equals the string resource, because list
		// positions follow the preference screen's order; no match fails the test instead of
		// passing silently.
		for (int i = 0; i < items.getCount(); i++) {
			Preference item = (Preference) items.getItem(i);
			if (text.contentEquals(item.getTitle())) {
				// performItemClick goes through the same path as a user tap, so the item starts
				// its intent or toggles its value.
				list.performItemClick(null, i, 0);
				return item;
			}
		}
		throw new AssertionError("no item " + text);
	}

	private static Intent nextStarted() {
		// Each call removes the next started intent from the application's queue, so calls must
		// follow the order of the taps.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void settings() {
		MainActivity main = Support.startEditor();
		LinearLayout buttons = main.findViewById(R.id.templateClassificationButtonsPanel);
		// The stored paths are read when the settings list is built, so they must be saved before
		// it opens; they show up as the summaries of the two path items.
		store(FileInfoActivity.CONFIG_KEY, "/sdcard/cards");
		store(FileInfoActivity.TEMPLATE_KEY, "/sdcard/mine");

		main.findViewById(R.id.btnConf).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), open.intent.getComponent().getClassName());
		// The editor empties its classification buttons as soon as settings opens; they come back
		// only when the settings result arrives.
		assertEquals(0, buttons.getChildCount());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();

		assertEquals(AboutUsActivity.class.getName(), tap(settings, R.string.about_us).getIntent().getComponent().getClassName());
		assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(settings, R.string.about_cardbox);
		assertEquals(AboutCardboxActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(settings, R.string.about_more);
		assertEquals(MoreProductActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("/sdcard/cards", tap(settings, R.string.base_savecard).getSummary());
		Intent savePath = nextStarted();
		assertEquals(FileInfoActivity.class.getName(), savePath.getComponent().getClassName());
		// The save-path item starts the chooser with no extras, while the template item adds the
		// TEMP_SET extra, which is how the chooser tells the two paths apart.
		assertEquals(null, savePath.getExtras());
		assertEquals("/sdcard/mine", tap(settings, R.string.base_template).getSummary());
		assertEquals("temp_setting", nextStarted().getStringExtra(SettingActivity.TEMP_SET));

		// The update-mode item starts checked by default and one tap turns it off; reading the
		// package's named preferences file shows it is the same store as the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("auto_update", true));
		tap(settings, R.string.update_mode);
		assertFalse(main.getSharedPreferences(MainActivity.PACKAGE_NAME + "_preferences", 0).getBoolean("auto_update", true));

		// Back finishes settings with REQUEST_CODE_REFRESH_TEMPLATE as its result code; handing
		// that code to the editor makes it rebuild, bringing back two buttons.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertEquals(MainActivity.REQUEST_CODE_REFRESH_TEMPLATE, shadowOf(settings).getResultCode());
		shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), null);
		assertEquals(2, buttons.getChildCount());
	}

	/**
	 * Builds each row's view from the adapter to read its text, so the rows come out in the order
	 * the chooser lists them.
	 */
	private static List<String> rows(FileInfoActivity chooser) {
		List<String> rows = new ArrayList<String>();
		ListView list = chooser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.text);
			rows.add(text.getText().toString());
		}
		return rows;
	}

	private static void open(FileInfoActivity chooser, String row) {
		// A row missing from the list fails with the row's text as the message, instead of
		// clicking position -1.
		int position = rows(chooser).indexOf(row);
		assertTrue(row, position >= 0);
		chooser.getListView().performItemClick(null, position, 0);
	}

	@Test
	public void chooseAFolder() {
		new File("/sdcard/DCIM").mkdirs();
		new File("/sdcard/cards/2026").mkdirs();
		// Without extras the chooser opens at /sdcard and saves the card path.
		FileInfoActivity chooser = Robolectric.buildActivity(FileInfoActivity.class).setup().get();
		TextView path = chooser.findViewById(R.id.mPath);
		assertEquals("/sdcard", path.getText().toString());
		open(chooser, "cards");
		assertEquals("/sdcard/cards", path.getText().toString());
		open(chooser, "2026");
		// From /sdcard/cards/2026 the up-one-level row returns to /sdcard/cards, which is the
		// folder then saved.
		open(chooser, "返回上一级");
		assertEquals("/sdcard/cards", path.getText().toString());
		chooser.findViewById(R.id.btnSavePath).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Saving the card path leaves the template path alone, and the template save below leaves
		// the card path at /sdcard/cards.
		assertEquals("/sdcard/cards", new DBAdapter(chooser).getConfigValue());
		chooser.findViewById(R.id.btnBack).performClick();
		assertTrue(chooser.isFinishing());

		// the template path: the templates are copied there, and the editor reads them from there
		Support.startEditor();
		// Starting the editor first unpacks the templates that the template save then copies; the
		// TEMP_SET extra with "temp_setting" switches the chooser to the template path.
		Intent template = new Intent(chooser, FileInfoActivity.class).putExtra(SettingActivity.TEMP_SET, "temp_setting");
		chooser = Robolectric.buildActivity(FileInfoActivity.class, template).setup().get();
		open(chooser, "DCIM");
		chooser.findViewById(R.id.btnSavePath).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("/sdcard/DCIM", new DBAdapter(chooser).getTemplatePath());
		assertEquals("/sdcard/cards", new DBAdapter(chooser).getConfigValue());
		assertTrue(new File("/sdcard/DCIM/template/worldcup/wc02/wc02_cfg.json").isFile());
		// the same folder again copies nothing, so the templates keep their bytes; another gets them
		chooser.findViewById(R.id.btnSavePath).performClick();
		assertEquals(141, new File("/sdcard/DCIM/template/worldcup/wc02/wc02_cfg.json").length());
		// Going back to the root and into cards picks a different folder, so the templates are
		// copied again, to /sdcard/cards/template.
		open(chooser, "返回根目录");
		open(chooser, "cards");
		chooser.findViewById(R.id.btnSavePath).performClick();
		assertEquals(141, new File("/sdcard/cards/template/worldcup/wc02/wc02_cfg.json").length());
		// With the app's own template folder removed, the editor's first template must be found
		// under the stored path /sdcard/cards.
		FileUtil.deleteFolder(Support.DATA);
		MainActivity main = Support.startEditor();
		assertTrue(main.templateMgr.getSelectedImagePath().startsWith("/sdcard/cards/template/wedding/w01"));
	}

	@Test
	public void theEditorReloadsFromTheChosenTemplateFolder() throws Exception {
		// /sdcard/mine must exist to appear as a row in the chooser, which opens at /sdcard.
		new File("/sdcard/mine").mkdirs();
		ActivityController<MainActivity> editor = Support.editor();
		MainActivity main = editor.get();
		main.findViewById(R.id.btnConf).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// The editor is paused and stopped while settings is on top, as when the user leaves it,
		// so the reload below happens as it restarts.
		editor.pause().stop();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
		Intent template = new Intent(main, FileInfoActivity.class).putExtra(SettingActivity.TEMP_SET, "temp_setting");
		FileInfoActivity chooser = Robolectric.buildActivity(FileInfoActivity.class, template).setup().get();
		open(chooser, "mine");
		chooser.findViewById(R.id.btnSavePath).performClick();
		// Copying worldcup to birthday adds a third classification to the chosen folder after the
		// templates were copied there.
		FileUtil.copyFolder("/sdcard/mine/template/worldcup", "/sdcard/mine/template/birthday");

		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Restart, then the result, then resume follows the order in which Android returns to a
		// stopped activity; the idle runs what the editor posts to the main looper before the
		// buttons are counted.
		editor.restart();
		shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), null);
		editor.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.templateClassificationButtonsPanel)).getChildCount());
		// birthday sorts first by name, so it holds the selected template.
		assertTrue(main.templateMgr.getSelectedImagePath().startsWith("/sdcard/mine/template/birthday/"));
	}

	@Test
	public void folderListShowsPlainFoldersAndTheWayBackBelowTheRoot() {
		new File("/sdcard/DCIM").mkdirs();
		// Neither .hidden nor backup.old may be listed, leaving DCIM and Music at the root.
		new File("/sdcard/.hidden").mkdirs();
		new File("/sdcard/backup.old").mkdirs();
		new File("/sdcard/Music/Rock").mkdirs();
		FileInfoActivity chooser = Robolectric.buildActivity(FileInfoActivity.class).setup().get();
		List<String> root = rows(chooser);
		// The root rows are sorted before comparing, because the listing order is not what this
		// test checks.
		root.sort(null);
		assertEquals(List.of("DCIM", "Music"), root);

		open(chooser, "Music");
		// Below the root the two way-back rows come first, then the subfolders; Rock, with no
		// subfolders, shows only those two rows, and at the root they are absent.
		assertEquals(List.of("返回根目录", "返回上一级", "Rock"), rows(chooser));
		open(chooser, "Rock");
		assertEquals(List.of("返回根目录", "返回上一级"), rows(chooser));
		open(chooser, "返回根目录");
		assertEquals("/sdcard", ((TextView) chooser.findViewById(R.id.mPath)).getText().toString());
		assertEquals(2, rows(chooser).size());
	}

	@Test
	public void savingAConfigurationUpdatesTheRowOfThatName() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// With no row stored, the card path reads as an empty string rather than null.
		assertEquals("", db.getConfigValue());
		store(FileInfoActivity.CONFIG_KEY, "/sdcard/a");
		store(FileInfoActivity.CONFIG_KEY, "/sdcard/b");
		store(FileInfoActivity.TEMPLATE_KEY, "/sdcard/t");
		assertEquals("/sdcard/b", db.getConfigValue());
		assertEquals("/sdcard/t", db.getTemplatePath());
		db.open();
		List<CardConfig> rows = db.getAllEntries();
		db.close();
		// Two stores under CONFIG_KEY leave one row holding the later value, so the table has one
		// row per name; the adapter is opened only for getAllEntries, while the getters above work
		// without it.
		assertEquals(2, rows.size());
	}
}
