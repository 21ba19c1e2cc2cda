/*
 * Control carrying the title, text, button label and optional icon path for a message dialog.
 */
package com.pelnevio.hainguyen273.app2card;

public class Message extends Control {

	private static final long serialVersionUID = 6856629409120474282L;
	
	public String title, message, buttonText, iconFile;

	public Message(String args, int type) {
		super(args, type);
	}

}
