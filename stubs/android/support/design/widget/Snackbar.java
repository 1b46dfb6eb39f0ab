/* Replacement for the design library's Snackbar: only its layout class, which behaviours test for. */
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

public final class Snackbar {
    public static class SnackbarLayout extends LinearLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }
    }
}
