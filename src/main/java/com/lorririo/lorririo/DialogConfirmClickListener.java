/*
 * Handles the confirm button of the text-input dialog built by EditTextDialogPreference: it checks
 * the typed text, passes it to the preference callback, then closes the dialog.
 */
package com.lorririo.lorririo;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.yarolegovich.mp.io.UserInputModule;

class DialogConfirmClickListener implements View.OnClickListener {

    final EditTextDialogPreference dialogFactory;
    final String key;
    final EditText input;
    final UserInputModule.Listener<String> callback;
    final Dialog dialog;

    DialogConfirmClickListener(EditTextDialogPreference dialogFactory, String key, EditText input, UserInputModule.Listener<String> callback, Dialog dialog) {

        this.dialogFactory = dialogFactory;
        this.key = key;
        this.input = input;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the pref_mtu key is handled; for any other key the typed text is dropped and the
        // dialog just closes.
        if(key.equals("pref_mtu")) {
            String value = input.getText().toString();

            try {
                // only a numeric MTU is saved
                Integer.parseInt(value);

                // Reached only when parsing succeeds: "1400" is passed on, while "14a0" or an
                // empty field throws and nothing is saved.
                callback.onInput(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Runs in every case, so the dialog closes even when the value is rejected.
        dialog.dismiss();
    }
}
