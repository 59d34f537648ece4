package com.elnorix.smittyloader.util;

import java.text.DateFormat;
import java.util.Date;

public class DateUtils {

	/** The date and time in the default locale's short form. */
	public static String formatDate(long time) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
	}
}
