package ir.yrajabi;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BetterFragment extends Fragment {
}
