/*
 * Keeps a SQLite store: a prebuilt database file is copied from the app assets to the database
 * path, and the methods read and write the employee, access and projectnew tables. Employee lists
 * are matched on compid; the list-based inserts and updates set per-factor pin, QR, NFC and iris
 * statuses and zero five *_server_status columns, which getSyncEmployee selects and
 * update_employee_server_status sets to 1. Access logs are appended by add_access and by the
 * automatic exit in check_last_access, read back as Access or AccessNew, and deleted by id. Most
 * readers take columns by position, so they depend on each table's physical column order.
 */
package technology.dubaileading.maccesskiosk.utils;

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

import technology.dubaileading.maccesskiosk.model.Access;
import technology.dubaileading.maccesskiosk.model.AccessNew;
import technology.dubaileading.maccesskiosk.model.Employee;
import technology.dubaileading.maccesskiosk.model.Project;

/**
 * One shared helper for the whole app. The Context given to the first getInstance call is kept for
 * asset access and path lookup for as long as the instance lives.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * The same name is used for the asset and for the database file, so the file copyDataBase
     * writes is the one SQLiteOpenHelper later opens.
     */
    private static final String DB_NAME = "tacloudpro.s3db";
    /**
     * Static, and filled in only by the constructor, so copyDataBase has a target path only after
     * an instance has been built.
     */
    private static String DB_PATH = "";

    /**
     * Source of the asset stream in copyDataBase and of the file lookup in checkDataBase.
     */
    private final Context myContext;

    /**
     * Cached instance returned by getInstance. Once it is set, the context argument of every later
     * getInstance call is ignored.
     */
    private static DataBaseHelper sInastance = null;

    SharedPreferences sha;

    /**
     * Starting value for the entry and biotmplcount columns in both add_employee methods.
     */
    private final int INACTIVE = 0;
    private final int ACTIVE = 1;

    /**
     * Creates the helper on the first call and returns that same object afterwards, so every
     * caller shares one set of database connections.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (sInastance == null) {
            sInastance = new DataBaseHelper(context);
        }
        return sInastance;
    }

    /**
     * Version 1 is passed to SQLiteOpenHelper, so onUpgrade runs only if the stored version
     * differs from 1. The absolute path is resolved here because copyDataBase writes to it
     * directly with a FileOutputStream.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getAbsolutePath();
    }

    /**
     * Turns off write-ahead logging each time a connection opens. The database then stays in
     * rollback-journal mode, and committed data is held in the single file at DB_PATH rather than
     * partly in a separate -wal file.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }

    /**
     * Replaces the database file with the asset copy. It does this on every call, so rows written
     * since the last copy are lost. checkDataBase can be used first to see whether a file is
     * already there. A copy failure is rethrown as java.lang.Error, which is not caught by catch
     * (IOException) or catch (Exception).
     */
    public void createDataBase() throws IOException {
        // Opening a connection makes SQLiteOpenHelper create the databases directory and the file
        // if they are missing. Without this step, FileOutputStream in copyDataBase could fail on a
        // first run because the parent directory does not exist.
        getReadableDatabase();
        // Releases the connection before the file underneath it is overwritten. An open connection
        // could otherwise keep serving pages from the old file.
        close();

        try {
            copyDataBase();
        } catch (IOException e) {
            // The IOException is turned into an unchecked Error, so it propagates through every
            // catch block that handles only exceptions.
            throw new Error("Error copying database");
        }
        close();

    }

    /**
     * Tests only whether the file exists. An empty file, such as one left by getReadableDatabase
     * before a failed copy, also counts as present.
     */
    public boolean checkDataBase() {
        File dbFile = myContext.getDatabasePath(DB_NAME);
        return dbFile.exists();
    }

    /**
     * Left empty: the tables come from the copied asset and from the create_ methods. A file that
     * SQLiteOpenHelper creates on its own starts with no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty while the version stays 1. Columns and tables are added by update_access_table
     * and the create_ methods instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Streams the asset to DB_PATH in 1024-byte chunks, truncating whatever file is there. For
     * example, a 5000-byte asset takes four full reads and then one read of 904 bytes. The next
     * read returns -1 and ends the loop.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read returns the number of bytes it filled, so only that many bytes are written. The
        // last chunk must not be written as a full 1024 bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Adds columns to existing tables. ALTER TABLE ADD COLUMN throws an SQLiteException when the
     * column already exists, so on repeated calls each failing statement is logged and skipped.
     * Both statements share the first try block: if the access column already exists, the employee
     * statement after it never runs there.
     */
    public void update_access_table() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("ALTER TABLE access ADD COLUMN empidstr VARCHAR(100)");//Adding new column in the table-->tablename+name of the column+type of column
            db.execSQL("ALTER TABLE employee ADD COLUMN emp_server_id INT");//Adding new column in the table-->tablename+name of the column+type of column
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Adding new column in the table-->tablename+name of the column+type of column
        try {
            // Runs the employee ALTER on its own, so emp_server_id is still added even when the
            // access ALTER above threw because empidstr was already present.
            db.execSQL("ALTER TABLE employee ADD COLUMN emp_server_id INT");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. dbid is stored as text, and getProjects parses
     * it back with Integer.parseInt.
     */
    public void create_project_table() {
        SQLiteDatabase db = this.getWritableDatabase();
        // getWritableDatabase returns an open connection or throws, so this test only guards
        // against a handle closed in between.
        if (true == db.isOpen()) {
            String DB_CREATE =
                    "CREATE TABLE IF NOT EXISTS projectnew(id INTEGER PRIMARY KEY,"
                            + "name VARCHAR(100),"
                            + "dbid VARCHAR(10)"
                            + ")";
            db.execSQL(DB_CREATE);
        }
    }

    /**
     * Builds the six-column employee layout that getEmployee and addEmployee read and write by
     * name. The compid-based methods below name other columns (compid, status, pin, taguid and
     * more) that this statement does not create.
     */
    public void create_employee_table() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            String DB_CREATE =
                    "CREATE TABLE IF NOT EXISTS employee(id INTEGER PRIMARY KEY,"
                            + "employee_id VARCHAR(100),"
                            + "name VARCHAR(100),"
                            + "access_pin VARCHAR(100),"
                            + "dbid INTEGER,"
                            + "designation VARCHAR(100)"
                            + ")";
            db.execSQL(DB_CREATE);
        }
    }

    /**
     * Appends one projectnew row for each project whose name is non-null; projects with a null
     * name are skipped. The method returns true in every case, including when the database is not
     * open.
     */
    public boolean add_projects(List<Project> projects) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            try {
                // A single ContentValues is reused across the loop. Each iteration puts both keys
                // again, so no value from an earlier project carries over.
                ContentValues insertValues = new ContentValues();
                for (int i = 0; i < projects.size(); i++) {
                    if (projects.get(i).name != null) {
                        // The stored name joins the code and the name. For example, project_code
                        // "P1" and name "Tower" give "P1 - Tower". getProjects later returns this
                        // combined text as the project name.
                        insertValues.put("name", projects.get(i).project_code + " - " + projects.get(i).name);
                        // The numeric id is stored as text. For example, id 42 is stored as "42".
                        insertValues.put("dbid", Integer.toString(projects.get(i).id));
                        db.insert("projectnew", null, insertValues);
                    }
                }
            } catch (Exception e) {
                /*
                The table may be missing: recreate it and insert again
                 */
                create_project_table();
                // After create_project_table, the retry walks the whole list again from the first
                // project.
                ContentValues insertValues = new ContentValues();
                for (int i = 0; i < projects.size(); i++) {
                    if (projects.get(i).name != null) {
                        insertValues.put("name", projects.get(i).project_code + " - " + projects.get(i).name);
                        insertValues.put("dbid", Integer.toString(projects.get(i).id));
                        db.insert("projectnew", null, insertValues);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads every employee row by column name, which fits the layout from create_employee_table.
     * Any exception is swallowed, including the one getString throws when getColumnIndex returns
     * -1 for an absent column. The caller then gets the rows read so far, possibly an empty list.
     */
    public ArrayList<Employee> getEmployee() {
        ArrayList<Employee> employeeArrayList = new ArrayList<>();
        String selectQuery = "Select * FROM  employee";
        // A writable handle is requested even though this only reads. getWritableDatabase also
        // opens or creates the file when needed.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (true == db.isOpen()) {
                Cursor cursor = db.rawQuery(selectQuery, null);
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                Employee new_employee = new Employee();
                                new_employee.setName(cursor.getString(cursor.getColumnIndex("name")));
                                new_employee.setEmployee_id(cursor.getString(cursor.getColumnIndex("employee_id")));
                                new_employee.setAccess_pin(cursor.getString(cursor.getColumnIndex("access_pin")));
                                // dbid is read as an int. A NULL in that column comes back as 0.
                                new_employee.setDbId(cursor.getInt(cursor.getColumnIndex("dbid")));
                                new_employee.setDesignation(cursor.getString(cursor.getColumnIndex("designation")));
                                employeeArrayList.add(new_employee);
                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {

        }
        return employeeArrayList;
    }

    /**
     * The condition WHERE 1 is always true, so every project row is returned.
     */
    public List<Project> getProjects() {
        List<Project> projects = new ArrayList<>();
        String selectQuery = "Select * FROM  " + "projectnew" + " WHERE " + "1";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (true == db.isOpen()) {
                Cursor cursor = db.rawQuery(selectQuery, null);
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                Project pro = new Project();
                                // Columns are taken by position, matching projectnew's order id,
                                // name, dbid. Column 1 is the combined "code - name" text written
                                // by add_projects.
                                pro.name = cursor.getString(1);
                                // dbid text such as "42" becomes 42. Non-numeric or NULL text
                                // throws here; the outer catch then ends the read and returns the
                                // projects collected so far.
                                pro.id = Integer.parseInt(cursor.getString(2));
                                projects.add(pro);
                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {

        }
        return projects;
    }

    /**
     * Empties projectnew. If the delete throws, for example because the table does not exist, the
     * table is created so that a following add_projects has somewhere to write.
     */
    public void deleteProjects() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (true == db.isOpen()) {
                db.delete("projectnew", null, null);
            }
        } catch (Exception e) {
            create_project_table();
        }
    }

    /**
     * Removes every employee row and then closes the connection.
     */
    public void deleteAllEmployee() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            db.execSQL("delete from " + "employee");
            // Closes the connection this shared helper holds. The next getWritableDatabase call
            // from any method opens a fresh one.
            db.close();
        }
    }

    /**
     * Inserts employees from a list. Entries with a null compid, and entries whose compid already
     * exists according to is_exist, are skipped. Each factor gets a status: PIN and QR are ACTIVE
     * when a value or the flag is present. NFC and iris are ACTIVE only with a tag or template,
     * UNREG with only the flag, and INACTIVE otherwise. For example, pin null with is_pin true
     * gives pinstatus ACTIVE, while taguid null with is_nfc true gives nfcstatus UNREG.
     */
    public boolean add_employee(List<Employee> ems) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < ems.size(); i++) {
                // A fresh ContentValues for each employee, so optional keys such as pin or taguid
                // from an earlier entry never leak into this row.
                ContentValues insertValues = new ContentValues();
                if (ems.get(i).getEmpcompid() != null) {
                    // Skipping existing compids keeps this method insert-only; changes to known
                    // employees go through update_employee.
                    if (false == is_exist(ems.get(i).getEmpcompid(), db)) {
                        insertValues.put("compid", ems.get(i).getEmpcompid());
                        insertValues.put("emp_server_id", ems.get(i).getDbId());
                        // Name and designation are put only when non-null. Otherwise the column
                        // gets its default value.
                        if (ems.get(i).getName() != null) {
                            insertValues.put("name", ems.get(i).getName());
                        }
                        if (ems.get(i).getDesignation() != null) {
                            insertValues.put("designation", ems.get(i).getDesignation());
                        }
                        // NEW and CHANGE are both stored as ACTIVE. Any other status value is
                        // stored as received.
                        if (ems.get(i).getStatus() == AttendHelper.NEW || ems.get(i).getStatus() == AttendHelper.CHANGE) {
                            insertValues.put("status", AttendHelper.ACTIVE);
                        } else {
                            insertValues.put("status", ems.get(i).getStatus());
                        }
                        // Entry and biometric template count start at 0 for every new row.
                        insertValues.put("entry", INACTIVE);
                        insertValues.put("biotmplcount", INACTIVE);
                        {
                            if (ems.get(i).getPin() != null) {
                                insertValues.put("pin", ems.get(i).getPin());
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_pin() == true) {
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("pinstatus", AttendHelper.INACTIVE);
                            }
                        }
                        {
                            if (ems.get(i).getQr() != null) {
                                insertValues.put("qr", ems.get(i).getQr());
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_qr() == true) {
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("qrstatus", AttendHelper.INACTIVE);
                            }

                        }

                        {
                            if (ems.get(i).getTaguid() != null) {
                                insertValues.put("taguid", ems.get(i).getTaguid());
                                insertValues.put("nfcstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_nfc() == true) {
                                // An NFC flag without a tag gives UNREG rather than ACTIVE, unlike
                                // the PIN and QR blocks.
                                insertValues.put("nfcstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("nfcstatus", AttendHelper.INACTIVE);
                            }

                        }

                        {
                            if (ems.get(i).getIristemplate() != null) {
                                // is_iristemplate is put here and again below; the second put
                                // replaces the same key with the same value.
                                insertValues.put("is_iristemplate", ems.get(i).isIs_iristemplate());
                                insertValues.put("iristemplate", ems.get(i).getIristemplate());
                                insertValues.put("irisstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_iris() == true) {
                                insertValues.put("irisstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("irisstatus", AttendHelper.INACTIVE);
                            }

                        }
                        insertValues.put("is_pin", ems.get(i).isIs_pin());
                        insertValues.put("is_qr", ems.get(i).isIs_qr());
                        insertValues.put("is_nfc", ems.get(i).isIs_nfc());
                        insertValues.put("is_bio", ems.get(i).isIs_bio());
                        insertValues.put("is_iristemplate", ems.get(i).isIs_iristemplate());
                        insertValues.put("is_iris", ems.get(i).isIs_iris());
                        // Zero in all five server status columns makes getSyncEmployee return this
                        // row until update_employee_server_status sets them to 1.
                        insertValues.put("emp_server_status", 0);
                        insertValues.put("pin_server_status", 0);
                        insertValues.put("qr_server_status", 0);
                        insertValues.put("nfc_server_status", 0);
                        insertValues.put("iris_server_status", 0);
                        // The try keeps a thrown error on one employee from stopping the loop over
                        // the remaining ones.
                        try {
                            db.insert("employee", null, insertValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return true;
    }

    /**
     * Applies a server list and shows a Toast for each update. A known compid has its row
     * overwritten with the new values and all server statuses reset to 0. An unknown compid is
     * inserted only when its status is NEW or ACTIVE; other statuses for unknown compids are
     * dropped. Toast.makeText needs a thread with a Looper, usually the main thread. Returns true
     * in every case.
     */
    public boolean update_employee(List<Employee> ems, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < ems.size(); i++) {
                ContentValues insertValues = new ContentValues();
                if (ems.get(i).getEmpcompid() != null) {
                    // is_exist returns true only when the stored compid equals the argument
                    // exactly, so the exact compid = ? update below matches that row.
                    if (true == is_exist(ems.get(i).getEmpcompid(), db)) {
                        // The update writes no entry or biotmplcount values, so both keep their
                        // local values across updates.
                        insertValues.put("compid", ems.get(i).getEmpcompid());
                        if (ems.get(i).getName() != null) {
                            insertValues.put("name", ems.get(i).getName());
                        }
                        if (ems.get(i).getDesignation() != null) {
                            insertValues.put("designation", ems.get(i).getDesignation());
                        }
                        // As in add_employee, NEW and CHANGE are stored as ACTIVE for rows that
                        // already exist.
                        if (ems.get(i).getStatus() == AttendHelper.NEW || ems.get(i).getStatus() == AttendHelper.CHANGE) {
                            insertValues.put("status", AttendHelper.ACTIVE);
                        } else {
                            insertValues.put("status", ems.get(i).getStatus());
                        }

                        {
                            if (ems.get(i).getPin() != null) {
                                insertValues.put("pin", ems.get(i).getPin());
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_pin() == true) {
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("pinstatus", AttendHelper.INACTIVE);
                            }
                        }
                        {
                            if (ems.get(i).getQr() != null) {
                                insertValues.put("qr", ems.get(i).getQr());
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_qr() == true) {
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("qrstatus", AttendHelper.INACTIVE);
                            }
                        }

                        {
                            if (ems.get(i).getTaguid() != null) {
                                insertValues.put("taguid", ems.get(i).getTaguid());
                                insertValues.put("nfcstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_nfc() == true) {
                                insertValues.put("nfcstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("nfcstatus", AttendHelper.INACTIVE);
                            }
                        }

                        {
                            if (ems.get(i).getIristemplate() != null) {
                                insertValues.put("is_iristemplate", ems.get(i).isIs_iristemplate());
                                insertValues.put("iristemplate", ems.get(i).getIristemplate());
                                insertValues.put("irisstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_iris() == true) {
                                insertValues.put("irisstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("irisstatus", AttendHelper.INACTIVE);
                            }
                        }
                        insertValues.put("is_pin", ems.get(i).isIs_pin());
                        insertValues.put("is_qr", ems.get(i).isIs_qr());
                        insertValues.put("is_nfc", ems.get(i).isIs_nfc());
                        insertValues.put("is_bio", ems.get(i).isIs_bio());
                        insertValues.put("is_iristemplate", ems.get(i).isIs_iristemplate());
                        insertValues.put("is_iris", ems.get(i).isIs_iris());
                        insertValues.put("emp_server_status", 0);
                        insertValues.put("pin_server_status", 0);
                        insertValues.put("qr_server_status", 0);
                        insertValues.put("nfc_server_status", 0);
                        insertValues.put("iris_server_status", 0);
                        // update returns the number of rows changed, normally 1 here because
                        // is_exist has just found the row.
                        int returned = db.update("employee", insertValues, "compid = ?", new String[]{String.valueOf(ems.get(i).getEmpcompid())});
                        // Shows the compid and the row count with no separator. For example,
                        // compid "E7" and 1 row give "EMPID Updated:E7Response id:1".
                        Toast.makeText(context, "EMPID Updated:" + ems.get(i).getEmpcompid() + "Response id:" + returned, Toast.LENGTH_LONG).show();
                    } else if (ems.get(i).getStatus() == AttendHelper.NEW || ems.get(i).getStatus() == AttendHelper.ACTIVE) {
                        insertValues.put("compid", ems.get(i).getEmpcompid());
                        if (ems.get(i).getName() != null) {
                            insertValues.put("name", ems.get(i).getName());
                        }
                        if (ems.get(i).getDesignation() != null) {
                            insertValues.put("designation", ems.get(i).getDesignation());
                        }
                        // Unlike the branch above, the status is stored unchanged, so a NEW
                        // employee is saved as NEW rather than ACTIVE.
                        insertValues.put("status", ems.get(i).getStatus());
                        // A newly inserted employee starts with entry and biometric template count
                        // at 0.
                        insertValues.put("entry", 0);
                        insertValues.put("biotmplcount", 0);
                        {
                            if (ems.get(i).getPin() != null) {
                                insertValues.put("pin", ems.get(i).getPin());
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_pin() == true) {
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("pinstatus", AttendHelper.INACTIVE);
                            }
                        }
                        {
                            if (ems.get(i).getQr() != null) {
                                insertValues.put("qr", ems.get(i).getQr());
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_qr() == true) {
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("qrstatus", AttendHelper.INACTIVE);
                            }
                        }

                        {
                            if (ems.get(i).getTaguid() != null) {
                                insertValues.put("taguid", ems.get(i).getTaguid());
                                insertValues.put("nfcstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_nfc() == true) {
                                insertValues.put("nfcstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("nfcstatus", AttendHelper.INACTIVE);
                            }
                        }
                        {
                            if (ems.get(i).getIristemplate() != null) {
                                insertValues.put("is_iristemplate", ems.get(i).isIs_iristemplate());
                                insertValues.put("iristemplate", ems.get(i).getIristemplate());
                                insertValues.put("irisstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_iris() == true) {
                                insertValues.put("irisstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("irisstatus", AttendHelper.INACTIVE);
                            }
                        }
                        insertValues.put("is_pin", ems.get(i).isIs_pin());
                        insertValues.put("is_qr", ems.get(i).isIs_qr());
                        insertValues.put("is_nfc", ems.get(i).isIs_nfc());
                        insertValues.put("is_bio", ems.get(i).isIs_bio());
                        // In this insert branch is_iristemplate is written only inside the iris
                        // block when a template exists. Otherwise the column keeps its default.
                        insertValues.put("is_iris", ems.get(i).isIs_iris());
                        insertValues.put("emp_server_status", 0);
                        insertValues.put("pin_server_status", 0);
                        insertValues.put("qr_server_status", 0);
                        insertValues.put("nfc_server_status", 0);
                        insertValues.put("iris_server_status", 0);
                        // The insert result is not read, and no Toast is shown for created rows.
                        db.insert("employee", null, insertValues);
                    }
                }
            }

        }
        return true;
    }

    /**
     * Same merge as the Context overload, without the Toast, so it can run off the main thread.
     * When an update reports zero changed rows, the identical update is issued once more.
     */
    public boolean update_employee(List<Employee> ems) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < ems.size(); i++) {
                ContentValues insertValues = new ContentValues();
                if (ems.get(i).getEmpcompid() != null) {
                    // Only the exact stored compid passes is_exist, so the later compid = ? update
                    // targets the same row.
                    if (true == is_exist(ems.get(i).getEmpcompid(), db)) {
                        insertValues.put("compid", ems.get(i).getEmpcompid());
                        if (ems.get(i).getName() != null) {
                            insertValues.put("name", ems.get(i).getName());
                        }
                        if (ems.get(i).getDesignation() != null) {
                            insertValues.put("designation", ems.get(i).getDesignation());
                        }
                        if (ems.get(i).getStatus() == AttendHelper.NEW || ems.get(i).getStatus() == AttendHelper.CHANGE) {
                            insertValues.put("status", AttendHelper.ACTIVE);
                        } else {
                            insertValues.put("status", ems.get(i).getStatus());
                        }

                        {
                            if (ems.get(i).getPin() != null) {
                                insertValues.put("pin", ems.get(i).getPin());
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_pin() == true) {
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("pinstatus", AttendHelper.INACTIVE);
                            }
                        }
                        {
                            if (ems.get(i).getQr() != null) {
                                insertValues.put("qr", ems.get(i).getQr());
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_qr() == true) {
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("qrstatus", AttendHelper.INACTIVE);
                            }
                        }

                        {
                            if (ems.get(i).getTaguid() != null) {
                                insertValues.put("taguid", ems.get(i).getTaguid());
                                insertValues.put("nfcstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_nfc() == true) {
                                insertValues.put("nfcstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("nfcstatus", AttendHelper.INACTIVE);
                            }
                        }


                        {
                            if (ems.get(i).getIristemplate() != null) {
                                insertValues.put("is_iristemplate", ems.get(i).isIs_iristemplate());
                                insertValues.put("iristemplate", ems.get(i).getIristemplate());
                                insertValues.put("irisstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_iris() == true) {
                                insertValues.put("irisstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("irisstatus", AttendHelper.INACTIVE);
                            }
                        }


                        insertValues.put("is_pin", ems.get(i).isIs_pin());
                        insertValues.put("is_qr", ems.get(i).isIs_qr());
                        insertValues.put("is_nfc", ems.get(i).isIs_nfc());
                        insertValues.put("is_bio", ems.get(i).isIs_bio());
                        insertValues.put("is_iristemplate", ems.get(i).isIs_iristemplate());
                        insertValues.put("is_iris", ems.get(i).isIs_iris());
                        insertValues.put("emp_server_status", 0);
                        insertValues.put("pin_server_status", 0);
                        insertValues.put("qr_server_status", 0);
                        insertValues.put("nfc_server_status", 0);
                        insertValues.put("iris_server_status", 0);
                        // returned counts the rows changed by this update.
                        int returned = db.update("employee", insertValues, "compid = ?", new String[]{String.valueOf(ems.get(i).getEmpcompid())});
                        if (returned <= 0) {
                            // Repeats the same statement with the same arguments when the first
                            // changed no rows.
                            db.update("employee", insertValues, "compid = ?", new String[]{String.valueOf(ems.get(i).getEmpcompid())});
                        }
                    } else if (ems.get(i).getStatus() == AttendHelper.NEW || ems.get(i).getStatus() == AttendHelper.ACTIVE) {
                        insertValues.put("compid", ems.get(i).getEmpcompid());
                        if (ems.get(i).getName() != null) {
                            insertValues.put("name", ems.get(i).getName());
                        }
                        if (ems.get(i).getDesignation() != null) {
                            insertValues.put("designation", ems.get(i).getDesignation());
                        }
                        // The status is stored as received in this branch, so NEW is kept as NEW.
                        insertValues.put("status", ems.get(i).getStatus());
                        insertValues.put("entry", 0);
                        insertValues.put("biotmplcount", 0);
                        {
                            if (ems.get(i).getPin() != null) {
                                insertValues.put("pin", ems.get(i).getPin());
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_pin() == true) {
                                insertValues.put("pinstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("pinstatus", AttendHelper.INACTIVE);
                            }
                        }
                        {
                            if (ems.get(i).getQr() != null) {
                                insertValues.put("qr", ems.get(i).getQr());
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_qr() == true) {
                                insertValues.put("qrstatus", AttendHelper.ACTIVE);
                            } else {
                                insertValues.put("qrstatus", AttendHelper.INACTIVE);
                            }
                        }

                        {
                            if (ems.get(i).getTaguid() != null) {
                                insertValues.put("taguid", ems.get(i).getTaguid());
                                insertValues.put("nfcstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_nfc() == true) {
                                insertValues.put("nfcstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("nfcstatus", AttendHelper.INACTIVE);
                            }
                        }
                        {
                            if (ems.get(i).getIristemplate() != null) {
                                insertValues.put("is_iristemplate", ems.get(i).isIs_iristemplate());
                                insertValues.put("iristemplate", ems.get(i).getIristemplate());
                                insertValues.put("irisstatus", AttendHelper.ACTIVE);
                            } else if (ems.get(i).isIs_iris() == true) {
                                insertValues.put("irisstatus", AttendHelper.UNREG);
                            } else {
                                insertValues.put("irisstatus", AttendHelper.INACTIVE);
                            }
                        }
                        insertValues.put("is_pin", ems.get(i).isIs_pin());
                        insertValues.put("is_qr", ems.get(i).isIs_qr());
                        insertValues.put("is_nfc", ems.get(i).isIs_nfc());
                        insertValues.put("is_bio", ems.get(i).isIs_bio());
                        insertValues.put("is_iris", ems.get(i).isIs_iris());
                        insertValues.put("emp_server_status", 0);
                        insertValues.put("pin_server_status", 0);
                        insertValues.put("qr_server_status", 0);
                        insertValues.put("nfc_server_status", 0);
                        insertValues.put("iris_server_status", 0);
                        // The insert result is not read; a failed insert leaves the list loop
                        // going.
                        db.insert("employee", null, insertValues);
                    }
                }
            }

        }
        return true;
    }

    /**
     * Returns the column names of a table called "tables", not a list of tables. The cursor
     * reports its column names even when it has no rows. rawQuery throws an SQLiteException if
     * that table does not exist.
     */
    public String[] getAllTable() {
        // Select All Query
        String selectQuery = "SELECT * FROM " + "tables";

        SQLiteDatabase db = this.getWritableDatabase();
        // The query fetches every row, but only the column headers are used.
        Cursor cursor = db.rawQuery(selectQuery, null);

        String[] columns;
        try {
            columns = cursor.getColumnNames();
        } finally {
            // Closing in finally releases the cursor whether or not getColumnNames throws.
            cursor.close();
        }
        return columns;
    }

    /**
     * Inserts every employee into the columns of the create_employee_table layout, with no
     * duplicate check, so calling it twice with one list stores each employee twice. The
     * connection is closed afterwards. Returns true in every case.
     */
    public boolean addEmployee(ArrayList<Employee> employeeArrayList) {
        /*
        Open the database for writing purposes
         */
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < employeeArrayList.size(); i++) {
                /*
                Get employee data from the array
                Also assign corresponding the values to the columns in the database
                 */
                Employee employee = employeeArrayList.get(i);
                /*
                Create objects for values holding
                 */
                ContentValues values = new ContentValues();
                values.put("employee_id", employee.getEmployee_id());
                values.put("name", employee.getName());
                values.put("access_pin", employee.getAccess_pin());
                values.put("dbid", employee.getDbId());
                values.put("designation", employee.getDesignation());
                // insert returns -1 on failure, and that result is not read here.
                db.insert("employee", null, values);
            }
            // Closes the shared connection. The next getWritableDatabase call reopens it.
            db.close(); // Closing database connection
        }
        return true;
    }

    /**
     * Single-employee form of the list insert, with the same null-compid and existing-compid skips
     * and the same factor status rules. Unlike the list form, it does not write the five server
     * status columns, so they take the table's defaults, and any exception from insert is not
     * caught.
     */
    public boolean add_employee(Employee ems) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues insertValues = new ContentValues();
            if (ems.getEmpcompid() != null) {
                if (false == is_exist(ems.getEmpcompid(), db)) {
                    insertValues.put("compid", ems.getEmpcompid());
                    if (ems.getName() != null) {
                        insertValues.put("name", ems.getName());
                    }
                    if (ems.getDesignation() != null) {
                        insertValues.put("designation", ems.getDesignation());
                    }
                    if (ems.getStatus() == AttendHelper.NEW || ems.getStatus() == AttendHelper.CHANGE) {
                        insertValues.put("status", AttendHelper.ACTIVE);
                    } else {
                        insertValues.put("status", ems.getStatus());
                    }
                    // New rows start with entry and biotmplcount at INACTIVE (0).
                    insertValues.put("entry", INACTIVE);
                    insertValues.put("biotmplcount", INACTIVE);
                    {
                        if (ems.getPin() != null) {
                            insertValues.put("pin", ems.getPin());
                            insertValues.put("pinstatus", AttendHelper.ACTIVE);
                        } else if (ems.isIs_pin() == true) {
                            insertValues.put("pinstatus", AttendHelper.ACTIVE);
                        } else {
                            insertValues.put("pinstatus", AttendHelper.INACTIVE);
                        }
                    }
                    {
                        if (ems.getQr() != null) {
                            insertValues.put("qr", ems.getQr());
                            insertValues.put("qrstatus", AttendHelper.ACTIVE);
                        } else if (ems.isIs_qr() == true) {
                            insertValues.put("qrstatus", AttendHelper.ACTIVE);
                        } else {
                            insertValues.put("qrstatus", AttendHelper.INACTIVE);
                        }
                    }

                    {
                        if (ems.getTaguid() != null) {
                            insertValues.put("taguid", ems.getTaguid());
                            insertValues.put("nfcstatus", AttendHelper.ACTIVE);
                        } else if (ems.isIs_nfc() == true) {
                            insertValues.put("nfcstatus", AttendHelper.UNREG);
                        } else {
                            insertValues.put("nfcstatus", AttendHelper.INACTIVE);
                        }
                    }

                    {
                        if (ems.getIristemplate() != null) {
                            // is_iristemplate is written only when a template is present. The
                            // final block of flag puts below does not include it.
                            insertValues.put("is_iristemplate", ems.isIs_iristemplate());
                            insertValues.put("iristemplate", ems.getIristemplate());
                            insertValues.put("irisstatus", AttendHelper.ACTIVE);
                        } else if (ems.isIs_iris() == true) {
                            insertValues.put("irisstatus", AttendHelper.UNREG);
                        } else {
                            insertValues.put("irisstatus", AttendHelper.INACTIVE);
                        }
                    }
                    insertValues.put("is_pin", ems.isIs_pin());
                    insertValues.put("is_qr", ems.isIs_qr());
                    insertValues.put("is_nfc", ems.isIs_nfc());
                    insertValues.put("is_bio", ems.isIs_bio());
                    insertValues.put("is_iris", ems.isIs_iris());
                    db.insert("employee", null, insertValues);
                }
            }
        }
        return true;
    }

    /**
     * Stores the entry value for the row whose compid matches exactly. Returns false when no row
     * changed and true otherwise, including when the connection is not open.
     */
    public boolean set_employee_entry(String compid, int entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("entry", entry);
            if ((db.update("employee", insertValues, "compid = ?", new String[]{String.valueOf(compid)})) <= 0) {
                return false;
            }

        }
        return true;
    }

    /**
     * Reports whether some employee has this tag. A null argument becomes the text "null" through
     * String.valueOf, so only a row holding that literal text can match. Only the first matching
     * row is checked, reading column 4 as the tag.
     */
    public boolean is_exist(String taguid) {
        String selectQuery = "Select * FROM  employee WHERE taguid = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(taguid)});
            boolean val = false;
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Re-checks column 4 against the argument. A row found by taguid = ?
                        // normally passes, so the result is true whenever the query returns a row.
                        if (cursor.getString(4).equals(taguid)) {
                            val = true;
                        } else {
                            val = false;
                        }
                    } else {
                        val = false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return val;
        } else {
            return false;
        }
    }

    /**
     * True when at least two employees share a name. For example, names A, A, B give one group
     * with count 2, so one result row comes back and the answer is true. count(name) skips NULLs,
     * so employees without a name never make a duplicate.
     */
    public boolean is_duplicate_name() {

        String selectQuery = "Select count(name) " +
                "From employee " +
                "Group by name " +
                "Having (count(name) > 1)";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            boolean val = false;
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        val = true;
                    } else {
                        val = false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return val;
        } else {
            return false;
        }
    }

    /**
     * Uses the caller's connection so it can run inside the insert and update loops. The SQL trims
     * the stored compid, but the Java check compares untrimmed column 7 with the argument. For
     * example, stored " E7" with argument "E7" is found by the query but fails equals, so the
     * result is false. Only the first row is checked.
     */
    public boolean is_exist(String compid, SQLiteDatabase db) {
        String selectQuery = "Select * FROM  employee WHERE trim(compid) = ?";
        boolean val = false;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(compid)});
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getString(7).equals(compid)) {
                        val = true;
                    } else {
                        val = false;
                    }
                } else {
                    val = false;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return val;

    }

    /**
     * Returns every employee, mapping columns by position: 1 name, 2 designation, 3 status, 4
     * taguid, 5 biotmplcount, 6 entry, 7 compid, 8 pin, 9 to 12 the pin, QR, NFC and bio flags, 17
     * to 19 the pin, QR and NFC statuses, 20 qr, 21 is_iris, 23 irisstatus, 24 is_iristemplate, 25
     * iristemplate. Adding or reordering columns before index 25 changes what each position means.
     */
    public List<Employee> get_employee_all() {
        List<Employee> ems = new ArrayList<Employee>();
        String selectQuery = "Select * FROM  employee ";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Employee em = new Employee();
                            em.setName(cursor.getString(1));
                            em.setDesignation(cursor.getString(2));
                            em.setStatus(cursor.getInt(3));
                            em.setTaguid(cursor.getString(4));
                            em.setBiotemplcount(cursor.getInt(5));
                            em.setEntry(cursor.getInt(6));
                            em.setEmpcompid(cursor.getString(7));
                            em.setPin(cursor.getString(8));
                            // Flags are stored as integers; any value above 0 counts as true. A
                            // NULL read through getInt is 0 and counts as false.
                            if (cursor.getInt(9) > 0)
                                em.setIs_pin(true);
                            else
                                em.setIs_pin(false);
                            if (cursor.getInt(10) > 0)
                                em.setIs_qr(true);
                            else
                                em.setIs_qr(false);
                            if (cursor.getInt(11) > 0)
                                em.setIs_nfc(true);
                            else
                                em.setIs_nfc(false);
                            if (cursor.getInt(12) > 0)
                                em.setIs_bio(true);
                            else
                                em.setIs_bio(false);
                            em.setPinstatus(cursor.getInt(17));
                            em.setQrstatus(cursor.getInt(18));
                            em.setNfcstatus(cursor.getInt(19));
                            em.setQr(cursor.getString(20));
                            if (cursor.getInt(21) > 0)
                                em.setIs_iris(true);
                            else
                                em.setIs_iris(false);
                            if (cursor.getInt(24) > 0)
                                em.setIs_iristemplate(true);
                            else
                                em.setIs_iristemplate(false);
                            // Column 23 holds the iris status, while column 24, read just above,
                            // holds the template flag.
                            em.setIrisstatus(cursor.getInt(23));
                            em.setIristemplate(cursor.getString(25));
                            ems.add(em);
                        } while (cursor.moveToNext());
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ems;

    }

    /**
     * Selects employees with at least one server status still 0, that is, with some part not yet
     * confirmed by update_employee_server_status. It uses the same positional mapping as
     * get_employee_all.
     */
    public List<Employee> getSyncEmployee() {
        List<Employee> ems = new ArrayList<Employee>();
        String selectQuery = "Select * FROM  employee WHERE emp_server_status = 0 or pin_server_status = 0 or qr_server_status = 0 or nfc_server_status = 0 or iris_server_status = 0";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Employee em = new Employee();
                            em.setName(cursor.getString(1));
                            em.setDesignation(cursor.getString(2));
                            // The stored status is not read; every returned employee reports
                            // ACTIVE.
                            em.setStatus(AttendHelper.ACTIVE);
                            em.setIristemplate(cursor.getString(25));
                            em.setTaguid(cursor.getString(4));
                            em.setBiotemplcount(cursor.getInt(5));
                            em.setEntry(cursor.getInt(6));
                            em.setEmpcompid(cursor.getString(7));
                            em.setPin(cursor.getString(8));
                            if (cursor.getInt(9) > 0)
                                em.setIs_pin(true);
                            else
                                em.setIs_pin(false);
                            if (cursor.getInt(10) > 0)
                                em.setIs_qr(true);
                            else
                                em.setIs_qr(false);
                            if (cursor.getInt(11) > 0)
                                em.setIs_nfc(true);
                            else
                                em.setIs_nfc(false);
                            if (cursor.getInt(12) > 0)
                                em.setIs_bio(true);
                            else
                                em.setIs_bio(false);
                            em.setPinstatus(cursor.getInt(17));
                            em.setQrstatus(cursor.getInt(18));
                            em.setNfcstatus(cursor.getInt(19));
                            em.setQr(cursor.getString(20));
                            if (cursor.getInt(21) > 0)
                                em.setIs_iris(true);
                            else
                                em.setIs_iris(false);
                            if (cursor.getInt(24) > 0)
                                em.setIs_iristemplate(true);
                            else
                                em.setIs_iristemplate(false);
                            em.setIrisstatus(cursor.getInt(23));
                            ems.add(em);
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ems;

    }

    /**
     * Looks up the employee with this PIN. When none matches, a fresh Employee with default fields
     * is returned rather than null. If several rows share the PIN, only the first is used.
     */
    public Employee get_employee_pin(String pin) {
        String selectQuery = "Select * FROM  employee WHERE pin = ?";
        Employee em = new Employee();
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(pin)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        em.setName(cursor.getString(1));
                        em.setDesignation(cursor.getString(2));
                        em.setStatus(cursor.getInt(3));
                        em.setTaguid(cursor.getString(4));
                        em.setBiotemplcount(cursor.getInt(5));
                        em.setEntry(cursor.getInt(6));
                        em.setEmpcompid(cursor.getString(7));
                        // The PIN comes from the argument, which equals column 8 for the matched
                        // row.
                        em.setPin(pin);
                        if (cursor.getInt(9) > 0)
                            em.setIs_pin(true);
                        else
                            em.setIs_pin(false);
                        if (cursor.getInt(10) > 0)
                            em.setIs_qr(true);
                        else
                            em.setIs_qr(false);
                        if (cursor.getInt(11) > 0)
                            em.setIs_nfc(true);
                        else
                            em.setIs_nfc(false);
                        if (cursor.getInt(12) > 0)
                            em.setIs_bio(true);
                        else
                            em.setIs_bio(false);
                        em.setPinstatus(cursor.getInt(17));
                        em.setQrstatus(cursor.getInt(18));
                        em.setNfcstatus(cursor.getInt(19));
                        em.setQr(cursor.getString(20));
                        if (cursor.getInt(21) > 0)
                            em.setIs_iris(true);
                        else
                            em.setIs_iris(false);
                        if (cursor.getInt(24) > 0)
                            em.setIs_iristemplate(true);
                        else
                            em.setIs_iristemplate(false);
                        em.setIrisstatus(cursor.getInt(23));
                        em.setIristemplate(cursor.getString(25));
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return em;
    }

    /**
     * Matches the trimmed stored compid against the argument, so stored " E7" is found by "E7".
     * Returns a default Employee when nothing matches.
     */
    public Employee get_employee_compid(String compid) {
        String selectQuery = "Select * FROM  employee WHERE trim(compid) = ?";
        Employee em = new Employee();
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(compid)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        em.setName(cursor.getString(1));
                        em.setDesignation(cursor.getString(2));
                        em.setStatus(cursor.getInt(3));
                        em.setTaguid(cursor.getString(4));
                        em.setBiotemplcount(cursor.getInt(5));
                        em.setEntry(cursor.getInt(6));
                        // Sets the argument as the compid, so the result carries the untrimmed
                        // lookup value rather than the stored text.
                        em.setEmpcompid(compid);
                        em.setPin(cursor.getString(8));
                        if (cursor.getInt(9) > 0)
                            em.setIs_pin(true);
                        else
                            em.setIs_pin(false);
                        if (cursor.getInt(10) > 0)
                            em.setIs_qr(true);
                        else
                            em.setIs_qr(false);
                        if (cursor.getInt(11) > 0)
                            em.setIs_nfc(true);
                        else
                            em.setIs_nfc(false);
                        if (cursor.getInt(12) > 0)
                            em.setIs_bio(true);
                        else
                            em.setIs_bio(false);
                        em.setPinstatus(cursor.getInt(17));
                        em.setQrstatus(cursor.getInt(18));
                        em.setNfcstatus(cursor.getInt(19));
                        em.setQr(cursor.getString(20));
                        if (cursor.getInt(21) > 0)
                            em.setIs_iris(true);
                        else
                            em.setIs_iris(false);
                        if (cursor.getInt(24) > 0)
                            em.setIs_iristemplate(true);
                        else
                            em.setIs_iristemplate(false);
                        em.setIrisstatus(cursor.getInt(23));
                        em.setIristemplate(cursor.getString(25));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return em;
    }


    /**
     * Looks up the employee with this NFC tag by exact match. Returns a default Employee when none
     * matches.
     */
    public Employee get_employee_tagid(String taguid) {
        String selectQuery = "Select * FROM  employee WHERE taguid = ?";
        Employee em = new Employee();
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(taguid)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        em.setName(cursor.getString(1));
                        em.setDesignation(cursor.getString(2));
                        em.setStatus(cursor.getInt(3));
                        // The tag is set from the argument, which equals column 4 for the matched
                        // row.
                        em.setTaguid(taguid);
                        em.setBiotemplcount(cursor.getInt(5));
                        em.setEntry(cursor.getInt(6));
                        em.setEmpcompid(cursor.getString(7));
                        em.setPin(cursor.getString(8));
                        if (cursor.getInt(9) > 0)
                            em.setIs_pin(true);
                        else
                            em.setIs_pin(false);
                        if (cursor.getInt(10) > 0)
                            em.setIs_qr(true);
                        else
                            em.setIs_qr(false);
                        if (cursor.getInt(11) > 0)
                            em.setIs_nfc(true);
                        else
                            em.setIs_nfc(false);
                        if (cursor.getInt(12) > 0)
                            em.setIs_bio(true);
                        else
                            em.setIs_bio(false);
                        em.setPinstatus(cursor.getInt(17));
                        em.setQrstatus(cursor.getInt(18));
                        em.setNfcstatus(cursor.getInt(19));
                        em.setQr(cursor.getString(20));
                        if (cursor.getInt(21) > 0)
                            em.setIs_iris(true);
                        else
                            em.setIs_iris(false);
                        if (cursor.getInt(24) > 0)
                            em.setIs_iristemplate(true);
                        else
                            em.setIs_iristemplate(false);
                        em.setIrisstatus(cursor.getInt(23));
                        em.setIristemplate(cursor.getString(25));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return em;
    }

    /**
     * Returns column 7 (compid) of the first employee with this PIN, or null when there is no
     * match or the connection is not open.
     */
    public String get_compid_employee_pin(String pin) {
        String selectQuery = "Select * FROM  employee WHERE pin = ?";
        String cmpid = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(pin)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cmpid = cursor.getString(7);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cmpid;
    }

    /**
     * Compares the trimmed stored QR with the argument, so stored "Q1 " matches "Q1", but the
     * argument itself is not trimmed.
     */
    public String get_compid_employee_qr(String qr) {
        String selectQuery = "Select * FROM  employee WHERE trim(qr) = ?";
        String cmpid = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(qr)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cmpid = cursor.getString(7);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cmpid;
    }


    /**
     * Looks up by trimmed compid and returns the stored value unchanged. For example, the argument
     * "E7" with stored " E7" returns " E7". Returns null when nothing matches.
     */
    public String get_compid_employee_qr_empid(String compid) {
        String selectQuery = "Select * FROM  employee WHERE trim(compid) = ?";
        String cmpid = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(compid)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cmpid = cursor.getString(7);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cmpid;
    }

    /**
     * Returns column 7 (compid) of the first employee with this exact tag, or null.
     */
    public String get_compid_employee_tagid(String taguid) {
        String selectQuery = "Select * FROM  employee WHERE taguid = ?";
        String cmpid = null;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(taguid)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cmpid = cursor.getString(7);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cmpid;
    }

    /**
     * Deletes the employee's access logs (matched on empid) and then the employee row (matched on
     * compid), both by exact value.
     */
    public void deleteEmployee(String compid) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            db.delete("access", "empid = ?", new String[]{String.valueOf(compid)});
            db.delete("employee", "compid = ?", new String[]{String.valueOf(compid)});
        }
    }

    /**
     * Removes every employee row; access logs are left in place.
     */
    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            db.delete("employee", null, null);
        }
    }

    /**
     * Removes employees whose status is 3 and whose emp_server_status is 1, meaning
     * update_employee_server_status has already run for them.
     */
    public void deleteEmployee() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            db.delete("employee", "status = 3 AND emp_server_status = 1", null);
        }
    }

    /**
     * First closes out the employee's open entry through update_prev_access_logs, then loads the
     * employee by trimmed compid. The returned status is always 0, whatever is stored. Returns a
     * default Employee when the compid is unknown; the automatic exit may still have been written.
     */
    public Employee check_last_access(String compid) {
        Employee em = new Employee();
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            // Runs before the employee lookup and on the same connection, so the automatic exit is
            // in place before the caller records a new access.
            update_prev_access_logs(compid, db);
            String selectQuery = "Select * FROM  employee WHERE trim(compid) = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(compid)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        em.setName(cursor.getString(1));
                        em.setDesignation(cursor.getString(2));
                        em.setStatus(0);
                        em.setTaguid(cursor.getString(4));
                        em.setBiotemplcount(cursor.getInt(5));
                        em.setEntry(cursor.getInt(6));
                        em.setEmpcompid(compid);
                        em.setPin(cursor.getString(8));
                        if (cursor.getInt(9) > 0)
                            em.setIs_pin(true);
                        else
                            em.setIs_pin(false);
                        if (cursor.getInt(10) > 0)
                            em.setIs_qr(true);
                        else
                            em.setIs_qr(false);
                        if (cursor.getInt(11) > 0)
                            em.setIs_nfc(true);
                        else
                            em.setIs_nfc(false);
                        if (cursor.getInt(12) > 0)
                            em.setIs_bio(true);
                        else
                            em.setIs_bio(false);

                        em.setPinstatus(cursor.getInt(17));
                        em.setQrstatus(cursor.getInt(18));
                        em.setNfcstatus(cursor.getInt(19));
                        em.setQr(cursor.getString(20));
                        if (cursor.getInt(21) > 0)
                            em.setIs_iris(true);
                        else
                            em.setIs_iris(false);
                        if (cursor.getInt(24) > 0)
                            em.setIs_iristemplate(true);
                        else
                            em.setIs_iristemplate(false);
                        em.setIrisstatus(cursor.getInt(23));
                        em.setIristemplate(cursor.getString(25));

                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return em;
    }

    /**
     * Appends one access log. Returns false only when insert reports -1; it also returns true when
     * the connection is not open. The time text from time.toString() must be in a form
     * Timestamp.valueOf accepts, since every reader here parses it that way.
     */
    public boolean add_access(Access access) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("entry", access.entry);
            insertValues.put("time", access.time.toString());//Set the time of login
            // The employee id goes into both empidstr and empid. Readers prefer empidstr (column
            // 11) and fall back to empid (column 1).
            insertValues.put("empidstr", access.empid);//Employee id
            insertValues.put("status", access.status);
            insertValues.put("mode", access.getMode());
            // A project id of 0 or below is stored as "0".
            if (access.project_id > 0) {
                insertValues.put("project_id", access.project_id);//Current project id
            } else {
                insertValues.put("project_id", "0");
            }
            if (null != access.photo) {
                insertValues.put("photo", access.photo);//The photo taken for the current session.
            }
            // Only positive coordinates are stored. A longitude of -0.12 is left out and later
            // reads back as 0.0.
            if (0 < access.gps_latitude) {
                insertValues.put("gps_latitude", access.gps_latitude);//Use to set the latitude of the location
            }
            if (0 < access.gps_longitude) {
                insertValues.put("gps_longitude", access.gps_longitude);//Use to set the longitude of the location
            }
            insertValues.put("empid", access.empid);//Employee id to register the id to current session
            if ((db.insert("access", null, insertValues)) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the highest emp_server_id as text. The aggregate always yields one row, whose value
     * is null when the table is empty or the column is all NULL. Returns "" when the connection is
     * not open.
     */
    public String getLastEmployeeId() {
        Employee em = new Employee();
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            // MAX over an INT column compares numbers, so 10 ranks above 9.
            String selectQuery = "Select MAX(emp_server_id) FROM  employee";
            String lastEmployeeId = "";
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        lastEmployeeId = cursor.getString(0);
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return lastEmployeeId;
        }

        return "";
    }

    /**
     * Reads at most limit access logs. Columns by position: 0 id, 1 empid, 2 status, 3 time, 4
     * entry, 5 mode, 6 project_id, 7 latitude, 8 longitude, 10 photo, 11 empidstr. A limit of 50
     * gives "... LIMIT 50"; SQLite treats a negative limit as no limit. There is no ORDER BY, so
     * which rows are returned follows SQLite's scan order.
     */
    public List<Access> getAccessLogs(int limit) {
        List<Access> accesss = new ArrayList<Access>();
        String selectQuery = "SELECT  * FROM  access" + " LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Access access = new Access();
                            access.id = cursor.getInt(0);
                            // empidstr is preferred; rows written before that column existed fall
                            // back to column 1 below.
                            access.empid = cursor.getString(11);
                            access.status = cursor.getInt(2);
                            String time = cursor.getString(3);
                            try {
                                // Timestamp.valueOf accepts only yyyy-mm-dd hh:mm:ss[.f...]. Other
                                // text throws, and the catch below skips just that row.
                                access.time = Timestamp.valueOf(time);
                                access.entry = cursor.getInt(4);
                                access.setMode(cursor.getInt(5));
                                access.project_id = cursor.getInt(6);
                                access.gps_latitude = cursor.getDouble(7);
                                access.gps_longitude = cursor.getDouble(8);
                                access.photo = cursor.getString(10);
                                if (access.empid == null) {
                                    access.empid = cursor.getString(1);
                                }
                                // Rows with no employee id in either column are dropped.
                                if (access.empid != null) {
                                    accesss.add(access);
                                }
                            } catch (Exception e) {
                                // rows that cannot be read, e.g. with an unparsable time, are skipped
                            }

                        } while (cursor.moveToNext());
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accesss;

    }

    /**
     * Reads every access log with the same mapping as the limited form. There is no per-row catch,
     * so one unparsable time throws out of the method with nothing returned.
     */
    public List<Access> getAccessLogs() {
        List<Access> accesss = new ArrayList<Access>();
        String selectQuery = "SELECT  * FROM  access ";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0)
                            do {
                                Access access = new Access();
                                access.id = cursor.getInt(0);
                                access.empid = cursor.getString(11);
                                access.status = cursor.getInt(2);
                                // An IllegalArgumentException from an unparsable time is not
                                // caught anywhere in this method.
                                access.time = Timestamp.valueOf(cursor.getString(3));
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
                                    accesss.add(access);
                                }

                            } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accesss;

    }

    /**
     * Builds the upload form of each log. lat_long is column 7 then column 8, so a stored latitude
     * of 25.2 and longitude of 55.3 give "25.2,55.3". A time that cannot be parsed throws out of
     * the method.
     */
    public List<AccessNew> getAccessLogsNew() {
        // Unlike getAccessLogs, rows whose employee id is null in both columns are still returned,
        // with a null employee id.
        List<AccessNew> accessNewArray = new ArrayList<AccessNew>();
        String selectQuery = "SELECT  * FROM  access ";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0)
                            do {
                                AccessNew accessN = new AccessNew();
                                accessN.setId(cursor.getInt(0));
                                // Prefers empidstr in column 11 and falls back to empid in column
                                // 1.
                                accessN.setEmployee_id(cursor.getString(11));
                                if (accessN.getEmployee_id() == null) {
                                    accessN.setEmployee_id(cursor.getString(1));
                                }
                                accessN.setMode(cursor.getInt(5));
                                accessN.setEntry(cursor.getInt(4));
                                // The parsed Timestamp is turned back into text, which always has
                                // a fractional part. For example, a stored "... 12:30:00" becomes
                                // "... 12:30:00.0".
                                accessN.setDate_time(Timestamp.valueOf(cursor.getString(3)) + "");
                                // NULL coordinates read as 0.0, which gives "0.0,0.0".
                                accessN.setLat_long(cursor.getDouble(7) + "," + cursor.getDouble(8));
                                accessN.setFace_image(cursor.getString(10));
                                accessN.setProject_id(cursor.getInt(6));
                                accessNewArray.add(accessN);

                            } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accessNewArray;
    }

    /**
     * Returns the project of the employee's newest log (highest id, exact empid): column 6 as id
     * and column 9 as name. Returns a default Project when the employee has no logs.
     */
    public Project last_access_log(String empid) {
        Project p = new Project();
        String selectQuery = "SELECT  * FROM  access where empid=? ORDER BY id DESC LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(empid)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        p.id = cursor.getInt(6);
                        p.name = cursor.getString(9);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return p;
    }

    /**
     * If the employee's newest log is an entry, appends a matching exit row with entry 0 and mode
     * AUTO. This way a new access never follows an entry that was left open. An unparsable time on
     * that newest row throws here.
     */
    private void update_prev_access_logs(String empid, SQLiteDatabase db) {
        Access access = new Access();
        // The newest log is chosen by highest id, not by time.
        String selectQuery = "SELECT  * FROM  access where empid=? ORDER BY id DESC LIMIT 1";
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(empid)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        access.id = cursor.getInt(0);
                        access.empid = cursor.getString(11);
                        access.status = cursor.getInt(2);
                        access.time = Timestamp.valueOf(cursor.getString(3));
                        access.entry = cursor.getInt(4);
                        access.setMode(cursor.getInt(5));
                        access.project_id = cursor.getInt(6);
                        access.gps_latitude = cursor.getDouble(7);
                        access.gps_longitude = cursor.getDouble(8);
                        access.photo = cursor.getString(10);
                        if (access.empid == null) {
                            access.empid = cursor.getString(1);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The last log was an entry: add a matching automatic exit
            if (access.entry == 1) {
                ContentValues insertValues = new ContentValues();

                // The automatic exit reuses the entry's own time, so it carries the same timestamp
                // as the entry rather than the current time.
                insertValues.put("time", access.time.toString());
                // The employee id is written to both id columns, as in add_access.
                insertValues.put("empid", access.empid);
                insertValues.put("empidstr", access.empid);
                insertValues.put("status", access.status);
                // Entry 0 makes this the exit that closes the open entry, so a second call finds
                // an exit as the newest row and adds nothing.
                insertValues.put("entry", 0);
                insertValues.put("mode", AttendHelper.AUTO);
                // Project, photo and positive coordinates are copied from the entry under the same
                // rules add_access uses.
                if (access.project_id > 0)
                    insertValues.put("project_id", access.project_id);
                else
                    insertValues.put("project_id", "0");
                if (null != access.photo)
                    insertValues.put("photo", access.photo);
                if (0 < access.gps_latitude)
                    insertValues.put("gps_latitude", access.gps_latitude);
                if (0 < access.gps_longitude)
                    insertValues.put("gps_longitude", access.gps_longitude);
                // The insert result is not read; if the insert fails, the entry is simply left
                // open.
                db.insert("access", null, insertValues);

            }
        }
    }

    /**
     * All access logs for a particular day
     */
    public List<Access> getAccessLogs(Date date) {
        // Returns logs for every employee on the given day. Rows without an employee id are
        // dropped, and an unparsable time throws.
        List<Access> accesss = new ArrayList<Access>();
        // Locale.US keeps the digits in ASCII, so the bounds compare correctly against the stored
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String time = sdf.format(date);
        // The bounds are plain text. For a day D they are "D 00:00:00.0000" and "D 23:59:59.9999".
        // The comparison works because stored times are zero-padded yyyy-mm-dd hh:mm:ss text,
        // where text order equals time order.
        String selectQuery = "SELECT  * FROM  access where time BETWEEN '" + time + " 00:00:00.0000' AND '" + time + " 23:59:59.9999'";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Access access = new Access();
                            access.id = cursor.getInt(0);
                            access.empid = cursor.getString(11);
                            access.status = cursor.getInt(2);
                            access.time = Timestamp.valueOf(cursor.getString(3));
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
                                accesss.add(access);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accesss;
    }

    /**
     * Returns one employee's logs from the start of d1 through the end of d2, inclusive. When d2
     * is before d1 the range is empty. The employee id is bound as a parameter, while the dates
     * are placed into the SQL text.
     */
    public List<Access> getAccessLogs(Date d1, Date d2, String empId) {
        List<Access> accesss = new ArrayList<Access>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String time1 = sdf.format(d1);
        String time2 = sdf.format(d2);
        // Matches empid (column 1) exactly, so rows written with only empidstr are not found.
        String selectQuery = "SELECT  * FROM  access where empid=? " + " AND time BETWEEN '" + time1 + " 00:00:00.0000' AND '" + time2 + " 23:59:59.9999'";
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(empId)});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Access access = new Access();
                            access.id = cursor.getInt(0);
                            access.empid = cursor.getString(11);
                            access.status = cursor.getInt(2);
                            access.time = Timestamp.valueOf(cursor.getString(3));
                            access.entry = cursor.getInt(4);
                            access.setMode(cursor.getInt(5));
                            access.project_id = cursor.getInt(6);
                            access.gps_latitude = cursor.getDouble(7);
                            access.gps_longitude = cursor.getDouble(8);
                            access.photo = cursor.getString(10);
                            if (access.empid == null) {
                                access.empid = cursor.getString(1);
                            }
                            // Every matched row is kept; its column 1 already equals the requested
                            // id.
                            accesss.add(access);
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accesss;
    }

    /*
        Delete access logs
     */
    public void deleteAccessLogs(List<Access> accesses) {
        // Deletes each log by id. For id 17 the clause is id = "17". SQLite treats the unmatched
        // double-quoted token as a string, and the integer id column converts it to 17 before
        // comparing.
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < accesses.size(); i++) {
                db.delete("access", "id = \"" + accesses.get(i).id + "\"", null);
            }
        }
    }

    /*
        Delete access logs new
     */
    public void deleteAccessLogsNew(ArrayList<AccessNew> accesses) {
        // Same per-row delete as deleteAccessLogs, using the ids of the uploaded AccessNew
        // objects.
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            for (int i = 0; i < accesses.size(); i++) {
                db.delete("access", "id = \"" + accesses.get(i).getId() + "\"", null);
            }
        }
    }

    /**
     * Marks all five parts of the employee as sent, so getSyncEmployee stops returning the row,
     * and deleteEmployee() may then remove it if its status is 3. Returns true whenever the
     * connection is open, even if no compid matched.
     */
    public boolean update_employee_server_status(String compid) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("emp_server_status", 1);
            insertValues.put("pin_server_status", 1);
            insertValues.put("qr_server_status", 1);
            insertValues.put("nfc_server_status", 1);
            insertValues.put("iris_server_status", 1);
            db.update("employee", insertValues, "compid = ?", new String[]{String.valueOf(compid)});
            return true;
        } else
            return false;
    }

    /**
     * Stores a newly read tag as ACTIVE and resets nfc_server_status to 0, so getSyncEmployee
     * returns the employee again for the next upload.
     */
    public boolean update_employee_nfc_status(String compid, String taguid) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("nfcstatus", AttendHelper.ACTIVE);
            insertValues.put("nfc_server_status", 0);
            insertValues.put("taguid", taguid);
            db.update("employee", insertValues, "compid = ?", new String[]{String.valueOf(compid)});
            return true;
        } else
            return false;
    }

    /**
     * Changes only the PIN; pinstatus and pin_server_status stay as they were.
     */
    public boolean update_employee_pin(String compid, String pin) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("pin", pin);
            db.update("employee", insertValues, "compid = ?", new String[]{String.valueOf(compid)});
            return true;
        } else
            return false;
    }

    /**
     * Stores a new iris template as ACTIVE and resets iris_server_status to 0, so the next sync
     * picks it up.
     */
    public boolean update_employee_iris_status(String compid, String iristemplate) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (true == db.isOpen()) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("irisstatus", AttendHelper.ACTIVE);
            insertValues.put("iris_server_status", 0);
            insertValues.put("iristemplate", iristemplate);
            db.update("employee", insertValues, "compid = ?", new String[]{String.valueOf(compid)});
            return true;
        } else
            return false;
    }

}
