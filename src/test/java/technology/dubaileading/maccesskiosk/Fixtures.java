package technology.dubaileading.maccesskiosk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowNfcAdapter;

import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.DataBaseHelper;

/** Local data put in place through the app's own database helper, as earlier use would leave it. */
public class Fixtures {

    /** The state a device that the admin registered earlier is in: its preferences and database. */
    public static void registered() {
        // commit writes synchronously, so the values are in place before the app reads them. The
        // geofence starts off, and tests that need it turn it on.
        AppRunner.prefs().edit().putString("DeviceID", AppRunner.DEVICE_ID).putString("DeviceName", "Gate 1")
                .putString("token", "t").putBoolean("ISPIN", true).putBoolean("ISQR", true)
                .putBoolean("isgeofenceenabled", false).commit();
        // Makes sure the database file exists as well.
        db();
    }

    /** Location permission granted and a GPS fix at the given place. */
    public static void locatedAt(double lat, double lng) {
        // Permissions are granted first so the app can read the last known fix.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** No network connection. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how no connection is shown.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A device with an NFC reader, and NFC turned on in the admin settings. */
    public static void nfc() {
        // Both the package feature and the shadow's hardware flag are set, so the app finds an NFC
        // adapter.
        shadowOf(AppRunner.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        AppRunner.prefs().edit().putBoolean("ISNFC", true).commit();
    }

    /** The app's database, copied from its asset as the first start does. */
    public static DataBaseHelper db() {
        // One shared helper. The asset is copied only when the file is missing, so rows added
        // earlier in the same test are kept.
        DataBaseHelper db = DataBaseHelper.getInstance(AppRunner.app());
        if (!db.checkDataBase()) {
            try {
                db.createDataBase();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return db;
    }

    /** An active employee as the server's employee list gives it. */
    public static void employee(int serverId, String compid, String name, String pin, String qr, String tag) {
        Employee e = new Employee();
        e.setDbId(serverId);
        e.setEmpcompid(compid);
        e.setName(name);
        e.setDesignation("Staff");
        e.setStatus(1);
        e.setPin(pin);
        e.setQr(qr);
        e.setTaguid(tag);
        // PIN and QR flags follow whether a value was given. NFC and iris are always enabled.
        e.setIs_pin(pin != null);
        e.setIs_qr(qr != null);
        e.setIs_nfc(true);
        e.setIs_iris(true);
        List<Employee> list = new ArrayList<>();
        list.add(e);
        db().add_employee(list);
    }

    /** A stored attendance record. */
    public static void access(String empid, String time, int entry, int mode) {
        Access a = new Access();
        a.empid = empid;
        // Needs the "yyyy-mm-dd hh:mm:ss[.f]" form, or Timestamp.valueOf throws
        // IllegalArgumentException.
        a.time = Timestamp.valueOf(time);
        a.entry = entry;
        a.setMode(mode);
        // Fixed coordinates. The upload test expects "25.2048,55.2708".
        a.gps_latitude = 25.2048;
        a.gps_longitude = 55.2708;
        db().add_access(a);
    }
}
