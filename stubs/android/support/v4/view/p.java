/* Replacement for the support library's ViewCompat: the translation setter the code calls. */
package android.support.v4.view;

import android.view.View;

public final class p {
    public static void a(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
