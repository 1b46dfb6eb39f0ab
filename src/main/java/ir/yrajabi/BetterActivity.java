/*
 * Collects helpers the app's activities share. The static ones take a Context or Activity and can
 * be called from anywhere, while the final instance methods work on this activity. Every toast and
 * message helper ends in showToastMessage, which shows a plain Toast. Dialogs are assembled from
 * resource ids, and showShowcase records which hints it has shown in its own preferences file.
 */
package ir.yrajabi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the app's activities: toasts, messages, dialogs, one-time hints and small view helpers.
 */
public class BetterActivity extends AppCompatActivity {
    /**
     * The tag of the requests that screens send, so they can be cancelled together.
     */
    public static final String TAG = "BetterActivity";

    public enum ToastType {ERROR, WARNING, INFO, NEUTRAL}

    public enum ToastStyle {ROUNDED, INFO}

    public enum MessageType {ERROR, INFO}

    /**
     * Resolves the string and hands it to showToastMessage with the rounded style.
     */
    public static void showToast(Context context, int resId, int duration, ToastType type) {
        showToastMessage(context, context.getString(resId), duration, ToastStyle.ROUNDED);
    }

    public static void showToast(Context context, int resId, int duration, ToastStyle style) {
        showToastMessage(context, context.getString(resId), duration, style);
    }

    public static void showToastMessage(Context context, String message, int duration, ToastStyle style) {
        // With a null context nothing is shown.
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static void showMessage(BetterActivity activity, String message, int duration, MessageType type) {
        showToastMessage(activity, message, duration, ToastStyle.INFO);
    }

    public final void showMessage(int resId, MessageType type) {
        // Always uses the long toast duration.
        showMessage(this, getString(resId), Toast.LENGTH_LONG, type);
    }

    /**
     * A 0 resource id leaves that part of the dialog out.
     */
    public static AlertDialog showDialog(Activity activity, int titleId, int messageId, int iconId, int positiveId,
                                         int negativeId, DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener negative, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(cancelable);
        if (titleId != 0) builder.setTitle(titleId);
        if (messageId != 0) builder.setMessage(messageId);
        if (iconId != 0) builder.setIcon(iconId);
        if (positiveId != 0) builder.setPositiveButton(positiveId, positive);
        if (negativeId != 0) builder.setNegativeButton(negativeId, negative);
        // Builds and shows the dialog at once and returns it, so callers can dismiss it later.
        return builder.show();
    }

    /**
     * Mode 0 fades the view in, 1 fades it out and 2 toggles it.
     */
    public final void animateView(View view, int mode) {
        // A toggle treats any alpha below 1 as hidden, so a view at alpha 0.5 fades in to 1. Any
        // mode other than 0 and 2 fades out; each fade takes 300 ms.
        boolean show = mode == 0 || (mode == 2 && view.getAlpha() < 1f);
        view.animate().alpha(show ? 1f : 0f).setDuration(300).start();
    }

    public final void correctViewDirection(View view) {
        // Forces left-to-right layout whatever the locale's direction.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Shows the hint under target once per key, and only when show is true.
     */
    public final void showShowcase(Activity activity, View target, int textId, String key, boolean show) {
        SharedPreferences prefs = activity.getSharedPreferences("showcase", Context.MODE_PRIVATE);
        if (!show || target == null || prefs.getBoolean(key, false)) {
            return;
        }
        // The key is saved before the popup appears, so the hint is not shown again even if it is
        // dismissed straight away.
        prefs.edit().putBoolean(key, true).apply();
        TextView text = new TextView(activity);
        text.setText(textId);
        text.setPadding(24, 16, 24, 16);
        text.setBackgroundColor(0xEE212121);
        text.setTextColor(0xFFFFFFFF);
        // A focusable popup that is touchable outside closes when the user taps elsewhere.
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(target);
    }
}
