package technology.dubaileading.maccess2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.iritech.driver.UsbNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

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
import technology.dubaileading.maccess2.model.GeoFence;
import technology.dubaileading.maccess2.model.Login;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.CardStatus;
import technology.dubaileading.maccess2.utils.CustomAdapter;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.utils.NFCFunctions;
import technology.dubaileading.maccesskiosk.R;

import timber.log.Timber;

/**
 * Fields here are touched both by UI-thread callbacks and by the plain threads started in onCreate
 * and onResume, such as process_logs_new writing acsSendingList and getGeofenceCoordinates storing
 * preferences.
 */
public class HomeActivity extends Activity {
    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
     * switches on them to decide what to do after the user answers.
     */
    static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    static final int REQUEST_LOCATION = 2;
    static final int REQUEST_WRITE_EXTERNAL_STORAGE_TOKEN = 3;
    static final int REQUEST_CAMERA = 4;
    FirebaseCrashlytics crashlytics;
    // request whose response the shared serviceListener is waiting for
    private int CALLAPI = 0;
    /**
     * Possible values of CALLAPI. The switch in serviceListener reacts only to LOCATIONCHECK and
     * SYNCATTENDENCE, and any other value makes it drop the response.
     */
    private final int SYNCEMPLOYEE = 1, LOCATIONCHECK = 2, SYNCATTENDENCE = 3, SYNCGEOFENCE = 4;
    /**
     * device_id is read once in onCreate. A null, "null" or empty value there sends the user to
     * LoginActivity, and onResume checks it for null before it touches NFC or the button views.
     */
    String device_id, currentversion, latestVersion, deviceid;
    static boolean pluggedin;
    private LocationManager locmgr;
    AttendHelper atndhelper;
    CardStatus cardstatus;
    DataBaseHelper myDbHelper;
    private LocationListener locationListener;
    /**
     * Filled by updateattendancelogs from DataBaseHelper.getAccessLogs and read by the tap handler
     * on txt_logsize.
     */
    List<Access> acslist;
    /**
     * Holds the batch most recently built by process_logs_new. getSyncAttendenceResponse deletes
     * exactly these objects from the database on an "ok" reply, so the list must stay the same
     * batch that was sent until that reply is handled.
     */
    private ArrayList<AccessNew> acsSendingList;
    /**
     * 1000 * 60 * 2 = 120000 ms. getBetterLocation compares the difference between two fix times
     * against this value.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Reads the device settings, then either hands off to login or builds the attendance screen
     * and starts the background employee download.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        String devicename = PreferenceHelper.getFromPreference(this, "DeviceName", null);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        atndhelper = new AttendHelper(getApplicationContext());
        myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
        layout_projectname = (RelativeLayout) findViewById(R.id.layout_projectname);
        project_name = (TextView) findViewById(R.id.project_name);
        View viwp1 = findViewById(R.id.projectview1);
        View viwp2 = findViewById(R.id.projectview2);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading...");
        progressDialog.setCancelable(false);

        // PROJECTDB defaults to true, so the project table is created only when the flag was
        // stored as false; setting it true afterwards makes this run once.
        if (!sharedPreferences.getBoolean("PROJECTDB", true)) {
            DataBaseHelper.getInstance(getApplicationContext()).create_project_table();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("PROJECTDB", true);
            editor.commit();
        }

        // ISPROJECT shows the project selector row and its separator views. The separators are
        // null-checked because findViewById returns null when the current layout has no view with
        // that id.
        if (sharedPreferences.getBoolean("ISPROJECT", false)) {
            project_name.setVisibility(View.VISIBLE);
            layout_projectname.setVisibility(View.VISIBLE);
            if (viwp1 != null) {
                viwp1.setVisibility(View.VISIBLE);
            }
            if (viwp2 != null) {
                viwp2.setVisibility(View.VISIBLE);
            }
            // Without a stored PROJECTNAME the label keeps its layout text. The QR handler, the
            // location check reply and onNewIntent compare the label against "Select Project" to
            // refuse attendance until a project is chosen.
            if (sharedPreferences.contains("PROJECTNAME")) {
                project_name.setText(sharedPreferences.getString("PROJECTNAME", "Select Project"));
            }
        } else {
            project_name.setVisibility(View.GONE);
            layout_projectname.setVisibility(View.GONE);
            if (viwp1 != null) {
                viwp1.setVisibility(View.GONE);
            }
            if (viwp2 != null) {
                viwp2.setVisibility(View.GONE);
            }
        }


        // onResume rereads PROJECTNAME, so a project picked on the list screen shows on the label
        // when this screen returns.
        layout_projectname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ProjectListActivity.class));

            }
        });

        TextView myTitle = (TextView) findViewById(R.id.myTitle);

        if (myTitle != null) {
            myTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf"));
        }

        dvcname = (TextView) findViewById(R.id.dvcname);
        dvcname.setText(devicename);

        ImageView action_icon = (ImageView) findViewById(R.id.action_login);
        action_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empties the stored token before opening LoginActivity, so every later server
                // call built from preferences sends an empty token until a new one is saved.
                PreferenceHelper.putToPreference(getApplicationContext(), "token", "");
                Intent i = new Intent();
                i.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(i);

            }
        });

        ImageView unsync = (ImageView) findViewById(R.id.action_unsync);
        unsync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), UnsyncLogsActivity.class);
                startActivity(i);
            }
        });

        // Runtime permissions exist only from API 23. checkLocationPermission moves on to the
        // storage permission check once location access is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission(REQUEST_LOCATION);
        }
        Log.i("HOME", "Home Module");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String devicename1 = sharedPreferences.getString("DEVICENAME", null);
        device_id = sharedPreferences.getString("DeviceID", null);

        // The literal string "null" counts as no id, the same as null or empty. Three method
        // defaults are stored before login, and finish() removes this screen so Back cannot return
        // to an unregistered home screen.
        if (device_id == null || device_id.equals("null") || device_id.equals("")) {
            if (devicename1 != null && devicename1.length() > 0) {
                Toast.makeText(getApplicationContext(), devicename1, Toast.LENGTH_SHORT).show();
            }

            // Default
            editor.putBoolean("ISPIN", true);
            editor.putBoolean("CAMPIC", true);
            editor.putBoolean("IRIS1N", true);

            editor.commit();

            Intent i = new Intent();
            i.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            finish();

        } else {
            // These three button fields are only assigned on this branch; onResume reaches them
            // only after its device_id null check.
            qr = (LinearLayout) findViewById(R.id.qrbtn);
            pin = (LinearLayout) findViewById(R.id.pinbtn);
            iris = (LinearLayout) findViewById(R.id.irisbtn);

            // In project mode a project must be chosen before scanning. From API 23 the scan
            // starts only through checkCameraPermission, which requests the camera first if
            // needed; below that, permissions were granted at install, so the scan starts at once.
            qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharedPreferences.getBoolean("ISPROJECT", false)) {
                        if (project_name.getText().toString().equals("Select Project")) {
                            Toast.makeText(getApplicationContext(), "Please Select Project", Toast.LENGTH_SHORT).show();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkCameraPermission();
                            } else {
                                IntentIntegrator intent = new IntentIntegrator(HomeActivity.this);
                                intent.setCaptureActivity(AnyOrientationCaptureActivity.class);
                                intent.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                                intent.setPrompt("Scan QR Code for attendance");

                                // A CAMERA preference of 1 asks the scanner for camera id 1; any
                                // other value leaves the library's default camera.
                                int c = sharedPreferences.getInt("CAMERA", 0);
                                if (c == 1) {
                                    intent.setCameraId(1);
                                }

                                intent.setOrientationLocked(false);
                                intent.setBeepEnabled(false);
                                intent.initiateScan();
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkCameraPermission();
                        } else {
                            IntentIntegrator intent = new IntentIntegrator(HomeActivity.this);
                            intent.setCaptureActivity(AnyOrientationCaptureActivity.class);
                            intent.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                            intent.setPrompt("Scan QR Code for attendance");

                            int c = sharedPreferences.getInt("CAMERA", 0);
                            if (c == 1) {
                                intent.setCameraId(1);
                            }

                            intent.setOrientationLocked(false);
                            intent.setBeepEnabled(false);
                            intent.initiateScan();
                        }
                    }
                }
            });


            // PIN attendance does not open PinActivity directly; checkLocationInService first
            // decides whether the device is inside an allowed geofence.
            pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkLocationInService();
                }
            });

            iris.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With IRIS1N set, IrisCaptureVerifyActivity opens with no user id. Otherwise
                    // process_iris first collects an identifier by PIN, NFC tag or QR code and
                    // passes it on as USERID.
                    if (true == sharedPreferences.getBoolean("IRIS1N", false)) {
                        startActivity(new Intent().setClass(getApplicationContext(), IrisCaptureVerifyActivity.class));
                    } else {
                        process_iris();
                    }

                }
            });

            // Snapshot of the enabled methods at creation; onResume reads them again and uses them
            // to choose the slideshow pages.
            img_qr = sharedPreferences.getBoolean("ISQR", false);
            img_pin = sharedPreferences.getBoolean("ISPIN", false);
            img_nfc_b = sharedPreferences.getBoolean("ISNFC", false);


            txt_logsize = (TextView) findViewById(R.id.txt_logsize);
            viewpager = (ViewPager) findViewById(R.id.viewpager);

            // onResume registers this receiver for the "com.local.receiver" action. Each broadcast
            // only hides the unsynchronized-log label.
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {


                    txt_logsize.setVisibility(View.GONE);

                }
            };


            // The Handler is created on the UI thread, so Update runs there even though the Timer
            // thread does the posting; ViewPager must only be changed on the UI thread.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // setCurrentItem is given the current value and then increments it, so pages
                    // 0, 1, 2 and 3 are requested in turn. After page 3 the value is 4, and the
                    // next tick resets it to 0 before showing page 0.
                    if (currentPage == 4) {
                        currentPage = 0;
                    }
                    viewpager.setCurrentItem(currentPage++, true);
                }
            };


            // The Timer fires first after DELAY_MS (500 ms) and then every PERIOD_MS (3000 ms), so
            // the slideshow advances every three seconds.
            timer = new Timer(); // This will create a new Thread
            timer.schedule(new TimerTask() { // task to be scheduled

                @Override
                public void run() {
                    handler.post(Update);
                }
            }, DELAY_MS, PERIOD_MS);


            ipddress = sharedPreferences.getString("IP", "attendance.example");
            txt_logsize = (TextView) findViewById(R.id.txt_logsize);

            deviceid = sharedPreferences.getString("DeviceID", null);
            txt_logsize.setVisibility(View.GONE);
            // acslist is assigned only by updateattendancelogs, so this toast depends on that
            // method having run.
            txt_logsize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (acslist.size() > 0) {
                        Toast.makeText(HomeActivity.this, "attendence syncing test", Toast.LENGTH_SHORT).show();
                    }


                }
            });

            // Runs on a plain thread because syncEmployee queries the local database. syncEmployee
            // downloads only when the employee table is empty.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    syncEmployee();

                }
            }).start();
        }
    }

    /**
     * Called on every resume. It does nothing when no device id is stored or when there is no
     * network, so an offline kiosk keeps working with its last state.
     */
    private void checkDeviceActive() {
        String deviceid = PreferenceHelper.getFromPreference(this, "DeviceID", "");
        String token = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");
        if (deviceid.length() < 1) return;
        boolean connected = new AttendHelper(getApplicationContext()).isNetworkAvailable();
        if (connected) {
            Login login = new Login();
            login.setUnique_id(deviceid);
            String url = "https://api.example/maccess/api/public/api/manager/checkActiveDevice";
            ServiceUtils.funcJsonObjectRequestPOST1(url, serviceListenerCheckDevice, JsonUtils.getJsonString(login), token);
        }
    }

