package android.support.v4.preference;

/**
 * Stand-in for the back-ported android.support.v4.preference.PreferenceFragment: the framework's
 * own android.preference.PreferenceFragment.
 */
public class PreferenceFragment extends android.preference.PreferenceFragment {
}
