/*
 * Lets the kiosk user pick a project, saves the choice to default shared preferences as
 * PROJECTNAME and PROJECTID, and closes the screen. Every onResume reloads the list. With a
 * network, it requests the project list using the stored token, replaces the local project table
 * with the response and shows what the table then holds. Without a network, it shows the projects
 * already saved locally. get_projects is another loader that asks the server by device id through
 * GetProjects and always ends by showing the local projects.
 */
package technology.dubaileading.maccesskiosk;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import technology.dubaileading.maccess2.Listeners.ServiceListener;
import technology.dubaileading.maccess2.controller.PreferenceHelper;
import technology.dubaileading.maccess2.controller.ServiceUtils;
import technology.dubaileading.maccesskiosk.model.Project;
import technology.dubaileading.maccesskiosk.model.ProjectList;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.utils.ProjectAdapter;

public class ProjectListActivity extends AppCompatActivity {

    /**
     * Shared by the loaders and the click listener; ListView positions index straight into it, so
     * it must be replaced before showlist builds a new adapter.
     */
    List<Project> prjlist;
    ListView list;
    LinearLayout mainlayout;
    private ProgressDialog progressDialog;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list);

        TextView myTitle = (TextView) findViewById(R.id.myTitle);
        if (myTitle!=null)
            myTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf"));

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);

        mainlayout=(LinearLayout)findViewById(R.id.mainlayout);
        list=(ListView)findViewById(R.id.list);
        // Kept hidden until one of the loaders has a list to show.
        mainlayout.setVisibility(View.GONE);

        // The flag defaults to true, so the project table is created only when the stored value is
        // false; it is then set back to true so the creation runs once.
        boolean is_db_created = sharedPreferences.getBoolean("PROJECTDB", true);
        if (!is_db_created) {
            DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(getApplicationContext());
            dataBaseHelper.create_project_table();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("PROJECTDB", true);
            editor.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list is refreshed each time and not only at
        // first launch.
        get_projects_new();
    }

    /**
     * Picks the online or offline source by network availability; the online path completes later
     * in serviceListener.
     */
    private void get_projects_new() {
        AttendHelper attendHelper=new AttendHelper(getApplicationContext());
        // With no stored token, an empty string is used and the request is still sent.
        String access_token= PreferenceHelper.getFromPreference(getApplicationContext(),"token","");
        if (attendHelper.isNetworkAvailable()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("loading...");
            // Not cancelable, so the user cannot dismiss it while the request runs; only
            // serviceListener clears it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            String path="https://backend.example/api/manager/projectList";
            ServiceUtils.funcJsonObjectRequestGET1(path, serviceListener, "", access_token);
        } else {
            mainlayout.setVisibility(View.VISIBLE);
            DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(ProjectListActivity.this);
            // The empty list is replaced by the database result on the next line.
            prjlist=new ArrayList<>();
            prjlist=dataBaseHelper.getProjects();
            showlist();
        }
    }

    /**
     * Callback for the project-list request; it parses the status and data fields, then mirrors
     * the server list into the local table.
     */
    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onServiceResponse(String result) {
            // Dismissed before parsing, so a malformed response still clears the dialog.
            progressDialog.dismiss();

            try {

                JSONObject jsonObject = new JSONObject(result);
                String str_url = jsonObject.getString("status");
                // Any other status, or an empty data array, leaves the layout hidden with no list
                // and no toast.
                if (str_url.equalsIgnoreCase("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {

                        mainlayout.setVisibility(View.VISIBLE);

                        prjlist = new ArrayList<>();
                        for (int l = 0; l < jsonArray.length(); l++) {
                            // Gson maps each JSON object to a Project; title is copied into name
                            // because the click handler saves name as PROJECTNAME.
                            Gson gson = new Gson();
                            Project p = gson.fromJson(jsonArray.get(l).toString(), Project.class);
                            p.name=p.title;
                            prjlist.add(p);
                        }
                        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(ProjectListActivity.this);
                        // Deleting before adding replaces the whole local table, so projects
                        // dropped on the server also vanish offline; re-reading afterwards makes
                        // the screen show exactly what was stored.
                        dataBaseHelper.deleteProjects();
                        dataBaseHelper.add_projects(prjlist);
                        prjlist = dataBaseHelper.getProjects();
                        showlist();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Reached for a missing status or data key or a Gson failure; the dialog has
                // already been dismissed above.
                Toast.makeText(ProjectListActivity.this, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onServiceError(String error) {

            // Mirrors the success path so the non-cancelable dialog does not stay up after a
            // failed request.
            progressDialog.dismiss();
            Toast.makeText(ProjectListActivity.this, "Oops! Something went wrong while fetching data", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Whatever the server replies, this loader shows the projects read from the local database,
     * adding a toast when the reply is invalid or missing.
     */
    private void get_projects() {

        String ipaddress=sharedPreferences.getString("IP",null);

        String token = sharedPreferences.getString("token", null);

        String url="https://"+ipaddress+"/admin/Userxml/xmlgetprojects";
        // Below API 21 the request uses plain HTTP instead of HTTPS.
        if (Build.VERSION.SDK_INT < 21) {
            url="http://"+ipaddress+"/admin/Userxml/xmlgetprojects";
        }

        Log.i("URL",url);
        String deviceid = sharedPreferences.getString("DeviceID", null);
        final Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("deviceid", deviceid);

        final DataBaseHelper db=DataBaseHelper.getInstance(getApplicationContext());

        String params = builder.build().getEncodedQuery();
        MyProjectListParams param=new MyProjectListParams(url,params);

        GetProjects getProjects=new GetProjects(new Callback() {
            @Override
            public void run(Object result) {
                mainlayout.setVisibility(View.VISIBLE);

                ProjectList plist = (ProjectList) result;
                if (plist!=null && plist.msg!=null){
                    // Needs valid equal to 1 and at least one project; otherwise msg is shown
                    // before the offline list.
                    if (plist.valid==1 && plist.projects.size()>0) {
                        prjlist=db.getProjects();
                        showlist();
                    } else {
                        Toast.makeText(getApplicationContext(), plist.msg + ", Showing Offline Saved Projects", Toast.LENGTH_SHORT).show();
                        prjlist=db.getProjects();
                        showlist();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Network error, showing Offline Saved Projects", Toast.LENGTH_SHORT).show();
                    prjlist=db.getProjects();
                    showlist();
                }
            }
        },this);
        getProjects.execute(param);
    }

    /**
     * Builds a fresh adapter from prjlist on each call and registers the click listener again.
     */
    private void showlist() {
        ProjectAdapter projectAdapter=new ProjectAdapter(this,prjlist);
        list.setAdapter(projectAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("PROJECTNAME", prjlist.get(position).name);
                // The id is saved as a string; for example, project id 7 is stored as "7".
                editor.putString("PROJECTID", Integer.toString(prjlist.get(position).id));
                editor.commit();

                // commit writes synchronously, so the choice is already saved when this screen
                // closes.
                ProjectListActivity.this.finish();
            }
        });
    }
}
