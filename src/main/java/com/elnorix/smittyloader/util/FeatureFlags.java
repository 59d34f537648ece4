package com.elnorix.smittyloader.util;

import java.util.Currency;
import java.util.Locale;

public class FeatureFlags {

	/**
	 * The default locale's currency is the euro. A locale without a country has no currency and
	 * throws IllegalArgumentException.
	 */
	public static boolean isEuroEnabled() {
		return "EUR".equals(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
	}
}
