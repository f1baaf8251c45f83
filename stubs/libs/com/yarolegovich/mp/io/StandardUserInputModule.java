package com.yarolegovich.mp.io;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stand-in for the material preference library's user-input module: showEditTextInput(key, title,
 * value, listener) asks the user for a new value in a dialog and gives it to the listener. The
 * app's EditTextDialogPreference replaces the dialog with its own.
 */
public class StandardUserInputModule {

    protected final Context context;

    public StandardUserInputModule(Context context) {
        this.context = context;
    }

    public void showEditTextInput(String key, CharSequence title, CharSequence value, UserInputModule.Listener<String> listener) {
        EditText input = new EditText(context);
        input.setText(value);

        new AlertDialog.Builder(context).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, new InputConfirmListener(input, listener)).show();
    }

    static class InputConfirmListener implements DialogInterface.OnClickListener {

        final EditText input;
        final UserInputModule.Listener<String> listener;

        InputConfirmListener(EditText input, UserInputModule.Listener<String> listener) {
            this.input = input;
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            listener.onInput(input.getText().toString());
        }
    }
}
