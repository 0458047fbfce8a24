package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.os.Environment;

/**
 * Tells whether external storage can be read, and whether it can be written.
 */
public class ExternalStorage {

	public static boolean isAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
