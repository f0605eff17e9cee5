/*
 * Shows the text passed in the "notifText" extra in a dialog with no title, a transparent
 * background and no cancel, on top of this activity's layout. Pressing OK dismisses the dialog and
 * finishes the activity.
 */
package com.jalsatec.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;

public class NotifActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notif);
		
		showNotification();
	}
	
	public void showNotification() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		// Because the dialog cannot be cancelled, Back and outside touches do not close it; only
		// OK ends the activity.
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.dialog_show_message_layout);
		ImageButton buttonOK = (ImageButton) dialog
				.findViewById(R.id.buttonOK);

		// Set text style.
		TextView textViewMessage = (TextView) dialog
				.findViewById(R.id.textViewMessage);
		textViewMessage.setTypeface(Utils.setFont(this,
				Constants.FONT_700));
		
		// If the extra is missing, getStringExtra returns null and the message shows no text.
		textViewMessage.setText(getIntent().getStringExtra("notifText"));

		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish() so its window does not outlive the
				// activity.
				dialog.dismiss();
				
				finish();
			}
		});

		dialog.show();
	}

}
