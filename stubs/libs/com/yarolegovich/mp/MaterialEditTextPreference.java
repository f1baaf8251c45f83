package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import com.yarolegovich.mp.io.StandardUserInputModule;
import com.yarolegovich.mp.io.UserInputModule;

/**
 * Stand-in for the material preference library's text preference: a click asks the user-input
 * module for a new value, which is stored under the key and shown.
 */
public class MaterialEditTextPreference extends AbsMaterialPreference implements UserInputModule.Listener<String> {

    public MaterialEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs, new TextView(context));

        userInput = new StandardUserInputModule(context);
    }

    @Override
    void onPreferenceClick() {
        userInput.showEditTextInput(key, title, valueView.getText(), this);
    }

    @Override
    public void onInput(String value) {
        storage.saveString(key, value);

        show();
    }
}
