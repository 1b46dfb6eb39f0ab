/*
 * The three outcomes a permission request can end in; each request reports one of them per
 * registered callback.
 */
package ir.tapsell.sdk.permission;

public interface PermissionCallback {

    void onGranted();
    void onDenied();
    void onDismissed();
}
