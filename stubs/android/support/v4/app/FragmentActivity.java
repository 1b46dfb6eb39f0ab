/* Replacement for the support library's FragmentActivity: a framework Activity whose support FragmentManager (b_()) wraps the framework one. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager b_() { return new FragmentManager(getFragmentManager()); }
}
