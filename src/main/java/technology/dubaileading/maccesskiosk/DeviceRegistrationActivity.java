/*
 * Registers this device with a kiosk server in three steps: it loads companies on create, loads
 * sites when a company is chosen, and posts a registration when the form passes its checks. Each
 * request shows a non-cancelable progress dialog and sets CALLAPI first. The single
 * serviceListener dispatches on that value, so the kind of the latest request decides how a
 * response is parsed. companyId and siteId hold the current choices, with 0 meaning none chosen,
 * and the submit button reads them. On an ok registration the device id and name are saved to
 * preferences and HomeActivity replaces this screen.
 */
package technology.dubaileading.maccesskiosk;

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
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccess2.HomeActivity;

public class DeviceRegistrationActivity extends Activity {

    private Activity activity;
    private EditText etDeviceName;
    private MaterialSpinner spinnerCompany, spinnerSite;
    private Button btnSubmit;
    private ProgressDialog progressDialog;
    private  String deviceName;
    private  String android_id;

    /**
     * Built by registerDevice and kept so the success handler can read back the device name it
     * sent.
     */
    Login user;

    /**
     * companyList and companies are kept in step: companies holds the placeholder at index 0 and
     * then the title of companyList entry k at index k+1. siteList and sites follow the same rule.
     */
    private ArrayList<Company> companyList = new ArrayList<>();
    private ArrayList<Site> siteList = new ArrayList<>();
    private ArrayList<String> companies = new ArrayList<>();
    private ArrayList<String> sites = new ArrayList<>();
    /**
     * Records which request is outstanding. It is set just before each request so the listener
     * knows which parser to use, and stays 0 until the first request.
     */
    private int CALLAPI = 0;

    //API code
    private final int GETCOMPANYLIST = 1;
    private final int GETSITELIST = 2;
    private final int REGISTERDEVICE = 3;

