package com.velbelix.telescope;

/**
 * Attribute arrays read by the custom widgets.
 */
public final class Styleables {
    /**
     * The first attribute is the font asset's name under assets/fonts.
     */
    public static final int[] WidgetsWithFont = R.styleable.WidgetsWithFont;
}
