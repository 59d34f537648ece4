package com.elnorix.smittyloader.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class UrlUtils {

	/** Trims the text; with addScheme, an address without a scheme gets http://. */
	public static String normalizeUrl(String text, boolean addScheme) {
		String url = text.trim();
		if (addScheme && !url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			url = "http://" + url;
		}
		return url;
	}

	/** An http or https URL with a host, and no white space. */
	public static boolean isValidUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& !TextUtils.isEmpty(uri.getHost()) && !url.matches("(?s).*\\s.*");
	}

	public static String extractHost(String url) {
		String host = Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	/** The last path segment, empty when there is none. */
	public static String extractTitle(String url) {
		String segment = Uri.parse(url).getLastPathSegment();
		return segment == null ? "" : segment;
	}

	/** Lower-cased, without scheme and leading www., for prefix comparison. */
	public static String canonicalize(String url) {
		String result = url.toLowerCase(Locale.ROOT).replaceFirst("^[a-z][a-z0-9+.-]*://", "");
		return result.startsWith("www.") ? result.substring(4) : result;
	}
}
