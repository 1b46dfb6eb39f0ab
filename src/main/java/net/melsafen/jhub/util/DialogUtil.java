/*
 * Shows one-button alerts and two-button questions as themed dialogs. Each is built inside a
 * Runnable posted to the main looper, so callers may be on any thread. Both paths use applyTheme
 * for optional colors and pass the message text through DeviceUtil.toPersianDigits. showAsk keeps
 * at most one question dialog in currentDialog and dismisses the previous one before showing the
 * next. Alerts are not tracked and can stack.
 */
package net.melsafen.jhub.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.inappsdk.R;

public final class DialogUtil {

	protected static int dialogTheme = R.style.CH_SDK_dialog_theme;
	private static int alertLayout = R.layout.ch_sdk_dialog_alert;
	private static int askLayout = R.layout.ch_sdk_dialog_ask;
	private static WeakReference<android.content.Context> dialogContext;
	private static Dialog currentDialog;

	/**
	 * Records the context weakly in dialogContext on every call and returns a handler bound to
	 * that context's main looper.
	 */
	private static Handler getMainHandler(Context context) {
		dialogContext = new WeakReference<android.content.Context>(context);
		return new Handler(context.getMainLooper());
	}

	// Applies the optional configured colors; invalid color values are ignored.
	private static void applyTheme(Dialog dialog) {
		try {
			if (CharkhoneSdkApp.getProperty("bg.color") != null)
				dialog.findViewById(R.id.root).setBackgroundColor(Color.parseColor(CharkhoneSdkApp.getProperty("bg.color")));

			if (CharkhoneSdkApp.getProperty("gray.text.color") != null)
				((TextView) dialog.findViewById(R.id.dialogpal_message)).setTextColor(Color.parseColor(CharkhoneSdkApp.getProperty("gray.text.color")));
		} catch (Exception e) {
		}
	}

	public static void showMessage(final Context context, String message, final DialogInterface.OnDismissListener listener) {
		showAlert(context, message, null, null, listener);
	}

	public static void showAlert(final Context context, final String message, final String buttonText, final Boolean cancelable,
								 final DialogInterface.OnDismissListener listener) {
		getMainHandler(context).post(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(new ContextThemeWrapper(context, dialogTheme));

				// requestFeature has to come before show and setContentView, or the window throws.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				try {
					// show can fail when the context's window is gone, for example a finished
					// activity. The alert is then skipped and the listener is never called.
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				dialog.setContentView(alertLayout);

				applyTheme(dialog);

				// A null cancelable means the dialog cannot be cancelled.
				if (cancelable != null)
					dialog.setCancelable(cancelable);
				else
					dialog.setCancelable(false);

				((TextView) dialog.findViewById(R.id.dialogpal_message)).setText(DeviceUtil.toPersianDigits(message));

				Button button1 = (Button) dialog.findViewById(android.R.id.button1);
				if (buttonText != null)
					button1.setText(buttonText);

				// The listener is never registered on the dialog, so it runs only from this
				// button, before dismiss. Closing the dialog another way does not call it.
				button1.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onDismiss(dialog);
						if (dialog != null)
							dialog.dismiss();
					}
				});
			}
		});
	}

	public static void showAsk(final Context context, final String message, final String positiveText, final String negativeText, final Boolean cancelable,
							   final DialogInterface.OnDismissListener dismissListener, final DialogInterface.OnCancelListener cancelListener) {

		getMainHandler(context).post(new Runnable() {
			@Override
			public void run() {
				try {
					// Replaces any question dialog still on screen. A failed dismiss is only
					// logged.
					if (currentDialog != null)
						currentDialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				currentDialog = null;


				currentDialog = new Dialog(context, dialogTheme);
				currentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				try {
					currentDialog.show();
				} catch (Throwable ex) {
					ex.printStackTrace();
					return;
				}
				currentDialog.setContentView(askLayout);

				applyTheme(currentDialog);

				// Unlike showAlert, the Boolean is unboxed here, so callers must pass a non-null
				// value.
				currentDialog.setCancelable(cancelable);

				((TextView) currentDialog.findViewById(R.id.dialogpal_message))
						.setText(DeviceUtil.toPersianDigits(message));

				Button button1 = (Button) currentDialog.findViewById(android.R.id.button1);
				// A null label hides that button. If both labels are null, the dialog has no
				// buttons and can only be closed when it is cancelable.
				if (positiveText != null) {
					button1.setText(positiveText);
					button1.setVisibility(View.VISIBLE);
				} else {
					button1.setVisibility(View.GONE);
				}

				// currentDialog is read at click time, so after a newer showAsk these handlers act
				// on the newer dialog. The positive button dismisses before notifying, and the
				// negative button notifies before cancelling.
				button1.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentDialog != null)
							currentDialog.dismiss();
						if (dismissListener != null)
							dismissListener.onDismiss(currentDialog);
					}
				});

				Button button2 = (Button) currentDialog.findViewById(android.R.id.button2);
				if (negativeText != null) {
					button2.setText(negativeText);
					button2.setVisibility(View.VISIBLE);
				} else {
					button2.setVisibility(View.GONE);
				}

				button2.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cancelListener != null)
							cancelListener.onCancel(currentDialog);
						if (currentDialog != null)
							currentDialog.cancel();
					}
				});
			}
		});

	}
}
