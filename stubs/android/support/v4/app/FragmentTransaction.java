/* Replacement for the support library's FragmentTransaction: wraps a framework transaction over the fragments' hosts; custom animations are view animations run on the views. */
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentManager fm;
    private final android.app.FragmentTransaction t;
    private int enter, exit;

    FragmentTransaction(android.app.FragmentManager fm, android.app.FragmentTransaction t) {
        this.fm = fm;
        this.t = t;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) { return add(containerViewId, fragment, null); }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        fragment.host.enterAnim = enter;
        t.add(containerViewId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        for (android.app.Fragment old : fm.getFragments()) {
            // Exit animations go to the fragments in the container when replace is called; the
            // support class picks the replaced fragments when the transaction runs.
            if (old != fragment.host && old.getId() == containerViewId && old instanceof Fragment.Host) ((Fragment.Host) old).exitAnim = exit;
        }
        fragment.host.enterAnim = enter;
        t.replace(containerViewId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        fragment.host.exitAnim = exit;
        t.remove(fragment.host);
        return this;
    }

    public int commit() { return t.commit(); }
}
