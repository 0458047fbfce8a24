/*
 * Shows the outcome of a booster run: a banner ad, the killed-process count and the freed memory.
 * Both values are read from static fields of TaskKiller, and the memory is formatted by
 * MainActivity.formatMemSize in MainActivity's font. The static counters, sleep value and step
 * names declared here are not read anywhere in this class. onCreate only fills the views and wires
 * the go-back button.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.TaskKiller;

public class BCActivity extends ActionBarActivity {

    public static int cleaned = 0;
    public static int clean_all = 0;
    public static int clean_sleep = 333;
    public static int progreess_now = 0;
    /**
     * Ten step labels, kept exactly as written.
     */
    public static String[] clean = {"System Cache Clean", "Tnumnails Clean", "Log Clean", "Empty File Clean", "Browser Clear History", "Play History Clean", "Email History Clean", "Map History Clean", "Tasks Killer & Memory Booster", "Speed Booster"};
    public static String cleaning = "";

    /**
     * Nothing in this class assigns the thread, which is why go-back checks for null before
     * interrupting.
     */
    Thread thread = null;
    Handler handler = new Handler();

    TextView clean_now, process_killer, ram_booster;

    LinearLayout booster_cleanner_result;

    ProgressBar pb_big, pb1;
    Button btn_goback;
    TextView clean_percent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bc);

        AdRequest adRequest_ca;
        adRequest_ca = new AdRequest.Builder().build();
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(adRequest_ca);

        process_killer = (TextView) findViewById(R.id.process_killer);
        ram_booster = (TextView) findViewById(R.id.ram_booster);
        clean_percent = (TextView) findViewById(R.id.clean_percent);
        clean_percent.setTypeface(MainActivity.font);
        process_killer.setText("Process Killer : " + TaskKiller.killer_process);

        // A positive freed amount is shown as a formatted size, with 0 as the second argument.
        // Zero or a negative amount gets the fixed message instead.
        if(TaskKiller.clean_memory > 0) {
            ram_booster.setText("RAM Booster : " + MainActivity.formatMemSize(TaskKiller.clean_memory, 0));
        } else {
            ram_booster.setText("Your Mobile is Faster!");
        }

        // btn_goback
        btn_goback = (Button) findViewById(R.id.btn_goback);
        btn_goback.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {

                                              if(thread != null) {
                                                  thread.interrupt();
                                              }

                                              // MainActivity is started without finish(), so this
                                              // activity stays on the back stack.
                                              startActivity(new Intent(BCActivity.this, MainActivity.class));
                                          }
                                      }
        );
    }
}
