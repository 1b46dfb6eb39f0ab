/* Replacement for the support library's DialogFragment: its Fragment.Host is a framework DialogFragment, which shows the dialog when added without a container. */
package android.support.v4.app;

public class DialogFragment extends Fragment {
    public static final int STYLE_NORMAL = android.app.DialogFragment.STYLE_NORMAL;
    public static final int STYLE_NO_TITLE = android.app.DialogFragment.STYLE_NO_TITLE;

    public void setStyle(int style, int theme) { host.setStyle(style, theme); }

    public void show(FragmentManager manager, String tag) { host.show(manager.fm, tag); }

    public void dismiss() { host.dismiss(); }
}
