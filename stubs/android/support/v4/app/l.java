/* Replacement for the support library's FragmentPagerAdapter (obfuscated l): pages are fragments added into the pager view through the FragmentManager. */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class l extends PagerAdapter {
    private final FragmentManager manager;
    private android.app.FragmentTransaction pending;

    public l(FragmentManager fm) { manager = fm; }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pending == null) pending = manager.fm.beginTransaction();
        // The tag uses the position itself; the support class builds it from getItemId(position),
        // an overridable method that defaults to the position.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = Fragment.of(manager.fm.findFragmentByTag(tag));
        if (fragment != null) {
            pending.attach(fragment.host);
        } else {
            fragment = getItem(position);
            pending.add(container.getId(), fragment.host, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pending == null) pending = manager.fm.beginTransaction();
        pending.detach(((Fragment) object).host);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (pending != null) {
            pending.commitNowAllowingStateLoss();
            pending = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) { return ((Fragment) object).getView() == view; }
}
