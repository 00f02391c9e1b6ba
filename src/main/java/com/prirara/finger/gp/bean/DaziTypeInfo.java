/*
 * Plain holder of layout values for drawing text, such as offsets, spacing, font sizes for one to
 * three lines, colors and a typeface.
 */
package com.prirara.finger.gp.bean;

import android.graphics.Typeface;

public class DaziTypeInfo {
    public String url;
    public int xOffset, yOneLineOffset, yMultiLineOffset;
    public int height, width, vSpace, hSpace;
    public float oneLineInitSize, twoLineInitSize, threeLineInitSize;
    public float threeLineEndSize, twoLineEndSize, threeLineDefaultSize, twoLineDefaultSize;
    public float rightMargin;
    public int oneLineStrNum;
    public int bgType, textColor;
    public Typeface typeface;
    /**
     * A per-instance field that defaults to 5 for every new object, despite its constant-style
     * name.
     */
    public int SINGLE_LINE_STR_LENGTH = 5;
}
