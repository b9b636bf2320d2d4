/*
 * Pulls an id value out of a URL's "?id=" parameter.
 */
package com.ixtebex.mobile.platform.util;

public class UrlParser {
	public static boolean isValid(String url){
		return false;
	}
	
	public static String extractId(String url){
		String id = null;
		try {
			// Keeps the text after the first "?id=" up to the first character that is not a
			// letter, digit or dot. For example, "x?id=com.a.b&y=1" gives "com.a.b". Without
			// "?id=", the index error is caught and null is returned.
			String aid = url.split("\\?id=")[1];
			if (aid != null) {
				id = aid.split("[^\\.A-Za-z0-9]")[0];
				return id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
