/* Replacement for the support library's Fragment: a plain object living in a framework fragment (Fragment.Host) that forwards the lifecycle to it. */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Fragment {
    static final String CLASS = "android:support:class", ARGS = "android:support:args";
    Host host;

    public Fragment() {
        host = new Host();
        host.f = this;
        Bundle b = new Bundle();
        b.putString(CLASS, getClass().getName());
        host.setArguments(b);
    }

    static Fragment of(android.app.Fragment h) {
        return h instanceof Host ? ((Host) h).f : null;
    }

    /**
     * Can be called at any stage here; the support class throws IllegalStateException once the
     * fragment is added and its state has been saved.
     */
    public void setArguments(Bundle args) { host.getArguments().putBundle(ARGS, args); }

    public Bundle getArguments() {
        Bundle b = host.getArguments().getBundle(ARGS);
        if (b != null) b.setClassLoader(getClass().getClassLoader());
        return b;
    }

    public final FragmentActivity getActivity() { return (FragmentActivity) host.getActivity(); }
    public Context getContext() { return host.getContext(); }
    public final Resources getResources() { return host.getResources(); }
    public final String getString(int id) { return host.getString(id); }
    public final String getString(int id, Object... args) { return host.getString(id, args); }
    public final CharSequence getText(int id) { return host.getText(id); }
    public View getView() { return host.getView(); }
    public final String getTag() { return host.getTag(); }
    public final boolean isAdded() { return host.isAdded(); }
    public final boolean isDetached() { return host.isDetached(); }
    public void startActivity(Intent intent) { host.startActivity(intent); }
    public void setHasOptionsMenu(boolean hasMenu) { host.setHasOptionsMenu(hasMenu); }
    public final FragmentManager getFragmentManager() { return FragmentManager.of(host.getFragmentManager()); }
    public final FragmentManager getChildFragmentManager() { return FragmentManager.of(host.getChildFragmentManager()); }
    /**
     * A null fragment fails here; the support class accepts null to clear the target.
     */
    public void setTargetFragment(Fragment fragment, int requestCode) { host.setTargetFragment(fragment.host, requestCode); }
    public final Fragment getTargetFragment() { return of(host.getTargetFragment()); }

    public void onAttach(Context context) {}
    public void onCreate(Bundle savedInstanceState) {}
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void onViewCreated(View view, Bundle savedInstanceState) {}
    public void onActivityCreated(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroyView() {}
    public void onDestroy() {}
    public void onDetach() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}
    public boolean onOptionsItemSelected(MenuItem item) { return false; }

    /** The framework fragment that carries a support fragment; re-creates it from the class name in its arguments. */
    public static class Host extends android.app.DialogFragment {
        Fragment f;
        int enterAnim, exitAnim;

        public Host() {}

        @Override public void onAttach(Context context) {
            if (f == null) {
                try {
                    f = (Fragment) Class.forName(getArguments().getString(CLASS)).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // Failure surfaces as IllegalStateException here; the support class throws its
                    // own Fragment.InstantiationException, a RuntimeException.
                    throw new IllegalStateException("Unable to instantiate fragment", e);
                }
                f.host = this;
            }
            super.onAttach(context);
            f.onAttach(context);
        }

        @Override public void onCreate(Bundle state) {
            super.onCreate(state);
            if (!(f instanceof DialogFragment)) setShowsDialog(false);
            f.onCreate(state);
        }

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View v = f.onCreateView(inflater, container, state);
            if (v != null && enterAnim != 0) v.startAnimation(AnimationUtils.loadAnimation(getActivity(), enterAnim));
            enterAnim = 0;
            return v;
        }

        @Override public void onViewCreated(View view, Bundle state) { f.onViewCreated(view, state); }
        @Override public void onActivityCreated(Bundle state) { super.onActivityCreated(state); f.onActivityCreated(state); }
        @Override public void onStart() { super.onStart(); f.onStart(); }
        @Override public void onResume() { super.onResume(); f.onResume(); }
        @Override public void onPause() { super.onPause(); f.onPause(); }
        @Override public void onStop() { super.onStop(); f.onStop(); }

        @Override public void onDestroyView() {
            final View v = getView();
            if (exitAnim != 0 && v != null && v.getParent() instanceof ViewGroup) {
                // Keeps the leaving view drawn while it animates out of its container.
                final ViewGroup parent = (ViewGroup) v.getParent();
                Animation a = AnimationUtils.loadAnimation(getActivity(), exitAnim);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) { parent.post(() -> parent.endViewTransition(v)); }
                });
                parent.startViewTransition(v);
                v.startAnimation(a);
            }
            exitAnim = 0;
            super.onDestroyView();
            f.onDestroyView();
        }

        @Override public void onDestroy() { super.onDestroy(); f.onDestroy(); }
        @Override public void onDetach() { super.onDetach(); f.onDetach(); }
        @Override public void onActivityResult(int req, int res, Intent data) { f.onActivityResult(req, res, data); }
        @Override public void onRequestPermissionsResult(int req, String[] perms, int[] results) { f.onRequestPermissionsResult(req, perms, results); }
        @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { f.onCreateOptionsMenu(menu, inflater); }
        @Override public boolean onOptionsItemSelected(MenuItem item) { return f.onOptionsItemSelected(item); }
    }
}
