package technology.dubaileading.maccess2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.sql.Timestamp;

import technology.dubaileading.maccesskiosk.R;
import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.DataBaseHelper;

/**
 * Marks attendance. MODE says how the employee was identified: PIN carries the PIN; for QR, NFC
 * and IRIS, UID carries the QR text, the card's tag id or the company id. An unknown or inactive
 * employee is refused; otherwise an access row is stored and shown, and the screen closes.
 */
public class ReaderActivity extends Activity {
    /** How long the result stays on screen. */
    static final int SHOW_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        TextView name = (TextView) findViewById(R.id.reader_name);
        TextView result = (TextView) findViewById(R.id.reader_result);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        DataBaseHelper db = DataBaseHelper.getInstance(getApplicationContext());

        // An intent without MODE is treated as a PIN mark.
        int mode = getIntent().getIntExtra("MODE", AttendHelper.PIN);
        String uid = getIntent().getStringExtra("UID");
        Employee employee;
        if (mode == AttendHelper.PIN) {
            employee = db.get_employee_pin(getIntent().getStringExtra("PIN"));
        } else if (mode == AttendHelper.NFC) {
            employee = db.get_employee_tagid(uid);
        } else if (mode == AttendHelper.QR) {
            // The QR code holds the employee's QR text, or else the company id itself.
            String compid = db.get_compid_employee_qr(uid);
            employee = db.get_employee_compid(compid != null ? compid : uid);
        } else {
            employee = db.get_employee_compid(uid);
        }

        // This relies on every lookup returning an employee with a null company id, not null, when
        // nothing matches.
        if (employee.getEmpcompid() == null) {
            result.setText("Employee not found, attendance not marked");
        } else if (employee.getStatus() != AttendHelper.ACTIVE) {
            name.setText(employee.getName());
            result.setText("Employee is inactive, attendance not marked");
        } else {
            String compid = employee.getEmpcompid();
            // 1 is an entry and 0 an exit; without anti-passback every mark stays an entry.
            int entry = 1;
            if (sharedPreferences.getBoolean("APB", false)) {
                // Anti-passback: the kiosk keeps who is in, so an employee who entered can only
                // exit next, and the other way round.
                entry = employee.getEntry() == 1 ? 0 : 1;
                // Stored before the access row is added, so the next mark by this employee flips
                // back.
                db.set_employee_entry(compid, entry);
            } else {
                // Without anti-passback every mark is an entry; an entry still open is closed
                // first with an automatic exit.
                db.check_last_access(compid);
            }
            Access access = new Access();
            access.empid = compid;
            access.time = new Timestamp(System.currentTimeMillis());
            access.entry = entry;
            access.setMode(mode);
            // The project id is kept as a string; with none saved, the mark goes to project 0.
            access.project_id = Integer.parseInt(sharedPreferences.getString("PROJECTID", "0"));
            // Location is optional; without a fix, the access is still stored, with its
            // coordinates left unset.
            Location location = lastKnownLocation();
            if (location != null) {
                access.gps_latitude = location.getLatitude();
                access.gps_longitude = location.getLongitude();
            }
            db.add_access(access);
            name.setText(employee.getName());
            result.setText((entry == 1 ? "Entry @ " : "Exit @ ") + access.time);
        }
        // Runs in every outcome, so even a refused mark closes the screen after SHOW_MS.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_MS);
    }

    /**
     * The last fix of GPS, else of the network; null without one or without location permission.
     */
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS is asked first; the network fix is used only when GPS has none.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                // Without permission the search stops here, and the mark is stored without a
                // location.
                return null;
            }
        }
        return null;
    }
}
