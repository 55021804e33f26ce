/*
 * Lists the attendance logs that have not been synced yet and offers two actions. Refresh uploads
 * pending logs as JSON. Download requests employees newer than the last locally stored id. Both
 * requests share one ServiceListener: CALLAPI records which request was started last, so its
 * response reaches the matching handler, and the shared progress dialog is shown before a request
 * and dismissed in each handler or on error. After an accepted attendance upload, exactly the
 * entries sent are deleted and the list is rebuilt. process_logs takes a separate route through
 * SyncAttendanceLogs and its short status codes.
 */
package technology.dubaileading.maccess2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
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
import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.model.AccessNew;
import technology.dubaileading.maccess2.model.AccessRequest;
import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.R;

public class UnsyncLogsActivity extends Activity {
    SharedPreferences sharedPreferences;
    TextView login_message;
    TextView total_logs;
    ListView logslist;
    DataBaseHelper db;
    /**
     * Counts "FP" results in process_logs; on the second one it resets to 0 and sets
     * ignore_file_upload_error.
     */
    int file_upload_error = 0;
    boolean ignore_file_upload_error = false;
    ImageView refresh,download;
    private ProgressDialog progressDialog;
    /**
     * Holds the type of the most recently started request, so the shared listener assumes only one
     * request is pending at a time.
     */
    private int CALLAPI=0;
    private final int SYNCATTENDENCE=1,SYNCEMPLOYEE=2;
    /**
     * Kept as a field so the success handler deletes the same entries that were sent, not whatever
     * is in the database by then.
     */
    private ArrayList<AccessNew> acsSendingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        login_message = (TextView) findViewById(R.id.lgnmsg);
        total_logs = (TextView) findViewById(R.id.totallogs);
        login_message.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG );
        logslist = (ListView) findViewById(R.id.logslist);
        db = DataBaseHelper.getInstance(getApplicationContext());
        refresh = (ImageView) findViewById(R.id.settings);
        download = (ImageView) findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceSyncEmployee();
            }
        });
        // One dialog is reused for both requests; it cannot be cancelled, so it stays up until a
        // handler or onServiceError dismisses it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("loading...");
        progressDialog.setCancelable(false);
        refresh.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int recordCount = db.getAccessLogs().size();
                if(recordCount>0){
                    AttendHelper attendHelper = new AttendHelper(getApplicationContext());
                    boolean is_internet = attendHelper.isNetworkAvailable();
                    if(is_internet){
                        // With more than 50 pending logs a notice is shown first, and the upload
                        // below is then started as usual.
                        if(recordCount>50){
                            Toast.makeText(getApplicationContext(),"Due to high number of unsync attendance logs, only 50 logs will be synchronized in one cycle, click refresh again to sync next 50 lot of logs", Toast.LENGTH_SHORT).show();
                        }
                        process_logs_new();
                    }else{
                        Toast.makeText(getApplicationContext(),"Please connect to internet to synchronize attendance logs", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"No Pending attendance logs for synchronization", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With no pending logs no adapter is set, so the list stays empty.
        if(db.getAccessLogs().size()>0){
            update_adapter();
        }
    }

    /**
     * Asks the server for employees after the last locally stored id and routes the reply to
     * getSyncEmployeeResponse through CALLAPI.
     */
    private void forceSyncEmployee() {

        if(new AttendHelper(getApplicationContext()).isNetworkAvailable()){

            CALLAPI=SYNCEMPLOYEE;
            progressDialog.show();
            String token= PreferenceHelper.getFromPreference(getApplicationContext(),"token","");

            //get last synced employee id from local database
            Employee employee=new Employee();
            // When the database has no last id, "0" is sent in its place.
            String last_employee_id=db.getLastEmployeeId();
            if(last_employee_id!=null)
                employee.setLast_employee_id(last_employee_id);
            else
                employee.setLast_employee_id("0");


            // The body is an Employee serialised to JSON with only last_employee_id set; the token
            // comes from PreferenceHelper, defaulting to "".
            ServiceUtils.funcJsonObjectRequestPOST1("https://dev.service.example/maccess/api/public/api/manager/syncEmployeeList",serviceListener, JsonUtils.getJsonString(employee),token);
        }
        else
            Toast.makeText(this,"Internet not available, Please connect to network/internet",Toast.LENGTH_SHORT).show();

    }

    /**
     * Rebuilds the list from the database, dropping entries whose empid is null, and shows the
     * count left after filtering.
     */
    private void update_adapter(){
        
        List<Access> ambc = db.getAccessLogs();
        for(int i= 0 ; i<ambc.size();i++){
            if(ambc.get(i).empid==null){
                //this is invalid access log
                ambc.remove(i);
                // Removing shifts the next element into slot i, so i is stepped back to check it
                // too. For [null, null, A], the first null goes at i=0, i becomes -1 then 0 again,
                // and the second null is removed as well; without the step back it would be
                // skipped.
                i--;
            }
        }
        total_logs.setText("Total Unsynchronized logs : "+ambc.size());
        UnsynclogsAdapter adapter = new UnsynclogsAdapter(this,ambc);
        logslist.setAdapter(adapter);
    }

    /**
     * Converts each stored log into upload form and sends them all in one AccessRequest. Each
     * entry is changed in place and kept in acsSendingList for the later delete.
     */
    private void process_logs_new(){

        DataBaseHelper db = DataBaseHelper.getInstance(getApplicationContext());
        List<AccessNew> accessNews=db.getAccessLogsNew();

        acsSendingList=new ArrayList<>();
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // sdf has no time zone of its own, so "z" formats the device's default zone name. The GMT
        // Calendar does not change the instant being formatted.
        Date currnetTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("z", Locale.getDefault());
        String timezone = sdf.format(currnetTime);

        for(int i=0;i<accessNews.size();i++){
            AccessNew accessNew = accessNews.get(i);
            Date date = null;
            String formattedDate ="";
            try{
                // Stored times are expected as "yyyy-MM-dd HH:mm:ss.SSS". On a parse failure the
                // exception is only printed and date stays null when it is passed to
                // dateToTimestamp.
                formattedDate=accessNew.getDate_time();
                SimpleDateFormat sdf2= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                date = sdf2.parse(formattedDate);}
            catch (ParseException e){
                e.printStackTrace();
            }
            long seconds = new AttendHelper(getApplicationContext()).dateToTimestamp(date);
            // date_time is replaced by the dateToTimestamp value as a string. Every entry also
            // gets the same timezone name and the device ANDROID_ID as unique_id.
            accessNew.setDate_time(String.valueOf(seconds));
            accessNew.setTimezone(timezone);
            accessNew.setUnique_id(androidId);
            acsSendingList.add(accessNew);
        }

        // An empty list sends nothing and only reports that the data is up to date.
        if(acsSendingList.size()>0){
            AccessRequest request=new AccessRequest();
            request.setData(acsSendingList);

            forceSyncAttendence(request);
        }else {
            Toast.makeText(getApplicationContext(),"attendence data uptodate",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Posts the request as JSON with the stored token and routes the reply to
     * getSyncAttendenceResponse through CALLAPI.
     */
    private void forceSyncAttendence(AccessRequest request) {
        if(new AttendHelper(getApplicationContext()).isNetworkAvailable()){

            CALLAPI=SYNCATTENDENCE;
            progressDialog.show();

            String token= PreferenceHelper.getFromPreference(getApplicationContext(),"token","");

            ServiceUtils.funcJsonObjectRequestPOST1("https://dev.service.example/maccess/api/public/api/manager/syncAttendance",serviceListener, JsonUtils.getJsonString(request),token);
        }
        else
            Toast.makeText(this,"Internet not available, Please connect to network/internet",Toast.LENGTH_SHORT).show();

    }

    private ServiceListener serviceListener=new ServiceListener() {
        @Override
        public void onServiceResponse(String response) {

            // Any other CALLAPI value, such as the starting 0, matches no case and the response is
            // ignored.
            switch (CALLAPI){

                case SYNCATTENDENCE:
                    getSyncAttendenceResponse(response);
                    break;
                case SYNCEMPLOYEE:
                    getSyncEmployeeResponse(response);
                    break;
            }
        }

        @Override
        public void onServiceError(String error) {
            // On error nothing is deleted, so the same logs are still pending for the next
            // refresh.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Oops! Something went wrong while fetching data",Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * On status "ok" (any case), each element of data is parsed with Gson. employee_id is copied
     * into empcompid, access_pin into pin and id into dbId, and the list is stored with
     * add_employee. An empty data array only reports "already synced".
     */
    private void getSyncEmployeeResponse(String response) {
        try {
            // Dismissed before parsing so the dialog closes even when the JSON is bad and the
            // catch below is taken.
            progressDialog.dismiss();
            JSONObject jsonObject=new JSONObject(response);
            if(jsonObject.getString("status").equalsIgnoreCase("ok")){

                JSONArray jsonArray=jsonObject.getJSONArray("data");

                ArrayList<Employee> employeeArrayList=new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++){

                    Gson gson=new Gson();
                    Employee employee=gson.fromJson(jsonArray.get(i).toString(),Employee.class);
                    employee.setEmpcompid(employee.getEmployee_id());
                    employee.setPin(employee.getAccess_pin());
                    employee.setDbId(employee.getId());
                    employeeArrayList.add(employee);
                }


                if(employeeArrayList.size()>0){

                    db.add_employee(employeeArrayList);
                    Toast.makeText(getApplicationContext(),"Employee sync completed",Toast.LENGTH_SHORT).show();

                }else {
                    Toast.makeText(getApplicationContext(),"already synced",Toast.LENGTH_SHORT).show();
                }

            }
            else {

                // The server's message field is shown on any non-"ok" status; if it is missing,
                // getString throws into the catch and no toast appears.
                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getSyncAttendenceResponse(String response) {
        try {
            progressDialog.dismiss();
            JSONObject jsonObject=new JSONObject(response);
            if(jsonObject.getString("status").equalsIgnoreCase("ok")){

                Toast.makeText(getApplicationContext(),"Attendence sync completed",Toast.LENGTH_SHORT).show();
                // Deletion happens only after an "ok" reply, so failed uploads leave the logs in
                // place for another try.
                db.deleteAccessLogsNew(acsSendingList);
                update_adapter();

            }
            else {

                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs SyncAttendanceLogs and turns its reply code into a message. "S" means synced, "TE"
     * means the token expired, "TO" means the server could not be reached, and "FP" means an image
     * upload failed; any other value or null is shown as a server error.
     */
    private void process_logs(){
        String token = sharedPreferences.getString("token", null);
        new SyncAttendanceLogs(new Callback() {
            @Override
            public void run(Object result) {
                String response = (String) result;
                if (response != null) {
                    if (response.equals("S")) {
                        //successfully synchronized
                        Toast.makeText(getApplicationContext(), "Logs Synchronized Successfully", Toast.LENGTH_LONG).show();
                        update_adapter();

                    } else if (response.equals("TE")) {
                        //token expired, take user to login page
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("token", null);
                        editor.commit();
                        Toast.makeText(getApplicationContext(), "Token Expired, Login Again", Toast.LENGTH_LONG).show();
                        startActivity(new Intent().setClass(getApplicationContext(), LoginActivity.class));
                        finish();
                    } else if (response.equals("TO")) {
                        Toast.makeText(getApplicationContext(), "Not able to reach server, Please connect to internet with better speed or try again after sometime", Toast.LENGTH_LONG).show();
                    } else if (response.equals("FP")) {
                        // First "FP": the count becomes 1 and images stay on. Second "FP": the
                        // count resets to 0 and ignore_file_upload_error becomes true, so the next
                        // call to process_logs sends the logs without images.
                        file_upload_error = file_upload_error + 1;
                        if (file_upload_error == 2) {
                            file_upload_error = 0;
                            ignore_file_upload_error = true;
                            Toast.makeText(getApplicationContext(), "Image Corrupted, try again to send logs without Images", Toast.LENGTH_LONG).show();
                        } else {
                            ignore_file_upload_error = false;
                            Toast.makeText(getApplicationContext(), "Image Upload Fail, try again", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Server Error, try again " + response, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Server Error, No response, try again", Toast.LENGTH_LONG).show();
                }
            }
        }, this, ignore_file_upload_error).execute();
    }
}
