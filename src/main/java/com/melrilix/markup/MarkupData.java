/*
 * Mutable record of one text markup: its text, an anchor point that starts at (100, 100), a point
 * whose y the renderer reads as the box width, and a lifecycle status that starts INVALID.
 */
package com.melrilix.markup;

import android.graphics.Point;

public class MarkupData {

    //constructor

    public MarkupData() {
        TEXT = new String();
        POS = new Point(100, 100);
        RECT = new Point();
        AGE = TEXT_STATUS.INVALID;
    }

    //methods
    public static boolean isNull(MarkupData data) {
        return data.TEXT == null;
    }

    //inner classes
    public enum TEXT_STATUS {
        BORN,
        PLACED,
        ACTIVE,
        EXPIRED,
        INVALID,
    }

    //fields
    public String TEXT;
    public Point POS;
    public Point RECT;
    public TEXT_STATUS AGE;
}
