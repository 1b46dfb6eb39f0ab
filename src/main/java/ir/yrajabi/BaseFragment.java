package ir.yrajabi;

/**
 * Base of the app's content fragments.
 */
public class BaseFragment extends BetterFragment {
}
