/*
 * Lets the user pick the current project, storing its name and id in the default shared
 * preferences and then closing. The list is refetched on every resume through a background
 * request, posting this device's id to the server. The displayed rows always come from the local
 * database, and the server reply only decides which message appears. A one-time step creates the
 * local project table when the stored PROJECTDB flag is false.
 */
package technology.dubaileading.maccess2;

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

import java.util.List;

import technology.dubaileading.maccess2.model.Project;
import technology.dubaileading.maccess2.model.ProjectList;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccess2.utils.ProjectAdapter;
import technology.dubaileading.maccesskiosk.R;

public class ProjectListActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    ListView list;
    List<Project> prjlist;
    LinearLayout mainlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list);

        TextView title = (TextView)findViewById(R.id.myTitle);
        if(title!=null){
            Typeface myfont = Typeface.createFromAsset(getAssets(), "font/Gotham-Bold.ttf");
            title.setTypeface(myfont);
        }
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        mainlayout=(LinearLayout)findViewById(R.id.mainlayout);
        list=(ListView)findViewById(R.id.list);


        // Hidden until the server reply arrives; the callback makes it visible in every outcome,
        // including network failure.
        mainlayout.setVisibility(View.GONE);

        // The default is true, so the project table is created only when the flag was stored as
        // false; writing true back stops this from repeating on later launches.
        if (!sharedPreferences.getBoolean("PROJECTDB", true)) {
            DataBaseHelper dbhelper= DataBaseHelper.getInstance(getApplicationContext());
            dbhelper.create_project_table();
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putBoolean("PROJECTDB",true);
            editor.commit();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the list is reloaded each time it becomes
        // visible.
        get_projects();
    }

    private void get_projects() {
        String ipddress= sharedPreferences.getString("IP",null);
        String token=sharedPreferences.getString("token",null);
        // The host comes from the IP preference written by SplashActivity; requests use https,
        // with API levels below 21 falling back to plain http at the same path.
        String url = "https://" + ipddress + "/admin/Userxml/xmlgetprojects";
        if(Build.VERSION.SDK_INT<21)
            url = "http://" + ipddress +  "/admin/Userxml/xmlgetprojects";
        Log.i("URL",url);

            String deviceid=sharedPreferences.getString("DeviceID",null);
            // The device id is the only parameter, sent as the encoded query string, e.g.
            // deviceid=ABC when the stored DeviceID is ABC.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("deviceid",deviceid);
        final DataBaseHelper db=DataBaseHelper.getInstance(getApplicationContext());
            String query=null;
            query = builder.build().getEncodedQuery();

            MyProjectListParams params=new MyProjectListParams(url,query);
            GetProjects getUserList=new GetProjects(new Callback() {
                @Override
                public void run(Object result) {
                    mainlayout.setVisibility(View.VISIBLE);
                    ProjectList projects=(ProjectList)result;
                    if(projects!=null && projects.msg!=null){
                        if(projects.valid==1 && projects.projects.size()>0){
                            prjlist=db.getProjects();
                            showlist();
                        }
                        else{
                            Toast.makeText(getApplicationContext(),projects.msg+", Showing Offline Saved Projects",Toast.LENGTH_SHORT).show();
                            prjlist=db.getProjects();
                            showlist();
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Network error, showing Offline Saved Projects",Toast.LENGTH_SHORT).show();
                        prjlist=db.getProjects();
                        showlist();
                    }
                }
            },this);
            getUserList.execute(params);


    }

    private void showlist() {
        // prjlist is the same list the adapter is built from, so a click position indexes straight
        // into it.
        ProjectAdapter adapter=new ProjectAdapter(this,prjlist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View relaylay, int i, long l) {

                // commit writes synchronously, so the chosen name and the id, stored as a string
                // (e.g. 7 becomes "7"), are saved before finish returns to the previous screen.
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("PROJECTNAME",prjlist.get(i).name);
                editor.putString("PROJECTID",Integer.toString(prjlist.get(i).id));
                editor.commit();
                finish();

            }
        });

    }
}
