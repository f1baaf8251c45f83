package android.support.v7.app;

/**
 * Stand-in for the support library's android.support.v7.app.ActionBar: hands on to the
 * activity's framework android.app.ActionBar.
 */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }
}
