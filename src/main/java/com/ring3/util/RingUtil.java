package com.ring3.util;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Where the rings live: each app keeps them in <SD card>/MagicRing/<package name>.
 */
public class RingUtil {
	/**
	 * "/" followed by the package name, set by setSubFolder.
	 */
	public static String strRingSubFolder = "";

	public static void setSubFolder(String packageName) {
		strRingSubFolder = "/" + packageName;
	}

	/**
	 * The SD card's root, without a trailing slash.
	 */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The app's ring folder, without a trailing slash.
	 */
	public static String getSubFolder() {
		return getRootPath() + "/MagicRing" + strRingSubFolder;
	}

	/**
	 * The recorder's temp folder, without a trailing slash; the recorder makes it when missing.
	 */
	public static String getTempFolder() {
		return getRootPath() + "/MagicRing/temp";
	}

	public static void copyFile(String strFrom, String strTo) throws Exception {
		Files.copy(new File(strFrom).toPath(), new File(strTo).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
