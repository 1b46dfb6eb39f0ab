/*
 * Headless dialog fragment that runs one permission request for the callbacks registered under its
 * request code in CallbackRegistry. onCreateDialog checks the permissions; when all are granted it
 * reports granted at once; otherwise it shows a rationale AlertDialog or asks the system directly.
 * onRequestPermissionsResult and the buttons route the outcome to notifyGranted or handleDenied,
 * and handleDenied may first offer the app's settings page. Every outcome clears the code's entry
 * in the registry and dismisses the fragment, and its texts and permissions survive recreation
 * through the saved-state Bundle.
 */
package ir.tapsell.sdk.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tapsell.sdk.PreferenceStore;

@TargetApi(11)
public final class PermissionDialogFragment extends DialogFragment {

    /**
     * Internal code passed to requestPermissions; it differs from the caller's requestCode, which
     * only keys the callback registry.
     */
    private static final int REQUEST_CODE = 123;

    /**
     * Set by newInstance, not through fragment arguments, so after recreation these fields come
     * back only from the Bundle written in onSaveInstanceState.
     */
    private String[] permissions;
    private Integer requestCode = null;
    private String dontShowAgainText = null;
    private String settingsText = null;
    private String negativeText = null;
    private String positiveText = null;
    private String title = null;

    public static PermissionDialogFragment newInstance(String[] permissions, Integer requestCode, String title, String positiveText, String negativeText, String dontShowAgainText, String settingsText) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.permissions = permissions;
        fragment.requestCode = requestCode;
        fragment.title = title;
        fragment.positiveText = positiveText;
        fragment.negativeText = negativeText;
        fragment.dontShowAgainText = dontShowAgainText;
        fragment.settingsText = settingsText;
        return fragment;
    }

    /**
     * Calls onGranted on every waiting callback, clears the entry so the code can be requested
     * again, then closes the fragment.
     */
    private void notifyGranted() {
        CallbackRegistry registry = CallbackRegistry.getInstance();
        if (registry.listeners.containsKey(requestCode) && registry.listeners.get(requestCode) != null) {
            for (int i = 0; i < registry.listeners.get(requestCode).size(); i++) {
                registry.listeners.get(requestCode).get(i).onGranted();
            }
        }
        registry.listeners.remove(requestCode);

        dismiss();
    }

    /**
     * Each key is read only if present, so a field stays as newInstance set it when the Bundle
     * lacks that key; called from onCreate, onCreateView and onActivityCreated.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REQUEST_CODE")) {
                requestCode = savedInstanceState.getInt("REQUEST_CODE");
            }

            if (savedInstanceState.containsKey("DIALOG_TITLE")) {
                title = savedInstanceState.getString("DIALOG_TITLE");
            }

            if (savedInstanceState.containsKey("DIALOG_POSITIVE")) {
                positiveText = savedInstanceState.getString("DIALOG_POSITIVE");
            }

            if (savedInstanceState.containsKey("DIALOG_NEGATIVE")) {
                negativeText = savedInstanceState.getString("DIALOG_NEGATIVE");
            }

            if (savedInstanceState.containsKey("DIALOG_DONTSHOWAGAIN")) {
                dontShowAgainText = savedInstanceState.getString("DIALOG_DONTSHOWAGAIN");
            }

            if (savedInstanceState.containsKey("DIALOG_SETTINGS")) {
                settingsText = savedInstanceState.getString("DIALOG_SETTINGS");
            }

            if (savedInstanceState.containsKey("PERMISSIONS")) {
                permissions = savedInstanceState.getStringArray("PERMISSIONS");
            }
        }
    }

    /**
     * Ends a refusal; on API 23 and up, and only when PreferenceStore.getState returns 2, it may
     * first offer the system settings page, and in every other case it dismisses the callbacks
     * right away.
     */
    private void handleDenied(final String[] permissions) {
        if (Build.VERSION.SDK_INT > 22) {
            PreferenceStore.initialize();
            if (PreferenceStore.getState(getContext()) == 2) {
                // Becomes true if any permission still allows a rationale; once true, the rest of
                // the loop skips further checks.
                boolean shouldShowRationale = false;
                for (String permission : permissions) {
                    if (shouldShowRationale || shouldShowRequestPermissionRationale(permission)) {
                        shouldShowRationale = true;
                    }
                }

                // A permission can still be asked for again, so the request just ends with
                // onDismissed on each callback.
                if (shouldShowRationale) {
                    CallbackRegistry.getInstance().removeListeners(requestCode);
                    dismiss();
                } else {
                    // No permission allows a rationale, so a second dialog offers to open the
                    // app's system settings instead.
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            switch (button) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    CallbackRegistry.getInstance().removeListeners(requestCode);
                                    PermissionDialogFragment.this.dismiss();
                                    break;

                                case DialogInterface.BUTTON_POSITIVE: {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Builds a package: URI from the app's package name, which the
                                    // app-details settings action uses to pick the page.
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    // The outcome is decided in settings, so the waiting callbacks
                                    // are dismissed and the code can be requested again.
                                    CallbackRegistry.getInstance().removeListeners(requestCode);
                                    PermissionDialogFragment.this.dismiss();
                                }
                                break;
                            }
                        }
                    };

                    new AlertDialog.Builder(getContext())
                            .setMessage(dontShowAgainText)
                            .setPositiveButton(settingsText, clickListener)
                            .setNegativeButton(negativeText, clickListener)
                            .create()
                            .show();
                }
            } else {
                CallbackRegistry.getInstance().removeListeners(requestCode);
                dismiss();
            }
        } else {
            CallbackRegistry.getInstance().removeListeners(requestCode);
            dismiss();
        }
    }

    /**
     * Mirrors notifyGranted with onDenied; it is only reached when the fragment has no permissions
     * array.
     */
    private void notifyDenied() {
        CallbackRegistry registry = CallbackRegistry.getInstance();
        if (registry.listeners.containsKey(requestCode) && registry.listeners.get(requestCode) != null) {
            for (int i = 0; i < registry.listeners.get(requestCode).size(); i++) {
                registry.listeners.get(requestCode).get(i).onDenied();
            }
        }
        registry.listeners.remove(requestCode);

        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (permissions != null) {
            if (Build.VERSION.SDK_INT > 22) {
                boolean granted = true;
                boolean shouldShowRationale = false;

                // One missing permission makes the whole set count as not granted; a rationale for
                // any one is enough to show the dialog.
                for (String permission : permissions) {
                    if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }

                    if (shouldShowRequestPermissionRationale(permission)) {
                        shouldShowRationale = true;
                    }
                }

                if (granted) {
                    notifyGranted();
                } else if (shouldShowRationale) {
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (Build.VERSION.SDK_INT > 22) {
                                        requestPermissions(permissions, REQUEST_CODE);
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    handleDenied(permissions);
                                    break;
                            }

                        }
                    };

                    return new AlertDialog.Builder(getContext())
                            .setMessage(title)
                            .setPositiveButton(positiveText, clickListener)
                            .setNegativeButton(negativeText, clickListener)
                            .create();
                } else {
                    // No rationale to show, so the system prompt is raised directly and the answer
                    // arrives in onRequestPermissionsResult.
                    requestPermissions(permissions, REQUEST_CODE);
                }
            } else {
                // Below API 23 permissions cannot be requested at runtime, so the current state
                // decides the outcome at once.
                boolean granted = true;

                for (String permission : permissions) {
                    if (getActivity().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }

                if (granted) {
                    notifyGranted();
                } else {
                    handleDenied(permissions);
                }

                // Dismissing again after notifyGranted or handleDenied has already dismissed
                // covers every branch of this path.
                dismiss();
            }
        } else {
            // With no permissions to check, the request is reported as denied.
            notifyDenied();
        }

        // Reached after the grant, direct-request and pre-23 paths; the base Dialog is returned
        // even though those paths may already have dismissed the fragment.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        restoreState(savedInstanceState);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // An empty result array, as when the system prompt is cancelled, is treated as a
            // refusal.
            if (grantResults != null && grantResults.length > 0) {
                boolean granted = true;
                // Example: results granted and denied give granted false, so handleDenied runs.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }

                if (granted) {
                    notifyGranted();
                } else {
                    handleDenied(permissions);
                }
            } else {
                handleDenied(permissions);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            if (this.requestCode != null) {
                outState.putInt("REQUEST_CODE", this.requestCode);
            }

            if (this.negativeText != null) {
                outState.putString("DIALOG_NEGATIVE", this.negativeText);
            }

            if (this.positiveText != null) {
                outState.putString("DIALOG_POSITIVE", this.positiveText);
            }

            if (this.title != null) {
                outState.putString("DIALOG_TITLE", this.title);
            }

            if (this.settingsText != null) {
                outState.putString("DIALOG_SETTINGS", this.settingsText);
            }

            if (this.dontShowAgainText != null) {
                outState.putString("DIALOG_DONTSHOWAGAIN", this.dontShowAgainText);
            }

            if (this.permissions != null) {
                outState.putStringArray("PERMISSIONS", this.permissions);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT > 22) {
                        requestPermissions(permissions, REQUEST_CODE);
                    }
                }
            });
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDenied(permissions);
                }
            });
        }
    }
}
