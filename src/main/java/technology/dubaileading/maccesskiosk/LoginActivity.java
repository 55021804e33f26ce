/*
 * Signs an administrator in by posting the username, an MD5 hex hash of the password and the
 * device's ANDROID_ID as JSON, then letting the reply decide the next screen. On an ok status it
 * stores organisation_id, token and id through PreferenceHelper and sets ISPROJECT and ISQR. It
 * then opens DeviceRegistrationActivity when no DeviceID is stored, or AdminMenuActivity
 * otherwise. CALLAPI records which request is in flight so the single serviceListener can route
 * the reply, and a non-cancelable progress dialog covers the wait. When a DeviceID is already
 * stored, the device name, location and mode controls are hidden.
 */
package technology.dubaileading.maccesskiosk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import technology.dubaileading.maccess2.Listeners.ServiceListener;
import technology.dubaileading.maccess2.controller.ExceptionHandler;
import technology.dubaileading.maccess2.controller.JsonUtils;
import technology.dubaileading.maccess2.controller.PreferenceHelper;
import technology.dubaileading.maccess2.controller.ServiceUtils;
import technology.dubaileading.maccess2.model.Login;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccess2.AdminMenuActivity;

/**********************************************************************************************
 * This class is used for administrator login                                                 *
 * ********************************************************************************************/
public class LoginActivity extends Activity {
    SharedPreferences sharedPreferences;
    EditText user=null, pwd=null, dvcnm=null, dvcloc=null;
    String ipddress;
    Button subbtn ;
    Login login ;
    TextView login_message ;
    String deviceid, token;
    CheckBox pin, qr, nfc, iris;
    private ProgressDialog progressDialog;
    /**
     * Set to LOGIN just before the request; the listener acts only on replies whose kind matches.
     */
    private int CALLAPI = 0;
    private final int LOGIN = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed on every creation, this handler becomes the default for all threads of the
        // process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_login);
        TextView tv1 = (TextView)findViewById(R.id.myTitle);
        if(tv1 != null) {
            Typeface tp = Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf");
            tv1.setTypeface(tp);
        }

        user = (EditText) findViewById(R.id.usenm);
        pwd = (EditText) findViewById(R.id.pwd);
        dvcnm = (EditText) findViewById(R.id.dvcnm);
        dvcloc = (EditText) findViewById(R.id.dvcloc);
        pin = (CheckBox) findViewById(R.id.pinchk);
        qr = (CheckBox) findViewById(R.id.qrchk);
        nfc = (CheckBox) findViewById(R.id.nfchk);
        iris = (CheckBox) findViewById(R.id.irischk);
        TextView atnmode = (TextView) findViewById(R.id.atnmode) ;
        pin.setChecked(true);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ipddress = sharedPreferences.getString("IP", null);

        subbtn = (Button) findViewById(R.id.subbtn);
        login_message = (TextView)findViewById(R.id.logintitle) ;
        token = sharedPreferences.getString("token",null);
        deviceid = sharedPreferences.getString("DeviceID",null);
        // A stored DeviceID means the device is already registered, so only the credential fields
        // stay visible.
        if(deviceid!=null) {
            dvcnm.setVisibility(View.GONE);
            dvcloc.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);
            qr.setVisibility(View.GONE);
            nfc.setVisibility(View.GONE);
            iris.setVisibility(View.GONE);
            atnmode.setVisibility(View.GONE);
        }

        subbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // Both fields must be non-empty; a lone space counts as content, since only
                    // the length is checked.
                    if ((user.getText().toString().length()) > 0 && (pwd.getText().toString().length()) > 0) {
                        process_login_url_new(user.getText().toString(), pwd.getText().toString());
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Invalid Username and Password", Toast.LENGTH_LONG);
                        toast.show();
                    }

            }
        });
    }

    /**
     * Returns the MD5 digest of the string's bytes, taken in the platform default charset, as
     * lowercase hex, or null if MD5 is unavailable.
     */
    private String md5(String fromHash) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();

            messageDigest.update(fromHash.getBytes());
            byte[] resultByte = messageDigest.digest();

            // Two hex characters per digest byte, so the 16-byte MD5 digest gives 32 characters.
            char res[] = new char[resultByte.length << 1];

            int i = 0;
            for (byte tmpByte : resultByte) {
                // Masking before the shift avoids sign extension: byte -1 is 0xFF, 0xFF & 0xf0 is
                // 0xF0, and shifting right by 4 gives 15, written as 'f'; the low nibble 0x0F also
                // gives 'f'.
                res[i++] = Character
                        .forDigit((tmpByte & 0xf0) >> 4, 16);
                res[i++] = Character
                        .forDigit((tmpByte & 0x0f), 16);
            }
            return new String(res);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    private void process_login_url_new(String userName, String password) {

        // ANDROID_ID goes into the request as unique_id.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Login login = new Login();
        login.setUsername(userName);
        login.setPassword(md5(password));
        login.setUnique_id(android_id);
        String url = "https://kiosk-api.example/api/admin/login";
        AttendHelper attendHelper = new AttendHelper(getApplicationContext());
        // Without a network, the message is shown on screen and neither the dialog nor the request
        // is started.
        if (attendHelper.isNetworkAvailable() == true)  {
            CALLAPI = LOGIN;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("loading...");
            // Not cancelable, so the user cannot act until the listener dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            ServiceUtils.funcJsonObjectRequestPOST1(url, serviceListener, JsonUtils.getJsonString(login), null);
        } else {
            String  sMsg = "Internet not available, Please connect to network/internet";
            login_message.setText(sMsg);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    private void getLoginResponse(String response) {
        try {
            // Dismissed first so the dialog also goes away when the parsing below throws.
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(response);
            // Missing keys or a malformed body throw JSONException, which is caught below and
            // reported with a generic toast; a status other than ok shows the server's message
            // instead.
            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                sharedPreferences.getInt("CAMERA",0);
                JSONObject dataObj = jsonObject.getJSONObject("data");
                String id = dataObj.getString("id");
                JSONObject jobj = dataObj.getJSONObject("profile_details");
                String org_id = jobj.getString("organisation_id");
                // The token is read from the top level of the reply, not from data.
                String servicetoken = jsonObject.getString("token");


                PreferenceHelper.putToPreference(this, "organisation_id", org_id);
                PreferenceHelper.putToPreference(this, "token", servicetoken);
                PreferenceHelper.putToPreference(this, "id", id);


                // DeviceID may be absent, empty or the text "null"; each counts as not registered
                // and leads to device registration.
                String deviceid = PreferenceHelper.getFromPreference(this, "DeviceID", "");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // ISQR set here is the flag IrisSettingActivity reads to offer the QR option.
                editor.putBoolean("ISPROJECT", true);
                editor.putBoolean("ISQR", true);
                editor.commit();
                if (deviceid == null || deviceid.equals("null") || deviceid.equals("")) {
                    startActivity(new Intent(this, DeviceRegistrationActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(this, AdminMenuActivity.class));
                    finish();
                }
            } else {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
        }
    }

    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onServiceResponse(String response) {
            // Replies are handled only while a login call is the pending one.
            if (CALLAPI == LOGIN) {
                getLoginResponse(response);
            }
        }

        @Override
        public void onServiceError(String volleyError) {
            // The dialog is dismissed on any error, but the toast appears only for a login call.
            progressDialog.dismiss();
            if (CALLAPI == LOGIN) {
                Toast.makeText(LoginActivity.this, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
