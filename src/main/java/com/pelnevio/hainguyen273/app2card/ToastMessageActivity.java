/*
 * Shows the received ToastMessage control's text as a toast, using its time as the duration, then
 * finishes at once.
 */
package com.pelnevio.hainguyen273.app2card;

import android.os.Bundle;
import android.widget.Toast;

public class ToastMessageActivity extends ControlActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToastMessage toast = (ToastMessage)control;
		Toast.makeText(this, toast.message, toast.time).show();
		finish();
	}
	
}
