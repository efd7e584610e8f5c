/*
 * Text view that sets its typeface from a font file name in its XML attributes, loaded through
 * TypefaceCache.
 */
package com.velbelix.telescope.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velbelix.telescope.Styleables;

public class TextViewWithFont extends AppCompatTextView {

    private String fontName;

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = null;

        try {
            a = getContext().obtainStyledAttributes(attrs, Styleables.WidgetsWithFont);
            // Index 0 of the WidgetsWithFont styleable holds the font name; when it is unset, the
            // name is null, TypefaceCache returns null, and setTypeface receives null.
            fontName = a.getString(0);
        }
        finally {
            if (a != null) {
                a.recycle();
            }
        }

        applyFont();
    }

    private void applyFont() {
        setTypeface(TypefaceCache.loadTypeface(getContext(), fontName));
    }
}
