/*
 * Takes one snapshot of the installed applications when constructed and lets callers look up an
 * entry by process name. The constructor that takes a second argument asks the PackageManager for
 * meta-data as well.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class PackagesInfo {

	private List appList;

	public PackagesInfo(Context context) {

		PackageManager pm = context.getApplicationContext()
				.getPackageManager();
		// The list is read only here, so apps installed after construction are not found by
		// getInfo.
		appList = pm.getInstalledApplications(0);

	}
	
	  public PackagesInfo(Context context, String filter) {

	        PackageManager pm = context.getApplicationContext().getPackageManager();
	        appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

	    }

	    /**
	     * Linear search returning the first ApplicationInfo whose processName equals the argument,
	     * or null when the argument is null or nothing matches.
	     */
	    public ApplicationInfo getInfo(String process) {
	        ApplicationInfo info = null;
	        if (process != null) {
	            for (Iterator iter = appList.iterator(); iter.hasNext();) {
	                info = (ApplicationInfo)iter.next();
	                String processName = info.processName;
	                if (process.equals(processName)) {
	                	Log.d("SHORT: ", process + " " + processName);
	                    return info;
	                }
	            }
	        }
	        return null;
	    }
}
