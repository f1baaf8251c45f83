package android.support.v4.app;

/**
 * Stand-in for the support library's android.support.v4.app.Fragment: the framework's own
 * android.app.Fragment, run by the activity's framework FragmentManager.
 */
public class Fragment extends android.app.Fragment {
}
