/*
 * Control subtype holding the message and duration that ToastMessageActivity shows.
 */
package com.pelnevio.hainguyen273.app2card;

public class ToastMessage extends Control {
	private static final long serialVersionUID = 5225298797933597384L;
	String message;
	int time;
	
	public ToastMessage (String xml, int type) {
		super(xml, type);
	}
}
