// Stand-in for an outside string-hiding library that can't be had here. It decodes nothing:
// SCDec hands the hidden text back unchanged, so a hidden key is the ScKit text itself.
package com.haxapps;

public class SCObj {
	public static String SCDec(String value, String key) {
		return value;
	}
}
