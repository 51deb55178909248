package com.garvalio.mastercoder.myapplication.noBlueToothAvailable;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garvalio.mastercoder.myapplication.R;

/**
 * Opened by MainActivity in place of itself when the phone has no Bluetooth adapter; it only
 * tells the user so.
 */
public class NoBluetoothActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_bluetooth);
    }
}
