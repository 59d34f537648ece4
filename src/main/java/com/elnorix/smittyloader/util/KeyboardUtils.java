/*
 * Hides the soft keyboard through InputMethodManager, using the window token of the focused view
 * or, when nothing has focus, that of the decor view. It also tells from the configuration whether
 * the device reports hardware keys.
 */
package com.elnorix.smittyloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Any view in the window supplies the token, so the decor view is used when no view has
		// focus.
		hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** The configuration reports keys, as a TV remote or a keyboard has. */
	public static boolean isHardwareKeyboardConnected(Context context) {
		// Only KEYBOARD_NOKEYS counts as no keyboard; both QWERTY and 12-key configurations give
		// true.
		return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}
}
