/*
 * Runs the template update against a local TemplateServer on port 8765 serving files from
 * stubs/server/store under the project.basedir property. The server is started fresh before each
 * test and stopped after it, with the device reset. A flow starts with the editor's check at
 * launch or with the settings update item, and answering yes starts the download list. Rows open a
 * detail grid whose selection is fed back to the list, and a confirmed download runs on worker
 * threads that end with a toast. Those threads post to the main looper, so the tests use
 * Support.waitFor for dialogs, adapters or toasts instead of idling once.
 */
package com.ai.android.club.greetingcard;

import static com.ai.android.club.greetingcard.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.android.club.greetingcard.db.CardConfig;
import com.ai.android.club.greetingcard.db.DBAdapter;
import com.ai.android.club.greetingcard.download.DownLoadDetailActivity;
import com.ai.android.club.greetingcard.download.DownLoadListActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import templateserver.TemplateServer;

/** The update check, the download list and the download, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Null after a test stops the server by hand, so tearDown does not stop it twice.
	 */
	private TemplateServer server;

	@Before
	public void setUp() throws Exception {
		Support.freshDevice();
		// Each test gets its own server on the fixed port 8765.
		server = TemplateServer.start(8765, System.getProperty("project.basedir") + "/stubs/server/store");
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		Support.freshDevice();
	}

	/** Waits for the "new templates" prompt and answers yes. */
	private static void yesToNewTemplates() throws InterruptedException {
		String message = RuntimeEnvironment.getApplication().getString(R.string.have_new_template);
		// The message is compared too, so some other alert that happens to be showing is not
		// answered by mistake.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		yes(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs what the button posted, such as starting the next activity,
		// before the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The editor's check at start, and its prompt's yes: the download list's intent. */
	private static ShadowActivity.IntentForResult checkAtStart(MainActivity main) throws InterruptedException {
		yesToNewTemplates();
		// The yes answer starts the download list for a result on the editor, so it is read from
		// the editor's started-for-result queue.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static ListView openList(Intent intent) throws InterruptedException {
		DownLoadListActivity list = Robolectric.buildActivity(DownLoadListActivity.class, intent).setup().get();
		// The adapter is set only once a worker thread has fetched the list, so rows can be read
		// only after this wait.
		waitFor(() -> list.getListAdapter() != null);
		ListView view = list.getListView();
		layOut(view);
		return view;
	}

	/** Lists build their rows only when laid out on a screen. */
	private static void layOut(View view) {
		// Measuring and laying out at a fixed 480 by 320 makes the ListView or GridView create its
		// child views, so getChildAt returns rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 320);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void checkAtStartOffersTheNewTemplates() throws Exception {
		MainActivity main = Support.startEditor();
		ShadowActivity.IntentForResult list = checkAtStart(main);
		assertEquals(DownLoadListActivity.class.getName(), list.intent.getComponent().getClassName());
		// The list intent carries a HashMap under "data": ids holds the classification names, sums
		// the number of new templates in each, and prev one entry per preview, 2 plus 2 giving 4.
		HashMap<?, ?> data = (HashMap<?, ?>) list.intent.getSerializableExtra("data");
		assertArrayEquals(new String[] { "birthday", "wedding" }, (String[]) data.get("ids"));
		assertArrayEquals(new String[] { "2", "2" }, (String[]) data.get("sums"));
		assertEquals(4, ((java.util.List<?>) data.get("prev")).size());
	}

	private static void updateNow(SettingActivity settings) {
		String title = settings.getString(R.string.update_now);
		for (int i = 0; i < settings.getPreferenceScreen().getRootAdapter().getCount(); i++) {
			Preference item = (Preference) settings.getPreferenceScreen().getRootAdapter().getItem(i);
			if (title.contentEquals(item.getTitle()))
				settings.getListView().performItemClick(null, i, 0);
		}
		// The check shows a progress dialog at once, before any answer from the server.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
	}

	@Test
	public void updateNowFromSettings() throws Exception {
		// a check cancelled by a user who then leaves: its answer prompts no more on that screen
		SettingActivity left = Robolectric.buildActivity(SettingActivity.class).setup().get();
		updateNow(left);
		// Cancelling the progress dialog and then pressing back leaves the check's thread running
		// with no screen to prompt on.
		ShadowDialog.getLatestDialog().cancel();
		left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		updateNow(settings);
		yesToNewTemplates();
		// Of all shown dialogs, only the progress dialog belongs to the left screen, so the late
		// answer opened no prompt there.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown.getOwnerActivity() == left).count());
		Intent list = shadowOf(settings).getNextStartedActivity();
		assertEquals(DownLoadListActivity.class.getName(), list.getComponent().getClassName());

		// this phone has saved them all
		String all = "[\"[1001, 1002, 2001, 2002]\"]";
		java.net.HttpURLConnection save = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8765/saveTemplateIds/").openConnection();
		save.setDoOutput(true);
		save.getOutputStream().write(("ids=" + java.net.URLEncoder.encode(all, "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, save.getResponseCode());
		updateNow(settings);
		waitForToast(R.string.update_no);

		// With the server stopped the check cannot connect and ends in the error toast; null keeps
		// tearDown from stopping it again.
		server.stop();
		server = null;
		updateNow(settings);
		waitForToast(R.string.update_error);
	}

	@Test
	public void downloadList() throws Exception {
		Intent intent = checkAtStart(Support.startEditor()).intent;
		ListView list = openList(intent);
		// Opening the list downloads previews into /sdcard/prev, in one folder per classification,
		// named by template id.
		assertTrue(new File("/sdcard/prev/wedding/1002_prev.jpg").isFile());
		// Both classifications are laid out as rows, birthday first and wedding second.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("wedding", text(row, R.id.downloadlist_item_name));
		assertEquals("模板数：2", text(row, R.id.downloadlist_item_sum));
		assertEquals("已选：0", text(row, R.id.downloadlist_item_select));
		assertTrue(((ImageView) row.findViewById(R.id.downloadlist_item_theme)).getDrawable() instanceof BitmapDrawable);

		Activity activity = (Activity) list.getContext();
		// With nothing selected, the download button only shows the no-cards toast and the list
		// stays open.
		activity.findViewById(R.id.downloadlist_btn_yes).performClick();
		assertEquals(activity.getString(R.string.download_info_nocards), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.downloadlist_btn_no).performClick();
		assertTrue(activity.isFinishing());
		// Leaving by the no button and leaving by the back key both finish with result code 5.
		assertEquals(5, shadowOf(activity).getResultCode());

		// A second list is built from the same intent for the back-key case, since the first has
		// already finished.
		Activity back = (Activity) openList(intent).getContext();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(5, shadowOf(back).getResultCode());
	}

	/** Opens the row's templates, taps the first of them and returns the choice to the list. */
	private static void chooseFirst(ListView list, int row) {
		// Clicking a row starts the detail screen for a result; the helper builds it from that
		// intent, selects the first cell, and hands its result code and intent back to the list by
		// hand, as the system would on return.
		list.performItemClick(list.getChildAt(row), row, row);
		Activity activity = (Activity) list.getContext();
		ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		DownLoadDetailActivity choose = Robolectric.buildActivity(DownLoadDetailActivity.class, detail.intent).setup().get();
		GridView grid = choose.findViewById(R.id.downloadlist_detail_grid);
		layOut(grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		choose.findViewById(R.id.downloadlist_detail_ok).performClick();
		shadowOf(activity).receiveResult(detail.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	@Test
	public void chooseTemplates() throws Exception {
		ListView list = openList(checkAtStart(Support.startEditor()).intent);
		Activity activity = (Activity) list.getContext();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		// The detail intent names its classification in the "id" extra; row 0 is birthday.
		assertEquals("birthday", detail.intent.getStringExtra("id"));
		DownLoadDetailActivity choose = Robolectric.buildActivity(DownLoadDetailActivity.class, detail.intent).setup().get();
		GridView grid = choose.findViewById(R.id.downloadlist_detail_grid);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid);
		// Each grid cell is an ImageView tagged with its template id as a string.
		assertEquals("2001", first.getTag());
		assertTrue(first.getDrawable() instanceof BitmapDrawable);

		grid.performItemClick(first, 0, 0); // on
		grid.performItemClick(first, 0, 0); // off again
		choose.findViewById(R.id.downloadlist_detail_selectall).performClick();
		choose.findViewById(R.id.downloadlist_detail_antiselection).performClick();
		// After on, off, select all and invert, nothing is selected, so this tap leaves only 2001
		// selected.
		grid.performItemClick(first, 0, 0);
		// the selected cell, recycled for the unselected 2002, shows it unselected
		assertEquals(255, ((ImageView) grid.getAdapter().getView(1, first, grid)).getImageAlpha());
		choose.findViewById(R.id.downloadlist_detail_ok).performClick();
		Intent result = shadowOf(choose).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// The result holds the number of chosen templates in "result", their ids as longs in
		// "select", and the row position as a string in "index", which the list uses to update
		// that row.
		assertEquals(1, result.getIntExtra("result", 0));
		assertArrayEquals(new Object[] { 2001L }, (Object[]) result.getSerializableExtra("select"));
		assertEquals("0", result.getStringExtra("index"));

		shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, result);
		list = openListAgain(activity);
		assertEquals("已选：1", text(list.getChildAt(0), R.id.downloadlist_item_select));
	}

	/**
	 * The list activity survives a detail result, so its list is only laid out again, not rebuilt
	 * or reloaded.
	 */
	private static ListView openListAgain(Activity activity) {
		ListView list = ((DownLoadListActivity) activity).getListView();
		layOut(list);
		return list;
	}

	/** Opens the list and chooses the first template of both rows. */
	private static DownLoadListActivity chooseTwo(Intent intent) throws Exception {
		ListView list = openList(intent);
		DownLoadListActivity activity = (DownLoadListActivity) list.getContext();
		chooseFirst(list, 0);
		// The list is laid out again after the first choice so getChildAt(1) returns the second
		// row's current view.
		chooseFirst(openListAgain(activity), 1);
		return activity;
	}

	/** Download, confirmed: the download's progress dialog. */
	private static ProgressDialog startDownload(DownLoadListActivity activity) {
		// Old toasts are cleared so a later waitForToast cannot match a toast left by an earlier
		// download.
		ShadowToast.reset();
		activity.findViewById(R.id.downloadlist_btn_yes).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm message counts the chosen templates, two here since chooseTwo picks one per
		// row.
		assertEquals("您选择了2个模板，确定下载吗？", shadowOf(confirm).getMessage().toString());
		yes(confirm);
		// The latest dialog after yes is taken as the progress dialog; the cast fails the test if
		// another dialog came last.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private static void waitForToast(int text) throws InterruptedException {
		// Compares the latest toast with the string resource while Support.waitFor idles the
		// looper, so the download's worker thread can post its end.
		waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Chooses the first template of both rows, downloads them and waits for the end. */
	private static DownLoadListActivity download(Intent intent) throws Exception {
		DownLoadListActivity activity = chooseTwo(intent);
		startDownload(activity);
		waitForToast(R.string.template_download_ok);
		return activity;
	}

	@Test
	public void downloadTemplates() throws Exception {
		MainActivity main = Support.startEditor();
		ShadowActivity.IntentForResult open = checkAtStart(main);
		DownLoadListActivity list = download(open.intent);
		// Each template is unpacked under its classification and its id; birthday, new to the
		// device, also gets its button image.
		assertTrue(new File(Support.DATA, "template/birthday/2001/2001_bg.jpg").isFile());
		assertTrue(new File(Support.DATA, "template/birthday/birthday_off.png").isFile());
		assertTrue(new File(Support.DATA, "template/wedding/1001/1001_cfg.json").isFile());

		list.findViewById(R.id.downloadlist_btn_no).performClick();
		// Closing the list with no and passing its result code to the editor makes the editor
		// reload, adding a third button for birthday with its one downloaded template selected.
		shadowOf(main).receiveResult(open.intent, shadowOf(list).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.templateClassificationButtonsPanel)).getChildCount());
		assertEquals(1, main.templateMgr.getSelectedTemplateGallery().getCount());
		assertTrue(main.templateMgr.getSelectedImagePath().endsWith("template/birthday/2001"));

		// the next check offers only what is left
		HashMap<?, ?> left = (HashMap<?, ?>) checkAtStart(Support.startEditor()).intent.getSerializableExtra("data");
		// A new editor's check counts only the templates not yet saved, one left in each
		// classification.
		assertArrayEquals(new String[] { "1", "1" }, (String[]) left.get("sums"));
	}

	@Test
	public void downloadIntoTheTemplatePathSetInSettings() throws Exception {
		Intent intent = checkAtStart(Support.startEditor()).intent;
		CardConfig path = new CardConfig();
		path.setName(FileInfoActivity.TEMPLATE_KEY);
		path.setValue("/sdcard/mine");
		// The template path is stored after the check but before the download, and the download is
		// unpacked under that path.
		new DBAdapter(RuntimeEnvironment.getApplication()).saveOrUpdateCardConfig(path);
		download(intent);
		assertTrue(new File("/sdcard/mine/template/birthday/2001/2001_prev.jpg").isFile());
		assertTrue(new File("/sdcard/mine/template/wedding/1001/1001_fg.png").isFile());
	}

	/** A server that sends the first half of a download, and the rest once let go. */
	private static final class StalledDownload extends Thread {
		/**
		 * The socket is bound by hand with address reuse so it can take port 8765 right after the
		 * server that held it was stopped.
		 */
		private final ServerSocket socket = new ServerSocket();
		/**
		 * halfSent tells the test that the first half has been sent, letGo releases the second
		 * half, and closed marks the end of run whatever happened.
		 */
		final CountDownLatch halfSent = new CountDownLatch(1), letGo = new CountDownLatch(1), closed = new CountDownLatch(1);

		StalledDownload() throws IOException {
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress("localhost", 8765));
			// A daemon thread stops a test that fails early from keeping the JVM waiting in
			// accept.
			setDaemon(true);
			start();
		}

		public void run() {
			try (ServerSocket server = socket; Socket client = server.accept()) {
				OutputStream out = client.getOutputStream();
				// The header promises 4096 bytes, so after the first 2048 the client keeps waiting
				// for more instead of seeing the end of the body.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
				out.write(new byte[2048]);
				out.flush();
				halfSent.countDown();
				letGo.await();
				out.write(new byte[2048]);
				out.flush();
				// Reading until end of stream holds the socket open until the client closes its
				// side, which happens once the cancelled download gives up.
				while (client.getInputStream().read() != -1) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Counted down after the try so closed is released even if accept or a write throws.
			closed.countDown();
		}
	}

	@Test
	public void failedAndCancelledDownloadsUnpackNothing() throws Exception {
		Intent intent = checkAtStart(Support.startEditor()).intent;
		File blocked = new File("/sdcard/blocked");
		SettingsTest.store(FileInfoActivity.TEMPLATE_KEY, blocked.getPath());
		// A plain file at the stored template path stops a folder from being created there, so
		// unpacking fails.
		blocked.createNewFile();
		String done = RuntimeEnvironment.getApplication().getString(R.string.template_download_ok);

		// the template folder can't be written: the error, and no success after it
		startDownload(chooseTwo(intent));
		waitForToast(R.string.template_download_error);
		shadowOf(Looper.getMainLooper()).idle();
		// After the error toast, idling again gives any later success toast a chance to show; none
		// may appear.
		assertFalse(ShadowToast.showedToast(done));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		blocked.delete();

		// cancelled halfway: the download stops, and nothing is unpacked
		DownLoadListActivity list = chooseTwo(intent);
		// The server is stopped so the stalled server can take its port before the download
		// starts.
		server.stop();
		StalledDownload stalled = new StalledDownload();
		ProgressDialog progress = startDownload(list);
		stalled.halfSent.await();
		// The progress dialog's positive button cancels the download while only half of it has
		// arrived.
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		stalled.letGo.countDown();
		stalled.closed.await();
		// The short sleep and the idle let the download thread finish and post anything it would,
		// so the zero-toast check is not made too early.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the server is down: what an earlier download left is not unpacked
		startDownload(chooseTwo(intent));
		waitForToast(R.string.template_download_error);

		// the next one is unpacked; no download interrupts the UI thread, which would stop the
		// progress of every later one
		server = TemplateServer.start(8765, System.getProperty("project.basedir") + "/stubs/server/store");
		startDownload(chooseTwo(intent));
		waitForToast(R.string.template_download_ok);
		// The file at /sdcard/blocked was deleted earlier, so that path now works as the template
		// folder and receives the unpacked templates.
		assertTrue(new File(blocked, "template/birthday/2001/2001_bg.jpg").isFile());
		assertFalse(Thread.currentThread().isInterrupted());
	}
}
