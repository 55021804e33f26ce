/*
 * Runs the device registration screen: it loads companies, then the sites of the chosen company,
 * then posts the device's details and moves to the home screen. All three requests share one
 * ServiceListener, and the CALLAPI field, set just before each request, tells that listener which
 * response handler to run. The selections are kept in companyId and siteId, which the submit
 * button checks before it registers. Each spinner shows a placeholder at index 0, so a spinner
 * position maps to list index position - 1. On a successful registration, the device id and name
 * are saved to preferences and this screen is closed.
 */
package technology.dubaileading.maccess2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import technology.dubaileading.maccess2.Listeners.ServiceListener;
import technology.dubaileading.maccess2.controller.ExceptionHandler;
import technology.dubaileading.maccess2.controller.JsonUtils;
import technology.dubaileading.maccess2.controller.PreferenceHelper;
import technology.dubaileading.maccess2.controller.ServiceUtils;
import technology.dubaileading.maccess2.model.Company;
import technology.dubaileading.maccess2.model.Login;
import technology.dubaileading.maccess2.model.Site;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.R;

/**
 * Each step shows a non-cancelable progress dialog, and the response or error handler dismisses
 * it.
 */
public class DeviceRegistrationActivity  extends Activity {
    private Activity activity;
    private EditText etDeviceName;
    private MaterialSpinner spinnerCompany;
    private MaterialSpinner spinnerSite;
    private Button btnSubmit;
    private ProgressDialog progressDialog;
    private String deviceName;
    private String android_id;

    /**
     * The Company and Site lists hold the parsed objects, and the two String lists hold their
     * titles for the spinners. Each String list has one more entry, the placeholder, than its
     * object list.
     */
    private ArrayList<Company> companyList = new ArrayList<>();
    private ArrayList<Site> siteList = new ArrayList<>();
    private ArrayList<String> companies = new ArrayList<>();
    private ArrayList<String> sites = new ArrayList<>();
    /**
     * Holds 0 until the first request starts, and the listener's switch has no case for 0. The
     * last request started decides how the next response is read.
     */
    private int CALLAPI = 0;
    private final int GETCOMPANYLIST = 1;
    private final int GETSITELIST = 2;
    private final int REGISTERDEVICE = 3;

