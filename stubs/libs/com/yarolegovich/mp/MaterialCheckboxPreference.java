package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Stand-in for the material preference library's checkbox preference: a click toggles the value
 * stored under the key.
 */
public class MaterialCheckboxPreference extends AbsMaterialPreference {

    public MaterialCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs, new CheckBox(context));

        valueView.setClickable(false);
        valueView.setFocusable(false);
    }

    /**
     * Sets the checked state and stores it.
     */
    public void setValue(boolean checked) {
        storage.saveBoolean(key, checked);

        show();
    }

    @Override
    void show() {
        boolean checked = Boolean.parseBoolean(defaultValue);

        if (storage != null)
            checked = storage.getBoolean(key, checked);

        ((CheckBox) valueView).setChecked(checked);
    }

    @Override
    void onPreferenceClick() {
        setValue(!((CheckBox) valueView).isChecked());
    }
}
