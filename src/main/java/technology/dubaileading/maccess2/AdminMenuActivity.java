/*
 * Shows the admin menu, whose buttons open the settings screen and the employee list, and can pull
 * new employees from the remote API. At creation it checks the local employee table to decide
 * whether the sync button is shown. If the ISFIRST flag is set, it applies the iris SDK
 * configuration when ISIRIS is also set, then clears ISFIRST. The sync posts the last stored
 * employee id with the saved token. The shared serviceListener then routes the reply by the
 * CALLAPI marker to getSyncEmployeeResponse, which maps each record onto Employee and stores the
 * batch. sendforcesync runs AsyncForceSync against the stored server IP, and onResume re-arms the
 * recurring employee alarm.
 */
package technology.dubaileading.maccess2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iritech.iddk.android.Iddk2000Apis;
import com.iritech.iddk.android.IddkConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import technology.dubaileading.maccess2.Listeners.ServiceListener;
import technology.dubaileading.maccess2.controller.JsonUtils;
import technology.dubaileading.maccess2.controller.PreferenceHelper;
import technology.dubaileading.maccess2.controller.ServiceUtils;
import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.R;

public class AdminMenuActivity extends Activity {
    LinearLayout emplbtn, profile;
    SharedPreferences sharedPreferences;
    DataBaseHelper db;
    LinearLayout emplsync;
    TextView txt_header;
    private ProgressDialog progressDialog;
    /**
     * Records which request is outstanding so serviceListener knows how to treat the reply;
     * forceSyncEmployee sets it to SYNCEMPLOYEE just before posting.
     */
    private int CALLAPI = 0;
    private final int SYNCEMPLOYEE = 1;
    DataBaseHelper myDbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_menu);
        txt_header = (TextView) findViewById(R.id.txt_header);
        txt_header.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView myTitle = (TextView)findViewById(R.id.myTitle);
        if (myTitle != null) {
            myTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf"));
        }
        profile = (LinearLayout) findViewById(R.id.profilebtn);
        emplbtn = (LinearLayout) findViewById(R.id.emplbtn);
        emplsync = (LinearLayout) findViewById(R.id.emplsync);

		db = DataBaseHelper.getInstance(getApplicationContext());
        // Not cancelable, so the dialog stays up until the response handler or the error handler
        // dismisses it.
        progressDialog = new android.app.ProgressDialog(AdminMenuActivity.this);
        progressDialog.setMessage("loading...");
        progressDialog.setCancelable(false);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
        // The sync button appears only when at least one employee is already stored; with an empty
        // table it is hidden, and only the employee list screen can fill it.
        if(myDbHelper.get_employee_all().size() > 0){
            emplsync.setVisibility(View.VISIBLE);
        }else{
            emplsync.setVisibility(View.GONE);
        }
		// Clearing ISFIRST right after means the iris setup runs once per time the flag is set;
		// commit writes synchronously before the listeners are attached.
		if(true == sharedPreferences.getBoolean("ISFIRST", false)) {
            if(true == sharedPreferences.getBoolean("ISIRIS", false))
			    iris_configuration();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("ISFIRST", false);
			editor.commit();
		}
		
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(getApplicationContext(), AdminSettingActivity.class));
			}
		});
		
		emplbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(getApplicationContext(), EmployeeListActivity.class));
			}
		});
        emplsync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceSyncEmployee();
            }
        });
    }

    /**
     * Checks connectivity first: without a network it shows a toast, leaves CALLAPI and the dialog
     * untouched, and sends nothing.
     */
    private void forceSyncEmployee() {
        if(new AttendHelper(getApplicationContext()).isNetworkAvailable()) {
            CALLAPI = SYNCEMPLOYEE;
            progressDialog.show();
            String token = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");
            Employee empSync = new Employee();
            // When the database yields no last id, "0" is sent instead, so the request always
            // carries a value.
            String stemp = db.getLastEmployeeId();
            if(stemp != null) {
                empSync.setLast_employee_id(stemp);
            }else{
                empSync.setLast_employee_id("0");
            }
            // The body is the Employee serialized by JsonUtils and holding only the last id set
            // above; the reply or failure arrives at serviceListener.
            ServiceUtils.funcJsonObjectRequestPOST1("https://api.example/maccess/api/public/api/manager/syncEmployeeList", serviceListener, JsonUtils.getJsonString(empSync), token);
        }else{
            Toast.makeText(AdminMenuActivity.this, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The dialog is dismissed before parsing, so it closes even when the JSON is malformed; a
     * parse exception is only printed, with no toast. A status of "ok" in any letter case means
     * success, and anything else shows the server's message.
     */
    private void getSyncEmployeeResponse(String str) {
        try {
            progressDialog.dismiss();
            JSONObject responseObject = new JSONObject(str);
            if (responseObject.getString("status").equalsIgnoreCase("ok")) {
                JSONArray data = responseObject.getJSONArray("data");
                ArrayList<Employee> employeesList = new ArrayList<>();
                for (int local_i = 0; local_i < data.length(); local_i++) {
                    // Each array element is parsed by Gson, then the server's employee_id,
                    // access_pin and id are copied into empcompid, pin and dbId before storing.
                    Employee emp = new Gson().fromJson(data.get(local_i).toString(), Employee.class);
                    emp.setEmpcompid(emp.getEmployee_id());
                    emp.setPin(emp.getAccess_pin());
                    emp.setDbId(emp.getId());
                    employeesList.add(emp);
                }
                // An "ok" reply with an empty data array writes nothing and shows no toast.
                if (employeesList.size() > 0) {
                    myDbHelper.add_employee(employeesList);
                    Toast.makeText(getApplicationContext(), "Employee sync completed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), responseObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onServiceResponse(String str) {
            // A reply that arrives while CALLAPI is not SYNCEMPLOYEE is dropped, and the dialog is
            // not dismissed on that path.
            if (CALLAPI == SYNCEMPLOYEE) {
                getSyncEmployeeResponse(str);
            }
        }

        @Override
        public void onServiceError(String str) {
            // Unlike the success path, the error path does not check CALLAPI: it always dismisses
            // the dialog and shows the generic message.
            progressDialog.dismiss();
            Toast.makeText(AdminMenuActivity.this, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Passing true re-enables the recurring employee alarm each time the menu comes to the
        // foreground, for example after AsyncForceSync has switched it off and back on.
        new AttendHelper(getApplicationContext()).setEmployeeRecurringAlarm(sharedPreferences, true);
    }

    /**
     * Builds the force-sync URL from the stored IP, using plain http below Lollipop, and posts
     * deviceid (default "0") as a form query. Passing true makes AsyncForceSync replace local
     * users with the fetched list. The callback shows a toast chosen by whether the status is 1,
     * and then closes this activity in either case.
     */
    private void sendforcesync() {
        String ip = sharedPreferences.getString("IP", null);
        String deviceid = sharedPreferences.getString("DeviceID", "0");
        String requestURL = "https://"+ip+"/admin/users/xmlforcesync.xml";

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            requestURL = "http://"+ip+"/admin/users/xmlforcesync.xml";

        DataBaseHelper db = DataBaseHelper.getInstance(getApplicationContext());
        Uri.Builder builder = new Uri.Builder().appendQueryParameter("deviceid", deviceid);
        String query = builder.build().getEncodedQuery();
        MyForceSyncParams params = new MyForceSyncParams(requestURL,query,true);
        AsyncForceSync icd = new AsyncForceSync(new Callback(){
            @Override
            public void run(final Object result) {
                // The callback runs from onPostExecute; runOnUiThread keeps the toast and finish
                // on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(((Integer)result).intValue() == 1) {
                            Toast.makeText(getApplicationContext(), "Force Synchronization of database has completed, try now attendance", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Force Synchronization of database has not started, server down or this device not connected to server. Please connect and force sync again by marking attendance", Toast.LENGTH_LONG).show();
                        }
                        AdminMenuActivity.this.finish();

                    }
                });

            }
        }, AdminMenuActivity.this);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        icd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
    }


    /**
     * Obtains the Iddk instance, builds a config with communication standard 1 and logging off,
     * then applies it through the static setSdkConfig.
     */
    protected void iris_configuration() {
        //define the object/handle for Iris Device
        Iddk2000Apis iddkDeviceInstance;

        //Get the Iddk instance
        iddkDeviceInstance = Iddk2000Apis.getInstance(this);

        //Define the IddkConfig Object and fill the object
        IddkConfig SdkConfig;

        SdkConfig = new IddkConfig();
        SdkConfig.setCommStd(1);
        SdkConfig.setEnableLog(false);

        // Set SDK configuration specified by IddkConfig
        Iddk2000Apis.setSdkConfig(SdkConfig);
    }

}
