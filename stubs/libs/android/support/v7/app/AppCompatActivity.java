package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's android.support.v7.app.AppCompatActivity: a framework
 * Activity whose Toolbar becomes its action bar and whose fragments run in its framework
 * FragmentManager (the activity's theme must have no action bar of its own).
 */
public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
