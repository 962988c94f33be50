package com.ixverio.mobile.android_pos_v12.addons.updatedscanner;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ixverio.mobile.android_pos_v12.R;

/**
 * Base of the scanner screens: their layout carries its own toolbar, which becomes the action bar.
 */
public class BaseScannerActivity extends AppCompatActivity {

    /**
     * Sets the layout's toolbar as the action bar; call after setContentView.
     */
    public void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
