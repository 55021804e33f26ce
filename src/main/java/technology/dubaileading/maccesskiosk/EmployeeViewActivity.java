/*
 * Shows one employee's details, looked up by the company id passed in the "EMPID" extra, and
 * offers NFC card registration and iris enrollment. show_employee_info fills the views and chooses
 * the status texts and button visibility from the employee's flags and the ISNFC and ISIRIS
 * preferences. It runs in onCreate and again in onResume, so the screen refreshes after the child
 * activities return. A tag id sent back through onActivityResult is saved against the employee.
 */
package technology.dubaileading.maccesskiosk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import technology.dubaileading.maccesskiosk.model.Employee;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;
import technology.dubaileading.maccess2.WriteActivity;

public class EmployeeViewActivity extends Activity {

    SharedPreferences sharedPreferences;
    DataBaseHelper myDbHelper;
    String empid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emplyee_view);

        TextView textView = (TextView)findViewById(R.id.myTitle);
        // The custom font is applied only when the layout contains the title view.
        if(textView != null) textView.setTypeface(Typeface.createFromAsset(getAssets(),"font/Gotham-Bold.ttf"));

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
        empid = getIntent().getStringExtra("EMPID");

        show_employee_info();
    }

    void show_employee_info(){

        ImageView nfcimage = (ImageView)findViewById(R.id.img_nfc_s);
        ImageView irisimage = (ImageView)findViewById(R.id.img_iris);

        // The result is used without a null check, so the EMPID extra must match a stored
        // employee.
        Employee employee = myDbHelper.get_employee_compid(empid);
        TextView empname = (TextView)findViewById(R.id.empnm);
        TextView empdesignation = (TextView)findViewById(R.id.empdesig);
        TextView empcompid = (TextView)findViewById(R.id.empcompid);
        TextView status = (TextView)findViewById(R.id.status);

        TextView nfc = (TextView) findViewById(R.id.nfc);
        TextView iris = (TextView) findViewById(R.id.iris);

        Button btnnfcwrite = (Button)findViewById(R.id.nfcreg);
        Button btniriscapture = (Button)findViewById(R.id.irisreg);

        empname.setText(employee.getName());
        empdesignation.setText(employee.getDesignation());
        empcompid.setText(empid);
        if (employee.getStatus() > 0)
            status.setText("Status : Active");
        else
            status.setText("Status : Inactive");

        // The NFC section appears only when both the employee's NFC flag and the device's ISNFC
        // preference (default false) are true. It reads "Registered" only when a tag uid exists
        // and nfcstatus is 1; any other case shows the register button.
        if(employee.isIs_nfc() && sharedPreferences.getBoolean("ISNFC", false)) {
            if(employee.getTaguid() == null) {
                nfc.setText("NFC Card : Unregistered");
                btnnfcwrite.setText("Register Card");
                nfc.setVisibility(View.VISIBLE); btnnfcwrite.setVisibility(View.VISIBLE);nfcimage.setVisibility(View.VISIBLE);
            }
            else if(employee.getNfcstatus() == 1) {
                nfc.setText("NFC Card: Registered");
                nfc.setVisibility(View.VISIBLE); btnnfcwrite.setVisibility(View.GONE); nfcimage.setVisibility(View.VISIBLE);
            }
            else    {
                nfc.setText("NFC Card : Unregistered");
                btnnfcwrite.setText("Register Card");
                nfc.setVisibility(View.VISIBLE); btnnfcwrite.setVisibility(View.VISIBLE);nfcimage.setVisibility(View.VISIBLE);
            }
        }
        else {
            nfc.setText("NFC : Disabled");
            nfc.setVisibility(View.GONE);    btnnfcwrite.setVisibility(View.GONE); nfcimage.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden, so it takes effect if a later
        // refresh shows the button.
        btnnfcwrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), WriteActivity.class);
                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        // The iris section follows the same rule with the ISIRIS preference; a stored template
        // counts as registered.
        if(employee.isIs_iris() && sharedPreferences.getBoolean("ISIRIS", false)){
            if(employee.getIristemplate() == null) {
                btniriscapture.setVisibility(View.VISIBLE);
                iris.setText("IRIS: Unregistered");
                irisimage.setVisibility(View.VISIBLE);
            }
            else{
                iris.setText("IRIS: Registered");
                btniriscapture.setVisibility(View.GONE);
                irisimage.setVisibility(View.VISIBLE);
            }
        }
        else    {
            iris.setText("IRIS : Disabled");
            iris.setVisibility(View.GONE);    btniriscapture.setVisibility(View.GONE); irisimage.setVisibility(View.GONE);
        }

        btniriscapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                in.setClass(getApplicationContext(), IrisCaptureEnrollActivity.class);
                // The enrollment screen receives the company id in the "USERID" extra.
                in.putExtra("USERID",empid);
                startActivityForResult(in, 1);
            }
        });
    }

    @Override
    protected void onResume() {
        // Rebuilds the view so a tag or template saved while another screen was open shows up.
        show_employee_info();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Iris enrollment also uses request code 1, so only result code 1 decides whether a
        // returned "TAGID" is saved.
        if ( 1 == requestCode && resultCode == 1 )
        {
            String nfcid = data.getStringExtra("TAGID");
            // A missing tag id leaves the stored NFC status unchanged.
            if (nfcid != null)
                myDbHelper.update_employee_nfc_status(empid,nfcid);
        }
    }
}
