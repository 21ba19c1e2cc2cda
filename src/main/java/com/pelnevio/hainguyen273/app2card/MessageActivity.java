/*
 * Shows a Message control as an alert dialog and finishes the activity when the dialog closes.
 * onCreate reads the Message from the inherited control field and sets the title and text. It adds
 * the icon only if the icon file exists, scaled through Utils.createIconThumbnail. Pressing the
 * button and cancelling both finish the activity, so it never outlives its dialog.
 */
package com.pelnevio.hainguyen273.app2card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.io.File;

public class MessageActivity extends ControlActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate, and the cast expects control to hold a Message.
		final Message dialog = (Message) control;
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(dialog.title);
		dlg.setMessage(dialog.message);
		if (dialog.iconFile != null) {
			File fIcon = new File(dialog.iconFile);
			if (fIcon.exists()) {
				Drawable d = Drawable.createFromPath(dialog.iconFile);
				d = Utils.createIconThumbnail(d, getResources());
				dlg.setIcon(d);
			}
		}
		dlg.setPositiveButton(dialog.buttonText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MessageActivity.this.finish();
			}
		});
		dlg.setCancelable(true);
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				MessageActivity.this.finish();
			}
		});
		dlg.show();
	}

}
