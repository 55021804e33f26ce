package technology.dubaileading.maccesskiosk;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.DataBaseHelper;

/** Local data put in place through the app's own database helper, as earlier use would leave it. */
public class Fixtures {

    /** The state a device that the admin registered earlier is in: its preferences and database. */
    public static void registered() {
        AppRunner.prefs().edit().putString("DeviceID", AppRunner.DEVICE_ID).putString("DeviceName", "Gate 1")
                .putString("token", "t").putBoolean("ISPIN", true).putBoolean("ISQR", true)
                .putBoolean("isgeofenceenabled", false).commit();
        db();
    }

    /** The app's database, copied from its asset as the first start does. */
    public static DataBaseHelper db() {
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
        e.setIs_pin(pin != null);
        e.setIs_qr(qr != null);
        e.setIs_nfc(true);
        List<Employee> list = new ArrayList<>();
        list.add(e);
        db().add_employee(list);
    }

    /** A stored attendance record. */
    public static void access(String empid, String time, int entry, int mode) {
        Access a = new Access();
        a.empid = empid;
        a.time = Timestamp.valueOf(time);
        a.entry = entry;
        a.setMode(mode);
        a.gps_latitude = 25.2048;
        a.gps_longitude = 55.2708;
        db().add_access(a);
    }
}
