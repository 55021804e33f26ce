package technology.dubaileading.maccess2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import technology.dubaileading.maccesskiosk.EmployeeService;

/**
 * Receives the recurring employee-sync alarm (AttendHelper.setEmployeeRecurringAlarm) and starts
 * EmployeeService, which exchanges employee changes with the server.
 */
public class EmployeeDBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service puts itself in the foreground on Android 8 and later.
        ContextCompat.startForegroundService(context, new Intent(context, EmployeeService.class));
    }
}