    /**
     * A value of 0 means nothing is selected, and submit refuses to register while either id is 0.
     */
    private int companyId = 0;
    private int siteId = 0;
    Login user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any uncaught exception on any thread of the process goes to ExceptionHandler from this
        // point on.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this)) ;
        setContentView(R.layout.activity_device_registration);
        initialiseView();
        // The company list is fetched as soon as the views and listeners exist, so the first
        // spinner fills without user action.
        getCompanyList();
    }

    /**
     * If there is no network, no request is sent, no dialog is shown and only a toast appears, so
     * the company spinner stays empty.
     */
    private void getCompanyList(){
        AttendHelper helper = new AttendHelper(getApplicationContext());
        Boolean bstatus = helper.isNetworkAvailable();
        if (bstatus) {
            String token = PreferenceHelper.getFromPreference(activity, "token", null);
            CALLAPI = GETCOMPANYLIST;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The stored token is sent with the request; no request value is needed for the
            // company list.
            ServiceUtils.funcJsonObjectRequestGET1("https://backend.example/maccess/api/public/api/getCompanies", serviceListener,null,token);
        } else {
            Toast.makeText(activity, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }
    private void getSiteList(int position){
        AttendHelper helper = new AttendHelper(getApplicationContext());
        Boolean bstatus = helper.isNetworkAvailable();
        if (bstatus) {
            String token = PreferenceHelper.getFromPreference(activity, "token", null);
            // The selected company's id is sent as the request value, and companyId is stored at
            // the same time so submit uses the company whose sites are shown. A site of the
            // company chosen before no longer counts.
            String values = companyList.get(position).getId()+"";
            // Example: choosing spinner position 3 calls this with 2, so the third company's id
            // becomes both the request value and companyId.
            companyId = companyList.get(position).getId();
            siteId = 0;
            CALLAPI = GETSITELIST;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ServiceUtils.funcJsonObjectRequestGET1("https://backend.example/maccess/api/public/api/getSites",serviceListener,values,token);
        } else {
            Toast.makeText(activity, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }
    private void initialiseView(){
        activity = this;
        etDeviceName = findViewById(R.id.dvcnm);
        spinnerCompany = (MaterialSpinner) findViewById(R.id.spinner_list_company);
        spinnerSite = (MaterialSpinner) findViewById(R.id.spinner_list_site);
        btnSubmit = findViewById(R.id.subbtn);

        etDeviceName = findViewById(R.id.et_deviceName);
        // Position 0 is the placeholder, so choosing it leaves the previous selection and loaded
        // sites in place.
        spinnerCompany.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if (position > 0) {
                    getSiteList(position - 1);
                }
            }

        });
        spinnerSite.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if(position > 0){
                    // A site position p maps to siteList index p - 1, which matches the order in
                    // which getSiteListResponse added the sites.
                    siteId = siteList.get(position -1).getId();
                }
            }

        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceName = etDeviceName.getText().toString();
                // The checks run in order: name, then company, then site, so only the first
                // missing item is reported. Only the name check has an explicit return, but the
                // other branches do nothing after their toast either.
                if (deviceName.length()<1) {
                    Toast.makeText(activity, "device name is blank", Toast.LENGTH_SHORT).show();
                    return;
                }else if(companyId == 0){
                    Toast.makeText(activity, "Please select a company to proceed", Toast.LENGTH_SHORT).show();
                }else if(siteId == 0){
                    Toast.makeText(activity, "Please select a site to proceed", Toast.LENGTH_SHORT).show();
                }
                else {
                    registerDevice();
                }

            }
        });
    }

    /**
     * One listener serves every request, so the switch on CALLAPI picks the handler for the call
     * started last.
     */
    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onServiceResponse(String response) {
            switch (CALLAPI) {
                case GETCOMPANYLIST:
                    getCompanyListResponse(response);
                    break;
                case GETSITELIST:
                    getSiteListResponse(response);
                    break;
                case REGISTERDEVICE:
                    getRegisterDeviceResponse(response);
                    break;
            }

        }

        @Override
        public void onServiceError(String error) {
            // The error path only dismisses the dialog and shows a toast, and it leaves CALLAPI
            // and the selections unchanged.
            progressDialog.dismiss();
            Toast.makeText(activity, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The Login body is built before the network check, so it is also built when there is no
     * connection.
     */
    private void registerDevice(){
        // The platform's ANDROID_ID becomes the unique_id sent to the server, and it is saved as
        // DeviceID on success.
        android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = PreferenceHelper.getFromPreference(activity, "token", null);
        user = new Login();
        user.setUnique_id(android_id);
        user.setDevice_name(deviceName);
        user.setStatus("active");
        user.setType("mobile");
        user.setCompany_id(companyId);
        user.setSite_id(siteId);
        AttendHelper attendHelper = new AttendHelper(getApplicationContext());
        boolean status = attendHelper.isNetworkAvailable();
        if(status){
            CALLAPI = REGISTERDEVICE;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The POST body is the JSON form of the Login object built above, sent with the stored
            // token.
            ServiceUtils.funcJsonObjectRequestPOST1("https://backend.example/maccess/api/public/api/admin/deviceRegister",serviceListener, JsonUtils.getJsonString(user),token);
        }else {
            Toast.makeText(activity, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }
    private void getRegisterDeviceResponse(String response){
        try {
            // The dialog is dismissed first inside the try, so it closes even if the body fails to
            // parse. Parse failures are only printed, with no toast.
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(response);
            String  status = jsonObject.getString("status");
            if(status.equalsIgnoreCase("ok")){
                // DeviceID and DeviceName are written only when status is "ok", compared without
                // regard to case.
                PreferenceHelper.putToPreference(activity, "DeviceID", android_id);
                PreferenceHelper.putToPreference(activity, "DeviceName", user.getDevice_name());
                Intent intent = new Intent(activity, HomeActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so pressing back on the home screen does not
                // return to it.
                finish();
            }else {
                String message = jsonObject.getString("message");
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getSiteListResponse(String response){
        try {
            // Both lists are cleared before parsing, so the sites of the previously chosen company
            // are dropped.
            sites.clear();
            siteList.clear();
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(response);
            String  status = jsonObject.getString("status");
            if(status.equalsIgnoreCase("ok")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if(jsonArray != null && jsonArray.length() > 0){
                    // The placeholder is added only when data has at least one entry. This keeps
                    // sites one longer than siteList, so the site listener's position - 1 lines
                    // up.
                    sites.add("Select Site");
                    for(int i=0;i<jsonArray.length();i++){
                        Gson gson = new Gson();
                        // Each array element is turned back into a string and mapped onto Site by
                        // Gson.
                        Site site = gson.fromJson(jsonArray.get(i).toString(), Site.class);
                        siteList.add(site);
                        sites.add(site.getTitle());
                    }
                }
                // The spinner gets new items only when at least one site was parsed.
                if(siteList != null && siteList.size() > 0){
                    spinnerSite.setItems(sites);
                }
            }else {
                String message = jsonObject.getString("message");
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like getSiteListResponse but fills the company lists and spinner, using "Select a
     * Company" as the placeholder.
     */
    private void getCompanyListResponse(String response){
        try {
            companies.clear();
            companyList.clear();
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(response);
            String  status = jsonObject.getString("status");
            if(status.equalsIgnoreCase("ok")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if(jsonArray != null && jsonArray.length() > 0){
                    companies.add("Select a Company");
                    for(int i=0;i<jsonArray.length();i++){
                        Gson gson = new Gson();
                        Company comp = gson.fromJson(jsonArray.get(i).toString(), Company.class);
                        companyList.add(comp);
                        companies.add(comp.getTitle());
                    }
                }
                if(companyList != null && companyList.size() > 0){
                    spinnerCompany.setItems(companies);
                }
            }else {
                String message = jsonObject.getString("message");
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
