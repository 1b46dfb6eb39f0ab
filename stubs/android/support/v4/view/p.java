/* Replacement for the support library's ViewCompat (obfuscated p): sets a view's translation Y. */
package android.support.v4.view;

import android.view.View;

public class p {
    public static void a(View view, float translationY) { view.setTranslationY(translationY); }
}
