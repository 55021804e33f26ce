/*
 * Shows the employees stored in the local database as a list that can be searched, and opens a
 * detail screen for the tapped employee. onCreate only finds views and gets the database helper,
 * while onResume calls showlist each time, so the list is read from the database again on every
 * return to the screen. Typing in the search box swaps in an adapter built over a filtered copy of
 * the loaded list. A tap reads the employee id from the row's view and passes it on as the EMPID
 * extra. SyncEmployeesBackend starts a background SyncEmployees task whose callback reloads the
 * list.
 */
package technology.dubaileading.maccess2;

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

import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccess2.utils.EmployeeAdapter;
import technology.dubaileading.maccesskiosk.R;
import technology.dubaileading.maccesskiosk.EmployeeViewActivity;

public class EmployeeListActivity extends Activity {
    SharedPreferences sharedPreferences;
    List<Employee> emp;
    ListView list;
    EditText search_employee;
    TextView empnmslct;
    ImageView img_search;
    DataBaseHelper myDbHelper;

    @Override
    protected void onResume() {
        super.onResume();
        showlist();
    }

    private void SyncEmployeesBackend()
    {
        SyncEmployees syncEmployees = new SyncEmployees(new Callback() {
            @Override
            public void run(Object returnValue) {

                // A null result ends the screen with a network error toast. Any non-null result,
                // success or not, redraws the list from whatever the database now holds.
                String status = (String) returnValue;
                if(status != null)
                {
                    if (status.equals("Success")) //DB is upatedated with Emp data, show the list
                    {
                        // The callback may run off the main thread, so showlist, which touches
                        // views, is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showlist();
                            }
                        });
                    }
                    else
                    {
                        //Could not update DB, try with existing Employee DB
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showlist();
                            }
                        });
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Network Error, App not able to connect backend server", Toast.LENGTH_LONG).show();
                    finish();

                }
            }
        },this);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        syncEmployees.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
    private void showlist()
    {
        // emp is kept as the full list, which process_search_box filters.
        emp = myDbHelper.get_employee_all();
        // An empty database shows a toast and closes the screen, so the search and click listeners
        // are never set up.
        if(emp.size() > 0) {
            EmployeeAdapter employeeAdapter = new EmployeeAdapter(EmployeeListActivity.this, emp);
            list.setAdapter(employeeAdapter);

            search_employee = (EditText) findViewById(R.id.searchemp);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                    // The id comes from the row's emp_uid view, not from position, so it stays
                    // correct after the list has been filtered.
                    TextView empuid= (TextView) view.findViewById(R.id.emp_uid);
                    String strempuid=empuid.getText().toString();
                    process_list(position, strempuid);
                }
            });
            search_employee.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    process_search_box(s.toString());
                }
            });
        }
        else
        {
            Toast.makeText(getApplicationContext(),"No employee DB available, assign Emlpoyees to this device",Toast.LENGTH_SHORT).show();
            finish();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emplyee_list);
        empnmslct = (TextView) findViewById(R.id.empnmslct);
        img_search = (ImageView) findViewById(R.id.img_search);
        TextView myTitle = (TextView) findViewById(R.id.myTitle);
        if (myTitle != null) {
            Typeface empfontNew = Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf");
            myTitle.setTypeface(empfontNew);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        list = (ListView) findViewById(R.id.list);
        myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
    }

    /**
     * Matching is a case-insensitive substring test on the name or the company employee id. For
     * example, "ab" matches the name "Abdul" and the id "XAB12". An empty string is a substring of
     * every name, so it restores the whole list.
     */
    private void process_search_box(String searchString) {
        List<Employee> emp2 =  new ArrayList<>();
        if (emp != null && emp.size() > 0) {
            for(int i=0; i<emp.size(); i++){
                String empid =  emp.get(i).getEmpcompid();
                if (emp.get(i).getName().toLowerCase().contains(searchString.toLowerCase())
                        || empid.toLowerCase().contains(searchString.toLowerCase())) {
                    emp2.add(emp.get(i));
                }
                else if (searchString.equals("")){
                    emp2.add(emp.get(i));
                }
            }
        }
        // A new adapter is built on every keystroke, and emp itself is left unchanged.
        EmployeeAdapter empsearch = new EmployeeAdapter(EmployeeListActivity.this, emp2);
        list.setAdapter(empsearch);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                TextView empuid= (TextView) view.findViewById(R.id.emp_uid);
                String strempuid=empuid.getText().toString();
                process_list(position, strempuid);
            }
        });
    }

    /**
     * position is not used; the employee is identified only by the id string passed in.
     */
    private void process_list(int position, String empid) {

        Intent empview = new Intent();
        Bundle extras = new Bundle();
        extras.putString("EMPID",empid);
        empview.putExtras(extras);
        empview.setClass(this.getApplicationContext(), EmployeeViewActivity.class);
        startActivity(empview);

    }

}
