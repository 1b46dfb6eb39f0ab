/*
 * Returns one random UUID per installation: the first call reads it from private shared
 * preferences, creating and saving one if absent, and later calls reuse the static cache under the
 * class lock.
 */
package com.welmenex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class InstallationId {
	private static String cachedId = null;

	public synchronized static String getInstallationId(Context context) {
		if (cachedId == null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("INSTALLATION",
					Context.MODE_PRIVATE);

			String id = sharedPreferences.getString("id", "NOTSET");
			if (id.equals("NOTSET")) {
				id = UUID.randomUUID().toString();
				sharedPreferences.edit().putString("id", id).apply();
			}
			cachedId = id;
		}

		return cachedId;
	}
}
