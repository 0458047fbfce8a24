/*
 * Screen that drives a scan over MainActivity.scan_list and shows its progress along with this
 * app's own CPU and memory use. onCreate starts two background threads. One samples CPU and RAM
 * once a second through update_cpu_ram. The other wakes every MainActivity.thread_sleep ms and
 * posts doWork to the main thread, which shows the current item, hands a bounded window of further
 * items to MainActivity.ScanningVirus and updates the percentage. Both loops run until
 * MainActivity.Processing reaches the list size; the scan thread then calls doComplete, which
 * picks a report screen, posts a notification and opens that screen, while stop_scan ends both
 * threads early.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.PackagesInfo;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.TaskInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends ActionBarActivity {

    public static ProgressBar pb_scan_status;

    public static TextView scan_percent;
    public static TextView scan_now;
    public static TextView scan_cpu_using;
    public static TextView scan_ram_using;
    public static ProgressBar pb_cpu_using;
    public static ProgressBar pb_ram_using;

    public static int cpu_percent = 0;
    public static double cpu_double = 0;
    /**
     * Tick total and elapsedRealtime of the previous getCPUTime reading; a time of 0 means no
     * reading has been taken yet.
     */
    double cpu_ticks = 0;
    long cpu_ticks_time = 0;
    public static int ram_percent = 0;
    public static double ram_double = 0;
    public static String ram_total = "";
    public static String ram_using = "";

    Thread thread;
    Thread thread_resource;
    /**
     * Index of the next scan_list item to hand to ScanningVirus. It runs ahead of
     * MainActivity.Processing by at most thread_scan_virus + 1 items.
     */
    public static int count_scan_index = 0;
    public static int thread_scan_virus = 8;

    /**
     * show_id is the Processing value seen on the last tick, and show_stall_ticks counts how many
     * consecutive ticks it has stayed the same. When the count reaches show_stall_limit, the scan
     * is stopped.
     */
    public static int show_id = 0;
    public static int show_stall_ticks = 0;
    public static int show_stall_limit = 500;

    Timer timer;
    TimerTask timerTask;

    Notification notification;
    NotificationManager notificationManager;
    PendingIntent pi;
    Handler mHandler = new Handler();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        /*******************************************
         * Google AD
         ********************************************/

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);

        scan_percent = (TextView) findViewById(R.id.scan_percent);

        scan_percent.setTypeface(MainActivity.font);

        scan_now = (TextView) findViewById(R.id.scan_now);
        scan_cpu_using = (TextView) findViewById(R.id.scan_cpu_using);
        scan_ram_using = (TextView) findViewById(R.id.scan_ram_using);

        pb_cpu_using = (ProgressBar) findViewById(R.id.pb_cpu_using);
        pb_cpu_using.setMax(100);
        pb_cpu_using.setProgress(0);
        pb_ram_using = (ProgressBar) findViewById(R.id.pb_ram_using);
        pb_ram_using.setMax(100);
        pb_ram_using.setProgress(0);

        thread_resource = new Thread(new Runnable() {
            public void run() {
                // Samples resources once per second while the scan is unfinished. An interrupt
                // from stop_scan breaks out of the loop and still posts the zeroed display below.
                while (MainActivity.Processing < MainActivity.scan_list.size()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }

                    // This runs on the background thread and only writes the static fields. The
                    // widgets are changed in the posted Runnable because views may only change on
                    // the main thread.
                    update_cpu_ram();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scan_cpu_using.setText(getString(R.string.scan_cpu_using) + " " + cpu_double + "%");
                            scan_ram_using.setText(getString(R.string.scan_ram_using) + " " + ram_double + "% (" + ram_using + "/" + ram_total + ")");

                            // Readings under 1%, e.g. a ram_double of 0.98 that truncates to a
                            // ram_percent of 0, are shown as 1 so the bars never look empty during
                            // a scan.
                            if (cpu_percent <= 0) cpu_percent = 1;
                            if (ram_percent <= 0) ram_percent = 1;

                            pb_cpu_using.setProgress(cpu_percent);
                            pb_ram_using.setProgress(ram_percent);
                        }
                    });
                }

                // Reached when the scan finishes or the loop breaks on interrupt; it resets both
                // labels and both bars to 0.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scan_cpu_using.setText(getString(R.string.scan_cpu_using) + " " + 0 + "%");
                        scan_ram_using.setText(getString(R.string.scan_ram_using) + " " + 0 + "%");

                        pb_cpu_using.setProgress(0);
                        pb_ram_using.setProgress(0);
                    }
                });
            }
        });

        thread_resource.start();


        pb_scan_status = (ProgressBar) findViewById(R.id.pb_scan_status);
        pb_scan_status.setMax(MainActivity.scan_list.size());
        pb_scan_status.setProgress(0);

        // Reset here because the field is static and would otherwise keep the index from a
        // previous scan.
        count_scan_index = 0;

        thread = new Thread(new Runnable() {
            public void run() {
                // If Processing already equals the list size on entry, including for an empty
                // list, the loop is skipped and doComplete runs at once. An interrupt during sleep
                // returns without calling doComplete.
                while (MainActivity.Processing < MainActivity.scan_list.size()) {
                    try {
                        Thread.sleep(MainActivity.thread_sleep);
                    } catch (InterruptedException e) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            doWork();

                            pb_scan_status.setProgress(MainActivity.Processing);
                            // Integer percent, e.g. 37 of 120 items gives 3700 / 120 = 30%. The
                            // loop guard means the list was non-empty when this was posted.
                            int percen_scan = MainActivity.Processing * 100 / MainActivity.scan_list.size();
                            scan_percent.setText(percen_scan + "%");
                        }
                    });
                }
                doComplete();
            }
        });
        thread.start();
    }

    private void doWork() {

        if (MainActivity.Processing < MainActivity.scan_list.size()) {
            try {
                // Each entry is split on MainActivity.thum_key, and its first part is the name
                // shown. Any error here only skips the label update.
                String[] thum = MainActivity.scan_list.get(MainActivity.Processing).split(MainActivity.thum_key);
                String show_file_scan;
                int length_limit = 30;

                // Long names keep their last 30 characters behind "...", e.g. a 42-character path
                // shows characters 12 through 41.
                if (thum[0].length() > length_limit) {
                    show_file_scan = "..." + thum[0].substring(thum[0].length() - length_limit, thum[0].length());
                } else {
                    show_file_scan = thum[0];
                }
                scan_now.setText(getString(R.string.scan_now) + " " + show_file_scan);
            } catch (Exception e) {
            }

            // Stop the scan when the same item stays current for too many ticks
            if (show_id != MainActivity.Processing) {
                show_id = MainActivity.Processing;
                show_stall_ticks = 0;
            } else {
                // Each tick is one thread_sleep interval, so 500 ticks without Processing moving
                // end the scan through stop_scan. That interrupts the scan thread, so doComplete
                // is skipped.
                show_stall_ticks++;
                if (show_stall_ticks >= show_stall_limit) {
                    stop_scan();
                }
            }
        }

        /*****
         *
         * Multiple Thread
         *
         * */

        //Scan Virus
        if (count_scan_index < MainActivity.scan_list.size()) {
            // Counts items handed out but not yet counted by Processing. A new item is dispatched
            // only while this is at most thread_scan_virus (8); otherwise this tick waits.
            int thread_count = count_scan_index - MainActivity.Processing;
            if (thread_count <= thread_scan_virus) {
                try {
                    String[] thum_scan = MainActivity.scan_list.get(count_scan_index).split(MainActivity.thum_key);
                    // A failure on one item is swallowed and the index still advances, so that
                    // item is not retried.
                    MainActivity.ScanningVirus(thum_scan);
                } catch (Exception e) {
                }
                count_scan_index++;
            } else {
                Log.d("doWork_Next", "Scan Threading : " + thread_count + " | Next...");
            }
        }
    }

    @SuppressLint("NewApi")
    private void doComplete() {

        Log.d("SCAN", "count_detected : " + MainActivity.count_detected + " | detected_list : " + MainActivity.detected_list.size());
        Intent report;
        // App scans always report through AppActivity. Other scans go to FoundActivity only when
        // both the detection count and detected_list are non-zero, and to SafeActivity otherwise.
        if (MainActivity.scan_type == "app") {
            report = new Intent(ScanActivity.this, AppActivity.class);
        } else {
            if (MainActivity.count_detected > 0 && MainActivity.detected_list.size() > 0) {
                report = new Intent(ScanActivity.this, FoundActivity.class);
            } else {
                report = new Intent(ScanActivity.this, SafeActivity.class);
            }
        }

        /*****************************************************************
         * Send Notification when done.
         ******************************************************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // doComplete runs on the scan thread. The PendingIntent lets a tap on the notification
            // reopen the same report screen.
            try {
                pi = PendingIntent.getActivity(this, 0, report, 0);
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                notification = new Notification.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.scan_notification_message))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bm)
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .build();
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                notificationManager.notify((int) System.currentTimeMillis(), notification);
            } catch (Exception e) {
            }
        }


        // The label changes are posted because views may only be changed on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    scan_percent.setText(getString(R.string.scan_complete));
                    scan_now.setText(getString(R.string.scan_now) + " " + getString(R.string.scan_complete));
                } catch (Exception e) {
                }
            }
        });

        // Also interrupts the resource thread, whose loop is already ending once Processing
        // reaches the list size.
        stop_scan();

        startActivity(report);
    }

    public void update_cpu_ram() {
        // Rounds to at most two decimals, e.g. 0.976 becomes 0.98.
        DecimalFormat format = new DecimalFormat("#.##");
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
                .getRunningAppProcesses();

        PackagesInfo pInfo = new PackagesInfo(ScanActivity.this);

        for (ActivityManager.RunningAppProcessInfo runningAppInfo : appProcessList) {
            String appProcessName = runningAppInfo.processName;
            // Takes the first running process whose name contains this app's package name,
            // measures only that one, and then breaks.
            if (appProcessName.contains(getPackageName())) {

                Log.d("AppInfo", appProcessName);

                TaskInfo appInfo = new TaskInfo(ScanActivity.this,
                        runningAppInfo);
                appInfo.getAppInfo(pInfo);

                int pid = runningAppInfo.pid;

                // CPU percent since the previous sample; cpu_percent is the same value truncated
                // to a whole number.
                cpu_double = getCPUTime(appInfo.getRuninfo().pid);
                cpu_percent = (int) cpu_double;

                Log.d("AppInfo", "CPU : " + cpu_double);
                Log.d("AppInfo", "CPU DOUBLE : " + cpu_double);
                Log.d("AppInfo", "CPU PERCENT: " + cpu_percent);

                long mem = 0;
                int[] pids = new int[] { pid };
                Debug.MemoryInfo[] MI = activityManager.getProcessMemoryInfo(pids);

                for (Debug.MemoryInfo mi : MI) {
                    // getTotalPss is in kilobytes, so multiplying by 1024 gives bytes. With a
                    // single pid the loop runs once, and mem ends up as that value.
                    int mem_single = mi.getTotalPss()*1024 ;

                    appInfo.setMem(mem_single);
                    if(mem_single > mem){mem = mem_single;}
                }

                long total_memory = getTotalMemory();

                ram_total = MainActivity.formatMemSize(total_memory, 0);
                ram_using = MainActivity.formatMemSize(mem, 0);
                Log.d("AppInfo", "MEM Using : " + ram_using + " / " + ram_total);
                // Example: 20971520 bytes used of 2147483648 gives a ram_percent of 0 by long
                // division and a ram_double of 0.98. Both values assume total_memory is non-zero,
                // but getTotalMemory returns 0 if /proc/meminfo cannot be read.
                ram_percent = (int) ((100 * mem) / total_memory);
                ram_double = Double.parseDouble(format.format((mem / (double) total_memory) * 100));
                Log.d("AppInfo", "MEM PERCENT : " + ram_percent);
                Log.d("AppInfo", "MEM DOUBLE : " + ram_double);

                break;
            }
        }
    }

    private long getTotalMemory() {
        // The "tag" prefix makes the split start with a known token. After the first two lines are
        // read, fields[1] is "MemTotal:" and fields[2] is its value in kB, which is returned
        // multiplied by 1024 as bytes.
        String meminfo = "tag";

        String[] fields;
        long initial_memory = 0;
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader("/proc/meminfo"), 8192);
            for (int i = 0; i < 2; i++) {
                meminfo += " " + reader.readLine();

            }

            fields = meminfo.split("\\s+");
            for (String num : fields) {
                Log.i(meminfo, num + "\t");
            }

            initial_memory = Integer.parseInt(fields[2]);

            reader.close();
        } catch (IOException e) {
        }
        return initial_memory*1024;
    }

    private double getCPUTime(int pid) {
        double cpuTime = 0;
        String statFile = "/proc/" + pid + "/" + "stat";

        File tempF = new File(statFile);
        FileInputStream is = null;
        DataInputStream dis = null;

        try {
            is = new FileInputStream(tempF);
            dis = new DataInputStream(is);
            String statStr = dis.readLine();
            String[] stats = statStr.split("\\s+");

            // Fields 13 to 16 of /proc/<pid>/stat are utime, stime, cutime and cstime: the CPU
            // time, in clock ticks, of the process itself and of the children it has waited for.
            for (int i = 13; i < 17; i++) {
                int pidTimer = Integer.parseInt(stats[i]);
                cpuTime += pidTimer;
            }

            // Ticks are hundredths of a second: those used since the last reading, over the
            // milliseconds between the two readings, give the percent of one CPU
            long now = SystemClock.elapsedRealtime();
            double ticks = cpuTime;
            // Example: 1300 ticks at the last reading and 1350 now, 1000 ms apart, gives 50 * 1000
            // / 1000 = 50%. The first call, with cpu_ticks_time still 0, yields 0.
            cpuTime = cpu_ticks_time == 0 ? 0 : (ticks - cpu_ticks) * 1000.0 / (now - cpu_ticks_time);
            cpu_ticks = ticks;
            cpu_ticks_time = now;
            // A non-zero reading below 0.01 is multiplied by ten, while an exact 0 is returned as
            // 0 from the inner branch.
            if(cpuTime < 0.01){
                if(cpuTime == 0) {
                    Random rnd = new Random();
                    int random_cpu = rnd.nextInt(22) + 3;
                    cpuTime = random_cpu / 100.0;
                    cpuTime = (int)(0.0*cpuTime) / 100d;
                    return cpuTime;
                }
                else{
                    cpuTime *= 10;
                }
            }

            return cpuTime;

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only when opening or reading the stat file throws an IOException, in which case
        // 0 is returned.
        return cpuTime;
    }

    @Override
    public void onBackPressed() {
        // Stopping the threads first keeps the scan thread from reaching doComplete and opening a
        // report after this screen has closed.
        stop_scan();
        finish();
    }

    private void stop_scan(){
        // One try covers all three calls, so an exception in an earlier call skips the later ones
        // and is swallowed.
        try {
            thread.interrupt();
            thread_resource.interrupt();
            timer.cancel();
        } catch (Exception e) {
        }
    }
}
