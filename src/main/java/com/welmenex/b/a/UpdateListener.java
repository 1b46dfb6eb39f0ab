package com.welmenex.b.a;

/**
 * Hears the update check's answer.
 */
public interface UpdateListener {
    /**
     * As UpdateChecker calls it, the value is above the installed version code.
     */
    void onUpdateAvailable(int latestVersionCode);

    /** No newer version, or the check failed. */
    void onNoUpdate();
}
