/* Replacement for the design library's view-group utility: a descendant's bounds, with its translation, in an ancestor's coordinates. */
package android.support.design.widget;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

final class p {
    static void a(ViewGroup parent, View descendant, Rect out) {
        RectF r = new RectF(0, 0, descendant.getWidth(), descendant.getHeight());
        for (View v = descendant; v != parent; v = (View) v.getParent()) {
            v.getMatrix().mapRect(r);
            View up = (View) v.getParent();
            r.offset(v.getLeft() - up.getScrollX(), v.getTop() - up.getScrollY());
        }
        r.round(out);
    }
}
