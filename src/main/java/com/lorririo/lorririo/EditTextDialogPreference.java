/*
 * Replaces the preference library's text-input dialog with a custom layout whose confirm button is
 * handled by DialogConfirmClickListener. Each time a dialog opens, the current profile's
 * preferences are reloaded into the owning VpnSettingsFragment, and the stored value prefills the
 * field.
 */
package com.lorririo.lorririo;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import com.yarolegovich.mp.io.StandardUserInputModule;
import com.yarolegovich.mp.io.UserInputModule;

public class EditTextDialogPreference extends StandardUserInputModule {

    final VpnSettingsFragment fragment;

    public EditTextDialogPreference(VpnSettingsFragment fragment, Context context) {
        super(context);

        this.fragment = fragment;
    }

    @Override
    public void showEditTextInput(final String key, CharSequence label,  CharSequence value, final UserInputModule.Listener<String> callback) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View dialogView = inflater.inflate(R.layout.dialog_edittext, null);

        final EditText input = (EditText) dialogView.findViewById(R.id.mp_text_input);

        // Reopened on every call so the field reflects whichever profile is current now; this also
        // replaces the fragment's preferences field.
        fragment.preferences = fragment.getActivity().getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE);

        // The stored value wins; the value passed in is only the default when the key is absent.
        input.setText(fragment.preferences.getString(key, value.toString()));

        int end = input.getText().length();

        // Puts the cursor after the last character, for example at position 4 for "1400".
        input.setSelection(end, end);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(label).setView(dialogView).show();

        // Wired after show() because the listener needs the dialog in order to dismiss it.
        dialogView.findViewById(R.id.mp_btn_confirm).setOnClickListener(new DialogConfirmClickListener(this, key, input, callback, dialog));
    }
}
