/*
 * Wraps one running process and resolves its ApplicationInfo lazily. The first getAppInfo call
 * looks the process name up through PackagesInfo.getInfo and keeps the result, so later calls
 * ignore their argument. A null result is not kept, so the lookup runs again on the next call.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * One running process: its RunningAppProcessInfo, the ApplicationInfo found for it and its memory.
 */
public class TaskInfo {

	private RunningAppProcessInfo runinfo;
	private ApplicationInfo appinfo;
	private int mem;

	public TaskInfo(Context context, RunningAppProcessInfo runinfo) {
		this.runinfo = runinfo;
	}

	public ApplicationInfo getAppInfo(PackagesInfo pInfo) {
		if (appinfo == null) {
			appinfo = pInfo.getInfo(runinfo.processName);
		}
		return appinfo;
	}

	public RunningAppProcessInfo getRuninfo() {
		return runinfo;
	}

	public void setMem(int mem) {
		this.mem = mem;
	}
}
