/*
 * Robolectric tests of start-up. The splash screen starts RealTimeService, counts its title up to
 * 100%, and saves the settings fetched from the server under "setting" before opening
 * MainActivity. MainActivity then applies those settings to its static lists. The second test
 * checks that pressing back on the splash stops the hand-off.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashCountsToFullThenOpensMainWithTheServersSettings() throws Exception {
        TestSupport.startServer();
        // These lists are static and outlive a test. Emptying them first proves the values checked
        // below come from the fetched settings.
        MainActivity.ignore_pacake.clear();
        MainActivity.allow_filetype.clear();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(RealTimeService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // The splash opens MainActivity only after its count finishes, so the test waits for the
        // start instead of checking at once.
        TestSupport.pumpUntil(() -> shadow.peekNextStartedActivity() != null, 15000);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((TextView) splash.findViewById(R.id.space_init_title)).getText().toString().endsWith("(100%)"));
        // The settings are saved separately from the hand-off, so a second wait comes before they
        // are compared with the stubs settings file.
        TestSupport.pumpUntil(() -> !splash.getSharedPreferences("setting", 0).getString("setting", "").isEmpty(), 10000);
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/settings.json"))).trim(),
                splash.getSharedPreferences("setting", 0).getString("setting", "").trim());

        // MainActivity is built from the intent the splash sent, so it starts as it would after a
        // real splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(MainActivity.allow_filetype.contains(".com"));
        assertTrue(MainActivity.ignore_pacake.contains("samsung"));
        assertNotNull(MainActivity.font);
        assertNotNull(main.findViewById(R.id.logo).getBackground());
        // All four feature buttons must be visible once settings are applied.
        for (int id : new int[] {R.id.scan_app, R.id.scan_storage, R.id.scan_file, R.id.booster_cleanner}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void backOnTheSplashOpensNothingMore() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onBackPressed();
        // end is fixed before pumping starts, so this keeps the looper running for five seconds of
        // wall-clock time, giving any delayed start a chance to fire. No activity may be started.
        long end = System.currentTimeMillis() + 5000;
        TestSupport.pumpUntil(() -> System.currentTimeMillis() > end, 10000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
