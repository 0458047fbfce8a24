package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds and deletes empty folders under external storage. Results stay in a static list between
 * the two calls.
 */
public class EmptyFileHelpher {

	// paths of all empty folders found.
	private static ArrayList<String> pathList = new ArrayList<String>();

	/**
	 * Records the empty subfolders of root and recurses into non-empty ones. It returns the
	 * running total. Unreadable folders are skipped, and root itself is never recorded.
	 */
	private static long traverseEmptyFolders(File root) {

		// root should be a directory!
		if (root.isFile()) {
			throw new IllegalArgumentException(
					"Argument should be a directory.");
		}

		File fs[] = root.listFiles();
		if (fs == null) {
			return pathList.size();
		}

		// get every child directory and recursively search for empty ones
		for (File f : fs) {
			if (f.isDirectory()) {

				// if it is an empty folder, add it to the path list;
				File[] children = f.listFiles();
				if (children == null) {
					continue;
				}
				if (children.length == 0) {
					pathList.add(f.getAbsolutePath());
				} else {
					traverseEmptyFolders(f);
				}
			}
		}

		return pathList.size();
	}

	/**
	 * Returns the count of empty folders, not a size, or 0 when storage is not writable.
	 */
	public static long getEmptyFile() {

		pathList.clear(); // clear old value first.

		if (ExternalStorage.isWritable()) {

			File root = Environment.getExternalStorageDirectory();

			return traverseEmptyFolders(root);

		}

		return 0;
	}

	/**
	 * Deletes only the folders from the last scan, so parents left empty by this are kept. Returns
	 * false when none were found.
	 */
	public static boolean clearEmptyFolder() {

		if (pathList.size() > 0) {
			for (int j = 0; pathList.size() > j; j++) {

				File keyFileDelete = new File(pathList.get(j));
				if (keyFileDelete.exists()) {
					keyFileDelete.delete();

				}
			}
			return true;
		} else {
			return false;
		}

	}
}
