package com.elnorix.smittyloader.base;

/** A screen that may take the back press before the activity does. */
public interface BackPressHandler {
	/** Returns true when the press was handled. */
	boolean onBackPressed();
}
