/*
 * Shows the attendance logs not yet synchronised and offers two manual sync actions. The refresh
 * button uploads up to 25 pending logs as JSON, and the download button fetches employees newer
 * than the last stored id. Both requests share a single ServiceListener, and the CALLAPI field
 * chooses which handler reads the reply. CALLAPI must therefore be set before each request is
 * sent, and a second request started before the first answers will redirect the first reply. The
 * progress dialog is shown before each request and closed by the handlers. The uploaded batch is
 * kept in acsSendingList until success, when those rows are deleted and the list is redrawn.
 */
package technology.dubaileading.maccesskiosk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import technology.dubaileading.maccess2.Listeners.ServiceListener;
import technology.dubaileading.maccess2.controller.JsonUtils;
import technology.dubaileading.maccess2.controller.PreferenceHelper;
import technology.dubaileading.maccess2.controller.ServiceUtils;
import technology.dubaileading.maccesskiosk.model.Access;
import technology.dubaileading.maccesskiosk.model.AccessNew;
import technology.dubaileading.maccesskiosk.model.AccessRequest;
import technology.dubaileading.maccesskiosk.model.Employee;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;

public class UnsyncLogsActivity extends Activity {
    TextView login_message;
    TextView total_logs;
    DataBaseHelper db;
    ListView logslist;
    ImageView refresh, download;
    Dialog dialog;
    String organisation_id;
    /**
     * Counts "FP" results from the older SyncAttendanceLogs path; on the second one it resets to 0
     * and sets ignore_file_upload_error.
     */
    int file_upload_error = 0;
    /**
     * Passed to SyncAttendanceLogs on its next run; true after two image upload failures, reset to
     * false by a single one.
     */
    boolean ignore_file_upload_error = false;
    SharedPreferences sharedPreferences;
    /**
     * Holds the batch sent by the last attendance upload, so the success handler deletes exactly
     * those rows and no logs added since.
     */
    private ArrayList<AccessNew> acsSendingList;
    /**
     * Starts at 0, which matches neither case in serviceListener, so a reply arriving before any
     * request has set it is ignored.
     */
    private int CALLAPI = 0;
    private final int SYNCATTENDENCE = 1;
    private final int SYNCEMPLOYEE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        login_message = findViewById(R.id.lgnmsg);
        total_logs = findViewById(R.id.totallogs);
        login_message.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        logslist = findViewById(R.id.logslist);

