/*
 * Supports Robolectric tests: starts the local scan server over the stubs folder, writes test
 * files, registers packages with the shadow package manager, and drives the paused main looper
 * until posted work produces an expected state.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.ScanServer;

/** Test helpers: the scan server of stubs/, and pumping the paused main looper. */
final class TestSupport {

    static void startServer() throws IOException {
        // If the port is already bound, for example by a server started for an earlier test, the
        // BindException is swallowed and requests reach that listener.
        try {
            ScanServer.start(Paths.get("stubs"), ScanServer.PORT);
        } catch (BindException alreadyRunning) {
        }
    }

    static File write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Files.write creates or truncates the file, and characters outside US-ASCII are written
        // as '?'.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /** Installs a package; label, version and sourceDir may be null. */
    static void install(String name, String label, String version, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = sourceDir;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, failing after the deadline. */
    static void pumpUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the deadline, so a condition that is already true passes
        // however late; the 20 ms sleep gives background threads time to post results.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
