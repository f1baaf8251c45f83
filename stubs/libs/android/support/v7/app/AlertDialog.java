package android.support.v7.app;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the support library's android.support.v7.app.AlertDialog: the framework's own
 * android.app.AlertDialog, with a Builder for the calls the app makes.
 */
public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
