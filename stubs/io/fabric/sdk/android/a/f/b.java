/* Replacement for Fabric's FileStoreImpl: the kit's files directory. */
package io.fabric.sdk.android.a.f;

import java.io.File;

public class b {
    private final io.fabric.sdk.android.i kit;

    public b(io.fabric.sdk.android.i kit) {
        this.kit = kit;
    }

    public File a() {
        File dir = new File(kit.context.getFilesDir(), ".Fabric/" + kit.getClass().getName());
        dir.mkdirs();
        return dir;
    }
}
