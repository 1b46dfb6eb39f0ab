/* Replacement for the support library's FragmentManager: wraps the framework's FragmentManager, whose fragments are Fragment.Host carriers. */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

    static FragmentManager of(android.app.FragmentManager fm) { return fm == null ? null : new FragmentManager(fm); }

    public Fragment findFragmentByTag(String tag) { return Fragment.of(fm.findFragmentByTag(tag)); }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm, fm.beginTransaction()); }

    /**
     * Needs API 26 here, unlike the library's.
     */
    public boolean isStateSaved() { return fm.isStateSaved(); }
}
