/*
 * Shortens long display names for list rows; null passes through.
 */
package com.dorberio.adapter;

public class StringUtil {
	static private int maxEllipsize = 25;
	static public String ellipsize(String path){
		String ellipses_path = null;
		if(path == null){
			ellipses_path = null;
		}
		else if(path.length() > maxEllipsize){
			// A 30-character name keeps 24 characters plus "..." (27 in all); names of up to 25
			// characters pass unchanged.
			ellipses_path = path.substring(0, maxEllipsize - 1);
			ellipses_path = ellipses_path + "...";
		}
		else{
			ellipses_path = path;
		}
		return ellipses_path;
	}
}
