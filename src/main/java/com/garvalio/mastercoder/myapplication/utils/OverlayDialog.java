package com.garvalio.mastercoder.myapplication.utils;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

/**
 * The dialog that DialogUtils fills with a layout and shows over the current screen.
 */
public class OverlayDialog extends AppCompatDialog {

    public OverlayDialog(Context context) {
        super(context);
    }
}
