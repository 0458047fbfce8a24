/*
 * Home screen of the scanner, which builds a list of scan targets and opens ScanActivity, plus a
 * one-tap cleaner. The targets are installed app packages, every file under external storage, or
 * one picked file. Each target is a "name<#>path" string in the static scan_list. ScanningVirus
 * takes one split entry, filters it by name and size, caches its SHA-256 in preferences keyed by
 * path and modification time, and posts the hash to api_server; the asynchronous reply then
 * updates the shared counters and detected_list. reset_scan must run before a list is rebuilt, and
 * sp/editor exist only after onCreate has run.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.EmptyFileHelpher;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.ExternalStorage;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.FileScanDialog;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.LogFileInfo;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.SysCacheCleanHelpher;
import com.obterio.TotalAntiVirusScannerAndRemover.Model.TaskKiller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {

	 /**
	  * Preferences file named by spdb, used as a hash cache whose keys are "path<#>lastModified"
	  * and whose values are hex SHA-256 strings.
	  */
	 public static SharedPreferences sp;
	 public static SharedPreferences.Editor editor;
	 private ProgressDialog dialog;
	public static String api_server = "", app_name = "", app_link = "", package_name = "";
	/**
	 * Processing goes up once per finished entry: at once for skipped entries, in onFinish for
	 * posted ones. count_secure and count_detected split the verdicts.
	 */
	public static int Processing = 0, count_detected = 0, count_secure = 0;
	
	/**
	 * thread_sleep becomes default_fast_scan after a skipped entry and default_normal_scan once a
	 * request is posted; nothing in this file reads it.
	 */
	public static int default_normal_scan = 100, default_fast_scan = 10, thread_sleep = default_fast_scan;
	/**
	 * Entries here have the form "name<#>path<#>virus", where the last part is the server's
	 * "virus" value.
	 */
	public static ArrayList<String> detected_list = new ArrayList<String>();
	public static ArrayList<String> scan_list = new ArrayList<String>();
	public static String scan_type = "";
	/**
	 * Size limit in bytes (10 MiB); longer files are counted secure without being hashed or
	 * posted.
	 */
	public static long limit_file_size = 10485760;
	public static String spdb = "vsar_sha256";
	// separator inside scan entries: "name<#>path" (and "<#>virus" for detections)
	public static String thum_key = "<#>";

	/**
	 * These defaults apply only while the matching list loaded from settings is empty; matching
	 * ignores case.
	 */
	public static String default_ignore_package[] = new String[] {"google", "android", "asus", "intel", "asrlabs", "vsar", "titantech", "skylabtech"};
	public static String default_allow_filetype[] = new String[] {".exe", ".txt", ".htm", ".html", ".java", ".js", ".dll", ".pdf", ".elf", ".apk", ".xml", ".zip", ".rar", ".gzip", ".7z", ".php"};
	
	/**
	 * Filled from the "setting" preferences JSON, whose "appskip" and "filetype" arrays supply
	 * these two lists.
	 */
	public static ArrayList<String> ignore_pacake = new ArrayList<String>();
	public static ArrayList<String> allow_filetype = new ArrayList<String>();
	ImageView logo;
	public static Typeface font;
	public Intent scanActivity;

	Button booster_cleanner, scan_app, scan_storage, scan_file;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Loads at most once per process while ignore_pacake is filled. On a parse error, such as
		// a missing "appskip" key, the rest is skipped silently, but any file types already added
		// stay.
		if(ignore_pacake.size() <= 0) {
			String setting_string = this.getApplicationContext().getSharedPreferences("setting", 0).getString("setting", "");
			if(!setting_string.isEmpty()) {
				try {
					JSONObject obj = new JSONObject(setting_string);
					JSONArray filetype_array = obj.getJSONArray("filetype");
					if(filetype_array.length() > 0) {
						for(int j = 0; j < filetype_array.length(); j++) {
							allow_filetype.add(filetype_array.getString(j));
						}
					}
					JSONArray skip_array = obj.getJSONArray("appskip");
					if(skip_array.length() > 0) {
						for(int j = 0; j < skip_array.length(); j++) {
							ignore_pacake.add(skip_array.getString(j));
						}
					}
				} catch (Exception e) {
				}
		    }
		 }
		    
        // The interstitial gates every scan start: a loaded ad is shown and closing it runs
        // NextActivity; if it is not loaded, NextActivity runs at once.
        final InterstitialAd interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(getString(R.string.admob_interestritial_id));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest2);
        interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() { }
        	public void onAdClosed() {
		    	NextActivity();
         }});
        
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);


		RateActivity.app_launched(this);

		font = Typeface.createFromAsset(this.getAssets(), "ThaiSansNeue.ttf");

		// The logo loops forever, showing the open frame for 2000 ms and the closed frame for 200
		// ms.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.ic_logo_open), 2000);
		animation.addFrame(getResources().getDrawable(R.drawable.ic_logo_close), 200);
		animation.setOneShot(false);

	    logo=(ImageView)findViewById(R.id.logo);
	    logo.setBackgroundDrawable(animation);
	    animation.start();
	    
	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        
        scan_app = (Button) findViewById(R.id.scan_app);
        scan_storage = (Button) findViewById(R.id.scan_storage);
        scan_file = (Button) findViewById(R.id.scan_file);
        booster_cleanner = (Button) findViewById(R.id.booster_cleanner);

		booster_cleanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BoosterTask runAsyncTask = new BoosterTask();
	    		runAsyncTask.execute();
			}
		});

	    // The endpoint that receives every hash post from ScanningVirus.
	    api_server = getString(R.string.xvlnw_api_server);
	    package_name = getPackageName();
	    app_name = getString(R.string.app_name);
	    app_link = "http://play.google.com/store/apps/details?id=" + package_name;
	    
        this.scanActivity = new Intent(this, ScanActivity.class);

	    scan_app.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		scan_type = "app";
		    	if (interstitial.isLoaded()) {
		    		interstitial.show();
		    	} else {
		    		NextActivity();
		    	}
			}
		});
        
	    scan_storage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		scan_type = "sdcard";
		    	if (interstitial.isLoaded()) {
		    		interstitial.show();
		    	} else {
		    		NextActivity();
		    	}
			}
		});
        
	    // A single-file scan resets first, then the picked file becomes the only entry. DialogTask
	    // rebuilds nothing for type "file", so this entry reaches ScanActivity unchanged.
	    scan_file.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reset_scan();
			    File mPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			    FileScanDialog fileDL = new FileScanDialog(MainActivity.this, mPath);
			    fileDL.addFileListener(new FileScanDialog.FileSelectedListener() {
			    	public void fileSelected(File file) {
			    		scan_type = "file";
			    		scan_list.add(file.getName() + thum_key + file.getAbsolutePath());
			    		if (interstitial.isLoaded()) {
			    			interstitial.show();
			    		} else {
			    			NextActivity();
			    		}}});
			    fileDL.showDialog();
			}
		});
        
        // These are assigned last, so ScanningVirus called before onCreate finishes would find sp
        // null.
        sp = this.getApplicationContext().getSharedPreferences(spdb, 0);
		editor = sp.edit();
	}
	
	/**
	 * The list is built off the UI thread in DialogTask, which also starts ScanActivity.
	 */
	private void NextActivity() {
    	MainActivity.DialogTask runAsyncTask = new MainActivity.DialogTask();
		runAsyncTask.execute();
	}
	
	/**
	 * Returns true when an entry should be skipped. In an app scan, or for names starting "com.",
	 * a name is skipped if it contains any ignore entry: "com.android.chrome" contains "android".
	 * Other names are kept only if they end with an allowed extension: "report.PDF" matches ".pdf"
	 * and is kept, while "notes.doc" is skipped. An SD file named "com.foo.apk" takes the package
	 * branch and is kept unless it contains an ignore entry.
	 */
	public static boolean ignoreFileType(String filename) {
		if (filename.isEmpty()) {
			return true;
		} else if(filename.equalsIgnoreCase("android")) {
			return true;
		} else if(scan_type == "app" || filename.toLowerCase().startsWith("com.")) {
			if (ignore_pacake.size() > 0) {
				for (int i = 0; i < ignore_pacake.size(); i++) {
					if (filename.toLowerCase().contains(ignore_pacake.get(i).toLowerCase())) {
						return true;
					}
				}
			} else {
				for (int i = 0; i < default_ignore_package.length; i++) {
					if (filename.toLowerCase().contains(default_ignore_package[i].toLowerCase())) {
						return true;
					}
				}
			}
		} else {
			if (allow_filetype.size() > 0) {
				for (int i = 0; i < allow_filetype.size(); i++) {
					if (filename.toLowerCase().endsWith(allow_filetype.get(i).toLowerCase())) {
						return false;
					}
				}
			} else {
		        for (int i = 0; i < default_allow_filetype.length; i++) {
		        	if (filename.toLowerCase().endsWith(default_allow_filetype[i].toLowerCase())) {
		        		return false;
		        	}
		        }
			}
			return true;
		}
		// Reached only from the package branch when no ignore entry matched, so the entry is
		// scanned.
		return false;
	}
	
	/**
	 * Makes the same counter and pace updates as secure_scan.
	 */
	public static boolean debug_scan() {
		count_secure++;
		Processing++;
		thread_sleep = default_fast_scan;
		return true;
	}
	
	/**
	 * Records an entry as clean without any request. It returns true so callers can write return
	 * secure_scan() in one step.
	 */
	public static boolean secure_scan() {
		count_secure++;
		Processing++;
		thread_sleep = default_fast_scan;
		return true;
	}

	/**
	 * Expects {name, path}. It always returns true; the verdict for a posted file arrives later in
	 * the handler, not in the return value.
	 */
	public static boolean ScanningVirus(final String[] FileSelected) {
		if(ignoreFileType(FileSelected[0])) return secure_scan();

		File fileselect;
		// A null path, or an array with fewer than two elements, throws inside this try and is
		// counted as secure.
		try {
			fileselect = new File(FileSelected[1]);
		} catch (Exception e) {
			Log.d("SCAN", "FILE Exception : " + e.getMessage());
			return secure_scan();
		}

		// fileselect cannot be null here. A missing file reports length 0, passes this check, and
		// then fails in hashing.
		if(fileselect != null && fileselect.length() > limit_file_size) {
			return secure_scan();
		}
		
		// The modification time is part of the key, so an edited file gets a new key and is hashed
		// again; its old entry stays in the file.
		String hash_key = FileSelected[1] + thum_key + fileselect.lastModified();
		String sha256 = sp.getString(hash_key, null);
		
		// Hashing happens only on a cache miss, and commit writes the new value synchronously
		// before the request is built. Unreadable files are counted secure.
		if(sha256 == null) {
			try {
				@SuppressWarnings("deprecation")
				HashCode sha256_hash = Files.hash(fileselect, Hashing.sha256());
				sha256 = sha256_hash.toString();
				Log.d("SCAN", "SHA-256 NEW HASH : " + sha256_hash);
			} catch (Exception e) {
				Log.d("SCAN", "SHA-256 NEW HASH Exception : " + e.getMessage());
				return secure_scan();
			}
			editor.putString(hash_key, sha256);
			editor.commit();
		}
		
		// The server receives this app's package name under "app_name", the hex hash as
		// "resource", and the bare file name.
		RequestParams params = new RequestParams();
		params.put("app_name", package_name);
		params.put("resource", sha256);
		params.put("filename", fileselect.getName());

		AsyncHttpClient client = new AsyncHttpClient();

		// Each posted entry raises Processing exactly once, in onFinish, and exactly one of
		// count_secure or count_detected in onSuccess or onFailure. So Processing reaching
		// scan_list.size() means every verdict is in.
		client.post(api_server, params, new TextHttpResponseHandler() {

				public void onFailure(int status_code, Header[] header, String string, Throwable error) {
					Log.d("SCAN", "AsyncHttpResponseHandler onFailure(); Index : " + Processing);
					count_secure++;
					thread_sleep = default_fast_scan;
				}
			
				public void onStart() {
					Log.d("SCAN", "AsyncHttpResponseHandler onStart(); Index : " + Processing);
					super.onStart();
				}
			
				public void onFinish() {
					Log.d("SCAN", "AsyncHttpResponseHandler onFinish(); Index : " + Processing);
					Processing++;
					super.onFinish();
				}

				public void onSuccess(int status_code, Header[] header, String string) {
					Log.d("SCAN", "AsyncHttpResponseHandler onSuccess(); Index : " + Processing);
					try {
						JSONObject obj = new JSONObject(string);
						String status = obj.getString("virus");
						Log.d("SCAN", "VIRUS Detected : " + status);
						// A JSON null comes back from getString as the text "null", so it counts
						// as clean, like an empty value. A missing "virus" key throws and falls
						// through to count_secure.
						if(!"null".equals(status) && !"".equals(status) && status != null && !TextUtils.isEmpty(status)) {
							count_detected++;
							String detected_save = FileSelected[0] + thum_key + FileSelected[1] + thum_key + status;
							detected_list.add(detected_save);
						} else {
							count_secure++;
						}
						return;
					} catch (JSONException e) {
						Log.d("SCAN", "onSuccess(); JSONException: " + e.getMessage());
					} catch (Exception e) {
						Log.d("SCAN", "onSuccess(); Exception: " + e.getMessage());
					}
					count_secure++;
				}
		});
		// Set after the post is queued; the reply has not arrived yet.
		thread_sleep = default_normal_scan;
		return true;
	}
	
    /**
     * Each entry pairs the package name with its sourceDir, so an app scan hashes the installed
     * APK. The name goes through the package branch of ignoreFileType.
     */
    public void getPackageList() {
        List<ApplicationInfo> appList = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : appList) {
            scan_list.add(app.packageName + MainActivity.thum_key + app.sourceDir);
        }
    }
	
	/**
	 * The path is appended to the external storage root, so "/" walks the whole storage.
	 */
	public void getSDCardList(String path) {
       File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
       getSDCardList_Save(root.getAbsolutePath());
       Log.d("SDCARD", "SD CARD ALL FILE SCAN : " + scan_list.size());
	}

	/**
	 * Depth-first recursion. listFiles returns null for unreadable or non-directory paths, and
	 * those are skipped without error.
	 */
	private void getSDCardList_Save(String pathdir_string) {
		File pathdir = new File(pathdir_string);
        File[] listFile = pathdir.listFiles();
		if (listFile != null && listFile.length > 0) {
 			for (int i = 0; i < listFile.length; i++) {
 				if (listFile[i].isDirectory()) {
 					getSDCardList_Save(listFile[i].getAbsolutePath());
 				} else {
					scan_list.add(listFile[i].getName() + MainActivity.thum_key + listFile[i].getAbsolutePath());
 				}
 			}
 		}
	}
	
	/**
	 * Called before each list build so the counters and lists describe only one scan.
	 */
	public static void reset_scan() {
		Processing = 0;
		count_detected = 0;
		count_secure = 0;
		scan_list.clear();
		detected_list.clear();
	}
	
	/**
	 * Runs the cleaning steps in one try, so the first step that throws silently cancels every
	 * later step. The 1500 ms sleep holds the non-cancellable dialog on screen a while longer.
	 */
	private class BoosterTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage("System Cache Cleaner & Speed Booster -  Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				TaskKiller.killer((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
				SysCacheCleanHelpher.clearCache(MainActivity.this);
				cleanThumnailFiles();
				LogFileInfo.clearLog();
				EmptyFileHelpher.getEmptyFile();
				EmptyFileHelpher.clearEmptyFolder();
				Browser.clearHistory(getContentResolver());
				isHistoryMarket();
				isGmailHistory();
				isMapHistory();
			} catch (Exception e) {
			}
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null)
				dialog.dismiss();
			// TaskKiller.clean_memory above 104857600 opens BCActivity; any smaller value shows a
			// toast.
			if(TaskKiller.clean_memory > 104857600) {
				MainActivity.this.startActivity(new Intent(MainActivity.this, BCActivity.class));
			} else {
				Toast.makeText(MainActivity.this, "Your Mobile is Fast UP!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rebuilds scan_list for "app" and "sdcard" scans. Type "file" keeps the entry already added
	 * by the picker.
	 */
	private class DialogTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage("Get file list, Please Wait...");
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(scan_type == "app") {
				reset_scan();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				getPackageList();
			} else if(scan_type == "sdcard") {
				reset_scan();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				getSDCardList("/");
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null)
					dialog.dismiss();
			// An empty list, for example when every storage directory was unreadable, stays on
			// this screen with a toast.
			if(scan_list.size() == 0) {
				Toast.makeText(MainActivity.this, getString(R.string.main_toast_not_file_scan), Toast.LENGTH_LONG).show();
			} else {
				MainActivity.this.startActivity(scanActivity);
			}
		}
	}
	
	/**
	 * Deletes only plain files directly inside DCIM/.thumbnails and leaves subfolders alone. It
	 * returns true whenever that folder exists, even if some deletes fail.
	 */
	private boolean cleanThumnailFiles() {
		boolean flag = false;
		if (ExternalStorage.isAvailable()) {
			String strDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			File rootFolder = new File(strDir + "/.thumbnails");
			if (rootFolder.exists() && rootFolder.isDirectory()) {
				File[] files = rootFolder.listFiles();
				for (File file : files) {
					if (!file.isDirectory())
						file.delete();
				}
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Clears the query suggestions of the provider with this authority. It returns false if that
	 * provider cannot be reached or rejects the call; the Gmail and Maps variants below do the
	 * same.
	 */
	private boolean isHistoryMarket() {
		try {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.google.android.finsky.RecentSuggestionsProvider",
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.clearHistory();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private boolean isGmailHistory() {
		try {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.google.android.gm.SearchHistoryProvider",
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.clearHistory();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	private boolean isMapHistory() {
		try {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.google.android.maps.SearchHistoryProvider",
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.clearHistory();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
		
	/**
	 * Picks the largest binary unit below the size, then formats with the given number of decimals
	 * in the default locale. 512 gives "512 B"; 1536 with digit 1 gives "1.5 KB"; 1073741824 with
	 * digit 1 gives "1.0 GB".
	 */
	public static String formatMemSize(long size, int digit) {
		String rt = "";
		if(1024 > size) {
			rt = String.valueOf(size) + " B";
		} else if(1048576 > size) {
			rt = String.format("%." + digit + "f", (float)size/1024) + " KB";
		} else if(1073741824 > size) {
			rt = String.format("%." + digit + "f", (float)size/1048576) + " MB";
		} else {
			rt = String.format("%." + digit + "f", (float)size/1073741824) + " GB";
		}
		return rt;
	}


}
