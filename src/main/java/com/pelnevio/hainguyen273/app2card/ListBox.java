/*
 * Holds a list control's items, title and selection mode; construction is passed to Control.
 */
package com.pelnevio.hainguyen273.app2card;

import java.util.ArrayList;

public class ListBox extends Control {

	private static final long serialVersionUID = 990789179328537879L;
	ArrayList<ListBoxItem> items;
	boolean multiSelection;
	String title;

	public ListBox(String xml, int type) {
		super(xml, type);

	}

}
