/*
 * Formats prices as styled text with Persian digits, maps result error codes to localized
 * messages, groups amounts with US separators and hides the soft keyboard.
 */
package net.melsafen.jhub.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonSuccess;

public final class UiUtil {

    public static SpannableString formatPrice(Context context, SonContent content) {
        Long preCost = content.getPreCost();
        Long cost = content.getCost();
        content.getTrial();
        content.getDeric();

        boolean showDiscount = false;
        String currency = context.getString(R.string.CH_SDK_t);
        int start = 0;

        String noDiscountStr = "";
        String discountStr = "";
        String ret;

        // A discount is shown only when preCost is positive and larger than cost.
        if (preCost != null && preCost > 0 && cost != null && preCost > cost)
            showDiscount = true;

        if (showDiscount) {
            // Amounts are divided by 10 with truncation. With preCost 50000 and cost 30000, "5,000
            // " sets start to 5, "3,000 " plus the currency string is appended, and only "5,000"
            // is struck through and colored.
            noDiscountStr = formatAmount(preCost / 10) + "  ";
            start = noDiscountStr.length() - 2;
        }
        ret = noDiscountStr;
        // A null or zero cost leaves out the current price, so preCost 50000 with cost 0 shows
        // only the struck old price.
        if (cost != null && cost > 0) {
            discountStr = formatAmount(cost / 10) + " " + currency;
            ret += discountStr;
        }
        SpannableString s = new SpannableString(DeviceUtil.toPersianDigits(ret));
        if (start > 0) {
            s.setSpan(new StrikethroughSpan(), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.CH_SDK_discount_color)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
	
	public static String getErrorText(Context ctx, SonSuccess result) {
		
		// getErrorCode is unboxed, so the result must carry a non-null code.
		int errorNum = result.getErrorCode();
		String errorDetail = result.getErrorDetail();

		// Each listed code replaces the server detail with a local string. Other codes keep the
		// server detail.
		switch (errorNum) {
		case 98: {
			errorDetail = ctx.getString(R.string.CH_SDK_failed_connect); break;
		}
		case 99: {
			errorDetail = ctx.getString(R.string.CH_SDK_failed_empty_result);break;
		}
		case 460: {
            errorDetail = ctx.getString(R.string.CH_SDK_failed_ssl_handshake); break;
		}
		case 461: {
			errorDetail = ctx.getString(R.string.CH_SDK_failed_ssl_handshake_time); break;
		}
		case 503: {
			errorDetail = ctx.getString(R.string.CH_SDK_failed_temp_down);break;
		}
		case 401: {
			errorDetail = ctx.getString(R.string.CH_SDK_failed_download_401);break;
		}
		case 500: {
			errorDetail = ctx.getString(R.string.CH_SDK_failed_service);break;
		}
		case 120: {
			errorDetail = ctx.getString(R.string.CH_SDK_invalid_uuid);break;
		}
		}
		
		// For example, code 404 with no detail gives the error-number label followed by " 404".
		if (errorDetail == null)
			errorDetail = ctx.getString(R.string.CH_SDK_error_number) + " " + errorNum;
		return errorDetail;
	}
	
	private static String formatAmount(Long amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		// US symbols keep a comma as the grouping separator in any locale, so 1234567 becomes
		// "1,234,567". formatPrice converts the digits afterwards.
		DecimalFormat formatter = new DecimalFormat("###,###", symbols);
		return formatter.format(amount);
	}

	public static void hideKeyboard(View v) {
		try {
			InputMethodManager imm =
					(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly. Any Throwable is
			// ignored.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Throwable ex) {
			// ignore
		}
	}
}
