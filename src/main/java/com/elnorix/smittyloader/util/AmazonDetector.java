package com.elnorix.smittyloader.util;

import android.content.Context;
import android.os.Build;

public class AmazonDetector {

	/** The device maker is Amazon (Fire TV), whose remote and store differ. */
	public static boolean isAmazon(Context context) {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
