/*
 * Signs an administrator in to the kiosk backend and routes to the next screen. onCreate reads the
 * stored Token and DeviceID. Once a device ID exists, the device-name, location and
 * attendance-mode fields are hidden, and if both values exist a login is sent at once without user
 * input. process_login_url_new builds a Login with an MD5 hex of the password and posts it. The
 * shared serviceListener passes the reply to getLoginResponse, which stores the returned token and
 * id and opens either AdminMenuActivity or DeviceRegistrationActivity.
 */
package technology.dubaileading.maccess2;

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
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.R;

public class LoginActivity extends Activity {

	EditText user = null;
	EditText pwd = null;
	EditText dvcnm = null;
	EditText dvcloc = null;

	Button subbtn;
	Login login;
	TextView login_message;
	String ipddress, deviceid, token;
	SharedPreferences sharedPreferences;

	CheckBox pin, qr, nfc, iris;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler, so uncaught exceptions on any thread without
        // its own handler go to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(LoginActivity.this));

		setContentView(R.layout.activity_login);
		TextView myTextView = (TextView) findViewById(R.id.myTitle);

		if (myTextView != null) {
			Typeface myTypeface = Typeface.createFromAsset(getAssets(),
					"font/Gotham-Bold.ttf");
			myTextView.setTypeface(myTypeface);
		}

		user = (EditText) findViewById(R.id.usenm);
		pwd = (EditText) findViewById(R.id.pwd);
		dvcnm = (EditText) findViewById(R.id.dvcnm);
		dvcloc = (EditText) findViewById(R.id.dvcloc);

		pin = (CheckBox) findViewById(R.id.pinchk);
		qr = (CheckBox) findViewById(R.id.qrchk);
		nfc = (CheckBox) findViewById(R.id.nfchk);
		iris = (CheckBox) findViewById(R.id.irischk);

		TextView atnmode = (TextView) findViewById(R.id.atnmode);
		
		pin.setChecked(true);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		ipddress = sharedPreferences.getString("IP", null);

		subbtn = (Button) findViewById(R.id.subbtn);
		login_message = (TextView) findViewById(R.id.logintitle);

		token = sharedPreferences.getString("Token", null);
		deviceid = sharedPreferences.getString("DeviceID", null);

		if (deviceid != null) {
			dvcnm.setVisibility(View.GONE);
			dvcloc.setVisibility(View.GONE);

			pin.setVisibility(View.GONE);
			qr.setVisibility(View.GONE);
			nfc.setVisibility(View.GONE);
			iris.setVisibility(View.GONE);
			atnmode.setVisibility(View.GONE);
		}

		// With both values stored, login is sent automatically with an empty username and password
		// instead of waiting for the button.
		if (token != null && deviceid != null) {
			{
				String strUsername = "";
				String strPassword = "";
				process_login_url_new(strUsername, strPassword);
			}
		}

		subbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both fields must be non-empty; whitespace-only input still passes this check.
				if (user.getText().toString().length() > 0
						&& pwd.getText().toString().length() > 0) {
					String strUsername = user.getText().toString();
					String strPassword = pwd.getText().toString();
					process_login_url_new(strUsername, strPassword);
				} else {
					Toast.makeText(getApplicationContext(),
							"Invalid Username and Password", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

	}

	/**
	 * Returns the MD5 digest as lowercase hex, two characters per byte, or null if the MD5
	 * algorithm is unavailable.
	 */
	private String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder(messageDigest.length << 1);

			for(int i=0;i< messageDigest.length;i++) {
				// Masking with 0xFF turns the signed byte into 0..255. For example, byte -89
				// becomes 167 (0xA7), whose high nibble 10 gives 'a' and low nibble 7 gives '7',
				// producing "a7".
				int read = messageDigest[i] & 0xFF;
				hexString.append(Character.forDigit((read & 0xF0) >> 4, 16));
				hexString.append(Character.forDigit(read & 0xF, 16));
			}

			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void process_login_url_new(String strUsername, String strPassword) {

		// The device's ANDROID_ID secure setting is sent as the login's unique id.
		String macAddress = Settings.Secure.getString(LoginActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
		Login login = new Login();
		login.setUsername(strUsername);
		login.setPassword(md5(strPassword));
		login.setUnique_id(macAddress);


		AttendHelper attendHelper = new AttendHelper(getApplicationContext());
		if (attendHelper.isNetworkAvailable()) {

			// CALLAPI is set before posting so the shared listener knows which request the reply
			// belongs to.
			CALLAPI = LOGIN;
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("loading...");
			// The dialog cannot be cancelled by the user; only the listener's success or error
			// path dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();

			ServiceUtils.funcJsonObjectRequestPOST1("https://api.kiosk.example/maccess/api/public/api/admin/login", serviceListener, JsonUtils.getJsonString(login), null);

		} else {
			login_message.setText("Internet not available, Please connect to network/internet");
			// Without a network connection, the stored Token is cleared.
			PreferenceHelper.putToPreference(LoginActivity.this, "Token", null);
		}

	}

	private ProgressDialog progressDialog;


	/**
	 * Tags the request in flight; LOGIN is the only value used here.
	 */
	private int CALLAPI = 0;
	private final int LOGIN = 1;


	private ServiceListener serviceListener = new ServiceListener() {

		@Override
		public void onServiceResponse(String response) {

			if (CALLAPI == LOGIN) {
				getLoginResponse(response);
			}
		}

		@Override
		public void onServiceError(String error) {
			progressDialog.dismiss();

			if (CALLAPI == LOGIN) {
				Toast.makeText(LoginActivity.this, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	private void getLoginResponse(String response) {
		try {

			// Dismissed before parsing, so a malformed reply that throws below does not leave the
			// dialog on screen.
			progressDialog.dismiss();

			JSONObject obj = new JSONObject(response);
			// status is compared ignoring case; any other value shows the server's message text.
			if (obj.getString("status").equalsIgnoreCase("ok")) {


				PreferenceHelper.putToPreference(getApplicationContext(), "IS_AUTO", true);
				PreferenceHelper.putToPreference(getApplicationContext(), "CAMERA", 1);

				String id = obj.getJSONObject("data").getString("id");

				PreferenceHelper.putToPreference(LoginActivity.this, "token", obj.getString("token"));
				PreferenceHelper.putToPreference(LoginActivity.this, "id", id);
				String deviceId = PreferenceHelper.getFromPreference(LoginActivity.this, "DeviceID", "");

				// A device ID stored as the text "null" or as empty counts as unregistered and
				// sends the user to device registration.
				if (deviceId != null && !deviceId.equals("null") && !deviceId.equals("")) {
					startActivity(new Intent(LoginActivity.this, AdminMenuActivity.class));
					finish();
				} else {
					startActivity(new Intent(LoginActivity.this, DeviceRegistrationActivity.class));
					finish();
				}

			} else {

				Toast.makeText(LoginActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
