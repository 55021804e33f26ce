// Filled by the issue titled "Legacy sync: EmployeeDBReceiver and EmployeeService, GetProjects and project selection".
package technology.dubaileading.maccess2;

import android.content.Context;
import android.os.AsyncTask;

import technology.dubaileading.maccess2.model.ProjectList;

/**
 * Fetches the project list for ProjectListActivity; it fetches nothing yet and reports a network
 * error (null).
 */
class GetProjects extends AsyncTask<MyProjectListParams, Void, ProjectList> {
    private final Callback callback;

    GetProjects(Callback callback, Context context) {
        this.callback = callback;
    }

    @Override
    protected ProjectList doInBackground(MyProjectListParams... params) {
        return null;
    }

    @Override
    protected void onPostExecute(ProjectList projectList) {
        callback.run(projectList);
    }
}
