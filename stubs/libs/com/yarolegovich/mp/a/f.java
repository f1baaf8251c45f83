package com.yarolegovich.mp.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stand-in for the material preference library's user-input module (obfuscated name, used by the
 * callers): a(key, label, value, listener) asks the user for a new value in a dialog and gives it
 * to the listener. The app's EditTextDialogPreference replaces the dialog with its own.
 */
public class f {

    protected final Context b;

    public f(Context context) {
        b = context;
    }

    public void a(String key, CharSequence label, CharSequence value, p listener) {
        EditText input = new EditText(b);
        input.setText(value);

        new AlertDialog.Builder(b).setTitle(label).setView(input)
                .setPositiveButton(android.R.string.ok, new InputConfirmListener(input, listener)).show();
    }

    static class InputConfirmListener implements DialogInterface.OnClickListener {

        final EditText input;
        final p listener;

        InputConfirmListener(EditText input, p listener) {
            this.input = input;
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            listener.b(input.getText().toString());
        }
    }
}
