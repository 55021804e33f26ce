package technology.dubaileading.maccess2;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import technology.dubaileading.maccess2.model.ProjectList;
import technology.dubaileading.maccess2.utils.DataBaseHelper;

/**
 * Posts the params' pair (deviceid=...) to the params' url and reads the reply into a ProjectList.
 * A valid list replaces the projects saved in the database, which ProjectListActivity shows. The
 * callback gets the ProjectList, or null when the server can't be reached or its reply can't be
 * read.
 */
class GetProjects extends AsyncTask<MyProjectListParams, Void, ProjectList> {
    private final Callback callback;
    private final Context context;

    GetProjects(Callback callback, Context context) {
        this.callback = callback;
        // Holds the application context, not the caller's, so the task can outlive the screen that
        // started it without keeping that screen alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected ProjectList doInBackground(MyProjectListParams... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0].url).openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(params[0].pair.getBytes(StandardCharsets.UTF_8));
            os.close();
            // Any reply other than 200 gives null, the same as an unreachable server, so the
            // callback can't tell the two apart.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ProjectList projectList = new Gson().fromJson(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8), ProjectList.class);
            // Only a valid, non-empty list touches the database; an invalid or empty reply keeps
            // the saved projects but is still passed to the callback.
            if (projectList != null && projectList.valid == 1 && projectList.projects != null
                    && projectList.projects.size() > 0) {
                DataBaseHelper db = DataBaseHelper.getInstance(context);
                // Delete comes first, so the new list replaces the saved projects rather than
                // adding to them.
                db.deleteProjects();
                db.add_projects(projectList.projects);
            }
            return projectList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ProjectList projectList) {
        // Runs on the main thread and gets the list or null.
        callback.run(projectList);
    }
}
