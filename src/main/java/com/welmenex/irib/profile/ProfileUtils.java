package com.welmenex.irib.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welmenex.account.BaseUtils;
import com.welmenex.irib.R;

/**
 * This class contains some utility methods and classes for profile
 * section.
 */
public final class ProfileUtils extends BaseUtils {
	/**
	 * List of profile activity pages
	 *
	 */
	public enum LoginPage
	{
		PAGE_LOGIN,
		PAGE_REGISTER,
		PAGE_PROFILE,
		PAGE_FORGETPASS,
		PAGE_EDIT;
	}
	
	/**
	 * List of reasons for logging-in user
	 *
	 */
	public static final class LoginReason
	{
		/**
		 * These values are the loginReason cases in startProfileActivity; REASON_NONE and
		 * REASON_OTHER add no extra.
		 */
		public static final int REASON_NONE = 1,
				REASON_LOGIN = 2,
				REASON_OTHER = 3,
				REASON_BUY_PRODUCT = 4,
				REASON_REVIEW = 5,
				REASON_LIKE_PERSON = 6,
				REASON_FAV_PRODUCT = 7,
				REASON_COMPETITION_SUBMIT = 8,
				REASON_GIFTCODE_SUBMIT = 9;
		
		protected LoginReason() {}
		private static final int[] REASON_VALUES = new int[] {
			REASON_NONE, REASON_LOGIN, REASON_OTHER,
			REASON_BUY_PRODUCT, REASON_REVIEW, REASON_LIKE_PERSON,
			REASON_FAV_PRODUCT, REASON_COMPETITION_SUBMIT, REASON_GIFTCODE_SUBMIT
		};
		
		public static int[] getValues() {
			// Returns a copy, so callers cannot change the shared array.
			return REASON_VALUES.clone();
		}
	}
	
	/**
	 * Start profile activity from provided activity and expecting result.
	 * 
	 * @param act activity to start profile from it
	 * @param requestCode if set to 0, won't expect result
	 * @param loginReason loginReason to pass to activity
	 */
	public static void startProfileActivity(Activity act, int loginReason, int requestCode) {
		Intent intent = new Intent(act, ProfileActivity.class);
		// Login is the default page; REASON_LOGIN replaces it with the profile page.
		intent.putExtra("initialProfilePage", LoginPage.PAGE_LOGIN);
		switch (loginReason) {
		case LoginReason.REASON_COMPETITION_SUBMIT:
			intent.putExtra("loginReasonResId", R.string.profile_login_reason_competition_submit);
			break;
		case LoginReason.REASON_FAV_PRODUCT:
			intent.putExtra("loginReasonResId", R.string.profile_login_reason_fav_product);
			break;
		case LoginReason.REASON_LIKE_PERSON:
			intent.putExtra("loginReasonResId", R.string.profile_login_reason_like_person);
			break;
		case LoginReason.REASON_REVIEW:
			intent.putExtra("loginReasonResId", R.string.profile_login_reason_review);
			break;
		case LoginReason.REASON_BUY_PRODUCT:
			intent.putExtra("loginReasonResId", R.string.profile_login_reason_buy_product);
			break;
		case LoginReason.REASON_LOGIN:
			intent.putExtra("initialProfilePage", LoginPage.PAGE_PROFILE);
			break;
		case LoginReason.REASON_GIFTCODE_SUBMIT:
			intent.putExtra("loginReasonResId", R.string.profile_login_reason_giftcode_submit);
			break;
		}
		// A requestCode of 0 starts the activity without waiting for a result.
		if (requestCode == 0) {
			act.startActivity(intent);
		} else {
			act.startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Whether account has minimum level or not.
	 */
	public static boolean hasMinimumLevel(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		// A missing level is read as 0, which always fails the check below.
		int level = prefs.getInt("level", 0);
		return level >= 10;
	}
}
