/*
 * Adds or clears FLAG_FULLSCREEN on the given window, which hides or shows the status bar; the
 * helper keeps no state of its own.
 */
package com.elnorix.smittyloader.util;

import android.view.Window;
import android.view.WindowManager;

public class FullscreenHelper {

	public void enter(Window window) {
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void exit(Window window) {
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
