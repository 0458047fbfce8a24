/*
 * Watches for newly installed apps and posts a notification about each one. When a package-added
 * broadcast arrives, the package name is taken from the intent's data URI and matched against the
 * installed package list to read its label and version name. A notification built from those
 * values opens SplashScreenActivity when tapped, and it replaces any notification this app is
 * already showing.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.obterio.TotalAntiVirusScannerAndRemover.R;
import com.obterio.TotalAntiVirusScannerAndRemover.SplashScreenActivity;

import java.util.List;

public class AppMonitor extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionStr = intent.getAction();

		if (Intent.ACTION_PACKAGE_ADDED.equals(actionStr)) {
			Uri data = intent.getData();
			// For a data URI such as "package:com.example.app", the scheme-specific part is just
			// "com.example.app".
			String pkgName = data.getEncodedSchemeSpecificPart();

			Log.i("AppService", pkgName);

			PackageManager pm = context.getPackageManager();

			// Flags of 0 ask for no extra package details, since only the name, label and version
			// name are read.
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				if (packageInfo.packageName.equals(pkgName)) {
					String appName = packageInfo.applicationInfo.loadLabel(
							context.getPackageManager()).toString();
					// Concatenating with "" turns a null versionName into the text "null" instead
					// of throwing.
					String appVersion = "" + packageInfo.versionName;

					Log.i("AppService", appName + " " + appVersion);

					// Notification.Builder first exists at API level 11, so older devices only get
					// the log line above.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						try {
							Bitmap bm = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ic_launcher);
							Intent mainactivity = new Intent(context,
									SplashScreenActivity.class);
							// Request code 0 and flags 0 mean a second call with an equal intent
							// gets back the same PendingIntent.
							PendingIntent pi = PendingIntent.getActivity(
									context, 0, mainactivity, 0);
							Notification notification = new Notification.Builder(
									context.getApplicationContext())
									.setContentTitle("Scanning Virus New APP Now!")
									.setContentText(appName + " " + appVersion)
									.setSmallIcon(R.drawable.ic_notification)
									.setLargeIcon(bm).setAutoCancel(true)
									.setContentIntent(pi).build();
							NotificationManager notificationManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							// Removing every notification this app has posted leaves only the
							// newest install notice on screen.
							notificationManager.cancelAll();
							// The current time in milliseconds, cut down to an int, gives each
							// call its own notification id.
							notificationManager.notify(
									(int) System.currentTimeMillis(),
									notification);

						} catch (Exception e) {
						}
					}
					// Package names are unique, so the scan stops at the first match.
					break;
				}
			}
		}
	}

}
