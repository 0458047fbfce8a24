/*
 * Started service that offers no binding, because onBind returns null.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
