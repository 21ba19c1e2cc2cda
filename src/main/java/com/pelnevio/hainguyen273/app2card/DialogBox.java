/*
 * Dialog control data read by DialogActivity: title, message text, optional icon path, cancel
 * flag, and buttons whose values become the answer.
 */
package com.pelnevio.hainguyen273.app2card;

import java.util.ArrayList;

public class DialogBox extends Control {

    private static final long serialVersionUID = 1881019401664608297L;
    String iconFile;
    String title;
    String text;
    boolean cancelable = true;
    ArrayList<DialogBoxButton> buttons;

    public DialogBox(String originalContent, int type) {
        super(originalContent, type);
    }

}
