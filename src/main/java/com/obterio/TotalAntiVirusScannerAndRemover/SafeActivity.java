package com.obterio.TotalAntiVirusScannerAndRemover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * The report when no threat is left: says so, with a way back to MainActivity.
 */
public class SafeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);

        Button btn_goback = (Button) findViewById(R.id.btn_goback);
        btn_goback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SafeActivity.this, MainActivity.class));
            }
        });
    }
}
