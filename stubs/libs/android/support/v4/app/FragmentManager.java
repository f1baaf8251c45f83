package android.support.v4.app;

/**
 * Stand-in for the support library's android.support.v4.app.FragmentManager: holds the
 * activity's framework FragmentManager, which runs the fragments.
 */
public class FragmentManager {
    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
