/*
 * Robolectric tests of the background pieces. RealTimeService counts Download files and installed
 * apps into RealTimeService.dl and notifies when a count rises. The boot broadcast starts that
 * service, and AppMonitor posts a notice for an added package. latestText returns the content text
 * of the last posted notification, or null when none was posted.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.obterio.TotalAntiVirusScannerAndRemover.Model.AppMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    String latestText() {
        List<Notification> all = notifications.getAllNotifications();
        // The last entry in getAllNotifications is taken as the newest notice.
        return all.isEmpty() ? null : shadowOf(all.get(all.size() - 1)).getContentText().toString();
    }

    @Test
    public void realTimeServiceTellsOfNewDownloadsAndNewApps() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        TestSupport.write(download, "first.pdf", "x");
        ServiceController<RealTimeService> service = Robolectric.buildService(RealTimeService.class).create();
        try {
            // The service's first pass records the counts as a baseline without notifying: one
            // file in Download, a nonzero app count and no notification.
            TestSupport.pumpUntil(() -> RealTimeService.dl.getInt(RealTimeService.sp_app_count, 0) > 0, 10000);
            assertEquals(1, RealTimeService.dl.getInt(RealTimeService.sp_download_count, 0));
            assertEquals(0, notifications.size());
            int apps = RealTimeService.dl.getInt(RealTimeService.sp_app_count, 0);

            // A second Download file raises the count, so the new-download notice must appear
            // while the app count stays unchanged.
            TestSupport.write(download, "second.apk", "x");
            String newDownload = app.getString(R.string.art_notification_new_download);
            TestSupport.pumpUntil(() -> newDownload.equals(latestText()), 10000);
            assertEquals(apps, RealTimeService.dl.getInt(RealTimeService.sp_app_count, 0));

            // Installing a package must raise the app count by exactly one and post the new-app
            // notice.
            TestSupport.install("com.new.app", "New App", "2.1", null);
            String newApp = app.getString(R.string.art_notification_new_app);
            TestSupport.pumpUntil(() -> newApp.equals(latestText()), 10000);
            assertEquals(apps + 1, RealTimeService.dl.getInt(RealTimeService.sp_app_count, 0));

            // Once the service is destroyed, its timer looks no more
            service.destroy();
            // A file written after destroy must go uncounted, so after six seconds the download
            // count is still 2, not 3.
            TestSupport.write(download, "third.zip", "x");
            Thread.sleep(6000);
            assertEquals(2, RealTimeService.dl.getInt(RealTimeService.sp_download_count, 0));
        } finally {
            // timer is a static field, so it is cancelled in finally; this stops it even when an
            // assertion fails.
            RealTimeService.timer.cancel();
        }
    }

    @Test
    public void bootStartsTheRealTimeService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the queued broadcast, so the receiver has run before the
        // started service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RealTimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anAddedPackageIsNotifiedWithItsLabelAndVersion() {
        TestSupport.install("com.new.app", "New App", "2.1", null);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new.app"));
        // The shadow application lists the receivers registered for ACTION_PACKAGE_ADDED, and the
        // first one must be AppMonitor.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(added);
        assertEquals(AppMonitor.class, receivers.get(0).getClass());
        // A PACKAGE_REMOVED intent for the same package must post nothing.
        receivers.get(0).onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, added.getData()));
        assertEquals(0, notifications.size());

        receivers.get(0).onReceive(app, added);
        Notification notice = notifications.getAllNotifications().get(0);
        // The text is the label, a space, then the version given to TestSupport.install: "New App"
        // and "2.1" make "New App 2.1".
        assertEquals("Scanning Virus New APP Now!", shadowOf(notice).getContentTitle().toString());
        assertEquals("New App 2.1", latestText());
    }
}
