/*
 * Walks the file system through a chain of AlertDialog lists. loadFileList always sets currentPath
 * and fileList together, and showDialog shows that pair. Picking a folder or ".." reloads the pair
 * and opens a new dialog, while picking anything else passes the file to each registered
 * FileSelectedListener in the order they were added. The listener list is read at click time, so
 * listeners added after showDialog still hear the pick.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses folders in a list dialog: a folder opens, ".." goes up, and a picked file is handed to
 * every listener.
 */
public class FileScanDialog {

	private static final String PARENT_DIR = "..";
	private final Activity activity;
	private final ArrayList<FileSelectedListener> fileListenerList = new ArrayList<FileSelectedListener>();
	private File currentPath;
	private String[] fileList;

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public FileScanDialog(Activity activity, File path) {
		this.activity = activity;
		loadFileList(path);
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListenerList.add(listener);
	}

	public void showDialog() {
		new AlertDialog.Builder(activity)
				.setTitle(currentPath.getPath())
				.setItems(fileList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ".." maps to the parent folder; every other name is taken as a child of
						// the folder the dialog is showing.
						File chosen = PARENT_DIR.equals(fileList[which]) ? currentPath.getParentFile()
								: new File(currentPath, fileList[which]);
						if (chosen.isDirectory()) {
							loadFileList(chosen);
							showDialog();
						} else {
							for (FileSelectedListener listener : fileListenerList) {
								listener.fileSelected(chosen);
							}
						}
					}
				}).show();
	}

	private void loadFileList(File path) {
		currentPath = path;
		ArrayList<String> names = new ArrayList<String>();
		// At the root getParentFile is null, so the dialog offers no ".." row there.
		if (path.getParentFile() != null) {
			names.add(PARENT_DIR);
		}
		// File.list returns null for a folder it cannot read, which leaves the dialog with only
		// "..". The names are sorted by plain String order, so upper case sorts before lower case.
		String[] children = path.list();
		if (children != null) {
			Arrays.sort(children);
			names.addAll(Arrays.asList(children));
		}
		fileList = names.toArray(new String[names.size()]);
	}
}
