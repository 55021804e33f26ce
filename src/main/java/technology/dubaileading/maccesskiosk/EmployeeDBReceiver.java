// Filled by the issue titled "Legacy sync: EmployeeDBReceiver and EmployeeService, GetProjects and project selection".
package technology.dubaileading.maccesskiosk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the recurring employee-sync alarm; it does nothing yet.
 */
public class EmployeeDBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
