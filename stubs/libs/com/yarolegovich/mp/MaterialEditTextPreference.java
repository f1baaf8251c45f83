package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the material preference library's text preference: a click asks the user-input
 * module for a new value, which is stored under the key and shown.
 */
public class MaterialEditTextPreference extends AbsMaterialPreference implements com.yarolegovich.mp.a.p {

    public MaterialEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs, new TextView(context));

        userInput = new com.yarolegovich.mp.a.f(context);
    }

    @Override
    void onPreferenceClick() {
        userInput.a(key, title, valueView.getText(), this);
    }

    @Override
    public void b(String value) {
        storage.putString(key, value);

        show();
    }
}