    //Response variable
    private int companyId = 0;
    private int siteId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set as the default handler for uncaught exceptions before any view is built.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(DeviceRegistrationActivity.this));
        setContentView(R.layout.activity_device_registration);
        // initialiseView also sets activity, which getCompanyList uses for the token lookup and
        // the dialog, and it binds spinnerCompany, which the company response fills; so it must
        // run first.
        initialiseView();
        getCompanyList();
    }

    //Getting company List
    private void getCompanyList() {
        AttendHelper attendHelper = new AttendHelper(getApplicationContext());
        // With no network no request is made and the company spinner stays empty.
        if (attendHelper.isNetworkAvailable()) {
            String token = PreferenceHelper.getFromPreference(activity, "token", null);
            CALLAPI = GETCOMPANYLIST;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ServiceUtils.funcJsonObjectRequestGET1("https://kiosk-api.example/api/getCompanies", serviceListener, null, token);
        } else {
            Toast.makeText(activity, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * position is already an index into companyList, because the caller has removed the spinner's
     * placeholder offset.
     */
    private void getSiteList(int position) {
        AttendHelper attendHelper = new AttendHelper(getApplicationContext());
        if (attendHelper.isNetworkAvailable()) {
            String token = PreferenceHelper.getFromPreference(activity, "token", null);
            // The id goes to the request as a string parameter, while the int field below keeps
            // the same id for registration.
            String companyId =companyList.get(position).getId().toString();
            // Set here, before the request runs, so a failed site fetch still leaves the company
            // chosen. A site of the company chosen before no longer counts.
            this.companyId = companyList.get(position).getId();
            siteId = 0;
            CALLAPI = GETSITELIST;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ServiceUtils.funcJsonObjectRequestGET1("https://kiosk-api.example/api/getSites", serviceListener, companyId, token);
        } else {
            Toast.makeText(activity, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }


    //Initialise View
    private void initialiseView() {
        activity = this;
        etDeviceName = (EditText) findViewById(R.id.dvcnm);
        spinnerCompany = (MaterialSpinner) findViewById(R.id.spinner_list_company);
        spinnerSite = (MaterialSpinner) findViewById(R.id.spinner_list_site);
        btnSubmit = (Button) findViewById(R.id.subbtn);
        etDeviceName = (EditText) findViewById(R.id.et_deviceName);


        spinnerCompany.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is the placeholder, so it fetches nothing; choosing position 3, for
                // example, loads sites for companyList entry 2.
                if (position > 0) {
                    getSiteList(position - 1);
                }
            }
        });

        spinnerSite.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Uses the same offset as the company spinner, and picking the placeholder leaves
                // siteId as it was.
                if (position > 0)
                    siteId = siteList.get(position - 1).getId();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 deviceName = etDeviceName.getText().toString();
                // Checks run in this order and stop at the first that fails: a non-empty name,
                // then a company, then a site. A request is sent only when all three pass.
                if (deviceName.length()<1)
                {
                    Toast.makeText(activity,"device name is blank",Toast.LENGTH_SHORT).show();
                }
               else if (companyId == 0) {
                    Toast.makeText(activity,"Please select a company to proceed",Toast.LENGTH_SHORT).show();
                } else if (siteId == 0) {
                    Toast.makeText(activity,"Please select a site to proceed",Toast.LENGTH_SHORT).show();
                } else {
                    registerDevice();
                }
            }
        });
    }


    // Register device
    private void registerDevice() {
         // The platform's ANDROID_ID becomes the unique id sent to the server and, on success, the
         // saved DeviceID.
         android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final String token = PreferenceHelper.getFromPreference(activity, "token", null);
        user = new Login();
        user.setUnique_id(android_id);
        user.setDevice_name(deviceName);
        // Status and type are fixed values; only the name, company and site come from the form.
        user.setStatus("active");
        user.setType("mobile");
        user.setCompany_id(companyId);
        user.setSite_id(siteId);
        AttendHelper attendHelper = new AttendHelper(getApplicationContext());
        // The Login object is built even when offline; only the request is skipped.
        if (attendHelper.isNetworkAvailable()) {
            CALLAPI = REGISTERDEVICE;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The Login object is sent as a JSON string body built by JsonUtils.
            ServiceUtils.funcJsonObjectRequestPOST1("https://kiosk-api.example/api/admin/deviceRegister", serviceListener, JsonUtils.getJsonString(user), token);
        } else {
            Toast.makeText(activity, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
        }
    }

    // Listener of service
    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onServiceResponse(String data) {
            // CALLAPI is read when the response arrives, so it must still hold the kind of request
            // this response belongs to.
            if (CALLAPI == GETCOMPANYLIST) {
                getCompanyListResponse(data);
            } else if (CALLAPI == GETSITELIST) {
                getSiteListResponse(data);
            } else if (CALLAPI == REGISTERDEVICE) {
                getRegisterDeviceResponse(data);
            }
        }

        @Override
        public void onServiceError(String data) {
            // A failed request of any kind only closes the dialog and shows the same message;
            // CALLAPI and the selections stay as they were.
            progressDialog.dismiss();
            Toast.makeText(activity, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
        }
    };


    private void getRegisterDeviceResponse(String data) {
        try {
            // The dialog is dismissed before parsing, so it closes even if parsing throws.
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.getString("status");
            // Status is compared ignoring case, so "OK" also counts as success.
            if (status.equalsIgnoreCase("ok")) {

                // Both values are saved before HomeActivity starts.
                PreferenceHelper.putToPreference(activity,"DeviceID",android_id);
                PreferenceHelper.putToPreference(activity,"DeviceName",user.getDevice_name());

                startActivity(new Intent(activity, HomeActivity.class));
                // finish removes this screen from the back stack, so Back from HomeActivity does
                // not return to the form.
                finish();
            } else {
                // A non-ok reply must carry a message field; without one getString throws and the
                // generic toast in the catch shows instead.
                String message = jsonObject.getString("message");
                Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
        }
    }

    // Setting master data to respective List and Spinner
    private void getSiteListResponse(String data) {
        try {
            // Both lists are cleared before anything else, so they stay aligned and hold nothing
            // from a previous company even if parsing then fails.
            sites.clear();
            siteList.clear();
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                // getJSONArray throws rather than returning null when data is missing, and that
                // lands in the catch.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // The placeholder is added only when at least one site arrives, so index k+1
                    // in sites always matches siteList entry k.
                    sites.add("Select Site");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Gson gson = new Gson();
                        Site site = gson.fromJson(jsonArray.get(i).toString(), Site.class);
                        siteList.add(site);
                        sites.add(site.getTitle());
                    }
                }
                // Only a non-empty result replaces the spinner's items.
                if (siteList != null && siteList.size() > 0) {
                    spinnerSite.setItems(sites);
                }
            } else {
                String message = jsonObject.getString("message");
                Toast.makeText(activity, message,  Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Parse failures here are only logged; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Does for companies what getSiteListResponse does for sites: it clears both lists, rebuilds
     * them with a "Select a Company" placeholder at index 0, and refills spinnerCompany only when
     * at least one company came back.
     */
    private void getCompanyListResponse(String data) {
        try {
            companies.clear();
            companyList.clear();
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    companies.add("Select a Company");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Gson gson = new Gson();
                        Company company = gson.fromJson(jsonArray.get(i).toString(), Company.class);
                        companyList.add(company);
                        companies.add(company.getTitle());
                    }
                }
                if (companyList != null && companyList.size() > 0) {
                    spinnerCompany.setItems(companies);
                }
            } else {
                String message = jsonObject.getString("message");
                Toast.makeText(activity, message,  Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
