/*
 * An activity that adds no behavior beyond Activity's defaults.
 */
package com.garvalio.mastercoder.myapplication.library;

import android.app.Activity;

public class DeviceList extends Activity {
}
