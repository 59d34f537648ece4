package com.elnorix.smittyloader.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.haxapps.SCObj;

/**
 * The JavaScript and save folder settings, under the same keys as the Settings screen's
 * preferences, so the screen, the browser's menu and the folder dialog share one value each.
 */
public class JavaScriptSettings {

	private static final String KEY_SAVE_FOLDER = SCObj.SCDec("ScKit-4ab73fac6a62f1b0f6e9793987c39fd5",
			"ScKit-518e5501027fe260");
	private static final String KEY_JAVASCRIPT = SCObj.SCDec("ScKit-b108f07c05762dc6b4aaede051766728",
			"ScKit-518e5501027fe260");
	private static final String DEFAULT_FOLDER = SCObj.SCDec("ScKit-fb3ff0b69935ef56cf503451159f3bc3",
			"ScKit-518e5501027fe260");

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean isJavaScriptEnabled(Context context) {
		return prefs(context).getBoolean(KEY_JAVASCRIPT, false);
	}

	public static void setJavaScriptEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean(KEY_JAVASCRIPT, enabled).apply();
	}

	public static String getSaveFolder(Context context) {
		return prefs(context).getString(KEY_SAVE_FOLDER, DEFAULT_FOLDER);
	}

	public static void setSaveFolder(Context context, String folder) {
		prefs(context).edit().putString(KEY_SAVE_FOLDER, folder).apply();
	}
}