        db = DataBaseHelper.getInstance(getApplicationContext());
        refresh = findViewById(R.id.settings);
        download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forceSyncEmployee();
            }
        });
        try {
            // Falls back to "" when the preference is absent; the refresh handler treats empty as
            // "not logged in".
            organisation_id = PreferenceHelper.getFromPreference(getApplicationContext(), "organisation_id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setTitle("Please wait");
        dialog.setCancelable(false);
        // The dialog is not cancelable and fills the screen width; only the response and error
        // handlers dismiss it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (organisation_id.isEmpty() || organisation_id == "") {
                    Toast.makeText(getApplicationContext(), "Please login to continue", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent();
                    in.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(in);
                    finish();
                } else {

                    // This count comes from getAccessLogs, while the upload itself reads
                    // getAccessLogsNew.
                    int logs = db.getAccessLogs().size();

                    if (logs > 0)
                    {
                        if (new AttendHelper(getApplicationContext()).isNetworkAvailable()) {
                            // With more than 25 pending logs the toast tells that only a batch of
                            // 25 is sent now.
                            if(logs > 25){
                                Toast.makeText(getApplicationContext(), "Due to high number of unsync attendance logs," +
                                        " only 25 logs will be synchronized in one cycle, click refresh again to sync next 25 lot of logs", Toast.LENGTH_SHORT).show();
                            }

                            try {
                                // The dialog is shown before building the batch so the user cannot
                                // tap again while the request is running.
                                dialog.show();
                                process_logs_new();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please connect to internet to synchronize attendance logs", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //Empty queue, No logs available
                        Toast.makeText(getApplicationContext(), "No Pending attendance logs for synchronization", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });


        // The list and counter are filled only when logs exist; otherwise they keep their layout
        // defaults.
        if (db.getAccessLogs().size() > 0) update_adapter();
    }


    ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onServiceResponse(String response) {
            // Chooses the handler from whichever request set CALLAPI last.
            switch (CALLAPI) {
                case SYNCATTENDENCE: {
                    getSyncAttendenceResponse(response);
                    break;
                }

                case SYNCEMPLOYEE: {
                    getSyncEmployeeResponse(response);
                    break;
                }
            }

        }

        @Override
        public void onServiceError(String error) {
            // The error is shown for both request kinds, and nothing local changes, so a retry
            // resends the same data.
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
    };

    private void forceSyncEmployee() {
        AttendHelper ah = new AttendHelper(getApplicationContext());
        if (ah.isNetworkAvailable()) {
            CALLAPI = SYNCEMPLOYEE;
            dialog.show();
            String accessKey = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");
            Employee employee = new Employee();
            // The newest local employee id is sent as last_employee_id, or "0" when the table
            // gives none, so only employees after it are requested.
            String id = db.getLastEmployeeId();
            if (id != null) {
                employee.setLast_employee_id(id);
            } else {
                employee.setLast_employee_id("0");
            }
            // The stored "token" preference is passed as the access key, and the reply arrives on
            // serviceListener.
            ServiceUtils.funcJsonObjectRequestPOST1("https://kiosk-api.example/api/manager/syncEmployeeList", serviceListener, JsonUtils.getJsonString(employee), accessKey);
        } else {
            Toast.makeText(this, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }


    private void update_adapter() {
        List<Access> myparams = db.getAccessLogs();
        // Entries with no empid are dropped before display. i is decremented after each removal so
        // that the element that moves into slot i is checked too. For [a, null, null, b], removing
        // index 1 sets i back to 0, and the loop then checks the second null at index 1 again.
        for (int i = 0; i < myparams.size(); i++) {
            if (myparams.get(i).empid == null) {
                myparams.remove(i);
                i--;
            }
        }
        // The total counts only displayable logs, so it can be lower than the stored row count.
        total_logs.setText("Total Unsynchronized logs : " + myparams.size());
        UnsynclogsAdapter pa_adapter = new UnsynclogsAdapter(this, myparams);
        logslist.setAdapter(pa_adapter);

    }

    private void process_logs_new() {
        DataBaseHelper db = DataBaseHelper.getInstance(getApplicationContext());
        List<AccessNew> myparams = db.getAccessLogsNew();
        acsSendingList = new ArrayList<>();
        // Every sent log is stamped with this device's Android id as unique_id.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Date today = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        // Pattern "z" formats with the formatter's default time zone, which is the device zone;
        // the GMT Calendar only supplies the instant.
        String timezone = new SimpleDateFormat("z", Locale.getDefault()).format(today);
        // When more than 25 rows exist only the first 25 are sent.
        if (myparams.size() > 25) {
            // Only the first 25 rows go in this batch; the rest stay stored for a later tap.
            for (int i = 0; i < 25; i++) {
                AccessNew access = myparams.get(i);
                Date formatedDate = null;
                try {
                    // Stored times are parsed as "yyyy-MM-dd HH:mm:ss.SSS", for example
                    // "2020-01-05 08:30:00.000". If parsing fails the error is printed and
                    // formatedDate stays null.
                    String date_time = access.getDate_time();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    formatedDate = sdf.parse(date_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The same object from the database list is changed in place. Its date_time is
                // replaced by the string of AttendHelper.dateToTimestamp's result.
                access.setDate_time(String.valueOf(new AttendHelper(getApplicationContext()).dateToTimestamp(formatedDate)));
                access.setTimezone(timezone);
                access.setUnique_id(android_id);
                acsSendingList.add(access);
            }
        } else {
            for (int i = 0; i < myparams.size(); i++) {
                AccessNew access = myparams.get(i);
                Date formatedDate = null;
                try {
                    String date_time = access.getDate_time();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    formatedDate = sdf.parse(date_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                access.setDate_time(String.valueOf(new AttendHelper(getApplicationContext()).dateToTimestamp(formatedDate)));
                access.setTimezone(timezone);
                access.setUnique_id(android_id);
                acsSendingList.add(access);
            }
        }
        // An empty batch sends no request and only shows the up-to-date toast.
        if (acsSendingList.size() > 0) {
            AccessRequest accessRequest = new AccessRequest();
            accessRequest.setData(acsSendingList);
            accessRequest.setOrganisation_id(organisation_id);

            // The network is checked again here, because it may have dropped since the click
            // handler checked it.
            forceSyncAttendence(accessRequest);
        } else
            Toast.makeText(getApplicationContext(), "attendence data uptodate", Toast.LENGTH_SHORT).show();
    }


    private void forceSyncAttendence(AccessRequest accessRequest) {
        AttendHelper ah = new AttendHelper(getApplicationContext());
        if (ah.isNetworkAvailable()) {
            // CALLAPI is set before the request so the shared listener sends the reply to
            // getSyncAttendenceResponse.
            CALLAPI = SYNCATTENDENCE;
            dialog.show();
            String accessKey = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");
            ServiceUtils.funcJsonObjectRequestPOST1("https://kiosk-api.example/api/manager/syncAttendance", serviceListener, JsonUtils.getJsonString(accessRequest), accessKey);
        } else {
            Toast.makeText(this, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void getSyncEmployeeResponse(String response) {
        try {
            // The dialog is dismissed first so it closes even when parsing below throws.
            dialog.dismiss();
            JSONObject jsonObject = new JSONObject(response);
            // "ok" is matched ignoring case; any other status shows the server's "message".
            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<Employee> employeeList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gson gson = new Gson();
                    // A new Gson is built for each array element; each element is parsed on its
                    // own into an Employee.
                    Employee employee = gson.fromJson(jsonArray.get(i).toString(), Employee.class);
                    // Copies the server's field names into the fields the local database uses:
                    // employee_id to empcompid, access_pin to pin, id to dbId and qrcode to qr.
                    employee.setEmpcompid(employee.getEmployee_id());
                    employee.setPin(employee.getAccess_pin());
                    employee.setDbId(employee.getId());
                    employee.setQr(employee.getQrcode());
                    employeeList.add(employee);
                }
                // An empty "data" array means nothing newer exists, and the database is left
                // unchanged.
                if (employeeList.size() > 0) {
                    db.add_employee(employeeList);
                    Toast.makeText(getApplicationContext(), "Employee sync completed", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getApplicationContext(), "already synced", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void getSyncAttendenceResponse(String response) {
        try {
            dialog.dismiss();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                Toast.makeText(getApplicationContext(), "Attendence sync completed", Toast.LENGTH_SHORT).show();
                // Only the rows of the last batch are deleted, and the list is rebuilt from what
                // remains.
                db.deleteAccessLogsNew(acsSendingList);
                update_adapter();
            } else {
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Older upload path through SyncAttendanceLogs, which reports a short status code instead of
     * JSON.
     */
    private void process_logs() {
        String token = sharedPreferences.getString("token", null);
        new SyncAttendanceLogs(new Callback() {
            @Override
            public void run(Object s) {
                String rtrn = (String) s;

                if (rtrn != null) {
                    // "S" means the logs were accepted, and the list is refreshed from the
                    // database.
                    if (rtrn.equals("S")) {
                        Toast.makeText(getApplicationContext(), "Logs Synchronized Successfully", Toast.LENGTH_LONG).show();
                        update_adapter();
                    } else if (rtrn.equals("TE")) {
                        SharedPreferences.Editor shdp = sharedPreferences.edit();
                        shdp.putString("token", null);
                        shdp.commit();
                        Toast.makeText(getApplicationContext(), "Token Expired, Login Again", Toast.LENGTH_LONG).show();
                        Intent i = new Intent();
                        i.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                        finish();
                    } else if (rtrn.equals("TO")) {
                        Toast.makeText(getApplicationContext(), "Not able to reach server, Please connect to internet with better speed or try again after sometime", Toast.LENGTH_LONG).show();
                    } else if (rtrn.equals("FP")) {
                        file_upload_error++;
                        if (file_upload_error == 2) {
                            file_upload_error = 0;
                            ignore_file_upload_error = true;
                            Toast.makeText(getApplicationContext(), "Image Corrupted, try again to send logs without Images", Toast.LENGTH_LONG).show();
                        } else {
                            ignore_file_upload_error = false;
                            Toast.makeText(getApplicationContext(), "Image Upload Fail, try again", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any other code is shown appended to the error text.
                        Toast.makeText(getApplicationContext(), "Server Error, try again " + rtrn, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Server Error, No response, try again", Toast.LENGTH_LONG).show();
                }


            }
        }, UnsyncLogsActivity.this, ignore_file_upload_error).execute();
    }
}
