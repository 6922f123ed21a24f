/*
 * A titleless activity that edits a word string. It shows the KEY_SEND_WORDS extra of its starting
 * Intent in an edit field. On confirm it returns the edited text under the same key, while cancel
 * finishes with no data.
 */
package com.ai.android.club.greetingcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

public class CustomDialogActivity extends Activity {
		
	/**
	 * Key for both the incoming text and the returned text.
	 */
	public static final String KEY_SEND_WORDS = "KEY_SEND_WORDS";
	private EditText editTextWords = null;
	private ImageButton btn_al_confirm = null;
	private ImageButton btn_al_cancel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		
		
		editTextWords = (EditText) findViewById(R.id.editTextWords);
		btn_al_confirm = (ImageButton) findViewById(R.id.btn_al_confirm);
		btn_al_cancel = (ImageButton) findViewById(R.id.btn_al_cancel);
		
		Intent data = getIntent();
		// Without the extra, getStringExtra returns null and the field starts empty.
		editTextWords.setText(data.getStringExtra(KEY_SEND_WORDS));
		
		btn_al_cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED and a null Intent.
				CustomDialogActivity.this.finish();
			}
		});
		btn_al_confirm.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// Reads the field at tap time, so edits made after opening are returned.
				bundle.putString(KEY_SEND_WORDS, editTextWords.getText().toString());
				data.putExtras(bundle);
				// RESULT_CANCELED is the same code a cancel or back press returns. Callers tell
				// confirm apart only by whether the returned Intent carries KEY_SEND_WORDS.
				setResult(RESULT_CANCELED, data);
				
				CustomDialogActivity.this.finish();
			}
		});
	}
	
}
