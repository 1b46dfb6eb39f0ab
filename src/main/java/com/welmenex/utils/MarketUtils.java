/*
 * Holds parallel tables for several app markets, where one market code picks the same position in
 * each table, and opens market pages through intents. openMarketReview formats that market's
 * review URI with the app's package name and falls back to the Play Store web page, whose pattern
 * is also the last marketUrls entry.
 */
package com.welmenex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmenex.services.R;

public final class MarketUtils {
	public static final String[] marketPackages = new String[] {
			"com.farsitel.bazaar",
			"com.ada.market",
			"ir.mservices.market",
			"net.melsafen.jhub",
			"ir.tgbs.android.iranapp"
	};

	public static final String[] marketUrls = new String[] {
			"https://cafebazaar.ir/app/%s",
			"cando://details?id=%s",
			"http://myket.ir/app/%s",
			"parshub://search?q=%s",
			"iranapps://app/%s",
			"https://play.google.com/store/apps/details?id=%s"
	};

	public static final String[] marketActions = new String[] {
			Intent.ACTION_EDIT,
			Intent.ACTION_VIEW,
			Intent.ACTION_VIEW,
			Intent.ACTION_VIEW,
			Intent.ACTION_VIEW
	};

	public static final String[] reviewUris = new String[] {
			"bazaar://details?id=%s",
			"cando://leave-review?id=%s",
			"myket://comment?id=%s",
			"parshub://comment?q=%s",
			"iranapps://app/%s?a=comment&r=5"
	};

	public static int[] marketNameResIds = new int[] {
			R.string.market_bazaar,
			R.string.market_cando,
			R.string.market_myket,
			R.string.market_parshub,
			R.string.market_iranapps
	};

	public static void openPlayStore(final Context context) {
		final String appPackageName = context.getPackageName();
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
				appPackageName));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// A failure, such as no app able to open the link, is only logged.
			e.printStackTrace();
		}
	}

	// Falls back to the Play Store page when the chosen market cannot handle the review intent.
	public static void openMarketReview(final Context context, int marketCode) {
		// marketCode must be 0 to 4; for 2 the action is ACTION_VIEW and the data is the third
		// review URI with %s replaced by the package name. A code outside that range throws before
		// the try.
		final Intent intent = new Intent(marketActions[marketCode]);
		intent.setData(Uri.parse(String.format(reviewUris[marketCode], context.getPackageName())));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			openPlayStore(context);
		}
	}

	/**
	 * Six int codes, numbered 1 to 6.
	 */
	public static final class ResultCode {
		public final static int CODE_A = 1;
		public final static int CODE_B = 2;
		public final static int CODE_C = 3;
		public final static int CODE_D = 4;
		public final static int CODE_E = 5;
		public final static int CODE_F = 6;
		private final static int[] CODES = {CODE_A, CODE_B, CODE_C, CODE_D, CODE_E, CODE_F};

		protected ResultCode() {
		}
	}
}
