/*
 * Shows a banner ad and a headline built from MainActivity.count_detected. It also shows a list of
 * installed apps: AppUtilities fetches them and AppInfoAdapter renders them. A worker thread and a
 * main-thread Handler keep asking that adapter to refresh itself. The static updateList flag plus
 * a thread interrupt end the loop, and the go-back button, back key and onDestroy all run that
 * stop sequence before the activity finishes.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.AppInfoAdapter;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.AppUtilities;

/**
 * Lists installed apps with the detected count on top. Tapping a row opens that app's system
 * details screen, and a background thread refreshes the list every second.
 */
public class AppActivity extends ActionBarActivity {

    /**
     * Built during field setup, which happens on the main thread, so this Handler is tied to the
     * main looper. Runnables posted from the worker therefore run where touching the ListView is
     * allowed.
     */
    Handler mHandler= new Handler();
    TextView txtAppVirus;
    ListView mListAppInfo;
    Button btn_goback;
    /**
     * The refresh worker is interrupted on every exit path so that a pass asleep in Thread.sleep
     * wakes at once.
     */
    Thread thread;

    /**
     * This flag is static, so every instance shares it. The refresh loop runs only while it is
     * true; onCreate sets it, and back, go-back and destroy all set it to false.
     */
    public static boolean updateList = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        AdRequest adRequest_ca;
        adRequest_ca = new AdRequest.Builder().build();
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(adRequest_ca);

        txtAppVirus = (TextView) findViewById(R.id.txtAppVirus);
        txtAppVirus.setText(MainActivity.count_detected + " " + getString(R.string.app_virus_detected));

        mListAppInfo = (ListView) findViewById(R.id.lvApps);
        // The installed-app list is fetched only once here; the later refreshes go through the
        // adapter's updateResults instead of building a new adapter.
        AppInfoAdapter adapter = new AppInfoAdapter(this, AppUtilities.getInstalledApplication(this), getPackageManager());
        mListAppInfo.setAdapter(adapter);
        mListAppInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {

                final AppInfoAdapter mappadapter = (AppInfoAdapter) parent.getAdapter();
                // Each adapter item is an ApplicationInfo, and only its packageName is handed to
                // launchApp.
                final ApplicationInfo appInfo = (ApplicationInfo) mappadapter.getItem(pos);
                AppUtilities.launchApp(parent.getContext(), getPackageManager(), appInfo.packageName);
            }
        });

        // Refresh the app list once a second until the activity is left
        updateList = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked before the sleep. If updateList turns false while the thread
                // sleeps, one more refresh is still posted before the loop exits.
                while (updateList) {
                    try {
                        // An interrupt lands here and is swallowed, so the pass goes on to post
                        // and then rechecks the flag.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is read back from the ListView on each pass rather than
                            // captured once.
                            AppInfoAdapter mAppAdapter = (AppInfoAdapter) mListAppInfo.getAdapter();

                            mAppAdapter.updateResults();
                            Log.d("AppInfoAdapter", "Update AppInfoAdapter");
                        }
                    });
                }
            }
        });
        thread.start();

        // btn_goback
        btn_goback = (Button) findViewById(R.id.btn_goback);
        btn_goback.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {

                                              // The flag is cleared before the interrupt, so the
                                              // woken thread sees false at its next check.
                                              updateList = false;
                                              thread.interrupt();

                                              // MainActivity is started and this one finished, so
                                              // AppActivity does not stay on the back stack.
                                              startActivity(new Intent(AppActivity.this, MainActivity.class));
                                              finish();
                                          }
                                      }
        );
    }

    // onBackPressed
    @Override
    public void onBackPressed() {
        // This uses the same stop sequence as go-back but opens nothing, so finishing returns to
        // whatever screen lies below.
        updateList = false;
        thread.interrupt();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping here too covers exits that skip both back and go-back, so the loop cannot keep
        // posting to a destroyed activity.
        updateList = false;
        thread.interrupt();
        finish();
        super.onDestroy();
    }
}
