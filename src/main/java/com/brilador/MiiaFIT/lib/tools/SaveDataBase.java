/*
 * Stores one string entry with commit, which writes synchronously, so the value is on disk by the
 * time the call returns.
 */
package com.brilador.MiiaFIT.lib.tools;

import android.content.Context;

/**
 * Persists one entry of the user's data in the "USERS_INFO" preferences, which YHApplication loads
 * at start.
 */
public class SaveDataBase {
	public static void saveUserInfo(Context context, String key, String value) {
		context.getSharedPreferences("USERS_INFO", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
