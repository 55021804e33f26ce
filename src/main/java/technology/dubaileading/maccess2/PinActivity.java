/*
 * Takes a six-character passcode from the on-screen pad and forwards it, as PIN with MODE set to
 * AttendHelper.PIN, to a following screen. The IRISPIN extra picks the route. With it set, the PIN
 * is looked up in the local database and sent on with the matching id to iris verification.
 * Without it, the PIN goes straight to the reader screen. In every branch this activity finishes
 * once the PIN has been handled.
 */
package technology.dubaileading.maccess2;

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

import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.R;

public class PinActivity extends Activity {

    TextView key1,key2,key3,key4;
    Keyboard mKeyboard;
    DataBaseHelper myDbHelper;
    SharedPreferences sharedPreferences;
    /**
     * Read from the IRISPIN extra in onCreate; decides whether the entered PIN is checked against
     * the database before iris verification or passed straight to ReaderActivity.
     */
    boolean is_irispin=false;
    String pin=null;
    /**
     * Set on the first complete entry and never cleared, so one instance of this screen forwards
     * at most one PIN even if the listener keeps firing with six characters.
     */
    boolean isdetected=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        TextView title = (TextView)findViewById(R.id.myTitle);
        if(title!=null){
            Typeface myfont = Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf");
            title.setTypeface(myfont);
        }
        myDbHelper= DataBaseHelper.getInstance(getApplicationContext());

        is_irispin=getIntent().getBooleanExtra("IRISPIN",false);


        PassCodeView passCodeView=findViewById(R.id.pass_code_view);
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                Log.i("Passcode","text");
                // The listener fires on every change, so only a length of exactly six triggers
                // handling; shorter partial entries are ignored.
                if(text.length()==6 && !isdetected){
                    isdetected=true;
                    pin=text;

                    Intent intent=new Intent();
                    intent.putExtra("PIN",pin);
                    intent.putExtra("MODE", AttendHelper.PIN);
                    if(is_irispin){
                        // An unknown PIN yields null here; the screen then closes with an Invalid
                        // PIN toast instead of opening verification.
                        String compid=myDbHelper.get_compid_employee_pin(pin);
                        if(compid!=null) {
                            intent.putExtra("USERID",compid);
                            intent.setClass(getApplicationContext(),IrisCaptureVerifyActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Invalid PIN",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    else{
                        intent.setClass(getApplicationContext(),ReaderActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        });


    }


}
