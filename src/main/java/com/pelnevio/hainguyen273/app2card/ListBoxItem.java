/*
 * One list entry: name is shown, value is what selection returns.
 */
package com.pelnevio.hainguyen273.app2card;

import java.io.Serializable;

public class ListBoxItem implements Serializable {
	private static final long serialVersionUID = -1453332271241168800L;
	String name;
	String value;
}
