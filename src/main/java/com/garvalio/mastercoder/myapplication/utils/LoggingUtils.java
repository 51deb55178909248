/*
 * Holds one static method whose body is empty, so calls have no effect.
 */
package com.garvalio.mastercoder.myapplication.utils;

import android.content.Context;

public class LoggingUtils {

    public static void showPublicDialog(Context context, String desc) {
    }


}
