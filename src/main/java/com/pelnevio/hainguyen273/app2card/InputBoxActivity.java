/*
 * Shows the InputBox dialog held in the inherited control and reports the typed text through
 * returnResult.
 */
package com.pelnevio.hainguyen273.app2card;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class InputBoxActivity extends ControlActivity implements View.OnClickListener {
	TextView lblTitle;
	EditText txtValue;
	Button btnOk, btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputbox);

		// Initialize controls
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		txtValue = (EditText) findViewById(R.id.txtValue);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		// Set control views
		InputBox input = (InputBox) control;

		lblTitle.setText(input.title);
		// dataType is applied as the EditText's input type, so TYPE_PASSWORD masks the text and
		// TYPE_NUMBER brings up a numeric keyboard.
		txtValue.setInputType(input.dataType);
		txtValue.setText(input.defaultValue);
		btnOk.setText(input.buttonOkName);
		btnCancel.setText(input.buttonCancelName);
	}

	/**
	 * OK returns the current text, even when empty. Cancel returns an empty string and then
	 * closes, so an empty OK and Cancel give the same value.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOk:
				returnResult(txtValue.getText().toString());

				break;
			case R.id.btnCancel:
				returnResult("");
				finish();

				break;
		}
	}
}
