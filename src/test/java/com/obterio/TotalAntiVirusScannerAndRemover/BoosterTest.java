/*
 * Robolectric tests of the booster. Clicking booster_cleanner kills background processes and
 * removes thumbnails, logs and empty folders. BCActivity reports TaskKiller's static counts,
 * TaskKiller.killer leaves its skip list running, and EmptyFileHelpher counts and removes empty
 * folders. setUp mounts external storage and points the public directory at the same root, so
 * files written under storage are the ones the cleaners walk. runningProcesses replaces the
 * process list the shadow ActivityManager reports.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.obterio.TotalAntiVirusScannerAndRemover.Model.EmptyFileHelpher;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.TaskKiller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Robolectric never answers freeStorageAndNotify, so only one test in the run starts the booster. */
@RunWith(RobolectricTestRunner.class)
public class BoosterTest {

    File storage;
    ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
    }

    void runningProcesses(String... names) {
        List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
        for (String name : names) {
            // Each process gets a pid of 100 plus its index, so three names give pids 100, 101 and
            // 102.
            processes.add(new RunningAppProcessInfo(name, processes.size() + 100, null));
        }
        shadowOf(am).setProcesses(processes);
    }

    @Test
    public void boosterKillsProcessesAndCleansThumbnailsLogsAndEmptyFolders() throws Exception {
        File thumbnail = TestSupport.write(new File(storage, "DCIM/.thumbnails"), "t.jpg", "x");
        File log = TestSupport.write(new File(storage, "data"), "app.log", "x");
        // keep.txt sits beside app.log, so the log cleaner must delete only the .log file and
        // leave data in place.
        File kept = TestSupport.write(new File(storage, "data"), "keep.txt", "x");
        File empty = new File(storage, "empty");
        empty.mkdirs();
        runningProcesses("com.other.app");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.booster_cleanner).performClick();
        // The booster reports that it is done with a toast, so the test waits for any toast before
        // checking files and processes.
        TestSupport.pumpUntil(() -> ShadowToast.getLatestToast() != null, 15000);

        assertEquals("Your Mobile is Fast UP!", ShadowToast.getTextOfLatestToast());
        // getBackgroundPackage is the last package passed to killBackgroundProcesses, so the one
        // ordinary process must have been killed.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        assertFalse(thumbnail.exists());
        assertFalse(log.exists());
        // empty held nothing and goes, while data still holds keep.txt and so survives as a
        // folder.
        assertFalse(empty.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void resultScreenShowsTaskKillersFigures() {
        TaskKiller.killer_process = 3;
        // 200 × 1,048,576 = 209,715,200 bytes, which the result screen must show as "200 MB".
        TaskKiller.clean_memory = 200L * 1048576;
        BCActivity bc = Robolectric.buildActivity(BCActivity.class).setup().get();
        assertEquals("Process Killer : 3", ((TextView) bc.findViewById(R.id.process_killer)).getText().toString());
        assertEquals("RAM Booster : 200 MB", ((TextView) bc.findViewById(R.id.ram_booster)).getText().toString());

        // With nothing freed, the RAM line shows a fixed message in place of a size.
        TaskKiller.clean_memory = 0;
        bc = Robolectric.buildActivity(BCActivity.class).setup().get();
        assertEquals("Your Mobile is Faster!", ((TextView) bc.findViewById(R.id.ram_booster)).getText().toString());
    }

    @Test
    public void taskKillerSparesItsSkipListAndNeverCountsLessThanNothingFreed() {
        MainActivity.package_name = RuntimeEnvironment.getApplication().getPackageName();
        // Nine processes: one ordinary app, this app itself and seven system names. Only the first
        // may be killed.
        runningProcesses("com.other.app", MainActivity.package_name, "android", "com.android.bluetooth",
                "android.process.acore", "system", "com.android.phone", "com.android.systemui", "com.android.launcher");
        // Starting from -1 shows that killer sets the freed amount itself: it must end at 0 rather
        // than stay negative.
        TaskKiller.clean_memory = -1;
        TaskKiller.killer(am);
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        // before_process counts all nine processes, including the ones that were spared.
        assertEquals(9, TaskKiller.before_process);
        assertEquals(0, TaskKiller.clean_memory);
    }

    @Test
    public void emptyFoldersAreFoundBelowTheRootAndTheirParentsKept() throws Exception {
        // On an empty root nothing is found, clearEmptyFolder returns false, and the root folder
        // itself is never removed.
        assertEquals(0, EmptyFileHelpher.getEmptyFile());
        assertFalse(EmptyFileHelpher.clearEmptyFolder());
        assertTrue(storage.exists());

        File inner = new File(storage, "a/b");
        // a/b and c are empty and d holds a file, so the count is 2. a is not counted because it
        // still holds b, and after one pass a remains even though it is now empty.
        inner.mkdirs();
        new File(storage, "c").mkdirs();
        File full = new File(storage, "d");
        full.mkdirs();
        TestSupport.write(full, "f.txt", "x");
        assertEquals(2, EmptyFileHelpher.getEmptyFile());
        assertTrue(EmptyFileHelpher.clearEmptyFolder());
        assertFalse(inner.exists());
        assertTrue(new File(storage, "a").exists());
        assertFalse(new File(storage, "c").exists());
        assertTrue(full.exists());
    }
}
