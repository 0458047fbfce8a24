/*
 * Drives RateActivity through repeated MainActivity launches. launch resets ShadowAlertDialog
 * first, so getLatestAlertDialog sees only a dialog from the launch just made.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

    static MainActivity launch() {
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void ratingIsAskedAfterEnoughLaunchesAndDaysUntilNever() {
        // Launches 1 to 4 stay below LAUNCHES_UNTIL_PROMPT, which is 5, so no dialog may appear
        // yet.
        for (int i = 1; i < RateActivity.LAUNCHES_UNTIL_PROMPT; i++) {
            launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Moving the first launch back four days passes the three-day limit, so the fifth launch
        // must prompt.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        RuntimeEnvironment.getApplication().getSharedPreferences(RateActivity.PREFS, 0).edit()
                .putLong("date_first_launch", fourDaysAgo).commit();

        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // "Never" sets dont_show_again. Idling runs the click, and the sixth launch must then show
        // no dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
