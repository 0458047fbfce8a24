/*
 * Deletes ".log" files, matched by lowercased name, depth-first through every readable folder of
 * external storage. clearLog() returns false without touching anything when storage is not
 * writable, and true once the walk ends, however many deletions succeed.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.os.Environment;

import java.io.File;

/**
 * Deletes the log files (ending in .log) found under external storage.
 */
public class LogFileInfo {

	public static boolean clearLog() {
		if (!ExternalStorage.isWritable()) {
			return false;
		}
		clearLog(Environment.getExternalStorageDirectory());
		return true;
	}

	private static void clearLog(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearLog(file);
			} else if (file.getName().toLowerCase().endsWith(".log")) {
				file.delete();
			}
		}
	}
}
