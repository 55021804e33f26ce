/*
 * Stores employees, projects and clock-in/clock-out access logs for the app in one SQLite file,
 * which is copied from the app's assets into the app's database directory. onCreate and onUpgrade
 * are empty, so the tables come from that copied file, with CREATE TABLE IF NOT EXISTS and ALTER
 * TABLE helpers for extra tables and columns. Employees are matched by compid, pin, qr or taguid.
 * The *_server_status columns are set to 0 on each local change, and update_employee_server_status
 * sets them to 1, so getSyncEmployee returns exactly the rows not yet confirmed. Most employee and
 * access reads use fixed column positions, so the column order of the bundled tables must stay as
 * it is.
 */
package technology.dubaileading.maccess2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.model.AccessNew;
import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.model.Project;

/**
 * One shared SQLiteOpenHelper, reached through getInstance. Each method opens the database itself
 * through getWritableDatabase and does not close it, except addEmployee and createDataBase, which
 * close it; the next call simply reopens it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Set by the constructor to the absolute path of the database file; copyDataBase writes to
     * this path, so it is valid only after an instance has been built.
     */
    private static String DB_PATH = "";
    /**
     * The same name is used to open the asset and to locate the database file, so the copied asset
     * is the file that SQLiteOpenHelper later opens.
     */
    private static final String DB_NAME = "tacloudpro.s3db";
    SharedPreferences sha;
    private final int INACTIVE = 0;
    private final int ACTIVE = 1;
    /**
     * Used for the assets and the database path; the singleton keeps the first context it was
     * given for as long as the instance lives.
     */
    private final Context myContext;
    /**
     * The single instance, created on the first getInstance call.
     */
    private static DataBaseHelper sInastance;

    //get my singleton instance
    public static DataBaseHelper getInstance(Context context) {
        // Only the first call builds the helper; later calls return that instance and ignore the
        // context passed in.
        if (sInastance == null) {
            sInastance = new DataBaseHelper(context);
        }
        return sInastance;
    }

    /**
     * Private so that instances come only from getInstance. Version 1 with an empty onUpgrade
     * means schema changes are made through the explicit create_* and update_access_table methods,
     * not by the framework.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        // Resolves the path where the framework will open DB_NAME, so the copy lands exactly where
        // getWritableDatabase will look.
        DB_PATH = context.getDatabasePath(DB_NAME).getAbsolutePath();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open and keeps the database in rollback-journal mode instead of
        // write-ahead logging.
        db.disableWriteAheadLogging();
    }

    /**
     * Left empty because the schema comes from the copied asset file, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty; version changes trigger no migration here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Must be called before other methods when checkDataBase returns false. It opens the database
     * once and closes it again, which makes the framework create the database directory and file,
     * and then overwrites that file with the asset copy.
     */
    public void createDataBase() throws IOException {
        // Opening first creates the directory that FileOutputStream needs; closing before the copy
        // means no open handle still refers to the file that is about to be replaced.
        this.getReadableDatabase();
        this.close();
        try {
            copyDataBase();
        } catch (IOException e) {
            // The IOException is rethrown as an Error, so a caller that catches only IOException
            // will not catch a failed copy.
            throw new Error("Error copying database");
        }
        this.close();
    }

    /**
     * Checks only that a file exists at the database path, not that it holds the expected tables.
     */
    public boolean checkDataBase() {
        File file = myContext.getDatabasePath(DB_NAME);
        return file.exists();
    }

    /**
     * Streams the bundled asset over the database file, replacing what was there. Each read
     * returns up to 1024 bytes; for a 2500-byte asset the loop writes 1024, 1024 and then 452
     * bytes, and the next read returns -1, which ends the loop.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Adds the empidstr column to access and emp_server_id to employee. SQLite throws when a
     * column already exists; each failure is printed and ignored, so calling this again is
     * harmless.
     */
    public void update_access_table() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // If this ALTER fails because empidstr already exists, the employee ALTER on the next
            // line is skipped; the second try block below runs that ALTER on its own so
            // emp_server_id is still added.
            db.execSQL("ALTER TABLE access ADD COLUMN empidstr VARCHAR(100)");
            db.execSQL("ALTER TABLE employee ADD COLUMN emp_server_id INT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs whether or not the first block succeeded; when the column was already added
            // above it throws, and that is printed and ignored.
            db.execSQL("ALTER TABLE employee ADD COLUMN emp_server_id INT");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void create_project_table() {
        // dbid is stored as text; add_projects writes the project id as a string and getProjects
        // parses it back to an int.
        String table = "CREATE TABLE IF NOT EXISTS projectnew(id INTEGER PRIMARY KEY,name VARCHAR(100),dbid VARCHAR(10))";
        SQLiteDatabase db = this.getWritableDatabase();
        // getWritableDatabase returns an open database or throws, so this check guards only
        // against a handle closed in the meantime.
        if (true == db.isOpen()) {
            db.execSQL(table);
        }
    }

    public void create_employee_table() {
        // IF NOT EXISTS makes this do nothing when the employee table from the bundled file
        // already exists, whatever its columns.
        String table = "CREATE TABLE IF NOT EXISTS employee(id INTEGER PRIMARY KEY,employee_id VARCHAR(100),name VARCHAR(100),access_pin VARCHAR(100),dbid INTEGER,designation VARCHAR(100))";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            db.execSQL(table);
        }
    }

    /**
     * Inserts each project that has a name into projectnew, storing the project id as dbid text;
     * projects with a null name are skipped. Returns true on every path.
     */
    public boolean add_projects(List<Project> projectList) {
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {

            try {
                // One ContentValues is reused for every row; both keys are put again on each pass,
                // so no value from the previous project carries over.
                ContentValues cv = new ContentValues();
                for (int i = 0; i < projectList.size(); i++) {
                    if (projectList.get(i).name != null) {
                        cv.put("name", projectList.get(i).name);
                        cv.put("dbid", Integer.toString(projectList.get(i).id));
                        db.insert("projectnew", null, cv);
                    }
                }

            } catch (Exception ex) {
                // When the first pass throws, the table is created if it is missing and the whole
                // list is inserted again from the first project.
                create_project_table();
                ContentValues cv = new ContentValues();
                for (int i = 0; i < projectList.size(); i++) {
                    if (projectList.get(i).name != null) {
                        cv.put("name", projectList.get(i).name);
                        cv.put("dbid", Integer.toString(projectList.get(i).id));
                        db.insert("projectnew", null, cv);
                    }
                }

            }


        }
        return status;
    }

    /**
     * Reads every employee row by column name (employee_id, access_pin, dbid), which is the layout
     * of create_employee_table. Any exception is swallowed, so an absent column makes
     * getColumnIndex return -1, the read throw, and the method return only the rows built before
     * that point, possibly none.
     */
    public ArrayList<Employee> getEmployee() {
        ArrayList<Employee> list = new ArrayList<Employee>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            if (true == db.isOpen()) {
                String query = "Select * FROM  employee";
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Employee emp = new Employee();
                        emp.setName(cursor.getString(cursor.getColumnIndex("name")));
                        emp.setEmployee_id(cursor.getString(cursor.getColumnIndex("employee_id")));
                        emp.setAccess_pin(cursor.getString(cursor.getColumnIndex("access_pin")));
                        emp.setDbId(cursor.getInt(cursor.getColumnIndex("dbid")));
                        emp.setDesignation(cursor.getString(cursor.getColumnIndex("designation")));
                        list.add(emp);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {

        } finally {
            // The finally block closes the cursor on success and after a swallowed exception
            // alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns every projectnew row as a Project, with name from column 1 and id parsed from the
     * dbid text in column 2; column 0, the local key, is not read.
     */
    public List<Project> getProjects() {
        List<Project> projectList = new ArrayList<Project>();
        Cursor cursor = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {

            if (true == db.isOpen()) {
                // WHERE 1 is always true in SQLite, so every row is returned.
                String query = "Select * FROM  projectnew WHERE 1";
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Project prj = new Project();
                        prj.name = cursor.getString(1);
                        // A dbid that is not numeric throws NumberFormatException; the empty catch
                        // then ends the read and returns the projects parsed so far.
                        prj.id = Integer.parseInt(cursor.getString(2));
                        projectList.add(prj);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return projectList;
    }

    /**
     * Removes every project. If the delete throws, for example because projectnew does not exist
     * yet, the table is created so the next add_projects or getProjects finds it empty.
     */
    public void deleteProjects() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (true == db.isOpen()) {
                db.delete("projectnew", null, null);
            }
        } catch (Exception ex) {
            create_project_table();
        }
    }

    /**
     * Inserts each employee with a non-null compid that is_exist does not find, so a repeated sync
     * does not duplicate rows. A new ContentValues per employee keeps optional fields such as pin
     * or qr from leaking into the next row. Returns true on every path.
     */
    public boolean add_employee(List<Employee> empList) {
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < empList.size(); i++) {
                ContentValues cv = new ContentValues();
                // is_exist reuses this method's handle, so the lookup does not open the database
                // again for each employee.
                if (empList.get(i).getEmpcompid() != null && false == is_exist(empList.get(i).getEmpcompid(), db)) {
                    cv.put("compid", empList.get(i).getEmpcompid());
                    cv.put("emp_server_id", empList.get(i).getDbId());
                    if (empList.get(i).getName() != null) {
                        cv.put("name", empList.get(i).getName());
                    }
                    if (empList.get(i).getDesignation() != null) {
                        cv.put("designation", empList.get(i).getDesignation());
                    }
                    // NEW and CHANGE are both stored as ACTIVE; any other status is stored as
                    // received.
                    if (empList.get(i).getStatus() == AttendHelper.NEW || empList.get(i).getStatus() == AttendHelper.CHANGE) {
                        cv.put("status", AttendHelper.ACTIVE);
                    } else {
                        cv.put("status", empList.get(i).getStatus());
                    }
                    // Local counters start at zero for a new row.
                    cv.put("entry", 0);
                    cv.put("biotmplcount", 0);

                    // A pin makes pin access active; the is_pin flag alone also counts as active;
                    // neither means inactive.
                    if (empList.get(i).getPin() != null) {
                        cv.put("pin", empList.get(i).getPin());
                        cv.put("pinstatus", AttendHelper.ACTIVE);
                    } else if (empList.get(i).isIs_pin() == true) {
                        cv.put("pinstatus", AttendHelper.ACTIVE);
                    } else {
                        cv.put("pinstatus", AttendHelper.INACTIVE);
                    }

                    // Same three-way rule as the pin: a qr value or the is_qr flag makes qr access
                    // active, otherwise it is inactive.
                    if (empList.get(i).getQr() != null) {
                        cv.put("qr", empList.get(i).getQr());
                        cv.put("qrstatus", AttendHelper.ACTIVE);
                    } else if (empList.get(i).isIs_qr() == true) {
                        cv.put("qrstatus", AttendHelper.ACTIVE);
                    } else {
                        cv.put("qrstatus", AttendHelper.INACTIVE);
                    }

                    // Unlike pin and qr, the is_nfc flag without a tag gives UNREG;
                    // update_employee_nfc_status later stores the tag and sets ACTIVE.
                    if (empList.get(i).getTaguid() != null) {
                        cv.put("taguid", empList.get(i).getTaguid());
                        cv.put("nfcstatus", AttendHelper.ACTIVE);
                    } else if (empList.get(i).isIs_nfc() == true) {
                        cv.put("nfcstatus", AttendHelper.UNREG);
                    } else {
                        cv.put("nfcstatus", AttendHelper.INACTIVE);
                    }

                    // Same UNREG rule for iris; update_employee_iris_status stores the template
                    // and sets ACTIVE.
                    if (empList.get(i).getIristemplate() != null) {
                        cv.put("is_iristemplate", empList.get(i).isIs_iristemplate());
                        cv.put("iristemplate", empList.get(i).getIristemplate());
                        cv.put("irisstatus", AttendHelper.ACTIVE);
                    } else if (empList.get(i).isIs_iris() == true) {
                        cv.put("irisstatus", AttendHelper.UNREG);
                    } else {
                        cv.put("irisstatus", AttendHelper.INACTIVE);
                    }

                    cv.put("is_pin", empList.get(i).isIs_pin());
                    cv.put("is_qr", empList.get(i).isIs_qr());
                    cv.put("is_nfc", empList.get(i).isIs_nfc());
                    cv.put("is_bio", empList.get(i).isIs_bio());
                    // Put again unconditionally with the same value; ContentValues keeps the last
                    // value per key, so the row gets is_iristemplate whether or not a template was
                    // present.
                    cv.put("is_iristemplate", empList.get(i).isIs_iristemplate());
                    cv.put("is_iris", empList.get(i).isIs_iris());
                    // All five server flags start at 0, so getSyncEmployee returns this row until
                    // update_employee_server_status sets them to 1.
                    cv.put("emp_server_status", 0);
                    cv.put("pin_server_status", 0);
                    cv.put("qr_server_status", 0);
                    cv.put("nfc_server_status", 0);
                    cv.put("iris_server_status", 0);

                    try {
                        // A failed insert for one employee is printed and the loop goes on with
                        // the next.
                        db.insert("employee", null, cv);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return status;
    }

    /**
     * Updates employees that already exist by company id and inserts new or active ones.
     */
    public boolean update_employee(List<Employee> empList, Context ctx) {
        // status starts true and is never changed, so the method returns true on every path.
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < empList.size(); i++) {
                ContentValues cv = new ContentValues();
                if (empList.get(i).getEmpcompid() != null) {
                    // An existing employee is updated in place; entry and biotmplcount are not in
                    // the values, so the local counters on the row keep their values.
                    if (true == is_exist(empList.get(i).getEmpcompid(), db)) {
                        cv.put("compid", empList.get(i).getEmpcompid());
                        if (empList.get(i).getName() != null) {
                            cv.put("name", empList.get(i).getName());
                        }
                        if (empList.get(i).getDesignation() != null) {
                            cv.put("designation", empList.get(i).getDesignation());
                        }

                        // Same NEW/CHANGE to ACTIVE mapping as in add_employee.
                        if (empList.get(i).getStatus() == AttendHelper.NEW || empList.get(i).getStatus() == AttendHelper.CHANGE) {
                            cv.put("status", AttendHelper.ACTIVE);
                        } else {
                            cv.put("status", empList.get(i).getStatus());
                        }

                        // Pin, qr, NFC and iris statuses follow the same rules as add_employee: a
                        // value means ACTIVE, for NFC and iris the flag alone means UNREG.
                        if (empList.get(i).getPin() != null) {
                            cv.put("pin", empList.get(i).getPin());
                            cv.put("pinstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_pin() == true) {
                            cv.put("pinstatus", AttendHelper.ACTIVE);
                        } else {
                            cv.put("pinstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getQr() != null) {
                            cv.put("qr", empList.get(i).getQr());
                            cv.put("qrstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_qr() == true) {
                            cv.put("qrstatus", AttendHelper.ACTIVE);
                        } else {
                            cv.put("qrstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getTaguid() != null) {
                            cv.put("taguid", empList.get(i).getTaguid());
                            cv.put("nfcstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_nfc() == true) {
                            cv.put("nfcstatus", AttendHelper.UNREG);
                        } else {
                            cv.put("nfcstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getIristemplate() != null) {
                            cv.put("is_iristemplate",empList.get(i).isIs_iristemplate());
                            cv.put("iristemplate", empList.get(i).getIristemplate());
                            cv.put("irisstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_iris() == true) {
                            cv.put("irisstatus", AttendHelper.UNREG);
                        } else {
                            cv.put("irisstatus", AttendHelper.INACTIVE);
                        }

                        cv.put("is_pin", empList.get(i).isIs_pin());
                        cv.put("is_qr", empList.get(i).isIs_qr());
                        cv.put("is_nfc", empList.get(i).isIs_nfc());
                        cv.put("is_bio", empList.get(i).isIs_bio());
                        cv.put("is_iristemplate", empList.get(i).isIs_iristemplate());
                        cv.put("is_iris", empList.get(i).isIs_iris());
                        // Resetting every server flag to 0 makes the updated row show up again in
                        // getSyncEmployee.
                        cv.put("emp_server_status", 0);
                        cv.put("pin_server_status", 0);
                        cv.put("qr_server_status", 0);
                        cv.put("nfc_server_status", 0);
                        cv.put("iris_server_status", 0);
                        // rs_id is the number of rows changed; it is shown in the toast below and
                        // not used otherwise.
                        int rs_id = db.update("employee", cv, "compid = ?", new String[]{String.valueOf(empList.get(i).getEmpcompid())});
                        // Shows one long toast per updated employee; Toast needs a thread with a
                        // Looper, so this overload must run on such a thread, such as the main
                        // thread.
                        Toast.makeText(ctx, "EMPID Updated:" + empList.get(i).getEmpcompid() + "Response id:" + rs_id, Toast.LENGTH_LONG).show();
                    } else if (empList.get(i).getStatus() == AttendHelper.NEW || empList.get(i).getStatus() == AttendHelper.ACTIVE) {
                        cv.put("compid", empList.get(i).getEmpcompid());
                        if (empList.get(i).getName() != null) {
                            cv.put("name", empList.get(i).getName());
                        }
                        if (empList.get(i).getDesignation() != null) {
                            cv.put("designation", empList.get(i).getDesignation());
                        }
                        // In this branch the status is stored as received, so a NEW employee keeps
                        // NEW here, whereas the update branch maps it to ACTIVE.
                        cv.put("status", empList.get(i).getStatus());
                        // New rows start with zero entry and template count, as in add_employee.
                        cv.put("entry", 0);
                        cv.put("biotmplcount", 0);

                        if (empList.get(i).getPin() != null) {
                            cv.put("pin", empList.get(i).getPin());
                            cv.put("pinstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_pin() == true) {
                            cv.put("pinstatus", AttendHelper.ACTIVE);
                        } else {
                            cv.put("pinstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getQr() != null) {
                            cv.put("qr", empList.get(i).getQr());
                            cv.put("qrstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_qr() == true) {
                            cv.put("qrstatus", AttendHelper.ACTIVE);
                        } else {
                            cv.put("qrstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getTaguid() != null) {
                            cv.put("taguid", empList.get(i).getTaguid());
                            cv.put("nfcstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_nfc() == true) {
                            cv.put("nfcstatus", AttendHelper.UNREG);
                        } else {
                            cv.put("nfcstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getIristemplate() != null) {
                        // In this insert branch is_iristemplate is put only when a template is
                        // present; otherwise the column keeps its default.
                        cv.put("is_iristemplate",empList.get(i).isIs_iristemplate());
                            cv.put("iristemplate", empList.get(i).getIristemplate());
                            cv.put("irisstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_iris() == true) {
                            cv.put("irisstatus", AttendHelper.UNREG);
                        } else {
                            cv.put("irisstatus", AttendHelper.INACTIVE);
                        }

                        cv.put("is_pin", empList.get(i).isIs_pin());
                        cv.put("is_qr", empList.get(i).isIs_qr());
                        cv.put("is_nfc", empList.get(i).isIs_nfc());
                        cv.put("is_bio", empList.get(i).isIs_bio());
                        cv.put("is_iris", empList.get(i).isIs_iris());
                        // New rows start unsynced on every server flag.
                        cv.put("emp_server_status", 0);
                        cv.put("pin_server_status", 0);
                        cv.put("qr_server_status", 0);
                        cv.put("nfc_server_status", 0);
                        cv.put("iris_server_status", 0);
                        // The insert result is not checked; a failed insert leaves no row and the
                        // method still returns true.
                        db.insert("employee", null, cv);
                    }
                }
            }
        }

        return status;
    }

    /**
     * Same update-or-insert rules as the Context overload, without the toast, so it can run off
     * the main thread.
     */
    public boolean update_employee(List<Employee> empList) {
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < empList.size(); i++) {
                ContentValues cv = new ContentValues();
                if (empList.get(i).getEmpcompid() != null) {
                    // Matching uses is_exist, which compares the trimmed stored compid with the
                    // argument.
                    if (true == is_exist(empList.get(i).getEmpcompid(), db)) {
                        cv.put("compid", empList.get(i).getEmpcompid());
                        if (empList.get(i).getName() != null) {
                            cv.put("name", empList.get(i).getName());
                        }
                        if (empList.get(i).getDesignation() != null) {
                            cv.put("designation", empList.get(i).getDesignation());
                        }
                        // Same NEW/CHANGE to ACTIVE mapping as add_employee.
                        if (empList.get(i).getStatus() == AttendHelper.NEW || empList.get(i).getStatus() == AttendHelper.CHANGE) {
                            cv.put("status", AttendHelper.ACTIVE);
                        } else {
                            cv.put("status", empList.get(i).getStatus());
                        }
                        // Credential statuses follow the add_employee rules: value gives ACTIVE,
                        // NFC or iris flag alone gives UNREG, neither gives INACTIVE.
                        if (empList.get(i).getPin() != null) {
                            cv.put("pin", empList.get(i).getPin());
                            cv.put("pinstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_pin() == true) {
                            cv.put("pinstatus", AttendHelper.ACTIVE);
                        } else {
                            cv.put("pinstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getQr() != null) {
                            cv.put("qr", empList.get(i).getQr());
                            cv.put("qrstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_qr() == true) {
                            cv.put("qrstatus", AttendHelper.ACTIVE);
                        } else {
                            cv.put("qrstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getTaguid() != null) {
                            cv.put("taguid", empList.get(i).getTaguid());
                            cv.put("nfcstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_nfc() == true) {
                            cv.put("nfcstatus", AttendHelper.UNREG);
                        } else {
                            cv.put("nfcstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getIristemplate() != null) {
                            cv.put("is_iristemplate",empList.get(i).isIs_iristemplate());
                            cv.put("iristemplate", empList.get(i).getIristemplate());
                            cv.put("irisstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_iris() == true) {
                            cv.put("irisstatus", AttendHelper.UNREG);
                        } else {
                            cv.put("irisstatus", AttendHelper.INACTIVE);
                        }

                        cv.put("is_pin", empList.get(i).isIs_pin());
                        cv.put("is_qr", empList.get(i).isIs_qr());
                        cv.put("is_nfc", empList.get(i).isIs_nfc());
                        cv.put("is_bio", empList.get(i).isIs_bio());
                        cv.put("is_iristemplate", empList.get(i).isIs_iristemplate());
                        cv.put("is_iris", empList.get(i).isIs_iris());
                        cv.put("emp_server_status", 0);
                        cv.put("pin_server_status", 0);
                        cv.put("qr_server_status", 0);
                        cv.put("nfc_server_status", 0);
                        cv.put("iris_server_status", 0);
                        // update returns the number of rows changed; 0 means no row had this exact
                        // compid.
                        int rs_id = db.update("employee", cv, "compid = ?", new String[]{String.valueOf(empList.get(i).getEmpcompid())});
                        // When no row changed, the same update is sent once more with identical
                        // arguments and its count is not checked.
                        if (rs_id <= 0) {
                            rs_id = db.update("employee", cv, "compid = ?", new String[]{String.valueOf(empList.get(i).getEmpcompid())});
                        }
                    } else if (empList.get(i).getStatus() == AttendHelper.NEW || empList.get(i).getStatus() == AttendHelper.ACTIVE) {
                        cv.put("compid", empList.get(i).getEmpcompid());
                        if (empList.get(i).getName() != null) {
                            cv.put("name", empList.get(i).getName());
                        }
                        if (empList.get(i).getDesignation() != null) {
                            cv.put("designation", empList.get(i).getDesignation());
                        }
                        // Status stored as received here, without the NEW to ACTIVE mapping used
                        // for existing rows.
                        cv.put("status", empList.get(i).getStatus());
                        cv.put("entry", 0);
                        cv.put("biotmplcount", 0);

                        if (empList.get(i).getPin() != null) {
                            cv.put("pin", empList.get(i).getPin());
                            cv.put("pinstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_pin() == true) {
                            cv.put("pinstatus", AttendHelper.ACTIVE);
                        } else {
                            cv.put("pinstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getQr() != null) {
                            cv.put("qr", empList.get(i).getQr());
                            cv.put("qrstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_qr() == true) {
                            cv.put("qrstatus", AttendHelper.ACTIVE);
                        } else {
                            cv.put("qrstatus", AttendHelper.INACTIVE);
                        }

                        if (empList.get(i).getTaguid() != null) {
                            cv.put("taguid", empList.get(i).getTaguid());
                            cv.put("nfcstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_nfc() == true) {
                            cv.put("nfcstatus", AttendHelper.UNREG);
                        } else {
                            cv.put("nfcstatus", AttendHelper.INACTIVE);
                        }

                        // is_iristemplate is put only together with a template in this branch.
                        if (empList.get(i).getIristemplate() != null) {
                            cv.put("is_iristemplate", empList.get(i).isIs_iristemplate());
                            cv.put("iristemplate", empList.get(i).getIristemplate());
                            cv.put("irisstatus", AttendHelper.ACTIVE);
                        } else if (empList.get(i).isIs_iris()== true) {
                            cv.put("irisstatus", AttendHelper.UNREG);
                        } else {
                            cv.put("irisstatus", AttendHelper.INACTIVE);
                        }

                        cv.put("is_pin", empList.get(i).isIs_pin());
                        cv.put("is_qr", empList.get(i).isIs_qr());
                        cv.put("is_nfc", empList.get(i).isIs_nfc());
                        cv.put("is_bio", empList.get(i).isIs_bio());
                        cv.put("is_iris", empList.get(i).isIs_iris());

                        // New rows start unsynced so getSyncEmployee returns them.
                        cv.put("emp_server_status", 0);
                        cv.put("pin_server_status", 0);
                        cv.put("qr_server_status", 0);
                        cv.put("nfc_server_status", 0);
                        cv.put("iris_server_status", 0);
                        db.insert("employee", null, cv);
                    }
                }
            }
        }

        return status;
    }

    /**
     * Returns the column names of a table called tables, not its rows. If that table does not
     * exist, rawQuery throws SQLiteException to the caller.
     */
    public String[] getAllTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        String table = "SELECT * FROM tables";
        Cursor mCursor = db.rawQuery(table, null);
        try {
            // getColumnNames is read before the finally block closes the cursor.
            return mCursor.getColumnNames();
        } finally {
            mCursor.close();
        }
    }

    /**
     * Inserts every employee with the create_employee_table columns, with no duplicate check. It
     * closes the database afterwards; the next getWritableDatabase call on this shared helper
     * opens it again. Returns true on every path.
     */
    public boolean addEmployee(ArrayList<Employee> employeeList) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < employeeList.size(); i++) {
                Employee emp = employeeList.get(i);
                ContentValues data = new ContentValues();
                data.put("employee_id", emp.getEmployee_id());
                data.put("name", emp.getName());
                data.put("access_pin", emp.getAccess_pin());
                data.put("dbid", emp.getDbId());
                data.put("designation", emp.getDesignation());
                db.insert("employee", null, data);
            }
            // Closing here ends the connection for every other user of the singleton until it is
            // reopened by the next call.
            db.close();
        }
        return true;
    }

    /**
     * Single-employee form of add_employee with the same duplicate check and status rules. It puts
     * no *_server_status values, so those columns take their table defaults, and is_iristemplate
     * is set only when a template is present.
     */
    public boolean add_employee(Employee emp) {
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues cv = new ContentValues();
            if (emp.getEmpcompid() != null && false == is_exist(emp.getEmpcompid(), db)) {
                cv.put("compid", emp.getEmpcompid());
                if (emp.getName() != null) {
                    cv.put("name", emp.getName());
                }
                if (emp.getDesignation() != null) {
                    cv.put("designation", emp.getDesignation());
                }
                // NEW and CHANGE become ACTIVE; other statuses are stored as received.
                if (emp.getStatus() == AttendHelper.NEW || emp.getStatus() == AttendHelper.CHANGE)
                    cv.put("status", AttendHelper.ACTIVE);
                else
                    cv.put("status", emp.getStatus());
                cv.put("entry", 0);
                cv.put("biotmplcount", 0);

                // Pin, qr, NFC and iris use the same value, flag or nothing rules as the list
                // form.
                if (emp.getPin() != null) {
                    cv.put("pin", emp.getPin());
                    cv.put("pinstatus", AttendHelper.ACTIVE);
                } else if (emp.isIs_pin() == true) {
                    cv.put("pinstatus", AttendHelper.ACTIVE);
                } else {
                    cv.put("pinstatus", AttendHelper.INACTIVE);
                }

                if (emp.getQr() != null) {
                    cv.put("qr", emp.getQr());
                    cv.put("qrstatus", AttendHelper.ACTIVE);
                } else if (emp.isIs_qr() == true) {
                    cv.put("qrstatus", AttendHelper.ACTIVE);
                } else {
                    cv.put("qrstatus", AttendHelper.INACTIVE);
                }

                if (emp.getTaguid() != null) {
                    cv.put("taguid", emp.getTaguid());
                    cv.put("nfcstatus", AttendHelper.ACTIVE);
                } else if (emp.isIs_nfc() == true) {
                    cv.put("nfcstatus", AttendHelper.UNREG);
                } else {
                    cv.put("nfcstatus", AttendHelper.INACTIVE);
                }

                if (emp.getIristemplate() != null) {
                    cv.put("is_iristemplate", emp.isIs_iristemplate());
                    cv.put("iristemplate", emp.getIristemplate());
                    cv.put("irisstatus", AttendHelper.ACTIVE);
                } else if (emp.isIs_iris() == true) {
                    cv.put("irisstatus", AttendHelper.UNREG);
                } else {
                    cv.put("irisstatus", AttendHelper.INACTIVE);
                }


                cv.put("is_pin", emp.isIs_pin());
                cv.put("is_qr", emp.isIs_qr());
                cv.put("is_nfc", emp.isIs_nfc());
                cv.put("is_bio", emp.isIs_bio());
                cv.put("is_iris", emp.isIs_iris());
                db.insert("employee", null, cv);
            }
        }

        return status;
    }

    /**
     * Sets the entry value on the row with this exact compid. Returns false when no row matched,
     * and true when a row changed or the database was not open.
     */
    public boolean set_employee_entry(String compId, int entry) {
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("entry", entry);
            int rs_id = db.update("employee", cv, "compid = ?", new String[]{String.valueOf(compId)});
            if (rs_id <= 0) {
                status = false;
            }
        }
        return status;
    }

    /**
     * Tells whether any employee has this tag. A null tag_id goes through String.valueOf as the
     * text "null", so it matches only a stored tag with those four letters.
     */
    public boolean is_exist(String tag_id) {
        boolean status = false;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE taguid = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(tag_id)});
                if (cursor != null && cursor.moveToFirst()) {
                    // Column 4 is the taguid position read elsewhere; the query already filtered
                    // on it, so this equality repeats that check for the first row only.
                    if (cursor.getString(4).equals(tag_id)) {
                        status = true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return status;
    }

    /**
     * True when at least one name occurs on more than one row. count(name) skips NULL, so
     * employees without a name never make this true.
     */
    public boolean is_duplicate_name() {
        boolean status = false;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select count(name) From employee Group by name Having (count(name) > 1)";
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    status = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return status;
    }

    /**
     * Uses the caller's open handle so it can run inside loops without reopening. The query
     * matches on the trimmed stored compid, but the row counts only if column 7 equals compId
     * exactly: a stored " E1 " with argument "E1" is found by the query yet gives false.
     */
    public boolean is_exist(String compId, SQLiteDatabase db) {
        boolean status = false;
        Cursor cursor = null;
        try {
            String query = "Select * FROM  employee WHERE trim(compid) = ?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(compId)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getString(7).equals(compId)) {
                    status = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Returns every employee, read by position: 1 name, 2 designation, 3 status, 4 taguid, 5
     * template count, 6 entry, 7 compid, 8 pin, 9 to 12 the pin, qr, nfc and bio flags, 17 to 19
     * pin, qr and nfc status, 20 qr, 21 iris flag, 23 iris status, 24 template flag, 25 template.
     */
    public List<Employee> get_employee_all() {
        List<Employee> empList = new ArrayList<Employee>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee ";
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Employee emp = new Employee();
                        emp.setName(cursor.getString(1));
                        emp.setDesignation(cursor.getString(2));
                        emp.setStatus(cursor.getInt(3));
                        emp.setTaguid(cursor.getString(4));
                        emp.setBiotemplcount(cursor.getInt(5));
                        emp.setEntry(cursor.getInt(6));
                        emp.setEmpcompid(cursor.getString(7));
                        emp.setPin(cursor.getString(8));
                        // Flags are integers on the row; any value above 0 becomes true, so 1
                        // gives true and 0 or a negative value gives false.
                        emp.setIs_pin(cursor.getInt(9) > 0);
                        emp.setIs_qr(cursor.getInt(10) > 0);
                        emp.setIs_nfc(cursor.getInt(11) > 0);
                        emp.setIs_bio(cursor.getInt(12) > 0);
                        emp.setPinstatus(cursor.getInt(17));
                        emp.setQrstatus(cursor.getInt(18));
                        emp.setNfcstatus(cursor.getInt(19));
                        emp.setQr(cursor.getString(20));
                        emp.setIs_iris(cursor.getInt(21) > 0);
                        emp.setIs_iristemplate(cursor.getInt(24) > 0);
                        emp.setIrisstatus(cursor.getInt(23));
                        emp.setIristemplate(cursor.getString(25));
                        empList.add(emp);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return empList;
    }

    /**
     * Returns employees with at least one server flag at 0, meaning some part of the row has not
     * been confirmed by the server.
     */
    public List<Employee> getSyncEmployee() {
        List<Employee> empList = new ArrayList<Employee>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE emp_server_status = 0 or pin_server_status = 0 or qr_server_status = 0 or nfc_server_status = 0 or iris_server_status = 0";
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Employee emp = new Employee();
                        emp.setName(cursor.getString(1));
                        emp.setDesignation(cursor.getString(2));
                        // Status is set to ACTIVE for every returned employee regardless of the
                        // stored value.
                        emp.setStatus(AttendHelper.ACTIVE);
                        emp.setIristemplate(cursor.getString(25));
                        emp.setTaguid(cursor.getString(4));
                        emp.setBiotemplcount(cursor.getInt(5));
                        emp.setEntry(cursor.getInt(6));
                        emp.setEmpcompid(cursor.getString(7));
                        emp.setPin(cursor.getString(8));
                        emp.setIs_pin(cursor.getInt(9) > 0);
                        emp.setIs_qr(cursor.getInt(10) > 0);
                        emp.setIs_nfc(cursor.getInt(11) > 0);
                        emp.setIs_bio(cursor.getInt(12) > 0);
                        emp.setPinstatus(cursor.getInt(17));
                        emp.setQrstatus(cursor.getInt(18));
                        emp.setNfcstatus(cursor.getInt(19));
                        emp.setQr(cursor.getString(20));
                        emp.setIs_iris(cursor.getInt(21) > 0);
                        emp.setIs_iristemplate(cursor.getInt(24) > 0);
                        emp.setIrisstatus(cursor.getInt(23));

                        empList.add(emp);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return empList;
    }


    /**
     * Returns a new Employee filled from the first row with this pin. When no row matches, none of
     * the setters are called, so callers must check the result, for example for a null compid,
     * rather than expect null.
     */
    public Employee get_employee_pin(String pin) {
        Employee emp = new Employee();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE pin = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(pin)});
                if (cursor != null && cursor.moveToFirst()) {
                    emp.setName(cursor.getString(1));
                    emp.setDesignation(cursor.getString(2));
                    emp.setStatus(cursor.getInt(3));
                    emp.setTaguid(cursor.getString(4));
                    emp.setBiotemplcount(cursor.getInt(5));
                    emp.setEntry(cursor.getInt(6));
                    emp.setEmpcompid(cursor.getString(7));
                    // The pin is taken from the argument rather than column 8; it equals the
                    // stored value because the query matched on it.
                    emp.setPin(pin);
                    emp.setIs_pin(cursor.getInt(9) > 0);
                    emp.setIs_qr(cursor.getInt(10) > 0);
                    emp.setIs_nfc(cursor.getInt(11) > 0);
                    emp.setIs_bio(cursor.getInt(12) > 0);
                    emp.setPinstatus(cursor.getInt(17));
                    emp.setQrstatus(cursor.getInt(18));
                    emp.setNfcstatus(cursor.getInt(19));
                    emp.setQr(cursor.getString(20));
                    emp.setIs_iris(cursor.getInt(21) > 0);
                    emp.setIs_iristemplate(cursor.getInt(24) > 0);
                    emp.setIrisstatus(cursor.getInt(23));
                    emp.setIristemplate(cursor.getString(25));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return emp;
    }

    /**
     * Same lookup as get_employee_pin but by trimmed compid; with no match an Employee with no
     * fields set is returned.
     */
    public Employee get_employee_compid(String compId) {
        Employee emp = new Employee();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE trim(compid) = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(compId)});
                if (cursor != null && cursor.moveToFirst()) {
                    emp.setName(cursor.getString(1));
                    emp.setDesignation(cursor.getString(2));
                    emp.setStatus(cursor.getInt(3));
                    emp.setTaguid(cursor.getString(4));
                    emp.setBiotemplcount(cursor.getInt(5));
                    emp.setEntry(cursor.getInt(6));
                    // compid comes from the argument, so it lacks any spaces the stored value may
                    // have.
                    emp.setEmpcompid(compId);
                    emp.setPin(cursor.getString(8));
                    emp.setIs_pin(cursor.getInt(9) > 0);
                    emp.setIs_qr(cursor.getInt(10) > 0);
                    emp.setIs_nfc(cursor.getInt(11) > 0);
                    emp.setIs_bio(cursor.getInt(12) > 0);
                    emp.setPinstatus(cursor.getInt(17));
                    emp.setQrstatus(cursor.getInt(18));
                    emp.setNfcstatus(cursor.getInt(19));
                    emp.setQr(cursor.getString(20));

                    emp.setIs_iris(cursor.getInt(21) > 0);
                    emp.setIs_iristemplate(cursor.getInt(24) > 0);
                    emp.setIrisstatus(cursor.getInt(23));
                    emp.setIristemplate(cursor.getString(25));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return emp;
    }

    /**
     * Exact match on taguid; the first matching row is used, and the tag in the result is the
     * argument.
     */
    public Employee get_employee_tagid(String tag_id) {
        Employee emp = new Employee();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE taguid = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(tag_id)});
                if (cursor != null && cursor.moveToFirst()) {
                    emp.setName(cursor.getString(1));
                    emp.setDesignation(cursor.getString(2));
                    emp.setStatus(cursor.getInt(3));
                    emp.setTaguid(tag_id);
                    emp.setBiotemplcount(cursor.getInt(5));
                    emp.setEntry(cursor.getInt(6));
                    emp.setEmpcompid(cursor.getString(7));
                    emp.setPin(cursor.getString(8));
                    emp.setIs_pin(cursor.getInt(9) > 0);
                    emp.setIs_qr(cursor.getInt(10) > 0);
                    emp.setIs_nfc(cursor.getInt(11) > 0);
                    emp.setIs_bio(cursor.getInt(12) > 0);
                    emp.setPinstatus(cursor.getInt(17));
                    emp.setQrstatus(cursor.getInt(18));
                    emp.setNfcstatus(cursor.getInt(19));
                    emp.setQr(cursor.getString(20));

                    emp.setIs_iris(cursor.getInt(21) > 0);
                    emp.setIs_iristemplate(cursor.getInt(24) > 0);
                    emp.setIrisstatus(cursor.getInt(23));
                    emp.setIristemplate(cursor.getString(25));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return emp;
    }

    /**
     * Returns column 7, the compid, of the first row with this pin, or null when none matches.
     */
    public String get_compid_employee_pin(String pin) {
        String compid = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE pin = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(pin)});
                if (cursor != null && cursor.moveToFirst()) {
                    compid = cursor.getString(7);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return compid;
    }

    /**
     * Only the stored qr is trimmed before comparing; the argument is used as given, so "Q1 " as
     * an argument does not match a stored "Q1".
     */
    public String get_compid_employee_qr(String qr) {
        String compid = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE trim(qr) = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(qr)});
                if (cursor != null && cursor.moveToFirst()) {
                    compid = cursor.getString(7);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return compid;
    }

    /**
     * Finds an employee by trimmed compid and returns the stored value from column 7: a stored "
     * E1 " and argument "E1" return " E1 ", spaces included.
     */
    public String get_compid_employee_qr_empid(String empid) {
        String compid = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE trim(compid) = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(empid)});
                if (cursor != null && cursor.moveToFirst()) {
                    compid = cursor.getString(7);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return compid;
    }

    /**
     * Returns the compid of the first employee with exactly this tag, or null when none matches.
     */
    public String get_compid_employee_tagid(String tag_id) {
        String compid = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select * FROM  employee WHERE taguid = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(tag_id)});
                if (cursor != null && cursor.moveToFirst()) {
                    compid = cursor.getString(7);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return compid;
    }

    /**
     * Removes the employee's access logs first, matched on the empid column only, then the
     * employee row; both use an exact compid match.
     */
    public void deleteEmployee(String compid) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            db.delete("access", "empid = ?", new String[]{String.valueOf(compid)});
            db.delete("employee", "compid = ?", new String[]{String.valueOf(compid)});
        }
    }

    /**
     * Clears the employee table; access logs are left as they are.
     */
    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            db.delete("employee", null, null);
        }
    }

    // Removes employees with status 3 that are already synced to the server
    public void deleteEmployee() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            // Both conditions must hold: a status-3 row whose emp_server_status is still 0 stays
            // until the server has confirmed it.
            db.delete("employee", "status = 3 AND emp_server_status = 1", null);
        }
    }

    /**
     * First lets update_prev_access_logs close an open entry with an automatic exit, then loads
     * the employee. Status in the result is 0 regardless of the stored status; with no matching
     * employee the returned object has only that status set.
     */
    public Employee check_last_access(String compId) {
        Employee emp = new Employee();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            // Runs before the read so that any automatic exit for an earlier entry is written
            // before this access is handled.
            update_prev_access_logs(compId, db);
            try {
                String query = "Select * FROM  employee WHERE trim(compid) = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(compId)});
                if (cursor != null && cursor.moveToFirst()) {
                    emp.setName(cursor.getString(1));
                    emp.setDesignation(cursor.getString(2));
                    emp.setStatus(0);
                    emp.setTaguid(cursor.getString(4));
                    emp.setBiotemplcount(cursor.getInt(5));
                    emp.setEntry(cursor.getInt(6));
                    emp.setEmpcompid(compId);
                    emp.setPin(cursor.getString(8));
                    emp.setIs_pin(cursor.getInt(9) > 0);
                    emp.setIs_qr(cursor.getInt(10) > 0);
                    emp.setIs_nfc(cursor.getInt(11) > 0);
                    emp.setIs_bio(cursor.getInt(12) > 0);
                    emp.setPinstatus(cursor.getInt(17));
                    emp.setQrstatus(cursor.getInt(18));
                    emp.setNfcstatus(cursor.getInt(19));
                    emp.setQr(cursor.getString(20));

                    emp.setIs_iris(cursor.getInt(21) > 0);
                    emp.setIs_iristemplate(cursor.getInt(24) > 0);
                    emp.setIrisstatus(cursor.getInt(23));
                    emp.setIristemplate(cursor.getString(25));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return emp;
    }

    /**
     * Writes one access log. The employee id goes into both empid and empidstr, and time is stored
     * as Timestamp text, which the getters parse back with Timestamp.valueOf. Returns false only
     * when insert returns -1.
     */
    public boolean add_access(Access access) {
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues data = new ContentValues();
            data.put("entry", access.entry);
            data.put("time", access.time.toString());
            data.put("empidstr", access.empid);
            data.put("status", access.status);
            data.put("mode", access.getMode());
            // A project id of 0 or less is stored as the string "0".
            if (0 < access.project_id)
                data.put("project_id", access.project_id);
            else
                data.put("project_id", "0");
            if (null != access.photo)
                data.put("photo", access.photo);
            // Latitude and longitude are written only when greater than 0; otherwise the columns
            // keep their defaults, and the getters read those back through getDouble.
            if (0 < access.gps_latitude)
                data.put("gps_latitude", access.gps_latitude);
            if (0 < access.gps_longitude) {
                data.put("gps_longitude", access.gps_longitude);
            }
            data.put("empid", access.empid);
            long insert_id = db.insert("access", null, data);
            if (-1 == insert_id) {
                status = false;
            }
        }
        return status;
    }

    /**
     * Returns the largest emp_server_id as text. MAX over an empty table gives NULL, so the result
     * is null then; the empty string is returned only when the database was not open.
     */
    public String getLastEmployeeId() {
        String empId = "";
        Employee emp = new Employee();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                String query = "Select MAX(emp_server_id) FROM  employee";
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    empId = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return empId;
    }

    /**
     * Reads at most ack_response_number logs in the order SQLite returns them, as there is no
     * ORDER BY. A negative number means no limit in SQLite, and 0 returns no rows.
     */
    public List<Access> getAccessLogs(int ack_response_number) {
        List<Access> AccessLogs = new ArrayList<Access>();
        String selectQuery = "SELECT  * FROM  access LIMIT " + ack_response_number;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            Access access = new Access();
                            access.id = cursor.getInt(0);
                            // Column 11 is read first and column 1 is the fallback when it is
                            // null; rows with neither are skipped.
                            access.empid = cursor.getString(11);
                            access.status = cursor.getInt(2);
                            String dateInString = cursor.getString(3);
                            // The try is per row, so a row whose time text Timestamp.valueOf
                            // cannot parse is dropped and the loop goes on with the next row.
                            try {
                                access.time = Timestamp.valueOf(dateInString);
                                access.entry = cursor.getInt(4);
                                access.setMode(cursor.getInt(5));
                                access.project_id = cursor.getInt(6);
                                access.gps_latitude = cursor.getDouble(7);
                                access.gps_longitude = cursor.getDouble(8);
                                access.photo = cursor.getString(10);
                                if (access.empid == null) {
                                    access.empid = cursor.getString(1);
                                }
                                if (access.empid != null) {
                                    AccessLogs.add(access);
                                }
                            } catch (Exception e) {

                            }

                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return AccessLogs;
    }

    /**
     * Returns every access log. There is no per-row catch, so one unparsable time throws
     * IllegalArgumentException out of the method; the finally block still closes the cursor.
     */
    public List<Access> getAccessLogs() {
        List<Access> AccessLogs = new ArrayList<Access>();
        String selectQuery = "SELECT  * FROM  access ";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // moveToFirst has just returned true, so the count is at least 1 and this
                        // branch does not return.
                        if (cursor.getCount() <= 0) {
                            return AccessLogs;
                        }
                        do {
                            Access access = new Access();
                            access.id = cursor.getInt(0);
                            access.empid = cursor.getString(11);
                            access.status = cursor.getInt(2);
                            String dateInString = cursor.getString(3);
                            access.time = Timestamp.valueOf(dateInString);
                            access.entry = cursor.getInt(4);
                            access.setMode(cursor.getInt(5));
                            access.project_id = cursor.getInt(6);
                            access.gps_latitude = cursor.getDouble(7);
                            access.gps_longitude = cursor.getDouble(8);
                            access.photo = cursor.getString(10);
                            // Same column 11 then column 1 fallback as the limited form; rows with
                            // neither id are left out.
                            if (access.empid == null) {
                                access.empid = cursor.getString(1);
                            }
                            if (access.empid != null) {
                                AccessLogs.add(access);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return AccessLogs;
    }


    /**
     * Builds AccessNew objects from every access log. Unlike getAccessLogs, a row is added even
     * when both employee id columns are null.
     */
    public List<AccessNew> getAccessLogsNew() {
        List<AccessNew> AccessLogsNew = new ArrayList<AccessNew>();
        String selectQuery = "SELECT  * FROM  access ";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() <= 0) {
                            return AccessLogsNew;
                        }
                        do {
                            AccessNew accessNew = new AccessNew();
                            accessNew.setId(cursor.getInt(0));
                            accessNew.setEmployee_id(cursor.getString(11));
                            if (accessNew.getEmployee_id() == null) {
                                accessNew.setEmployee_id(cursor.getString(1));
                            }
                            accessNew.setMode(cursor.getInt(5));
                            accessNew.setEntry(cursor.getInt(4));
                            // Parsing and printing the Timestamp normalises the text; a stored
                            // fraction of .500 comes back as .5. Unparsable text throws out of the
                            // method.
                            accessNew.setDate_time(String.valueOf(Timestamp.valueOf(cursor.getString(3))));
                            // Latitude (column 7), then longitude (column 8), as the geofence
                            // check sends them. For example, values 25.2 and 55.3 give "25.2,55.3".
                            accessNew.setLat_long(String.valueOf(cursor.getDouble(7)) + "," + String.valueOf(cursor.getDouble(8)));
                            accessNew.setFace_image(cursor.getString(10));

                            AccessLogsNew.add(accessNew);

                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return AccessLogsNew;
    }

    // Returns the project of the employee's most recent access log
    public Project last_access_log(String empid) {
        // Project id comes from column 6 and name from column 9 of the log with the highest id for
        // this empid. With no log, a Project with no fields set is returned.
        Project project = new Project();
        String selectQuery = "SELECT  * FROM  access where empid=? ORDER BY id DESC LIMIT " + 1;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(empid)});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        project.id = cursor.getInt(6);
                        project.name = cursor.getString(9);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return project;
    }


    // If the employee's last access log is an entry, records a matching automatic exit
    private void update_prev_access_logs(String compId, SQLiteDatabase db) {

        // Loads the newest log for this compid, highest id first, using the same column positions
        // and employee id fallback as getAccessLogs.
        Access accessLog = new Access();
        String selectQuery = "SELECT  * FROM  access where empid=? ORDER BY id DESC LIMIT " + 1;
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(compId)});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        accessLog.id = cursor.getInt(0);
                        accessLog.empid = cursor.getString(11);
                        accessLog.status = cursor.getInt(2);
                        String dateInString = cursor.getString(3);
                        accessLog.time = Timestamp.valueOf(dateInString);
                        accessLog.entry = cursor.getInt(4);
                        accessLog.setMode(cursor.getInt(5));
                        accessLog.project_id = cursor.getInt(6);
                        accessLog.gps_latitude = cursor.getDouble(7);
                        accessLog.gps_longitude = cursor.getDouble(8);
                        accessLog.photo = cursor.getString(10);
                        if (accessLog.empid == null) {
                            accessLog.empid = cursor.getString(1);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Only an open entry gets an automatic exit; when the newest log is already an exit,
            // nothing is written.
            if (accessLog.entry == 1) {
                ContentValues data = new ContentValues();
                // The exit reuses the entry's own time rather than the current time, along with
                // its status, project, photo and coordinates.
                data.put("time", accessLog.time.toString());
                data.put("empid", accessLog.empid);
                data.put("empidstr", accessLog.empid);
                data.put("status", accessLog.status);
                data.put("entry", 0);
                // Mode AUTO marks the row as written by the code rather than by a scan, and entry
                // 0 makes it an exit.
                data.put("mode", AttendHelper.AUTO);
                if (0 < accessLog.project_id)
                    data.put("project_id", accessLog.project_id);
                else
                    data.put("project_id", "0");
                if (null != accessLog.photo)
                    data.put("photo", accessLog.photo);
                if (0 < accessLog.gps_latitude)
                    data.put("gps_latitude", accessLog.gps_latitude);
                if (0 < accessLog.gps_longitude)
                    data.put("gps_longitude", accessLog.gps_longitude);
                db.insert("access", null, data);
            }
        }
    }


    /**
     * Returns the logs of one calendar day. The time column holds text, so BETWEEN compares
     * strings; Timestamp text is zero-padded, so for a day D every value from 'D 00:00:00.0000' to
     * 'D 23:59:59.9999' sorts between the two bounds.
     */
    public List<Access> getAccessLogs(Date inDate) {
        List<Access> AccessLogs = new ArrayList<Access>();

        // Locale.US keeps the digits ASCII so the bounds compare correctly with the stored text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(inDate);

        String selectQuery = "SELECT  * FROM  access where time BETWEEN '" + date + " 00:00:00.0000' AND '" + date + " 23:59:59.9999'";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            Access access = new Access();
                            access.id = cursor.getInt(0);
                            access.empid = cursor.getString(11);
                            access.status = cursor.getInt(2);
                            String dateInString = cursor.getString(3);
                            access.time = Timestamp.valueOf(dateInString);
                            access.entry = cursor.getInt(4);
                            access.setMode(cursor.getInt(5));
                            access.project_id = cursor.getInt(6);
                            access.gps_latitude = cursor.getDouble(7);
                            access.gps_longitude = cursor.getDouble(8);
                            access.photo = cursor.getString(10);
                            // Same employee id fallback; rows with neither column set are left
                            // out.
                            if (access.empid == null) {
                                access.empid = cursor.getString(1);
                            }
                            if (access.empid != null) {
                                AccessLogs.add(access);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return AccessLogs;
    }


    /**
     * Returns one employee's logs from the start of start_date to the end of end_date, both days
     * included. The employee id is bound as a parameter and only the formatted dates go into the
     * SQL text.
     */
    public List<Access> getAccessLogs(Date start_date, Date end_date, String empID) {
        List<Access> AccessLogs = new ArrayList<Access>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String sdf_start = sdf.format(start_date);
        String sdf_end = sdf.format(end_date);
        // If end_date is before start_date, the BETWEEN range is empty and no rows come back.
        String selectQuery = "SELECT  * FROM  access where empid=?  AND time BETWEEN '" + sdf_start + " 00:00:00.0000' AND '" + sdf_end + " 23:59:59.9999'";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(empID)});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            Access access = new Access();
                            access.id = cursor.getInt(0);
                            access.empid = cursor.getString(11);
                            access.status = cursor.getInt(2);
                            String dateInString = cursor.getString(3);
                            access.time = Timestamp.valueOf(dateInString);
                            access.entry = cursor.getInt(4);
                            access.setMode(cursor.getInt(5));
                            access.project_id = cursor.getInt(6);
                            access.gps_latitude = cursor.getDouble(7);
                            access.gps_longitude = cursor.getDouble(8);
                            access.photo = cursor.getString(10);
                            if (access.empid == null) {
                                access.empid = cursor.getString(1);
                            }
                            // Unlike the other readers, this adds the row even when both id
                            // columns are null.
                            AccessLogs.add(access);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return AccessLogs;
    }

    /**
     * Deletes each log by its id, one DELETE statement at a time; with no transaction around them,
     * each delete is committed on its own.
     */
    public void deleteAccessLogs(List<Access> accessLogs) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < accessLogs.size(); i++) {
                db.delete("access", "id = \"" + accessLogs.get(i).id + "\"", null);
            }
        }
    }


    /**
     * Deletes the given logs from the access table.
     */
    public void deleteAccessLogsNew(ArrayList<AccessNew> logs) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < logs.size(); i++) {
                // Same per-id delete as deleteAccessLogs, using the ids that getAccessLogsNew
                // read.
                db.delete("access", "id = \"" + logs.get(i).getId() + "\"", null);
            }
        }
    }

    /**
     * Marks every part of this employee as synced, so getSyncEmployee stops returning the row.
     * Returns true even when no row has this compid; false only when the database is not open.
     */
    public boolean update_employee_server_status(String compId) {
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("emp_server_status", 1);
            cv.put("pin_server_status", 1);
            cv.put("qr_server_status", 1);
            cv.put("nfc_server_status", 1);
            cv.put("iris_server_status", 1);
            db.update("employee", cv, "compid = ?", new String[]{String.valueOf(compId)});
        } else {
            status = false;
        }

        return status;
    }

    /**
     * Stores the tag, makes NFC active and sets only nfc_server_status back to 0, so the row is
     * returned by getSyncEmployee again. Returns true whenever the database is open, whether or
     * not a row matched.
     */
    public boolean update_employee_nfc_status(String compId, String tagid) {
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("nfcstatus", AttendHelper.ACTIVE);
            cv.put("nfc_server_status", 0);
            cv.put("taguid", tagid);
            db.update("employee", cv, "compid = ?", new String[]{String.valueOf(compId)});
            status = true;
        }
        return status;
    }

    /**
     * Changes only the pin; pinstatus and pin_server_status keep their values, so this change
     * alone does not put the row back into getSyncEmployee.
     */
    public boolean update_employee_pin(String compId, String pin) {
        boolean status = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("pin", pin);
            db.update("employee", cv, "compid = ?", new String[]{String.valueOf(compId)});
        } else {
            status = false;
        }
        return status;
    }

    //Update the values of employee by Iris registration
    public boolean update_employee_iris_status(String compId, String iris_template) {
        // Stores the template, sets iris to ACTIVE and sets iris_server_status back to 0 so the
        // row is returned by getSyncEmployee; returns true whenever the database is open, whether
        // or not a row matched.
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("irisstatus", AttendHelper.ACTIVE);
            cv.put("iris_server_status", 0);
            cv.put("iristemplate", iris_template);
            db.update("employee", cv, "compid = ?", new String[]{String.valueOf(compId)});
            status = true;
        }
        return status;
    }
}
