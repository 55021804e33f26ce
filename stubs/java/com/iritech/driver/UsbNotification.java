// Stand-in for the IriTech USB notification helper (com.iritech.driver), which no registry serves.
package com.iritech.driver;

import android.content.Context;
import android.util.Log;

/** Tells the user that the iris camera was plugged in or out; here it only logs. */
public class UsbNotification {
    private static UsbNotification instance;

    public static synchronized UsbNotification getInstance(Context context) {
        if (instance == null) {
            instance = new UsbNotification();
        }
        return instance;
    }

    public void cancelNofitications() {
    }

    public void createNotification(String message) {
        Log.i("UsbNotification", message);
    }
}
