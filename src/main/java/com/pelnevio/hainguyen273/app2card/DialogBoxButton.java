/*
 * One dialog choice: name is the label shown, value the string returned.
 */
package com.pelnevio.hainguyen273.app2card;

import java.io.Serializable;

public class DialogBoxButton implements Serializable {

    private static final long serialVersionUID = -6270130539774639851L;
    String name;
    String value;
}
