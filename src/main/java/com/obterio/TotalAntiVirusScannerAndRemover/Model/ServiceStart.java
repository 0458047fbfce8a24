/*
 * Starts RealTimeService for every broadcast this receiver is given, without checking the intent's
 * action.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obterio.TotalAntiVirusScannerAndRemover.RealTimeService;

public class ServiceStart extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		 Intent myIntent = new Intent(context, RealTimeService.class);
		 context.startService(myIntent);
	}
}
