/*
 * Holds the settings of a text input dialog, which InputBoxActivity reads to set its title,
 * default text, button labels and EditText input type.
 */
package com.pelnevio.hainguyen273.app2card;

import android.text.InputType;

public class InputBox extends Control {
	private static final long serialVersionUID = 5382205506904756204L;
	
	/**
	 * These values go straight to EditText.setInputType. 1, 2 and 3 are the text, number and phone
	 * classes, and email and password add a text variation to the text class.
	 */
	static final int TYPE_TEXT = 1;
	static final int TYPE_NUMBER = 2;
	static final int TYPE_PHONE = 3;
	static final int TYPE_EMAIL = TYPE_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	static final int TYPE_PASSWORD = TYPE_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

	String title, defaultValue, buttonOkName, buttonCancelName;
	int dataType;

	public InputBox(String originalContent, int type) {
		super(originalContent, type);
	}
}
