/*
 * End-to-end Robolectric tests of the scans. Each starts from a MainActivity button, follows
 * ScanActivity to its report, and checks AppActivity, FoundActivity or SafeActivity against files
 * written to external storage, with EICAR as the infected content. setUp starts the test server,
 * mounts storage and clears MainActivity's static scan state and lists, which would otherwise
 * carry over between tests. The last test swaps in DeviceActivityManager so the scan screen has
 * memory figures to show.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The doubled backslash is a single character, so the file content is the standard test string
     * byte for byte. The server names it "EICAR-Test-File".
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    File storage;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        MainActivity.reset_scan();
        MainActivity.ignore_pacake.clear();
        MainActivity.allow_filetype.clear();
    }

    /** Follows MainActivity into ScanActivity and the scan to its report, which it returns. */
    static Intent scanToReport(MainActivity main) throws Exception {
        // scanToReport makes two hops: MainActivity starts ScanActivity, and ScanActivity starts
        // the report when the scan ends. The last wait makes sure the percent text reads
        // scan_complete before the report intent is taken.
        TestSupport.pumpUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15000);
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        // Building ScanActivity from the captured intent keeps whatever extras MainActivity put in
        // it.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        TestSupport.pumpUntil(() -> shadowOf(scan).peekNextStartedActivity() != null, 30000);
        TestSupport.pumpUntil(() -> ((TextView) scan.findViewById(R.id.scan_percent)).getText().toString()
                .equals(scan.getString(R.string.scan_complete)), 5000);
        return shadowOf(scan).getNextStartedActivity();
    }

    static MainActivity clickOnMain(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return main;
    }

    @Test
    public void scanAppsMarksTheInstalledAppsWhoseApkIsInfected() throws Exception {
        // Both packages point at the same infected apk, so both must be counted and marked.
        String apk = TestSupport.write(storage, "base.apk", EICAR).getAbsolutePath();
        TestSupport.install("com.evil.app", null, null, apk);
        TestSupport.install("org.evil.app", null, null, apk);

        Intent report = scanToReport(clickOnMain(R.id.scan_app));
        assertEquals(AppActivity.class.getName(), report.getComponent().getClassName());
        AppActivity apps = Robolectric.buildActivity(AppActivity.class, report).setup().get();
        assertEquals("2 " + apps.getString(R.string.app_virus_detected),
                ((TextView) apps.findViewById(R.id.txtAppVirus)).getText().toString());
        ListView list = (ListView) apps.findViewById(R.id.lvApps);
        int marked = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.app_package)).getText().toString();
            boolean mark = row.findViewById(R.id.app_virus).getVisibility() == View.VISIBLE;
            // A row's mark must match whether its package ends in ".evil.app". name is the
            // assertion message, so a failure names the row.
            assertEquals(name, name.endsWith(".evil.app"), mark);
            if (mark) {
                marked++;
            }
            if (name.equals("com.evil.app")) {
                // Clicking com.evil.app's row must open the system app-details settings for that
                // package.
                list.performItemClick(row, i, i);
            }
        }
        assertEquals(2, marked);
        Intent details = shadowOf(apps).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.evil.app", details.getDataString());
        // The go-back button must return to MainActivity.
        apps.findViewById(R.id.btn_goback).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());

        // Opened again, the list still follows the installed apps
        ListView again = (ListView) Robolectric.buildActivity(AppActivity.class, report).setup().get().findViewById(R.id.lvApps);
        int count = again.getAdapter().getCount();
        TestSupport.install("com.new.app", null, null, null);
        TestSupport.pumpUntil(() -> again.getAdapter().getCount() == count + 1, 5000);
    }

    @Test
    public void scanStorageFindsTheInfectedFileAndNotifies() throws Exception {
        // One infected file in Download and one clean file at the root, so exactly one detection
        // is expected from two processed files.
        TestSupport.write(new File(storage, "Download"), "eicar.txt", EICAR);
        TestSupport.write(storage, "clean.txt", "hello");

        Intent report = scanToReport(clickOnMain(R.id.scan_storage));
        assertEquals(FoundActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2, MainActivity.Processing);
        FoundActivity found = Robolectric.buildActivity(FoundActivity.class, report).setup().get();
        assertEquals("1 " + found.getString(R.string.found_title),
                ((TextView) found.findViewById(R.id.found_title)).getText().toString());
        // Row 0 shows the file name and the virus name returned by the server.
        View row = found.getListAdapter().getView(0, null, found.getListView());
        assertEquals("eicar.txt", ((TextView) row.findViewById(R.id.show_virus_file)).getText().toString());
        assertEquals("EICAR-Test-File", ((TextView) row.findViewById(R.id.show_virus_name)).getText().toString());

        NotificationManager nm = (NotificationManager) found.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished scan posts a notification whose tap intent opens FoundActivity.
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(found.getString(R.string.scan_notification_message), shadowOf(done).getContentText().toString());
        assertEquals(FoundActivity.class.getName(),
                shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void scanStorageOfCleanFilesIsSafe() throws Exception {
        TestSupport.write(storage, "clean.txt", "hello");
        TestSupport.write(storage, "notes.pdf", "world");

        Intent report = scanToReport(clickOnMain(R.id.scan_storage));
        // Two clean files give no detection, so the report is SafeActivity.
        assertEquals(SafeActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(0, MainActivity.count_detected);

        // The same path, changed since, is hashed and looked up anew
        File changed = TestSupport.write(storage, "clean.txt", EICAR);
        // Pushing lastModified 60000 ms ahead makes it differ even if the rewrite lands within the
        // file system's time resolution. The stored result for the old time then no longer
        // applies.
        changed.setLastModified(changed.lastModified() + 60000);
        report = scanToReport(clickOnMain(R.id.scan_storage));
        assertEquals(FoundActivity.class.getName(), report.getComponent().getClassName());
    }

    @Test
    public void scanFileBrowsesFoldersAndScansThePickedFile() throws Exception {
        TestSupport.write(storage, "eicar.txt", EICAR);
        TestSupport.write(new File(storage, "sub"), "inner.txt", "hello");

        MainActivity main = clickOnMain(R.id.scan_file);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(storage.getPath(), shadowOf(dialog).getTitle().toString());
        // ".." comes first because storage has a parent folder, followed by the sorted names.
        String[] items = {"..", "eicar.txt", "sub"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], shadowOf(dialog).getItems()[i].toString());
        }
        // Item 2 is the folder "sub", so a new dialog titled with its path opens, with ".." at 0
        // and inner.txt at 1.
        shadowOf(dialog).clickOnItem(2);
        AlertDialog sub = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(new File(storage, "sub").getPath(), shadowOf(sub).getTitle().toString());
        assertEquals("inner.txt", shadowOf(sub).getItems()[1].toString());
        // ".." returns to storage, and item 1 there is eicar.txt, which is handed to the listener
        // and scanned.
        shadowOf(sub).clickOnItem(0);
        AlertDialog up = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(storage.getPath(), shadowOf(up).getTitle().toString());
        shadowOf(up).clickOnItem(1);

        Intent report = scanToReport(main);
        assertEquals(FoundActivity.class.getName(), report.getComponent().getClassName());
        // Only the picked file is scanned, so there is exactly one detection and its entry ends
        // with the virus name.
        assertEquals(1, MainActivity.detected_list.size());
        assertTrue(MainActivity.detected_list.get(0).endsWith("EICAR-Test-File"));
    }

    @Test
    public void foundActivityDeletesOrIgnoresEachDetectionThenIsSafe() throws Exception {
        File deleted = TestSupport.write(storage, "a.exe", EICAR);
        File kept = TestSupport.write(storage, "b.exe", EICAR);
        for (File f : new File[] {deleted, kept}) {
            // Two detections are put straight into detected_list and count_detected in the name,
            // path, virus form joined by thum_key, so no scan runs.
            MainActivity.detected_list.add(f.getName() + MainActivity.thum_key + f.getPath() + MainActivity.thum_key + "EICAR-Test-File");
            MainActivity.count_detected++;
        }
        FoundActivity found = Robolectric.buildActivity(FoundActivity.class).setup().get();
        TextView title = (TextView) found.findViewById(R.id.found_title);

        // Clicking row 0 opens a dialog naming the file's path. The positive button deletes the
        // file, shows a toast, and drops the entry, so the title reads 1 and b.exe moves up to row
        // 0.
        found.getListView().performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(deleted.getPath()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(deleted.exists());
        assertEquals(found.getString(R.string.found_dialog_toast_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1 " + found.getString(R.string.found_title), title.getText().toString());
        assertEquals("b.exe", found.getListAdapter().getItem(0));

        found.getListView().performItemClick(null, 0, 0);
        // The negative button keeps the file but still drops the entry. With the list empty,
        // FoundActivity finishes, opens SafeActivity and leaves detected_list empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.exists());
        assertEquals(0, found.getListAdapter().getCount());
        assertTrue(found.isFinishing());
        assertEquals(SafeActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MainActivity.detected_list.size());
    }

    /** A device answers the memory of a process; Robolectric's ActivityManager answers null. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 20480;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(shadows = DeviceActivityManager.class)
    public void backStopsTheScanWhichShowsItsCpuAndRam() throws Exception {
        // 5000 entries, each a name and a path joined by thum_key, keep the scan running long
        // enough to be interrupted.
        for (int i = 0; i < 5000; i++) {
            MainActivity.scan_list.add("android" + MainActivity.thum_key + "/none");
        }
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TextView ram = (TextView) scan.findViewById(R.id.scan_ram_using);
        // The test waits until the RAM line shows the shadowed 20 MB before checking that the CPU
        // line ends in "%".
        TestSupport.pumpUntil(() -> ram.getText().toString().contains("% (20 MB/"), 5000);
        assertTrue(((TextView) scan.findViewById(R.id.scan_cpu_using)).getText().toString().endsWith("%"));
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Processing is read after back and a first idle, then must be unchanged one second later
        // and below 5000. This shows the scan stopped partway and never opened a report.
        int stopped = MainActivity.Processing;
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, MainActivity.Processing);
        assertTrue(stopped < 5000);
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
