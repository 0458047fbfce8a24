package com.obterio.TotalAntiVirusScannerAndRemover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.ScanServer;

/** Test helpers: the scan server of stubs/, and pumping the paused main looper. */
final class TestSupport {

    static void startServer() throws IOException {
        try {
            ScanServer.start(Paths.get("stubs"), ScanServer.PORT);
        } catch (BindException alreadyRunning) {
        }
    }

    /** Runs the main looper until the condition holds, failing after the deadline. */
    static void pumpUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
