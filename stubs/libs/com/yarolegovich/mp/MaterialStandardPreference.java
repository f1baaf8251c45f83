package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the material preference library's plain preference: a title and, under it, its
 * default value as a summary; a click goes to the listener that the app sets.
 */
public class MaterialStandardPreference extends AbsMaterialPreference {

    public MaterialStandardPreference(Context context, AttributeSet attrs) {
        super(context, attrs, new TextView(context));
    }
}
