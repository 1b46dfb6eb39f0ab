/* Replacement for Fabric's PreferenceStore: a kit's preferences, an editor, and saving it. */
package io.fabric.sdk.android.a.f;

import android.content.SharedPreferences;

public interface c {
    SharedPreferences a();

    SharedPreferences.Editor b();

    boolean a(SharedPreferences.Editor editor);
}
