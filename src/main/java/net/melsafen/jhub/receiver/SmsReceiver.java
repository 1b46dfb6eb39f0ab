/*
 * Listens for incoming SMS, but only within the waiting window that starts at the timestamp stored
 * under PREFS_WAITING_FOR_SMS_TIMESTAMP. It rebuilds the message text from its PDUs, checks the
 * sender, the market resource and a marker in the body, and takes the first run of four or more
 * digits. That code is rebroadcast inside the app's own package with the action from
 * InAppFacadeActivity.getSmsAction() and the extra "verifyCode". Any failure along the way is
 * printed and dropped.
 */
package net.melsafen.jhub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.jstore.activity.InAppFacadeActivity;
import net.melsafen.jhub.util.PrefsUtil;

public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Math.abs keeps a clock moved backwards from closing the window. With no stored
			// timestamp getLong returns 0, so the difference is the whole epoch time and the
			// message is ignored.
			long duration = Math.abs(System.currentTimeMillis() - PrefsUtil.getLong(PrefsUtil.PREFS_WAITING_FOR_SMS_TIMESTAMP));
			if (duration < PrefsUtil.timeoutMillis) {
				SmsMessage[] msgs = null;
				String msgFrom;
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
				}
				String msgBody = "";
				// Each part of a multipart SMS arrives as a separate PDU, and joining them
				// restores the full text before it is searched.
				for (SmsMessage aSms : msgs) {
					msgBody = msgBody + aSms.getMessageBody();
				}
				msgFrom = msgs[0].getOriginatingAddress();

				// All three must hold: the sender contains one of two fixed numbers, the marketId
				// string resource equals "2", and the body contains a fixed marker text.
				if ((msgFrom.contains("500014441444") || msgFrom.contains("738222"))
						&& CharkhoneSdkApp.getContext().getResources().getString(R.string.CH_SDK_marketId).equals("2")
						&& msgBody.contains("IranCell")){
				if (msgBody != null) {
					if (CharkhoneSdkApp.getContext() != null) {
						// Takes the first run of at least four digits, so "code 123456, valid 5
						// min" yields "123456". A body whose numbers have only three digits sends
						// nothing.
						Pattern codePattern = Pattern.compile("\\d{4,}");
						Matcher m = codePattern.matcher(msgBody);
						if (m.find()) {
							String verifyCode = m.group();
							Intent codeBroadcast = new Intent(InAppFacadeActivity.getSmsAction());
							// setPackage limits delivery to this app's own receivers.
							codeBroadcast.setPackage(CharkhoneSdkApp.getContext().getPackageName());
							codeBroadcast.putExtra("verifyCode", verifyCode);
							CharkhoneSdkApp.getContext().sendBroadcast(codeBroadcast);
						}
					}
				}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
