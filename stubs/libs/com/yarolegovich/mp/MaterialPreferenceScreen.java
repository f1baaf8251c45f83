package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import com.yarolegovich.mp.io.SharedPreferenceStorageModule;
import com.yarolegovich.mp.io.StandardUserInputModule;

/**
 * Stand-in for the material preference library's screen: a vertical list of preference views
 * that hands its storage and user-input modules to every preference it holds.
 */
public class MaterialPreferenceScreen extends LinearLayout {

    public MaterialPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
    }

    public void setStorageModule(SharedPreferenceStorageModule storage) {
        for (AbsMaterialPreference preference : preferences(this))
            preference.setStorageModule(storage);
    }

    public void setUserInputModule(StandardUserInputModule userInput) {
        for (AbsMaterialPreference preference : preferences(this))
            preference.setUserInputModule(userInput);
    }

    private static List<AbsMaterialPreference> preferences(ViewGroup group) {
        List<AbsMaterialPreference> found = new ArrayList<>();

        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);

            if (child instanceof AbsMaterialPreference)
                found.add((AbsMaterialPreference) child);
            else if (child instanceof ViewGroup)
                found.addAll(preferences((ViewGroup) child));
        }

        return found;
    }
}
