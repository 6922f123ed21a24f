/*
 * Drives the small screens through Robolectric by building each activity, reading its views and
 * clicking its buttons. Each check ends on whether the screen finishes and, for the words screen,
 * on what it hands back as its result. No test shares state with another.
 */
package com.ai.android.club.greetingcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about pages and products, the words screen, the blank full screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void aboutPagesAndProducts() {
		Activity us = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertTrue(((TextView) us.findViewById(R.id.cardsetting_about_us)).getText().toString().contains("DemoWorks"));
		us.findViewById(R.id.cardsetting_btn_no).performClick();
		assertTrue(us.isFinishing());

		Activity cardbox = Robolectric.buildActivity(AboutCardboxActivity.class).setup().get();
		assertTrue(((TextView) cardbox.findViewById(R.id.cardsetting_about_us)).getText().length() > 20);
		cardbox.findViewById(R.id.cardsetting_btn_no).performClick();
		assertTrue(cardbox.isFinishing());

		Activity more = Robolectric.buildActivity(MoreProductActivity.class).setup().get();
		ListView list = more.findViewById(R.id.more_listview);
		// The more-products list has exactly two rows; calling getView for position 1 with no
		// recycled view builds the second row, so its name text can be compared with the string
		// resource.
		assertEquals(2, list.getAdapter().getCount());
		TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.more_product_name);
		assertEquals(more.getString(R.string.more_cardbox), second.getText().toString());
		more.findViewById(R.id.more_btn_no).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void editWordsScreen() {
		// The starting text arrives as an extra under the full-screen activity's key, and the edit
		// box is expected to be filled from it.
		Intent start = new Intent().putExtra(FullScreenActivity.EXTRA_KEY_SENDWORD, "Best wishes");
		Activity words = Robolectric.buildActivity(SendWordActivity.class, start).setup().get();
		EditText edit = words.findViewById(R.id.editSendWords);
		assertEquals("Best wishes", edit.getText().toString());
		edit.setText("All the best");
		words.findViewById(R.id.btnSendWordsOK).performClick();
		assertTrue(words.isFinishing());
		// OK finishes the screen and puts the edited text in the result intent under the same key,
		// so the caller reads it back with the key it sent.
		assertEquals("All the best", shadowOf(words).getResultIntent().getStringExtra(FullScreenActivity.EXTRA_KEY_SENDWORD));

		// The same start intent builds a second instance; Cancel finishes without setting a result
		// intent, so null is expected.
		words = Robolectric.buildActivity(SendWordActivity.class, start).setup().get();
		words.findViewById(R.id.btnSendWordsCancel).performClick();
		assertTrue(words.isFinishing());
		assertEquals(null, shadowOf(words).getResultIntent());
	}

	@Test
	public void blankFullScreenKeepsTheScreenOn() {
		Activity blank = Robolectric.buildActivity(PathSelectActivity.class).setup().get();
		// The flag is tested by masking the window's attribute flags, since other flags may be set
		// alongside it.
		assertTrue((blank.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
