/*
 * File chooser control data: title, start directory, filter, single or multiple selection, and
 * whether files, directories or both may be returned.
 */
package com.pelnevio.hainguyen273.app2card;

public class FileChoser extends Control {
    public static final int RETURN_FILE = 0;
    public static final int RETURN_DIRECTORY = 1;
    public static final int RETURN_BOTH = 2;
    private static final long serialVersionUID = -922645532189421265L;
    String filter;
    String title;
    String startDir;
    boolean multiSelection;
    /**
     * Defaults to returning files only.
     */
    int returnType = RETURN_FILE;

    public FileChoser(String originalContent, int type) {
        super(originalContent, type);
    }
}
