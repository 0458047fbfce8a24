/*
 * Background service that every five seconds counts the files under the external-storage Download
 * folder and the installed apps, and posts a notification when either count has grown since the
 * last check. onCreate opens the preferences and schedules a Timer task that calls do_download and
 * then do_app. Each of these zeroes the shared static counters, recounts, compares the result with
 * the value stored in the "antivirus_download_monitor" preferences, and writes the new count back.
 * A notification tap opens SplashScreenActivity.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RealTimeService extends Service {

    public static final String TAG = "VIRUS_SERVICE";
    /**
     * Preferences file that holds both stored counts, under the keys sp_download_count and
     * sp_app_count. It is set in onCreate, so do_download and do_app must not run before that.
     */
    public static SharedPreferences dl;
    public static SharedPreferences.Editor editor_dl;
    public static SharedPreferences app;
    public static SharedPreferences.Editor editor_app;
    public static String sp_download_count = "download_count";
    public static String sp_app_count = "app_count";
    /**
     * Static so that a later instance's onCreate can cancel the timer an earlier instance
     * scheduled, which keeps only one polling task alive.
     */
    public static Timer timer;
    public static TimerTask timerTask;
    /**
     * Running totals for the current pass. reset_stats_count zeroes both at the start of each
     * do_download and do_app call, so they only hold a real count right after counting.
     */
    public static int download_count = 0;
    public static PendingIntent pi;
    public static Notification notification;
    public static NotificationManager notificationManager;
    public static Intent mainactivity;
    public static int app_count = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "VSAR SERVICE onStartCommand();");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the polling timer.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "VSAR SERVICE onCreate();");

        /*--- Download ---*/
        dl = getApplicationContext().getSharedPreferences("antivirus_download_monitor", 0); //MODE use value zero
        editor_dl = dl.edit();

        if (timer != null) timer.cancel();

        timerTask = new TimerTask() {
            public void run() {
                do_download();
                do_app();
            }
        };

        timer = new Timer();
        // The first pass runs after 3 seconds and then every 5 seconds, on the Timer's own
        // background thread rather than the main thread.
        timer.schedule(timerTask, 3000, 5000);
    }

    public void do_app() {
        reset_stats_count();

        PackageManager pm = getPackageManager();
        List<ApplicationInfo> appInfoList = pm.getInstalledApplications(0);
        for (ApplicationInfo app : appInfoList) {
            app_count++;
        }

        int app_monitor = dl.getInt(sp_app_count, 0);
        // A stored 0, or no stored value, is treated as the first run: the current count becomes
        // the baseline, so no notification fires.
        if (app_monitor == 0) {
            editor_dl.putInt(sp_app_count, app_count);
            editor_dl.commit();
            app_monitor = dl.getInt(sp_app_count, 0);
        }

        // A drop, e.g. from 120 stored to 118 now, just lowers the baseline silently. Only a rise
        // such as 120 to 121 notifies, and then 121 is stored.
        if (app_monitor > app_count) {
            editor_dl.putInt(sp_app_count, app_count);
            editor_dl.commit();

        } else if (app_monitor != app_count) {
            Log.d(TAG, "VSAR SERVICE APP is NEW!, Notification to user.");
            send_notification(getString(R.string.art_notification_new_app));

            editor_dl.putInt(sp_app_count, app_count);
            editor_dl.commit();
        }
    }

    public void do_download() {
        reset_stats_count();

        getSDCardList("/Download");

        int download_monitor = dl.getInt(sp_download_count, 0);
        // This uses contains rather than a zero check, so an empty folder's stored 0 stays a real
        // baseline and the first file to arrive (0 to 1) notifies.
        if (!dl.contains(sp_download_count)) {
            editor_dl.putInt(sp_download_count, download_count);
            editor_dl.commit();
            download_monitor = dl.getInt(sp_download_count, 0);
        }

        // Same rule as do_app: removed files lower the stored count quietly, while added files
        // notify before the new count is stored.
        if (download_monitor > download_count) {
            editor_dl.putInt(sp_download_count, download_count);
            editor_dl.commit();

        } else if (download_monitor != download_count) {
            Log.d(TAG, "VSAR SERVICE Download Directory is NEW!, Notification to user.");
            send_notification(getString(R.string.art_notification_new_download));

            editor_dl.putInt(sp_download_count, download_count);
            editor_dl.commit();
        }
    }

    @SuppressLint("NewApi")
    public void send_notification(String message) {
        // Only runs on API 11 and up, where Notification.Builder exists, so older devices get no
        // notification. Any failure while building or posting is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                mainactivity = new Intent(this, SplashScreenActivity.class);
                pi = PendingIntent.getActivity(this, 0, mainactivity, 0);
                notification = new Notification.Builder(getApplicationContext())
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bm)
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .build();
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Clears this app's earlier notifications so only the newest one shows. The id is
                // the current time truncated to int, so each post gets a fresh id.
                notificationManager.cancelAll();
                notificationManager.notify((int) System.currentTimeMillis(), notification);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        Log.d(TAG, "VSAR SERVICE onDestroy();");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "VSAR SERVICE onStart();");
    }

    public void reset_stats_count() {
        download_count = 0;
        app_count = 0;
    }

    public void getSDCardList(String path) {
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
        getSDCardList_Save(root.getAbsolutePath());
    }

    private void getSDCardList_Save(String pathdir_string) {
        File pathdir = new File(pathdir_string);
        // listFiles gives null when the path is missing, is not a directory or cannot be read, so
        // a missing Download folder counts 0 files. Subfolders are walked recursively, and only
        // non-directory entries are counted.
        File[] listFile = pathdir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    getSDCardList_Save(listFile[i].getAbsolutePath());
                } else {
                    download_count++;
                }
            }
        }
    }
}
