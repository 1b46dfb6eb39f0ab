/* Replacement for Fabric's PreferenceStoreImpl: the kit's SharedPreferences. */
package io.fabric.sdk.android.a.f;

import android.content.Context;
import android.content.SharedPreferences;

public class d implements c {
    private final SharedPreferences preferences;

    public d(io.fabric.sdk.android.i kit) {
        preferences = kit.context.getSharedPreferences(kit.getClass().getName(), Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences a() {
        return preferences;
    }

    @Override
    public SharedPreferences.Editor b() {
        return preferences.edit();
    }

    @Override
    public boolean a(SharedPreferences.Editor editor) {
        // Commits synchronously; Fabric's store saves with apply and returns true.
        return editor.commit();
    }
}
