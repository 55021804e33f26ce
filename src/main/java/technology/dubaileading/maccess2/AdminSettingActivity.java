/*
 * Lets an administrator edit kiosk options kept in the default SharedPreferences: anti-passback,
 * photo capture with its blink, auto and camera sub-options, PIN, QR, NFC, and a timer. onCreate
 * loads each checkbox from its key. The photo and blink listeners keep the dependent boxes shown,
 * hidden and unchecked consistently. Submit writes every key back in one commit only when the
 * timer is at least 15, then closes the screen.
 */
package technology.dubaileading.maccess2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import technology.dubaileading.maccess2.controller.PreferenceHelper;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.R;

public class AdminSettingActivity extends Activity {
	SharedPreferences sharedPreferences;
	CheckBox antipassback, camerachk, blinkchk, pin, qr, nfc, autochk;
    CheckBox takepicture;
    EditText timer;
    Button subbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TextView myTitle = (TextView)findViewById(R.id.myTitle);
		if (myTitle != null) {
			myTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf"));
		}
        timer = (EditText) findViewById(R.id.timer);
		antipassback = (CheckBox) findViewById(R.id.apbchk);
        blinkchk = (CheckBox) findViewById(R.id.bllnchk);
        // Hidden at first; the CAMPIC branch below sets the visibility that is actually shown.
        blinkchk.setVisibility(View.GONE);
        autochk = (CheckBox) findViewById(R.id.authpic);
		nfc = (CheckBox) findViewById(R.id.nfchk);
		qr = (CheckBox) findViewById(R.id.qrchk);
		pin = (CheckBox) findViewById(R.id.pinchk);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		antipassback.setChecked(sharedPreferences.getBoolean("APB", false));
        takepicture = (CheckBox) findViewById(R.id.takepic);
		camerachk = (CheckBox) findViewById(R.id.camchk);
        // When the BLINK flag read through PreferenceHelper is true, the auto checkbox is hidden
        // even if photo capture is on, matching the blink listener's rule.
        Boolean isAutoHide=PreferenceHelper.getFromPreference(AdminSettingActivity.this,"BLINK",false);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // CAMPIC alone decides whether the three photo sub-options are visible when the screen
        // opens.
        if(sharedPreferences.getBoolean("CAMPIC", false)) {
            takepicture.setChecked(true);
            blinkchk.setVisibility(View.VISIBLE);
            autochk.setVisibility(View.VISIBLE);
            camerachk.setVisibility(View.VISIBLE);
        } else {
            takepicture.setChecked(false);
            blinkchk.setVisibility(View.GONE);
            autochk.setVisibility(View.GONE);
            camerachk.setVisibility(View.GONE);

        }
        if(isAutoHide){
            autochk.setVisibility(View.GONE);
        }
        // CAMERA is stored as an int: 1 checks the box, and any other value, including the default
        // 0, leaves it unchecked.
        camerachk.setChecked(1 == sharedPreferences.getInt("CAMERA", 0));
        nfc.setChecked(true == sharedPreferences.getBoolean("ISNFC", false));
		qr.setChecked(true == sharedPreferences.getBoolean("ISQR", false));
		pin.setChecked(true == sharedPreferences.getBoolean("ISPIN", false));
		blinkchk.setChecked( true == sharedPreferences.getBoolean("BLINK", false) ); 
		// IS_AUTO defaults to true when never saved, while the other flags default to false.
		autochk.setChecked( true == sharedPreferences.getBoolean("IS_AUTO", true) ); 
		int timervalue = sharedPreferences.getInt("TIMER", 15);
		timer.setText(Integer.toString(timervalue));
		subbtn = (Button) findViewById(R.id.subbtn);
        // Attached after the initial setChecked calls, so loading saved values does not fire it.
        // Checking blink hides and unchecks auto, and unchecking blink shows auto again.
        blinkchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(AdminSettingActivity.this.blinkchk.isChecked())
                {
                    autochk.setVisibility(View.GONE);
                    autochk.setChecked(false);
                }
                else
                {
                    autochk.setVisibility(View.VISIBLE);
                }
            }
        });
		// Turning photo capture on reveals the sub-options and restores blink and auto from the
		// saved preferences rather than from what was last shown. The blink setChecked inside it
		// fires the blink listener, which hides auto if blink becomes checked.
		takepicture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{  
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)  
		  {  
		    if(takepicture.isChecked())  
		    {  
		      blinkchk.setVisibility(View.VISIBLE);
              camerachk.setVisibility(View.VISIBLE);
              autochk.setVisibility(View.VISIBLE);
              blinkchk.setChecked( true == sharedPreferences.getBoolean("BLINK", false) );
              autochk.setChecked( true == sharedPreferences.getBoolean("IS_AUTO", true) );
		    }  
		    else  
		    {  
		    	// Turning photo capture off unchecks blink and auto, so saving writes false for
		    	// both. The camera box stays as it was, though hidden.
		    	blinkchk.setVisibility(View.GONE);
                camerachk.setVisibility(View.GONE);
                autochk.setVisibility(View.GONE);
                blinkchk.setChecked(false);
                autochk.setChecked(false);
                autochk.setButtonDrawable(AttendHelper.getDrawable(getApplicationContext(), R.drawable.checkbox_img));
		    }  
		  }  
		});
        subbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field means 15. Text that is not a number, or too large for an int,
				// counts as below 15.
				int timerval = 15;
				// Worked cases: "20" is saved as 20, "9" is rejected with a toast and nothing
				// written, and an empty field is accepted as 15.
				if(0 < timer.getText().toString().length()) {
					try {
						timerval = Integer.parseInt(timer.getText().toString());
					} catch (NumberFormatException e) {
						timerval = 0;
					}
				}
				// All keys are written together only when the timer passes, so a rejected timer
				// leaves every stored setting unchanged.
				if(timerval >= 15) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("APB", antipassback.isChecked());
                    editor.putBoolean("CAMPIC", takepicture.isChecked());
                    editor.putBoolean("BLINK", blinkchk.isChecked());
					editor.putBoolean("ISPIN", pin.isChecked());
					editor.putBoolean("ISQR", qr.isChecked());
					editor.putBoolean("ISNFC", nfc.isChecked());
					// Saving here always sets ISIRIS to false, so AdminMenuActivity's first-run
					// iris setup is skipped after a save from this screen.
					editor.putBoolean("ISIRIS", false);
					editor.putBoolean("IS_AUTO", autochk.isChecked());
					if(camerachk.isChecked())
						editor.putInt("CAMERA", 1);
					else
						editor.putInt("CAMERA", 0);
					editor.putInt("TIMER", timerval);
					// commit is synchronous, so the values are stored before finish closes the
					// screen.
					editor.commit();
					Toast.makeText(getApplicationContext(), "Settings Updated successsfuly", Toast.LENGTH_LONG).show();
					AdminSettingActivity.this.finish();
				}else{
					Toast.makeText(getApplicationContext(), "Timer value must be greater than 15.", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_menu, menu);
        // Returning false keeps the options menu from being shown, even though it has been
        // inflated.
        return false;
    }

}
