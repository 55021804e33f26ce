/*
 * Shows a four-digit passcode pad and, on the fourth digit, hands the PIN to the next screen with
 * the PIN attendance mode. When launched with the IRISPIN extra, the PIN is first looked up in the
 * local database, and only a match goes on to iris verification. A failed lookup shows a toast
 * instead. Without that extra, the PIN goes straight to the reader screen. On every path this
 * screen finishes itself, so it does not stay on the back stack.
 */
package technology.dubaileading.maccesskiosk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import in.arjsna.passcodeview.PassCodeView;

import technology.dubaileading.maccess2.ReaderActivity;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;

public class PinActivity extends Activity {

    TextView key1,key2,key3,key4;
    Keyboard mKeyboard;
    DataBaseHelper myDbHelper;

    /**
     * Set from the launching intent in onCreate; it chooses between the iris-verify path and the
     * reader path.
     */
    boolean is_irispin=false;
    String pin=null;
    /**
     * Latched true on the first four-digit entry, so later text changes cannot start a second
     * activity before finish takes effect.
     */
    boolean isdetected=false;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        TextView myTitle = (TextView) findViewById(R.id.myTitle);
        if (myTitle!=null)
            myTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf"));

        myDbHelper = DataBaseHelper.getInstance(this.getApplicationContext());

        // Defaults to false, so a plain launch takes the reader path.
        is_irispin=getIntent().getBooleanExtra("IRISPIN",false);


        PassCodeView passCodeView = (PassCodeView)findViewById(R.id.pass_code_view);

        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                Log.i("Passcode","text");
                // Called on every text change; only a length of exactly 4 acts, and only once
                // because of isdetected.
                if (text.length()==4 && !isdetected) {
                    isdetected = true;
                    pin = text;
                    Intent intent = new Intent();
                    intent.putExtra("PIN", pin);
                    intent.putExtra("MODE", AttendHelper.PIN);
                    if (is_irispin) {
                        // A null result is treated as no employee for this PIN and leads to the
                        // invalid-PIN branch.
                        String empid = myDbHelper.get_compid_employee_pin(pin);
                        if (empid != null) {
                            intent.putExtra("USERID", empid);
                            intent.setClass(getApplicationContext(), IrisCaptureVerifyActivity.class);
                            startActivity(intent);
                            PinActivity.this.finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Invalid PIN", Toast.LENGTH_SHORT).show();
                            PinActivity.this.finish();
                        }
                    } else {
                        intent.setClass(getApplicationContext(), ReaderActivity.class);
                        startActivity(intent);
                        PinActivity.this.finish();
                    }
                }
            }
        });

    }
}
