/*
 * Turns a list of ApplicationInfo entries into ListView rows. getView reuses the recycled row when
 * one is passed and inflates R.layout.list_app only when none is. It fills the icon and label
 * through the PackageManager, writes the package name, and shows the app_virus mark only when
 * AppUtilities.checkAppVirus reports that package. updateResults replaces the whole list with a
 * fresh AppUtilities.getInstalledApplication result, and notifyDataSetChanged makes the ListView
 * redraw with the new count.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.TotalAntiVirusScannerAndRemover.R;

import java.util.List;

/**
 * Rows of installed apps: icon, label, package name, and a mark on each app that the scan
 * detected.
 */
public class AppInfoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This is a raw List; getView casts every item to ApplicationInfo, and updateResults replaces
	 * the list object rather than editing it.
	 */
	private List mListAppInfo;
	private PackageManager mPackManager;

	public AppInfoAdapter(Context c, List list, PackageManager pm) {
		mContext = c;
		mListAppInfo = list;
		mPackManager = pm;
	}

	@Override
	public int getCount() {
		return mListAppInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListAppInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id names a different app once updateResults
		// reorders or shrinks the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplicationInfo entry = (ApplicationInfo) mListAppInfo.get(position);
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.list_app, parent, false);
		}
		((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(entry.loadIcon(mPackManager));
		((TextView) v.findViewById(R.id.app_name)).setText(entry.loadLabel(mPackManager));
		((TextView) v.findViewById(R.id.app_package)).setText(entry.packageName);
		v.findViewById(R.id.app_virus).setVisibility(
				AppUtilities.checkAppVirus(entry.packageName) ? View.VISIBLE : View.GONE);
		return v;
	}

	/**
	 * Reloads the installed apps, so one removed meanwhile leaves the list.
	 */
	public void updateResults() {
		mListAppInfo = AppUtilities.getInstalledApplication(mContext);
		notifyDataSetChanged();
	}
}
