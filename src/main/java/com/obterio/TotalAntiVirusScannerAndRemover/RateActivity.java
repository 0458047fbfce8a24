/*
 * Keeps launch counts in the "rate_app" SharedPreferences. Each app_launched call adds one to
 * launch_count and stores the first-launch time once; when both thresholds are met it shows a
 * dialog whose buttons write through the same Editor. "Rate now" and "never" set dont_show_again,
 * after which app_launched returns at once. "Later" sets launch_count back to 0, so five more
 * launches are needed before the next prompt.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, after enough launches and days, asks once to rate the app.
 */
public class RateActivity {

    public static final String PREFS = "rate_app";
    public static final int DAYS_UNTIL_PROMPT = 3;
    public static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        // This check comes before any write, so launches stop being counted once the user has
        // opted out.
        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        long date_first_launch = prefs.getLong("date_first_launch", 0);
        // Zero means no time was stored yet. The first call stores the current time, and later
        // calls keep that value.
        if (date_first_launch == 0) {
            date_first_launch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_first_launch);
        }
        editor.commit();

        // Three days is 3 × 86,400,000 = 259,200,000 ms. Example: on the fifth launch, with the
        // first launch four days earlier, 5 >= 5 holds and now is past first + 259,200,000, so the
        // dialog shows.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_first_launch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, editor);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        String app = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.rate_title, app))
                .setMessage(context.getString(R.string.rate_message, app))
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dont_show_again", true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.app_link)));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // date_first_launch is kept, so after "later" the day limit is already met
                        // and only the launch count gates the next prompt.
                        editor.putLong("launch_count", 0).commit();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dont_show_again", true).commit();
                    }
                })
                .show();
    }
}
