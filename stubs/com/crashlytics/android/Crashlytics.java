// Stand-in for Crashlytics, which no registry here serves: log() hands the text to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
