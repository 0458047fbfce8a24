/*
 * Robolectric tests of the static scan rules. They cover ignoreFileType's default lists and how
 * server-given lists replace them, ScanningVirus skipping a file over limit_file_size and
 * finishing when the server is unreachable, formatMemSize's units, and AppUtilities filtering and
 * marking installed apps. setUp resets the static scan counters, scan_type and both lists, which
 * would otherwise carry over between tests.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import static com.obterio.TotalAntiVirusScannerAndRemover.MainActivity.formatMemSize;
import static com.obterio.TotalAntiVirusScannerAndRemover.MainActivity.ignoreFileType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.obterio.TotalAntiVirusScannerAndRemover.Model.AppUtilities;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.PackagesInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MainActivity.reset_scan();
        MainActivity.scan_type = "";
        MainActivity.ignore_pacake.clear();
        MainActivity.allow_filetype.clear();
    }

    @Test
    public void ignoreFileTypeUsesTheDefaultListsUntilTheServerGivesItsOwn() {
        // With both lists empty the defaults apply: an empty name, "Android" and a package on the
        // default list are ignored. ".EXE" is scanned whatever its case, while .mp4 and .com are
        // ignored.
        assertTrue(ignoreFileType(""));
        assertTrue(ignoreFileType("Android"));
        assertTrue(ignoreFileType("com.google.maps"));
        assertFalse(ignoreFileType("com.evil.app"));
        assertFalse(ignoreFileType("virus.EXE"));
        assertTrue(ignoreFileType("movie.mp4"));
        assertTrue(ignoreFileType("eicar.com"));

        // Once either list has entries the defaults no longer apply. The added "evil" makes
        // com.evil.app ignored, the formerly ignored package is scanned, .com becomes allowed and
        // .exe is now ignored.
        MainActivity.ignore_pacake.add("evil");
        MainActivity.allow_filetype.add(".com");
        assertTrue(ignoreFileType("com.evil.app"));
        assertFalse(ignoreFileType("com.google.maps"));
        assertFalse(ignoreFileType("eicar.com"));
        assertTrue(ignoreFileType("virus.exe"));
    }

    @Test
    public void aFileOverTheLimitIsNotAskedAndAScanEndsWhenTheServerIsDown() throws Exception {
        TestSupport.startServer();
        File eicar = TestSupport.write(context.getFilesDir(), "eicar.txt", ScanTest.EICAR);
        // ScanningVirus takes a two-element array of name, then path.
        String[] entry = {eicar.getName(), eicar.getPath()};
        // ScanningVirus reads these statics, so the test fills them before calling it.
        MainActivity.sp = context.getSharedPreferences(MainActivity.spdb, 0);
        MainActivity.editor = MainActivity.sp.edit();
        MainActivity.api_server = context.getString(R.string.xvlnw_api_server);
        long limit = MainActivity.limit_file_size;
        // One byte below the file's length puts the file just over the limit.
        MainActivity.limit_file_size = eicar.length() - 1;
        try {
            MainActivity.ScanningVirus(entry);
        } finally {
            // limit_file_size is static, so it is restored in finally for later tests.
            MainActivity.limit_file_size = limit;
        }
        assertEquals(1, MainActivity.Processing);
        // Processing still reaches 1, but no result is stored under path + thum_key +
        // lastModified, which shows the oversized file never reached the server.
        assertNull(MainActivity.sp.getString(eicar.getPath() + MainActivity.thum_key + eicar.lastModified(), null));

        // Nothing listens on port 1 of loopback, so the lookup fails. The scan still counts the
        // file, and count_secure of 2 covers both calls.
        MainActivity.api_server = "http://127.0.0.1:1/scan.php";
        MainActivity.ScanningVirus(entry);
        TestSupport.pumpUntil(() -> MainActivity.Processing == 2, 30000);
        assertEquals(0, MainActivity.count_detected);
        assertEquals(2, MainActivity.count_secure);
    }

    @Test
    public void formatMemSizeNamesItsUnit() {
        // 1536 at one decimal is 1536 / 1024 = 1.5 KB. 20,971,520 is 20 × 1,048,576, giving 20 MB,
        // and 2,147,483,648 is 2 × 1,073,741,824, giving 2 GB.
        assertEquals("512 B", formatMemSize(512, 0));
        assertEquals("1.5 KB", formatMemSize(1536, 1));
        assertEquals("20 MB", formatMemSize(20971520, 0));
        assertEquals("2 GB", formatMemSize(2147483648L, 0));
    }

    @Test
    public void installedAppsDropTheIgnoredAndAreMarkedOnlyAfterADetection() {
        TestSupport.install("com.google.maps", null, null, null);
        TestSupport.install("com.evil.app", null, null, null);
        List<String> names = new ArrayList<String>();
        for (Object app : AppUtilities.getInstalledApplication(context)) {
            names.add(((ApplicationInfo) app).packageName);
        }
        assertTrue(names.contains("com.evil.app"));
        // With the default lists, the package on the default ignore list is left out of the
        // installed apps.
        assertFalse(names.contains("com.google.maps"));

        // A detection entry joins name, path and virus name with thum_key. The name is upper case
        // here, yet it still matches "com.evil.app", so the match ignores case.
        MainActivity.detected_list.add("COM.EVIL.APP" + MainActivity.thum_key + "/base.apk" + MainActivity.thum_key + "EICAR-Test-File");
        // While count_detected is 0, checkAppVirus returns false even with an entry in
        // detected_list.
        assertFalse(AppUtilities.checkAppVirus("com.evil.app"));
        MainActivity.count_detected = 1;
        assertTrue(AppUtilities.checkAppVirus("com.evil.app"));
        assertFalse(AppUtilities.checkAppVirus("com.other.app"));
        // A process name that matches no package yields null.
        assertNull(new PackagesInfo(context).getInfo("com.no.such.process"));
    }
}
