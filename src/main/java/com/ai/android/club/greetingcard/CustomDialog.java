/*
 * An AlertDialog that takes the send-word text view from the given activity's layout when it is
 * constructed, and takes the word edit field from the dialog's own content once its onCreate runs.
 */
package com.ai.android.club.greetingcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

public class CustomDialog extends AlertDialog {

	private EditText editWordText = null;
	private TextView txtSendWord = null;
	
	public CustomDialog(Context context, Activity activity) {
		super(context);
		
		txtSendWord = (TextView)activity.findViewById(R.id.userText);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		editWordText = (EditText) findViewById(R.id.editTextWords);
	}
	
	
}
