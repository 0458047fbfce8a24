/*
 * Lists the files flagged by the scan and lets the user delete or ignore each one. onCreate splits
 * every MainActivity.detected_list entry into three parallel lists of name, path and virus name,
 * and the inner adapter reads them by position. Tapping a row opens a dialog, and either button
 * drops that position from all three lists, updates the title count and the list view. When no
 * rows remain, it resets MainActivity's scan state and moves to SafeActivity. An interstitial ad
 * is requested at start and shown as soon as it loads.
 */
package com.obterio.TotalAntiVirusScannerAndRemover;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class FoundActivity extends ListActivity {

    TextView found_title;
    /**
     * Index i in each list describes the same file, so every removal must hit all three at the
     * same index.
     */
    ArrayList<String> filename, filepath, virusname;
    /**
     * The adapter is backed by filename itself, so removing from filename changes the row count it
     * reports.
     */
    MyArrayAdapter myarrayadapter;

    AlertDialog.Builder alertdialogBuilder;
    AlertDialog alertdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found);

        final InterstitialAd fullScreenAd;
        fullScreenAd = new InterstitialAd(this);
        fullScreenAd.setAdUnitId(getString(R.string.admob_interestritial_id));
        AdRequest fullScreenRequest = new AdRequest.Builder().build();
        fullScreenAd.loadAd(fullScreenRequest);

        // The listener shows the ad from its onAdLoaded callback, so display waits until the load
        // completes.
        fullScreenAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                fullScreenAd.show();
            }
        });

        found_title = (TextView) findViewById(R.id.found_title);
        // The title count comes from detected_list here and from filename.size() later; the two
        // match right after the loop.
        found_title.setText(MainActivity.detected_list.size() + " " + getString(R.string.found_title));

        filename = new ArrayList<String>();
        filepath = new ArrayList<String>();
        virusname = new ArrayList<String>();

        // Each entry holds file name, file path and virus name separated by thum_key
        for (int i = 0; i < MainActivity.detected_list.size(); i++) {
            // String.split treats thum_key as a regular expression. With key K, "aKbKc" gives
            // ["a","b","c"]. An entry with fewer than three parts throws
            // ArrayIndexOutOfBoundsException on the lines below.
            String[] thum = MainActivity.detected_list.get(i).split(MainActivity.thum_key);
            filename.add(thum[0]);
            filepath.add(thum[1]);
            virusname.add(thum[2]);
        }

        myarrayadapter = new MyArrayAdapter(this, filename);
        setListAdapter(myarrayadapter);

        // btn_goback
        Button btn_goback = (Button) findViewById(R.id.btn_goback);
        btn_goback.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                              startActivity(new Intent(FoundActivity.this, MainActivity.class));
                                          }
                                      }
        );
    }

    /**
     * Removes the row at position from all three lists, which shifts later rows down by one.
     * Removing 1 from [a,b,c] leaves [a,c]. It then refreshes the title and the adapter.
     */
    private void update_listview(int position) {
        filename.remove(position);
        filepath.remove(position);
        virusname.remove(position);
        found_title.setText(filename.size() + " " + getString(R.string.found_title));
        myarrayadapter.notifyDataSetChanged();

        // Once the last row is gone, the scan state is reset, this screen is closed and
        // SafeActivity opens.
        if (filename.size() == 0) {
            MainActivity.reset_scan();

            finish();
            startActivity(new Intent(FoundActivity.this, SafeActivity.class));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        super.onListItemClick(l, v, position, id);

        alertdialogBuilder = new AlertDialog.Builder(this);
        alertdialogBuilder
                .setTitle(getString(R.string.found_dialog_delete_title))
                .setMessage(getString(R.string.found_dialog_delete_filename) + " : " + filename.get(position) + "\n" +
                        "\n" + getString(R.string.found_dialog_delete_filpath) + " : " + filepath.get(position) + "\n" +
                        "\n" + getString(R.string.found_dialog_delete_virusname) + " : " + virusname.get(position))
                .setIcon(R.drawable.ic_found)
                .setPositiveButton(getString(R.string.found_dialog_btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The path comes from the parallel filepath list at the same position as
                        // the tapped row.
                        File file = new File(filepath.get(position));
                        boolean deleted = file.delete();

                        if (deleted) {
                            Toast.makeText(FoundActivity.this, getString(R.string.found_dialog_toast_delete_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FoundActivity.this, getString(R.string.found_dialog_toast_delete_fail), Toast.LENGTH_SHORT).show();
                        }
                        // The row is removed whether or not the delete succeeded; the result only
                        // chooses the toast text.
                        update_listview(position);
                    }
                })
                .setNegativeButton(getString(R.string.found_dialog_btn_ignore), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Ignore drops the row without touching the file.
                        update_listview(position);
                    }
                });

        alertdialog = alertdialogBuilder.create();
        alertdialog.show();
    }

    /**
     * Renders rows from the outer class's filename and virusname lists by position. The objects
     * passed in only set the count the ArrayAdapter reports.
     */
    class MyArrayAdapter extends ArrayAdapter<ArrayList> {

        Context context;
        ArrayList objects;
        TextView show_virus_file_name;
        TextView show_virus_name;
        TextView ss_delete;

        public MyArrayAdapter(Context context, ArrayList objects) {
            super(context, R.layout.list_virus, objects);
            this.context = context;
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is not reused; a fresh row is inflated for every call.
            View v = inflater.inflate(R.layout.list_virus, parent, false);

            show_virus_file_name = (TextView) v.findViewById(R.id.show_virus_file);
            show_virus_file_name.setText(filename.get(position));
            show_virus_name = (TextView) v.findViewById(R.id.show_virus_name);
            show_virus_name.setText(virusname.get(position));

            ss_delete = (TextView) v.findViewById(R.id.ss_delete);

            return v;
        }
    }
}
