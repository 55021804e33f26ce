/*
 * Shows the employees stored in the local database in a searchable list and opens
 * EmployeeViewActivity for the row tapped. onCreate binds the views and the DataBaseHelper
 * instance. onResume then reloads the list from the database each time the screen returns, which
 * also reapplies any text left in the search box. Typing filters the loaded list in memory by name
 * or company ID without touching the database. An empty database closes the screen with a message,
 * and SyncEmployeesBackend runs a SyncEmployees task and reloads the list when it reports back.
 */
package technology.dubaileading.maccesskiosk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import technology.dubaileading.maccesskiosk.model.Employee;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.utils.EmployeeAdapter;

public class EmployeeListActivity extends Activity {

    DataBaseHelper myDbHelper;
	ListView list;
    TextView empnmslct;
    EditText search_employee;
    /**
     * Holds all employees from the last database load; searches filter this list and never change
     * it.
     */
    List<Employee> emp;
    SharedPreferences sharedPreferences;
	ImageView img_search;
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so list and myDbHelper are already set when showlist uses
        // them.
        showlist();
    }
    private void SyncEmployeesBackend(){
        // The callback's result is a string. Any non-null value reloads the list, while null means
        // the server could not be reached and closes the screen.
        SyncEmployees syncEmployees = new SyncEmployees(new Callback() {
            @Override
            public void run(final Object o) {
                final String result = (String) o;
                if (result != null) {
                    if (result.equals("Success")) {
                        // The callback may run off the main thread, so the list is rebuilt through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showlist();
                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showlist();
                            }
                        });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error, App not able to connect backend server", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }, this);
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so it
        // does not wait behind other tasks.
        syncEmployees.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
    }
    private void showlist(){
        // Reads the full table fresh on every call and replaces emp.
        emp = myDbHelper.get_employee_all();
        if (emp.size() > 0) {
            EmployeeAdapter custom = new EmployeeAdapter(EmployeeListActivity.this,
                    emp);
            list.setAdapter(custom);
            search_employee = (EditText) findViewById(R.id.searchemp);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The uid is read from the tapped row's own view, not from emp by index, so it
                    // stays correct for whatever list the adapter shows.
                    TextView temp = (TextView) view.findViewById(R.id.emp_uid);
                    process_list(i, temp.getText().toString());
                }

            });

            search_employee.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    process_search_box(s.toString());
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
            // The list shown keeps to a query still in the search box.
            if (search_employee.getText().length() > 0)
                process_search_box(search_employee.getText().toString());

        }else{
            // With no employees the screen closes at once, including on a return to it after the
            // table was emptied.
            Toast.makeText(getApplicationContext(),"No employee DB available, assign Emlpoyees to this device", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emplyee_list);
        empnmslct = (TextView) findViewById(R.id.empnmslct);
		img_search = (ImageView)findViewById(R.id.img_search);
		TextView mTitle = (TextView) findViewById(R.id.myTitle);
		if(mTitle!=null)
		{
			// The title font is applied only when the layout has a myTitle view.
			Typeface myTypeface = Typeface.createFromAsset(getAssets(),"font/Gotham-Bold.ttf");
			mTitle.setTypeface(myTypeface);
		}
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        list = (ListView) findViewById(R.id.list);
        myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
    }

    /**
     * Matching is a case-insensitive substring test on either field, so "e07" matches a company ID
     * of "E0712", and an empty query matches every employee. Each call builds a new adapter and
     * click listener for the filtered list.
     */
    private void process_search_box(String s)
    {
        // Match by name or company ID
        List<Employee> temp = new ArrayList<Employee>();
        if(emp !=null && emp.size() > 0){
            for (int i=0; i<emp.size();i++){
                if(emp.get(i).getName().toLowerCase().contains(s.toLowerCase()) || emp.get(i).getEmpcompid().toLowerCase().contains(s.toLowerCase())){
                    temp.add(emp.get(i));
                }else if (s.equals("")){
                    temp.add(emp.get(i));
                }
            }
        }
        EmployeeAdapter custom = new EmployeeAdapter(EmployeeListActivity.this, temp);
        list.setAdapter(custom);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView temp = (TextView) view.findViewById(R.id.emp_uid);
                process_list(i, temp.getText().toString());
            }
        });
    }

    private void process_list( int i,String get_obj) {
        Intent it = new Intent();
        Bundle pass_data = new Bundle();
        // Only the uid text from the row reaches EmployeeViewActivity, under the key EMPID; the
        // position argument is not passed on.
        pass_data.putString("EMPID", get_obj);
        it.putExtras(pass_data);
        it.setClass(getApplicationContext(), EmployeeViewActivity.class);
        startActivity(it);
    }
}
