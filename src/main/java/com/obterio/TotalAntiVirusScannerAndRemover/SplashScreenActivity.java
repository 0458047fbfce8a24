/*
 * Splash screen that starts RealTimeService, posts this app's package name to the settings server
 * named in resources, and stores any non-empty reply. It then shows a looping logo and fills a
 * progress bar in steps of 3 every 100 ms before opening MainActivity and closing itself.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class SplashScreenActivity extends Activity {

	ProgressBar pb1;
	Thread thread;
	ImageView logo;

	TextView space_init_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);


		try {
			Intent svc = new Intent(this, RealTimeService.class);
			// A failure to start the service is ignored so the splash still proceeds.
			startService(svc);
		}catch (Exception e){}

		//Save Setting
		RequestParams params = new RequestParams();
		params.put("app_name", getPackageName());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(getString(R.string.setting_api_server), params ,new TextHttpResponseHandler() {

			@Override
			public void onFailure(int status_code, Header[] header, String string, Throwable error) {
			}

			@Override
			public void onSuccess(int status_code, Header[] header, String string) {
				// A non-empty response body replaces the "setting" string in the "setting"
				// preferences. Failures and empty replies leave the stored value unchanged.
				if( !string.isEmpty() ) {
					SharedPreferences dl = getApplicationContext().getSharedPreferences("setting", 0);
					SharedPreferences.Editor editor_dl = dl.edit();

					editor_dl.putString("setting", string);
					editor_dl.commit();
				}
			}
		});
		//------ Setting

		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.ic_logo_open), 2000);
		animation.addFrame(getResources().getDrawable(R.drawable.ic_logo_close), 200);
		animation.setOneShot(false);  //false keeps the animation looping

		logo = (ImageView) findViewById(R.id.logo);
		logo.setBackgroundDrawable(animation);
		animation.start();

		//Init
		space_init_title = (TextView) findViewById(R.id.space_init_title);
		space_init_title.setText(getString(R.string.space_init_title) +" (0%)");
		pb1 = (ProgressBar) findViewById(R.id.progressBar1);
		pb1.setMax(100);
		pb1.setProgress(0);

		thread = new Thread(new Runnable() {
			public void run() {
				// Starting at 0, 34 steps of 3 are needed because 33 steps only reach 99. The bar
				// caps the 34th step at 100, so the wait is about 3.4 seconds.
				while (pb1.getProgress() < pb1.getMax()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt from onDestroy or onBackPressed ends the thread here, so
						// doComplete never opens MainActivity.
						return;
					}

					// Update the progress bar
					runOnUiThread(new Runnable() {
						public void run() {
							pb1.incrementProgressBy(3);
							space_init_title.setText(getString(R.string.space_init_title) +" ("+pb1.getProgress()+"%)");
						}
					});
				}

				doComplete();
			}
		});

		thread.start();

	}

	private void doComplete(){
		runOnUiThread(new Runnable() {
			public void run() {

				if( thread != null ) thread.interrupt();

				Intent i = new Intent(SplashScreenActivity.this,
						MainActivity.class);

				// Calling finish() afterwards removes the splash from the back stack, so Back from
				// MainActivity does not return to it.
				startActivity(i);

				// close this activity
				finish();

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( thread != null ) thread.interrupt();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if( thread != null ) thread.interrupt();
		finish();
	}

}
