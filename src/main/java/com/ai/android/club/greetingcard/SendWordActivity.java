/*
 * Lets the user edit a send-word text and hands it back to the calling activity. The current text
 * arrives as an intent extra and prefills the edit box. Cancel closes the screen without setting a
 * result, while OK returns the edited text under the same extra key.
 */
package com.ai.android.club.greetingcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ai.android.utils.Utils;

public class SendWordActivity extends FullScreenActivity{
    
    private Button btnCancel;
    private Button btnOK;
    private EditText editSendWords;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.sendwords);
	
	
	Bundle bundle = getIntent().getExtras();
	// The launching intent must carry extras, since getExtras() returns null otherwise.
	String sendWords = bundle.getString(EXTRA_KEY_SENDWORD);
	
	
	btnOK = (Button)findViewById(R.id.btnSendWordsOK);
	btnCancel = (Button)findViewById(R.id.btnSendWordsCancel);
	
	editSendWords = (EditText)findViewById(R.id.editSendWords);
	
	// A blank incoming value leaves the field as the layout defines it.
	if(!Utils.isBlank(sendWords)) {
	    editSendWords.setText(sendWords);
	}
	
	
	btnCancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    // With no setResult call, the caller receives RESULT_CANCELED and null data.
		    finish();
		}
	});
	
	btnOK.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		
		String sendWords = String.valueOf(editSendWords.getText());
		Intent i = new Intent();
		i.putExtra(EXTRA_KEY_SENDWORD, sendWords);
		
		// RESULT_CANCELED is what Cancel also yields; only the non-null data intent holding the
		// extra sets OK apart.
		setResult(RESULT_CANCELED, i);
		
		finish();
	    }
	});
	
    }

    /**
     * Left empty; all view lookup and wiring happen in onCreate.
     */
    @Override
    protected void findComponents() {
	
    }

    @Override
    protected void initComponents() {
	
    }

}
