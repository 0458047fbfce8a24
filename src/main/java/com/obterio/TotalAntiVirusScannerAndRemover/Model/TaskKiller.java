/*
 * Kills background processes, leaving this app and a fixed set of system process names alone. It
 * records process counts and available memory before and after into public static fields for other
 * code to read. Each killer call overwrites all six fields.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.util.Log;

import com.obterio.TotalAntiVirusScannerAndRemover.MainActivity;

import java.util.List;

public class TaskKiller {
	public static int before_process = 0;
	public static int after_process = 0;
	public static int killer_process = 0;

	public static long before_memory = 0;
	public static long after_memory = 0;
	public static long clean_memory = 0;

	public static void killer(ActivityManager acm) {

		List<ActivityManager.RunningAppProcessInfo> taskList = acm
				.getRunningAppProcesses();
		// Number of running app processes before anything is killed.
		before_process = taskList.size();

		MemoryInfo memInfo_before = new MemoryInfo();
		acm.getMemoryInfo(memInfo_before);
		// availMem is the system's available memory in bytes.
		before_memory = memInfo_before.availMem;

		for (int i = 0; i < taskList.size(); i++) {
			RunningAppProcessInfo process = taskList.get(i);
			int importance = process.importance;
			int pid = process.pid;
			String pname = process.processName;
			// The excluded names are this app's own package name from MainActivity and core
			// system, phone, Bluetooth, UI and launcher processes.
			if ((!pname.equals(MainActivity.package_name))
					&& (!pname.equals("android"))
					&& !(pname.equals("com.android.bluetooth"))
					&& !(pname.equals("android.process.acore"))
					&& !(pname.equals("system"))
					&& !(pname.equals("com.android.phone"))
					&& !(pname.equals("com.android.systemui"))
					&& !(pname.equals("com.android.launcher"))) {
				Log.v("manager", "task " + pname + " pid: " + pid
						+ " has importance: " + importance + " WILL KILL");
				// killBackgroundProcesses is requested three times for each process that is not
				// excluded.
				for (int count = 0; count < 3; count++) {
					acm.killBackgroundProcesses(taskList.get(i).processName);
				}
			}
		}

		after_process = acm.getRunningAppProcesses().size();
		// For example, 40 processes before and 31 after gives 9. The result can be negative if
		// more processes start during the loop.
		killer_process = before_process - after_process;

		MemoryInfo memInfo_after = new MemoryInfo();
		acm.getMemoryInfo(memInfo_after);
		after_memory = memInfo_after.availMem;

		// Freed memory counts only a rise in available memory. For example, going from 500 MB to
		// 520 MB free gives 20 MB, while a drop is recorded as 0.
		if (after_memory > before_memory) {
			clean_memory = after_memory - before_memory;
		} else {
			clean_memory = 0;
		}

	}
}
