package com.ring3.util;

import java.text.DecimalFormat;

public class OtherUtil {
	/**
	 * The size as a person reads it: 512 gives "512B", 2048 gives "2.00KB", 3145728 gives "3.00MB".
	 */
	public static String FormatFileSize(long lBytes) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (lBytes < 1024) {
			return lBytes + "B";
		} else if (lBytes < 1024 * 1024) {
			return df.format(lBytes / 1024.0) + "KB";
		}
		return df.format(lBytes / (1024.0 * 1024.0)) + "MB";
	}
}
