/*
 * Holds the settings for an app picker: which apps to list (all, user or system), the title shown,
 * and which field of each picked app is handed back.
 */
package com.pelnevio.hainguyen273.app2card;

public class AppBrowser extends Control {
	private static final long serialVersionUID = 357545316535371900L;
	static int TYPE_ALL_APPS = 0;
	static int TYPE_USER_APPS = 1;
	static int TYPE_SYS_APPS = 2;
	static final String RETURN_ALL = "all";
	static final String RETURN_LABEL = "label";
	static final String RETURN_PACKAGE = "packageName";
	static final String RETURN_VERSION = "version";
	static final String RETURN_PATH = "fullPath";

	int filter = TYPE_ALL_APPS;
	String title;
	String returnType;

	public AppBrowser(String xml, int type){
		super(xml, type);
	}
}