    /**
     * An "ok" status starts the queued-log upload on a new thread, because process_logs_new reads
     * the database. Any other status disables the device locally. Parse errors and service errors
     * only log or do nothing, so the device stays as it was.
     */
    private ServiceListener serviceListenerCheckDevice = new ServiceListener() {

        @Override
        public void onServiceResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            process_logs_new();
                        }
                    }).start();
                } else {
                    Toast.makeText(HomeActivity.this, "Device disabled by admin", Toast.LENGTH_LONG).show();
                    PreferenceHelper.putToPreference(getApplicationContext(), "token", "");
                    // Clearing DeviceID makes the next onCreate send the user to LoginActivity,
                    // and checkDeviceActive returns early until a new id is stored.
                    PreferenceHelper.putToPreference(getApplicationContext(), "DeviceID", "");

                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    finish();
                }

            } catch (Exception et) {
                et.printStackTrace();
            }
        }

        @Override
        public void onServiceError(String errorResponse) {
        }
    };


    ///GEO_FENCE///
    private void getGeofenceCoordinates() {

        // Runs on the thread started in onResume. The device is identified by
        // Settings.Secure.ANDROID_ID here, not by the DeviceID preference that checkDeviceActive
        // sends.
        boolean isnetwork = new AttendHelper(getApplicationContext()).isNetworkAvailable();
        if (isnetwork) {
            String token = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");
            String android_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            AccessNew an = new AccessNew();
            an.setUnique_id(android_id);
            ServiceUtils.funcJsonObjectRequestPOST1("https://api.example/maccess/api/public/api/manager/deviceGeofenceLocations", serviceListenerSyncGeofence, JsonUtils.getJsonString(an), token);

        }
    }

    /**
     * Receives the geofence list reply and hands it straight to getSyncGeoFenceResponse; errors
     * leave the stored geofence preferences unchanged.
     */
    private ServiceListener serviceListenerSyncGeofence = new ServiceListener() {

        @Override
        public void onServiceResponse(String response) {
            getSyncGeoFenceResponse(response);

        }

        @Override
        public void onServiceError(String errorResponse) {
        }
    };

    /**
     * Only statuscode 200 with a non-empty data array stores the raw array JSON and enables the
     * fence. An empty array or any other code only sets isgeofenceenabled to false. The old
     * "geofence" string stays stored, but checkLocationInService looks at the flag first and lets
     * PIN attendance through.
     */
    private void getSyncGeoFenceResponse(String response) {

        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.getInt("statuscode");
            if (code == 200) {
                JSONArray array = obj.getJSONArray("data");

                if (array.length() > 0) {
                    String data = array.toString();
                    PreferenceHelper.putToPreference(getApplicationContext(), "geofence", data);
                    PreferenceHelper.putToPreference(getApplicationContext(), "isgeofenceenabled", true);
                } else {
                    PreferenceHelper.putToPreference(getApplicationContext(), "isgeofenceenabled", false);
                }
            } else {
                PreferenceHelper.putToPreference(getApplicationContext(), "isgeofenceenabled", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the current position lies inside at least one stored fence. The test is
     * strict: with radii 100 and 300 and distances 150 and 250, only the second fence matches; a
     * distance equal to the radius counts as outside. An empty array returns false, and with no
     * location fix the position is 0,0.
     */
    private Boolean getOfflineGeoFence() {

        JsonArray geoFenceArray = JsonUtils.getJsonArray(PreferenceHelper.getFromPreference(getApplicationContext(), "geofence", ""));
        Access gpsLocation = process_geo_location();
        double user_lat = gpsLocation.gps_latitude;
        double user_lng = gpsLocation.gps_longitude;

        AttendHelper att_helper = new AttendHelper(getApplicationContext());
        Boolean flag = false;

        for (int i = 0; i < geoFenceArray.size(); i++) {
            Gson gson = new Gson();
            JsonElement jsonElement = geoFenceArray.get(i);
            // Each array element is turned back into a GeoFence through its JSON text; latitude,
            // longitude and radius come from that object's getters.
            GeoFence geoFence = gson.fromJson(jsonElement.toString(), GeoFence.class);

            double lat = geoFence.getLatitude();
            double lng = geoFence.getLongitude();
            double radius = geoFence.getRadius();

            double distance = att_helper.getDistance(user_lat, user_lng, lat, lng);

            if (distance < radius) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Reads every queued log, stamps each with a Unix timestamp, the timezone abbreviation and the
     * ANDROID_ID, and uploads them together as one AccessRequest. It returns early when the queue
     * is empty, so no request is sent and acsSendingList keeps its previous batch.
     */
    private void process_logs_new() {
        DataBaseHelper db = DataBaseHelper.getInstance(getApplicationContext());
        List<AccessNew> logs = null;

        logs = db.getAccessLogsNew();


        if (logs.size() < 1)
            return;

        acsSendingList = new ArrayList<AccessNew>();

        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Calendar.getTime returns the same instant whatever zone the calendar uses. The "z"
        // pattern is formatted in the formatter's default time zone, so the abbreviation is the
        // device zone's, and every log in the batch gets that same value.
        Date presentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        String timezone = new SimpleDateFormat("z", Locale.getDefault()).format(presentTime);
        for (int i = 0; i < logs.size(); i++) {
            AccessNew an = logs.get(i);
            Date dateinput = null;
            try {
                String dateString = an.getDate_time();
                // Stored date_time strings must match this pattern with milliseconds. On a
                // ParseException the stack trace is printed and dateinput stays null, which is
                // then passed to dateToTimestamp.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                dateinput = formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AttendHelper attendHelper = new AttendHelper(getApplicationContext());

            long unixDate = attendHelper.dateToTimestamp(dateinput);
            // Overwrites date_time on the object read from the database. These same objects sit in
            // acsSendingList and are later passed to deleteAccessLogsNew.
            an.setDate_time(String.valueOf(unixDate));
            an.setTimezone(timezone);
            an.setUnique_id(android_id);

            acsSendingList.add(an);

        }
        if (acsSendingList.size() > 0) {
            AccessRequest ar = new AccessRequest();
            ar.setData(acsSendingList);
            forceSyncAttendence(ar);
        }
    }

    /**
     * Sends only when a network is available. Otherwise the logs stay in the local table, and the
     * next successful device check on resume builds and sends them again.
     */
    private void forceSyncAttendence(AccessRequest ar) {

        boolean connected = new AttendHelper(getApplicationContext()).isNetworkAvailable();
        if (connected) {
            // The upload has its own listener: this runs on a background thread, and a location
            // check may be waiting on the shared serviceListener at the same time.
            String token = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");

            ServiceUtils.funcJsonObjectRequestPOST1("https://api.example/maccess/api/public/api/manager/syncAttendance", serviceListenerSyncAttendence, JsonUtils.getJsonString(ar), token);
        }

    }

    /**
     * Replies to the attendance upload go to getSyncAttendenceResponse; errors are ignored, so the
     * logs stay queued.
     */
    private ServiceListener serviceListenerSyncAttendence = new ServiceListener() {

        @Override
        public void onServiceResponse(String response) {
            getSyncAttendenceResponse(response);
        }

        @Override
        public void onServiceError(String errorResponse) {
        }
    };

    ///END_GEO_FENCE///
    private Access process_geo_location() {

        // Builds an Access carrying the best cached position. The listener does nothing, and every
        // update request is removed within this call, so the result relies on
        // getLastKnownLocation, which may be old or absent.
        locmgr = (LocationManager) getSystemService(this.LOCATION_SERVICE);

        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
            }
        };

        Location gpslocation1 = null;
        Location networklocation1 = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When neither location permission is granted, both fixes stay null and the method
            // returns 0,0.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            } else {
                int minTime = 2 * 1000, minDistance = 10;
                locmgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
                locmgr.removeUpdates(locationListener);
                // The GPS fix is passed to getBetterLocation as the new location and the network
                // fix as currentBestLocation, so ties in that method go to the network fix.
                gpslocation1 = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER, 0);
                networklocation1 = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER, 1);
                locmgr.removeUpdates(locationListener);
            }
        } else {
            //below marshmallow we don't need to ask permission from user
            try {
                int minTime = 2 * 1000, minDistance = 10;
                locmgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
                locmgr.removeUpdates(locationListener);
                gpslocation1 = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER, 0);
                networklocation1 = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER, 1);
                locmgr.removeUpdates(locationListener);
            } catch (Exception ex) {
            }
        }

        Access acs = new Access();

        // Both fixes present: getBetterLocation chooses between them. One present: that one is
        // used. None: latitude and longitude are 0, which checkLocationInService sends as
        // "0.0,0.0".
        if (gpslocation1 != null && networklocation1 != null) {

            Location betterLocation = getBetterLocation(gpslocation1, networklocation1);

            double geo_longi = betterLocation.getLongitude();
            double geo_lati = betterLocation.getLatitude();
            acs.gps_latitude = geo_lati;
            acs.gps_longitude = geo_longi;

        } else {
            if (gpslocation1 != null) {
                double geo_longi = gpslocation1.getLongitude();
                double geo_lati = gpslocation1.getLatitude();
                acs.gps_latitude = geo_lati;
                acs.gps_longitude = geo_longi;

            } else {
                if (networklocation1 != null) {
                    double geo_longi = networklocation1.getLongitude();
                    double geo_lati = networklocation1.getLatitude();
                    acs.gps_latitude = geo_lati;
                    acs.gps_longitude = geo_longi;

                } else {
                    acs.gps_latitude = 0;
                    acs.gps_longitude = 0;
                }
            }
        }

        return acs;

    }


    /**
     * Gates PIN attendance. If the geofence is disabled, PinActivity opens at once. If online, the
     * server decides. If offline, the stored fence list decides, or, with no stored list,
     * PinActivity opens. The preference defaults to true, so the fence is enforced until a server
     * reply turns it off.
     */
    private void checkLocationInService() {

        Boolean geofenceEnabled = PreferenceHelper.getFromPreference(this, "isgeofenceenabled", true);
        if (!geofenceEnabled) {
            Intent i = new Intent();
            i.putExtra("IRISPIN", false);
            i.setClass(getApplicationContext(), PinActivity.class);
            startActivity(i);
            return;
        }

        boolean isnet = new AttendHelper(getApplicationContext()).isNetworkAvailable();
        if (isnet) {

            // CALLAPI must be set before the request so the shared serviceListener routes the
            // reply to getLocationCheckResponse, which also dismisses the progress dialog shown
            // here.
            CALLAPI = LOCATIONCHECK;

            progressDialog.show();
            String token = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");
            String android_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Access acs = process_geo_location();
            // Sent as one "latitude,longitude" string; for example 25.1 and 55.2 become
            // "25.1,55.2".
            acs.setLat_long(acs.gps_latitude + "," + acs.gps_longitude);
            acs.setUnique_id(android_id);

            ServiceUtils.funcJsonObjectRequestPOST1("https://api.example/maccess/api/public/api/manager/checkDeviceGeofence", serviceListener, JsonUtils.getJsonString(acs), token);
        } else {
            // The offline path checks only whether a fence list was ever stored. An empty string
            // means no list was stored, and PIN attendance is allowed with a notice.
            String geoObject = PreferenceHelper.getFromPreference(getApplicationContext(), "geofence", "");
            if (geoObject.length() > 0) {
                Boolean flag = getOfflineGeoFence();

                if (flag) {
                    Toast.makeText(this, "Offline mode. You are inside geofence", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("IRISPIN", false);
                    i.setClass(getApplicationContext(), PinActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Offline mode. You are out of geofence", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "geofence not enabled in server", Toast.LENGTH_SHORT).show();
                Intent i = new Intent();
                i.putExtra("IRISPIN", false);
                i.setClass(getApplicationContext(), PinActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * Returns null when the provider is disabled, when neither location permission is granted on
     * API 23 and later, or when a call throws, because the exception is swallowed. Otherwise it
     * registers for updates and returns that provider's last known fix, which can also be null.
     */
    private Location requestUpdatesFromProvider(String provider,
                                                int errorResId) {

        Location location = null;

        if (locmgr.isProviderEnabled(provider) == true) {

            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        int minTime = 2 * 1000, minDistance = 10;
                        locmgr.requestLocationUpdates(provider, minTime, minDistance, locationListener);
                        location = locmgr.getLastKnownLocation(provider);
                    }
                } else {
                    //below marshmallow we don't need to ask permission from user
                    int minTime = 2 * 1000, minDistance = 10;
                    locmgr.requestLocationUpdates(provider, minTime, minDistance, locationListener);
                    location = locmgr.getLastKnownLocation(provider);
                }


            } catch (Exception e) {
            }

        } else {
            Log.i("LOCATION", "Location provider is null");
        }

        return location;
    }

    /**
     * Chooses between two fixes. Recency decides first, then accuracy, then provider. For example,
     * if the GPS fix is three minutes older than the network fix, timeDelta is -180000, below
     * -120000, so the network fix is returned without looking at accuracy.
     */
    protected Location getBetterLocation(Location location,
                                         Location currentBestLocation) {

        if (currentBestLocation == null) {
            // A new location is always bette than no location
            return location;
        }

        // Check whether the new location fix is nowe or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();

        // With timeDelta within plus or minus 120000 ms, neither recency check fires and the
        // accuracy comparison below decides.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;

        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;

        boolean isNewer = timeDelta > 0;

        // If it's been more than two min's since the current location, use
        // new location,
        // because th user has likely moved
        if (isSignificantlyNewer) {
            return location;

            // If the new is significantly older, it must be worse
        } else

            // If the new is significantly older, it must be worse
            if (isSignificantlyOlder) {
                return currentBestLocation;
            }

        // Check whether the new location fix is more or le accurat
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                .getAccuracy());

        boolean isLessAccurate = accuracyDelta > 0;

        boolean isMoreAccurate = accuracyDelta < 0;

        // A delta above 200 m stops a newer fix from winning through the same-provider rule.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and ne location are from the same provide
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combinatio of timeline and
        // accurac
        if (isMoreAccurate) {
            return location;
        } else if (isNewer && !isLessAccurate) {
            return location;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return location;
        } else {
            return currentBestLocation;
        }
    }

    /**
     * Null-safe string equality: two null providers count as the same, and a single null does not.
     */
    private boolean isSameProvider(String provider1, String provider2) {

        if (provider1 == null) {

            return provider2 == null;

        }

        return provider1.equals(provider2);
    }

    /**
     * Downloads employees only when the local table is empty; existing employee rows are not
     * refreshed by this path.
     */
    private void syncEmployee() {
        List<Employee> employeeList = myDbHelper.get_employee_all();
        if (employeeList.size() < 1)
            forceSyncEmployee();
    }

    // Sync_employee //
    private void forceSyncEmployee() {
        // Runs on the background thread started in onCreate, so the offline toast has to be posted
        // through runOnUiThread.
        boolean isnet = new AttendHelper(getApplicationContext()).isNetworkAvailable();
        if (isnet) {

            String token = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");
            Employee employee = new Employee();
            // The request body is an Employee with only dbId set to 1; the server reply is parsed
            // by getSyncEmployeeResponse.
            employee.setDbId(1);
            ServiceUtils.funcJsonObjectRequestPOST1("https://api.example/maccess/api/public/api/manager/syncEmployeeList", serviceListenerEmployee, JsonUtils.getJsonString(employee), token);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeActivity.this, "Internet not available, Please connect to network/internet", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private ServiceListener serviceListenerEmployee = new ServiceListener() {

        @Override
        public void onServiceResponse(String response) {

            getSyncEmployeeResponse(response);

        }

        @Override
        public void onServiceError(String errorResponse) {
        }
    };

    /**
     * Shared by any request that sets CALLAPI first. Since CALLAPI is a single field, a reply is
     * handled according to the value present when it arrives, not when the request was sent.
     */
    private ServiceListener serviceListener = new ServiceListener() {

        @Override
        public void onServiceResponse(String response) {
            switch (CALLAPI) {
                case LOCATIONCHECK:
                    getLocationCheckResponse(response);
                    break;
                case SYNCATTENDENCE:
                    getSyncAttendenceResponse(response);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onServiceError(String errorResponse) {
        }
    };

    /**
     * On an "ok" status the uploaded batch is deleted from the local table. Any other status or a
     * parse error keeps the logs, so the next successful device check sends them again.
     */
    private void getSyncAttendenceResponse(String response) {
        try {

            JSONObject obj = new JSONObject(response);

            String status = obj.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                myDbHelper.deleteAccessLogsNew(acsSendingList);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The progress dialog is dismissed before parsing, so it closes even when the reply is not
     * valid JSON. On "ok" the server message is shown and PinActivity opens, unless project mode
     * is on and no project has been chosen.
     */
    private void getLocationCheckResponse(String response) {
        progressDialog.dismiss();
        try {
            JSONObject obj = new JSONObject(response);

            String status = obj.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                if (sharedPreferences.getBoolean("ISPROJECT", false)) {
                    if (project_name.getText().toString().equals("Select Project")) {
                        Toast.makeText(getApplicationContext(), "Please Select Project", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent();
                        i.putExtra("IRISPIN", false);
                        i.setClass(getApplicationContext(), PinActivity.class);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent();
                    i.putExtra("IRISPIN", false);
                    i.setClass(getApplicationContext(), PinActivity.class);
                    startActivity(i);
                }
            } else {
                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For an "ok" reply each data element is read with Gson. The server fields employee_id,
     * access_pin and id are copied into empcompid, pin and dbId before the rows are saved.
     */
    private void getSyncEmployeeResponse(String response) {

        try {
            JSONObject obj = new JSONObject(response);

            String status = obj.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                JSONArray array_employees = obj.getJSONArray("data");
                Employee empinfo = null;
                ArrayList<Employee> employees = new ArrayList<Employee>();

                for (int i = 0; i < array_employees.length(); i++) {
                    empinfo = new Gson().fromJson(array_employees.get(i).toString(), Employee.class);
                    empinfo.setEmpcompid(empinfo.getEmployee_id());
                    empinfo.setPin(empinfo.getAccess_pin());
                    empinfo.setDbId(empinfo.getId());
                    employees.add(empinfo);
                }

                // An empty data array saves nothing, so the table stays empty and the next
                // onCreate asks the server again.
                if (employees.size() > 0) {
                    myDbHelper.add_employee(employees);
                    Toast.makeText(getApplicationContext(), "Employee sync completed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the SyncAttendanceLogs result to UI feedback. "S" hides the log label and stores
     * SERVERSTATUS true, "SP" reports an upload error, and any other string or null reports a
     * network error.
     */
    private void sync_attendnace_logs() {
        new SyncAttendanceLogs(new Callback() {
            @Override
            public void run(Object object) {
                final String command = (String) object;
                if (command != null) {
                    if (command.equals("S")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HomeActivity.this, "Sync update successfully",
                                        Toast.LENGTH_SHORT).show();
                                txt_logsize.setVisibility(View.GONE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("SERVERSTATUS", true);
                                editor.commit();
                            }
                        });
                    } else if (command.equals("SP")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "File Upload Error", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Network Error, App not able to connect backend server", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error, App not able to connect backend server", Toast.LENGTH_LONG).show();
                }

            }
        }, this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    ///Force sync///
    private void sendforcesync() {
        // Builds the force-sync URL from the IP preference. A missing IP leaves the text "null" as
        // the host.
        String telnetServerIP = sharedPreferences.getString("IP", null);
        String identity = sharedPreferences.getString("DeviceID", "0");

        String url1 = "https://" + telnetServerIP + "/admin/users/xmlforcesync.xml";
        // Below Lollipop the same path is requested over plain http instead of https.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            url1 = "http://" + telnetServerIP + "/admin/users/xmlforcesync.xml";
        }

        DataBaseHelper.getInstance(getApplicationContext());

        // Uri.Builder percent-encodes the value; a device id "dev 1" gives the query
        // "deviceid=dev%201".
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("deviceid", identity);
        String query = builder.build().getEncodedQuery();

        MyForceSyncParams forcesyncparams = new MyForceSyncParams(url1, query, true);

        new AsyncForceSync(new Callback() {
            @Override
            public void run(Object object) {
                // The callback object must be an Integer, because of the cast. A value of 1 is
                // success and stores FORCESYNCTIME as the current epoch milliseconds; any other
                // value shows the failure message.
                final int command = (int) object;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (command == 1) {
                            Toast.makeText(getApplicationContext(), "Force Synchronization of database has completed, try now attendance", Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            long currentmilli = System.currentTimeMillis();
                            editor.putLong("FORCESYNCTIME", currentmilli);
                            editor.commit();
                        } else {
                            Toast.makeText(getApplicationContext(), "Force Synchronization of database has not started, server down or this device not connected to server. Please connect and force sync again by marking attendance", Toast.LENGTH_LONG).show();
                        }
                    }
                });


            }
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, forcesyncparams);

    }

    /**
     * Picks how a user identifies before iris verification. IRIS11PIN wins over IRIS11NFC, which
     * wins over IRIS11QR; with none set, nothing happens.
     */
    void process_iris() {
        if (true == sharedPreferences.getBoolean("IRIS11PIN", false)) {
            Intent i = new Intent();
            i.putExtra("IRISPIN", true);
            i.setClass(getApplicationContext(), PinActivity.class);
            startActivity(i);
        } else if (true == sharedPreferences.getBoolean("IRIS11NFC", false)) {
            // Only sets the flag. The next NFC tag delivered to onNewIntent is then sent to iris
            // verification, and the flag is cleared there.
            is_irisnfc = true;
        } else if (true == sharedPreferences.getBoolean("IRIS11QR", false)) {
            IntentIntegrator intent = new IntentIntegrator(HomeActivity.this);
            intent.setCaptureActivity(AnyOrientationCaptureActivity.class);
            intent.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            intent.setPrompt("Scan QR Code for attendance");
            intent.setOrientationLocked(false);

            int c = sharedPreferences.getInt("CAMERA", 0);
            if (c == 1) {
                intent.setCameraId(1);
            }
            intent.setBeepEnabled(false);
            intent.initiateScan();
            // Read in onActivityResult to send the scanned contents to IrisCaptureVerifyActivity
            // instead of ReaderActivity.
            is_irisqr = true;
        }
    }

    /**
     * Asks for an id in a dialog. Non-empty input opens ReaderActivity in PIN mode with the text
     * as PIN; empty input keeps the dialog open with a warning.
     */
    protected void pin_dialog() {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.setContentView(R.layout.id_dialog);
        dialog.setTitle("User Input");
        final EditText id = (EditText) dialog.findViewById(R.id.id_ed);
        Button done = (Button) dialog.findViewById(R.id.done_bt);
        dialog.show();
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id.getText().toString().length() > 0) {
                    Intent i = new Intent();
                    i.putExtra("PIN", id.getText().toString());
                    i.putExtra("MODE", AttendHelper.PIN);
                    DataBaseHelper.getInstance(getApplicationContext());
                    i.setClass(getApplicationContext(), ReaderActivity.class);
                    startActivity(i);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid  PIN", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Default shared preferences, read by most handlers here for the enabled-method flags, project
     * state, device id and camera choice.
     */
    SharedPreferences sharedPreferences;

    byte[] key;


    ImageView img_nfc;
    Integer[] imageId;
    String[] imagesName;
    /**
     * Next slideshow page index, advanced by the Update runnable and wrapped back to 0 after 3.
     */
    int currentPage = 0;
    Timer timer;
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    /**
     * Interval between slideshow timer ticks after the first one.
     */
    final long PERIOD_MS = 3000;

    ViewPager viewpager;


    /**
     * Handles scanner results. A cancelled scan shows two toasts. A scan with contents opens the
     * next activity with the contents as UID in QR mode. A result that is not from the scanner
     * shows "QR Code not detected".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // IntentIntegrator.parseActivityResult returns null when the request code is not the
        // scanner's own, which is how the final else branch is reached.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {

            if (scanningResult.getContents() == null) {
                Log.d("HomeActivity", "Cancelled scan");
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "QR Code Scan cancelled", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("HomeActivity", "Scanned");

                String contents = scanningResult.getContents();
                Intent i = new Intent();
                i.putExtra("UID", contents);
                i.putExtra("MODE", AttendHelper.QR);
                // In iris mode the scanned contents are also passed as USERID for
                // IrisCaptureVerifyActivity.
                if (is_irisqr) {
                    i.putExtra("USERID", contents);
                    i.setClass(getApplicationContext(), IrisCaptureVerifyActivity.class);
                } else {
                    i.setClass(getApplicationContext(), ReaderActivity.class);
                }
                HomeActivity.this.startActivity(i);
            }
            // The iris flag serves this one scan; the next QR scan marks attendance again.
            is_irisqr = false;

        } else {
            Toast.makeText(getApplicationContext(), "QR Code not detected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * is_irisqr and is_irisnfc carry the iris mode chosen by process_iris until the scan or tag
     * result arrives.
     */
    boolean is_irisdeviceconnected = false, is_irisqr = false, is_irisnfc = false;
    /**
     * Enabled-method flags copied from ISQR, ISPIN and ISNFC; onResume uses them to choose the
     * slideshow images and captions.
     */
    boolean img_qr = false, img_pin = false, img_nfc_b = false;


    /**
     * NFC tags arrive here through the foreground dispatch set up in onResume, whose PendingIntent
     * targets this activity with FLAG_ACTIVITY_SINGLE_TOP. In project mode no tag is accepted
     * until a project is chosen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("TagProcess", "Tag found");


        if (sharedPreferences.getBoolean("ISPROJECT", false)) {
            if (project_name.getText().toString().equals("Select Project")) {
                Toast.makeText(getApplicationContext(), "Please Select Project", Toast.LENGTH_SHORT).show();
            } else {
                // Only ACTION_TAG_DISCOVERED intents are handled; any other intent delivered here
                // is ignored.
                if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                    // Get the tag that found
                    Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                    // get tag id
                    String id = nfc_fn.bytesToHex(nfcTag.getId());

                    Intent i = new Intent();
                    i.putExtra("UID", id);
                    i.putExtra("MODE", AttendHelper.NFC);
                    // In iris NFC mode the tag id is looked up with get_compid_employee_tagid, and
                    // the result is sent as USERID. The flag is then cleared, so the next tag is
                    // handled as normal attendance.
                    if (is_irisnfc) {
                        DataBaseHelper db = DataBaseHelper.getInstance(getApplicationContext());
                        String compid = db.get_compid_employee_tagid(id);

                        i.putExtra("USERID", compid);
                        i.setClass(getApplicationContext(), IrisCaptureVerifyActivity.class);
                        is_irisnfc = false;
                    } else {
                        i.setClass(getApplicationContext(), ReaderActivity.class);
                    }
                    HomeActivity.this.startActivity(i);
                }
            }
        } else {
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                // Get the tag that found
                Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                // get tag id
                String id = nfc_fn.bytesToHex(nfcTag.getId());

                Intent i = new Intent();
                i.putExtra("UID", id);
                i.putExtra("MODE", AttendHelper.NFC);

                if (is_irisnfc) {
                    DataBaseHelper db = DataBaseHelper.getInstance(getApplicationContext());
                    String compid = db.get_compid_employee_tagid(id);

                    i.putExtra("USERID", compid);
                    i.setClass(getApplicationContext(), IrisCaptureVerifyActivity.class);
                    is_irisnfc = false;
                } else {
                    i.setClass(getApplicationContext(), ReaderActivity.class);
                }
                HomeActivity.this.startActivity(i);
            }

        }

    }

    /**
     * Fills the label with a count line and then one "empid :: time" line per non-null log; with
     * no logs the label is hidden. Any exception is only printed.
     */
    private void updateattendancelogs() {
        try {
            acslist = myDbHelper.getAccessLogs();
            if (acslist.size() > 0) {
                txt_logsize.setText("Unsynchronized logs " + acslist.size());
                for (int i = 0; i < acslist.size(); i++) {
                    if (acslist.get(i) != null) {
                        txt_logsize.append("\n " + acslist.get(i).empid + " :: " + acslist.get(i).time);
                    }
                }
            } else {
                txt_logsize.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Foreground dispatch may only be active while the activity is in the foreground, so it is
     * disabled here and enabled again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (nfc_ad != null) {
            nfc_ad.disableForegroundDispatch(this);
        }
    }

    /**
     * Every resume re-checks the device with the server, refreshes the geofence list on a separate
     * thread, and rebuilds the slideshow, NFC dispatch and button visibility from the current
     * preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkDeviceActive();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getGeofenceCoordinates();
            }
        }).start();

        if (sharedPreferences.getBoolean("ISPROJECT", false)) {
            project_name.setVisibility(View.VISIBLE);
            if (sharedPreferences.contains("PROJECTNAME")) {
                project_name.setText(sharedPreferences.getString("PROJECTNAME", "Select Project"));
            }
        }

        img_qr = sharedPreferences.getBoolean("ISQR", false);
        img_pin = sharedPreferences.getBoolean("ISPIN", false);
        img_nfc_b = sharedPreferences.getBoolean("ISNFC", false);

        // Any combination that includes NFC shows only the tap-card page. QR with PIN shows two
        // pages, PIN then QR. With nothing enabled the QR page is shown. For example, ISQR and
        // ISPIN true with ISNFC false gives the PIN and QR pages.
        if (img_qr && img_nfc_b && img_pin) {
            imageId = new Integer[]{R.drawable.img_tapcard};
            imagesName = new String[]{"Please Touch NFC Card behind NFC Phone/Tablet for attendance"};
        } else if (img_qr && img_nfc_b) {
            imageId = new Integer[]{R.drawable.img_tapcard};
            imagesName = new String[]{"Please Touch NFC Card behind NFC Phone/Tablet for attendance"};
        } else if (img_nfc_b && img_pin) {
            imageId = new Integer[]{R.drawable.img_tapcard};
            imagesName = new String[]{"Please Touch NFC Card behind NFC Phone/Tablet for attendance"};
        } else if (img_qr && img_pin) {
            imageId = new Integer[]{R.drawable.img_pin, R.drawable.img_qr};
            imagesName = new String[]{"Please Enter PIN for attendance", "Please Scan QR Code for attendance"};
        } else if (img_qr) {
            imageId = new Integer[]{R.drawable.img_qr};
            imagesName = new String[]{"Please Scan QR Code for attendance"};
        } else if (img_nfc_b) {
            imageId = new Integer[]{R.drawable.img_tapcard};
            imagesName = new String[]{"Please Touch NFC Card behind NFC Phone/Tablet for attendance"};
        } else if (img_pin) {
            imageId = new Integer[]{R.drawable.img_pin};
            imagesName = new String[]{"Please Enter PIN for attendance"};
        } else {
            imageId = new Integer[]{R.drawable.img_qr};
            imagesName = new String[]{"Please Scan QR Code for attendance"};
        }

        // Registers the label-hiding receiver for the "com.local.receiver" action; onDestroy
        // unregisters it.
        filter = new IntentFilter();
        filter.addAction("com.local.receiver");
        registerReceiver(receiver, filter);

        // CustomAdapter receives the image and caption arrays chosen above, matched by index.
        CustomAdapter adapter = new CustomAdapter(this, imageId, imagesName);
        viewpager.setAdapter(adapter);
        txt_logsize.setVisibility(View.GONE);

        // device_id is null only when onCreate took the login branch, and then the button fields
        // were never assigned.
        if (device_id != null) {
            if (sharedPreferences.getBoolean("ISNFC", false)) {
                nfc_fn = new NFCFunctions();
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
                nfc_ad = NfcAdapter.getDefaultAdapter(getApplicationContext());
                if (nfc_ad != null) {
                    // The PendingIntent relaunches this same activity with
                    // FLAG_ACTIVITY_SINGLE_TOP, so a tag goes to onNewIntent of the running
                    // instance instead of starting a new one.
                    mFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
                    mPendingIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                }
            }
            if (true == sharedPreferences.getBoolean("ISNFC", false)) {
                if (nfc_ad != null) {
                    // Foreground dispatch uses the adapter, pending intent and filters just
                    // created above.
                    nfc_ad.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
                }
            }
            new AttendHelper(getApplicationContext()).setEmployeeRecurringAlarm(sharedPreferences, true);

            // Each method button is shown only when its preference flag is true; the flags default
            // to false.
            if (!sharedPreferences.getBoolean("ISQR", false)) {
                qr.setVisibility(View.GONE);
            } else {
                qr.setVisibility(View.VISIBLE);
            }

            if (!sharedPreferences.getBoolean("ISPIN", false)) {
                pin.setVisibility(View.GONE);
            } else {
                pin.setVisibility(View.VISIBLE);
            }

            if (!sharedPreferences.getBoolean("ISIRIS", false)) {
                iris.setVisibility(View.GONE);
            } else {
                iris.setVisibility(View.VISIBLE);
                // Iris mode prepares the USB notification helper and listens for USB detach
                // broadcasts, so the user is told when the iris device is unplugged.
                mUsbNotification = UsbNotification.getInstance(this);
                IntentFilter usbFilter = new IntentFilter();
                usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                registerReceiver(mUsbReceiver, usbFilter);
            }
        }
    }

    /**
     * Both receivers registered in onResume are unregistered here. The USB one is in a try block
     * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, for example when ISIRIS was turned on after the last resume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (true == sharedPreferences.getBoolean("ISIRIS", false)) {
            try {
                if (mUsbReceiver != null) {
                    unregisterReceiver(mUsbReceiver);
                }
            } catch (Exception e) {
            }
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    NfcAdapter nfc_ad;
    NFCFunctions nfc_fn;
    private ProgressDialog progressDialog;


    IntentFilter filter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    TextView nfc_msg, txt_logsize, dvcname, project_name;
    RelativeLayout layout_projectname;

    LinearLayout qr, pin, iris;
    private UsbNotification mUsbNotification = null;

    /**
     * Each branch calls cancelNofitications before createNotification, so the new connection
     * status replaces the earlier notification.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                mUsbNotification.cancelNofitications();
                mUsbNotification.createNotification("IriShield is disconnected.");
            } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                mUsbNotification.cancelNofitications();
                mUsbNotification.createNotification("IriShield is connected.");
            }
        }
    };

    /**
     * When the system reports that a rationale should be shown, a dialog with an empty message
     * comes first and the permission is requested only after OK. Otherwise the request goes out at
     * once. The answer arrives in onRequestPermissionsResult as REQUEST_CAMERA.
     */
    private static void requestCameraPermission(final Context context) {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.CAMERA);

        if (shouldProvideRationale) {
            new AlertDialog.Builder(context)
                    .setMessage("")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /**
     * Requests both coarse and fine location under the given code. Only the coarse permission
     * decides whether the rationale dialog appears first.
     */
    private static void requestLocationPermission(final Context context, final int requestCode) {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (shouldProvideRationale) {
            new AlertDialog.Builder(context)
                    .setMessage("")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                                    requestCode);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                    requestCode);
        }
    }

    /**
     * In the rationale branch the result comes back under the given requestCode; the direct
     * request reports it under REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    private static void requestPermission(final Context context, final int requestCode) {

        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        if (shouldProvideRationale) {

            new AlertDialog.Builder(context)
                    .setMessage("")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    }).show();
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,};

            ActivityCompat.requestPermissions((Activity) context,
                    permissions,
                    REQUEST_WRITE_EXTERNAL_STORAGE);


        }
    }

    /**
     * Starts the QR scan at once when the camera is already allowed. Otherwise it asks for the
     * permission, and onRequestPermissionsResult starts the scan after it is granted.
     */
    private void checkCameraPermission() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission(HomeActivity.this);
        } else {

            IntentIntegrator intent = new IntentIntegrator(HomeActivity.this);
            intent.setCaptureActivity(AnyOrientationCaptureActivity.class);
            intent.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            intent.setPrompt("Scan QR Code");


            int c = sharedPreferences.getInt("CAMERA", 0);
            if (c == 1) {
                intent.setCameraId(1);
            }
            intent.setOrientationLocked(false);
            intent.setBeepEnabled(false);
            intent.initiateScan();

        }


    }

    /**
     * Asks for location first. When location is already granted, it moves straight on to the
     * storage check, so the two requests never overlap.
     */
    private void checkLocationPermission(int requestCode) {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(HomeActivity.this, requestCode);
        } else {

            checkFilePermission(REQUEST_WRITE_EXTERNAL_STORAGE);
        }


    }


    /**
     * Asks for storage only when external storage is mounted and write access is not yet granted;
     * a value of 0 is PackageManager.PERMISSION_GRANTED.
     */
    private void checkFilePermission(int requestCode) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !(ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0)) {

            requestPermission(HomeActivity.this, requestCode);
        }
    }

    /**
     * Each granted case shows a toast. Location also continues to the storage check, and camera
     * starts the QR scan. A refusal shows a failure toast and passes the result to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted

                    Toast.makeText(getApplicationContext(), "Storage Permission granted", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), "Storage Permission failed, try again", Toast.LENGTH_SHORT).show();

                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_TOKEN:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted

                    Toast.makeText(getApplicationContext(), "Storage Permission granted and Session expired", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Storage Permission failed, try again", Toast.LENGTH_SHORT).show();

                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case REQUEST_LOCATION:

                // Only the first result is checked, which is coarse location, the first permission
                // in the request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    Toast.makeText(getApplicationContext(), "Location Permission granted", Toast.LENGTH_SHORT).show();

                    checkFilePermission(REQUEST_WRITE_EXTERNAL_STORAGE);

                } else {
                    Toast.makeText(getApplicationContext(), "Location Permission failed, try again", Toast.LENGTH_SHORT).show();

                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

            case REQUEST_CAMERA:

                // Exactly one result is expected because only CAMERA was requested; an empty
                // result, as when the request is interrupted, counts as refused.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    Toast.makeText(getApplicationContext(), "Camera Permission granted", Toast.LENGTH_SHORT).show();

                    IntentIntegrator intent = new IntentIntegrator(HomeActivity.this);
                    intent.setCaptureActivity(AnyOrientationCaptureActivity.class);
                    intent.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                    intent.setPrompt("Scan QR Code");


                    int c = sharedPreferences.getInt("CAMERA", 0);
                    if (c == 1) {
                        intent.setCameraId(1);
                    }
                    intent.setOrientationLocked(false);
                    intent.setBeepEnabled(false);
                    intent.initiateScan();

                } else {
                    Toast.makeText(getApplicationContext(), "Camera Permission failed", Toast.LENGTH_SHORT).show();

                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

        }
    }

    /**
     * Compares the installed versionName with the value fetched by VersionChecker, and shows a
     * full-screen dialog that cannot be cancelled when a newer version exists. Both strings must
     * parse as numbers, or Double.parseDouble throws NumberFormatException.
     */
    private void checkfornewupdate() {
        boolean isnet = new AttendHelper(getApplicationContext()).isNetworkAvailable();
        if (isnet) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            currentversion = packageInfo.versionName;
            latestVersion = null;
            VersionChecker versionChecker = new VersionChecker();
            try {
                // get() blocks the calling thread until the VersionChecker task finishes; an
                // interruption or a failure leaves latestVersion null, and the dialog is skipped.
                latestVersion = versionChecker.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // A comparison like 1.4 against 1.5 opens the dialog; equal or lower server values do
            // nothing.
            if (latestVersion != null && Double.parseDouble(currentversion) < Double.parseDouble(latestVersion)) {
                final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.versionupdatelayout);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setTitle("New version is available");
                TextView msg = (TextView) dialog.findViewById(R.id.msg);
                ((LinearLayout) dialog.findViewById(R.id.button_layout)).setVisibility(View.VISIBLE);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                TextView ok = (TextView) dialog.findViewById(R.id.ok);
                // With cancel hidden and the dialog not cancelable, OK is the only way to close
                // it, and it opens the store listing before dismissing.
                cancel.setVisibility(View.GONE);
                msg.setText("Please update mACCESS to version " + latestVersion + " now.");
                dialog.show();
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBrowserIntent("https://play.google.com/store/apps/details?id=com.maccessandroid");
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. Any exception, such as no app being able to handle the link,
     * is printed and the screen stays as it is.
     */
    private void openBrowserIntent(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver;
    String ipddress;

    //FireBase CrashAnalytics//
    private class CrashReportingTree extends Timber.Tree {
        private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
        private static final String CRASHLYTICS_KEY_TAG = "tag";
        private static final String CRASHLYTICS_KEY_MESSAGE = "message";

        /**
         * Only VERBOSE and DEBUG messages are forwarded to Crashlytics, each prefixed with the
         * stored DeviceName (or "1" when none is stored) and the tag; all other priorities are
         * dropped.
         */
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                String DeviceName = PreferenceHelper.getFromPreference(HomeActivity.this, "DeviceName", "1");
                crashlytics.log(DeviceName + " " + tag + " " + message);
            }
        }
    }
    //END Firebase CrashAnalytics//
}
