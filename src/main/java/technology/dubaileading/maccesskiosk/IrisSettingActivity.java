/*
 * Lets an administrator choose either iris one-to-many mode or one-to-one mode combined with PIN,
 * QR or NFC, and saves the choice as the boolean preferences IRIS1N, IRIS11PIN, IRIS11QR and
 * IRIS11NFC. On creation it goes straight to AdminMenuActivity if any of those four flags is
 * already true. Which one-to-one options appear depends on the ISPIN, ISQR and ISNFC flags;
 * LoginActivity sets ISQR on a successful login. Submitting writes the flags and opens
 * AdminMenuActivity.
 */
package technology.dubaileading.maccesskiosk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import technology.dubaileading.maccess2.model.Login;
import technology.dubaileading.maccess2.AdminMenuActivity;

public class IrisSettingActivity extends Activity {
  SharedPreferences sharedPreferences;
  RadioButton iris11,iris1n;
  CheckBox iris11nfc,iris11pin,iris11qr;
  Button subbtn ;
  Login login ;
    TextView login_message ;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_iris_setting);
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    TextView tv1 = (TextView)findViewById(R.id.myTitle);
    if(tv1 != null) {
      Typeface tp = Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf");
      tv1.setTypeface(tp);
    }

    //if an iris setting is already saved in shared preference pass the control to AdminMenuActivity
    if (sharedPreferences.getBoolean("IRIS11PIN",false) || sharedPreferences.getBoolean("IRIS11NFC",false) || sharedPreferences.getBoolean("IRIS11QR",false) || sharedPreferences.getBoolean("IRIS1N",false) ) {
      Intent i = new Intent();
      i.setClass(getApplicationContext(), AdminMenuActivity.class);
      startActivity(i);
      finish();
    }

    // All three option boxes start hidden because the default selection is one-to-many.
    iris11nfc=(CheckBox)findViewById(R.id.iris11nfc);
    iris11nfc.setVisibility(View.GONE);

    iris11pin=(CheckBox)findViewById(R.id.iris11pin);
    iris11pin.setVisibility(View.GONE);

    iris11qr=(CheckBox)findViewById(R.id.iris11qr);
    iris11qr.setVisibility(View.GONE);

    iris11=(RadioButton)findViewById(R.id.iris11);
    iris1n=(RadioButton)findViewById(R.id.iris1n);
    RadioGroup irsirdgrp = (RadioGroup)findViewById(R.id.irsirdgrp);

    // Set before the listener is attached, so this default does not trigger it.
    iris11.setChecked(false);
    iris1n.setChecked(true);
    irsirdgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId){
        // Each option appears only when its method flag is stored as true; a missing flag counts
        // as false.
        if(iris11.isChecked()){
          if(true==sharedPreferences.getBoolean("ISPIN",false)) {
            iris11pin.setVisibility(View.VISIBLE);
          } else {
            iris11pin.setVisibility(View.GONE);
          }
          if(true==sharedPreferences.getBoolean("ISQR",false)) {
            iris11qr.setVisibility(View.VISIBLE);
          } else {
            iris11qr.setVisibility(View.GONE);
          }
          if(true==sharedPreferences.getBoolean("ISNFC",false)) {
            iris11nfc.setVisibility(View.VISIBLE);
          } else {
            iris11nfc.setVisibility(View.GONE);
          }
        }else{
          iris11pin.setVisibility(View.GONE);
          iris11qr.setVisibility(View.GONE);
          iris11nfc.setVisibility(View.GONE);
        }

      }

    });

    subbtn = (Button)findViewById(R.id.subbtn);
    login_message = (TextView)findViewById(R.id.logintitle);

    subbtn.setOnClickListener(new View.OnClickListener() {

      // Perform action on clicks
      @Override
      public void onClick(View v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // onCreate leaves this screen whenever any of the four flags is true, so they are false or
        // absent here, and writing only the checked options as true is enough.
        if(iris11.isChecked()){
          // At least one option must be checked; otherwise a toast asks for one and nothing is
          // saved.
          if(iris11pin.isChecked()||iris11qr.isChecked() || iris11nfc.isChecked()) {
            if (iris11pin.isChecked()){
              editor.putBoolean("IRIS11PIN", true);
            }
            if(iris11nfc.isChecked()){
              editor.putBoolean("IRIS11NFC", true);
            }
            if(iris11qr.isChecked()){
              editor.putBoolean("IRIS11QR", true);
            }
            editor.putBoolean("IRIS1N",false);
            editor.commit();

            Intent i = new Intent();
            i.setClass(getApplicationContext(), AdminMenuActivity.class);
            startActivity(i);
            finish();
          }else{
            Toast.makeText(getApplicationContext(), "Please select any one IRIS 1 to 1 setting", Toast.LENGTH_SHORT).show();
          }

        }else {
          // One-to-many writes all four flags, so IRIS1N is the only one left true.
          editor.putBoolean("IRIS11PIN",false);
          editor.putBoolean("IRIS1N",true);
          editor.putBoolean("IRIS11NFC",false);
          editor.putBoolean("IRIS11QR",false);
          editor.commit();

          Intent i = new Intent();
          i.setClass(getApplicationContext(), AdminMenuActivity.class);
          startActivity(i);
          finish();
        }

      }
    });
  }
  /**
   * Returning true shows the options menu built from the login menu resource.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.login, menu);
    return true;
  }

}
