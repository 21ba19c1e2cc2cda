/*
 * Data for a progress control: an action (create, update or dismiss), an indeterminate flag,
 * title, message, progress, max and whether it can be cancelled.
 */
package com.pelnevio.hainguyen273.app2card;

public class ProgressBar extends Control {


	private static final long serialVersionUID = 4299145771662850000L;
	
	final static int ACTION_CREATE = 0;
	final static int ACTION_UPDATE = 1;
	final static int ACTION_DISMISS = 2;
	
	int action = ACTION_CREATE;
	
	boolean indetermine = true;
	
	String title;
	String message;
	
	int progress;
	int max;
	
	boolean cancelable = false;

	public ProgressBar(String xml, int type) {
		super(xml, type);
	}
}
