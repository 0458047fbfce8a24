/*
 * Static helpers over installed apps that read the scan state MainActivity keeps in static fields.
 * One returns installed apps that MainActivity.ignoreFileType does not exclude, one opens the
 * system settings page for a package, and one checks whether a package name appears in
 * MainActivity's detected list.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.obterio.TotalAntiVirusScannerAndRemover.MainActivity;

import java.util.List;

public class AppUtilities {

	/**
	 * Returns the ApplicationInfo entries, with meta-data, whose package names ignoreFileType does
	 * not exclude, in the order the PackageManager gave them.
	 */
	public static List getInstalledApplication(Context c) {
		List<ApplicationInfo> list = c.getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);
		List<ApplicationInfo> list_check = c.getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);

		Log.d("AppList", "AppList : " + list.size() + " | AppCheck : "
				+ list_check.size());

		// empty the second list; it is refilled with the non-ignored apps
		int list_check_size = list_check.size();
		// The size is captured before the loop because each remove(0) shrinks the list, so the
		// loop removes exactly the original number of entries.
		for (int i = 0; i < list_check_size; i++) {
			list_check.remove(0);
		}

		for (int i = 0; i < list.size(); i++) {
			String AppName = list.get(i).packageName;

			if (!MainActivity.ignoreFileType(AppName)) {
				Log.d("AppList", "AppList not match : " + AppName);
				list_check.add(list.get(i));
				Log.d("AppList", "AppList : " + list.size() + " | AppCheck : "
						+ list_check.size());
			}
		}

		return list_check;
	}

	/**
	 * Opens the settings details screen for packageName, or the app list screen if no activity
	 * handles the details action, and returns false on both paths.
	 */
	public static boolean launchApp(Context c, PackageManager pm,
			final String packageName) {

		try {
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + packageName));
			c.startActivity(intent);

		} catch (ActivityNotFoundException e) {

			Intent intent = new Intent(
					Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			c.startActivity(intent);

		}
		return false;
	}

	public static boolean checkAppVirus(final String pkName) {

		// When the detected count is zero, the list is not scanned and the result is false.
		if (MainActivity.count_detected > 0) {
			if (MainActivity.detected_list.size() > 0) {
				for (int i = 0; i < MainActivity.detected_list.size(); i++) {
					// String.split takes thum_key as a regular expression, and only the first
					// piece is compared with pkName. For example, an entry made of "com.bad.app",
					// then thum_key, then more text matches pkName "COM.BAD.APP" because the
					// comparison ignores case.
					final String[] thum = MainActivity.detected_list.get(i)
							.split(MainActivity.thum_key);
					if (thum[0].equalsIgnoreCase(pkName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
