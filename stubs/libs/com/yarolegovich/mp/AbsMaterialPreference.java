package com.yarolegovich.mp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorririo.lorririo.R;
import com.yarolegovich.mp.io.SharedPreferenceStorageModule;
import com.yarolegovich.mp.io.StandardUserInputModule;

/**
 * Stand-in for the material preference library's base preference view (com.yarolegovich.mp): a
 * row that shows its title and current value, bound by its key (app:mp_key, app:mp_title and
 * app:mp_default_value in the layout) to a storage module. A disabled preference ignores clicks.
 */
public abstract class AbsMaterialPreference extends LinearLayout {

    final String key;
    final String title;
    final String defaultValue;
    final TextView titleView;
    final TextView valueView;

    SharedPreferenceStorageModule storage = null;
    StandardUserInputModule userInput = null;

    AbsMaterialPreference(Context context, AttributeSet attrs, TextView valueView) {
        super(context, attrs);

        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MaterialPreference);
        key = values.getString(R.styleable.MaterialPreference_mp_key);
        title = values.getString(R.styleable.MaterialPreference_mp_title);
        defaultValue = values.getString(R.styleable.MaterialPreference_mp_default_value);
        values.recycle();

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        setPadding(padding, padding / 2, padding, padding / 2);
        setClickable(true);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(title);
        addView(titleView);

        this.valueView = valueView;
        addView(valueView);

        show();
    }

    public void setStorageModule(SharedPreferenceStorageModule storage) {
        this.storage = storage;

        show();
    }

    public void setUserInputModule(StandardUserInputModule userInput) {
        this.userInput = userInput;
    }

    void show() {
        valueView.setText(storage == null || key == null ? defaultValue : storage.getString(key, defaultValue));
    }

    void onPreferenceClick() {
    }

    @Override
    public boolean performClick() {
        if (!isEnabled())
            return false;

        onPreferenceClick();

        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        valueView.setEnabled(enabled);
    }
}
