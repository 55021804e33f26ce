/*
 * Runs off the UI thread to upload employee records that are pending locally to the kiosk server,
 * then pulls the server's employee edits back into the local database. The server address is the
 * "IP" preference. onPreExecute shows a progress dialog, and doInBackground runs
 * send_active_employee_list. That method posts the pending list as XML and, once the server
 * confirms, marks the records sent and calls get_inactive_employee_list. When nothing is pending
 * it calls get_inactive_employee_list directly. onPostExecute dismisses the dialog and passes the
 * callback "Success", a server message, or null for any failure.
 */
package technology.dubaileading.maccesskiosk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import technology.dubaileading.maccesskiosk.model.Employee;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;

/**
 * Takes no input and reports no progress; the String result reaches the callback on the UI thread.
 */
public class SyncEmployees extends AsyncTask<Void, Void, String> {

    Callback callback;
    Context context;

    SharedPreferences sharedPreferences;
    String ipddress;
    private ProgressDialog progressDialog;
    String deviceid;

    public SyncEmployees(Callback callback, Context context) {
        this.callback = callback;
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read here for construction and read again in send_active_employee_list, so a change to
        // the IP setting made before execution still takes effect.
        ipddress = sharedPreferences.getString("IP", null);
    }

    @Override
    protected void onPreExecute() {
        // The indeterminate dialog belongs to the UI thread and is always dismissed in
        // onPostExecute, whatever the result.
        progressDialog = ProgressDialog.show(context, "",
                "Loading...", true);
    }


    @Override
    protected String doInBackground(Void... params) {

        return send_active_employee_list();
    }

    /**
     * Returns null when XML building fails, the connection fails, the response is not 200, or the
     * server does not answer "S". After a confirmed upload it returns "Success" or the pull's
     * result; when nothing is pending it returns the pull's result alone.
     */
    private String send_active_employee_list() {
        final DataBaseHelper db = DataBaseHelper.getInstance(context);
        List<Employee> myparams = db.getSyncEmployee();
        ipddress = sharedPreferences.getString("IP", null);
        deviceid = sharedPreferences.getString("DeviceID", null);
        AttendHelper ah = new AttendHelper(context);
        String image = null;
        // A null or empty pending list skips the upload and goes straight to the pull.
        if (myparams != null && myparams.size() > 0) {
            String xmldata = ah.writeEmployeeXml(myparams, "SERVICETOKEN", deviceid);
            if (xmldata != null) {
                String posturl = null;
                // Devices below API 21 use plain http and newer ones use https, against the same
                // path.
                if (Build.VERSION.SDK_INT < 21) {
                    posturl = "http://" + ipddress + "/admin/users/xmlsendemployeelist.xml";
                } else {
                    posturl = "https://" + ipddress + "/admin/users/xmlsendemployeelist.xml";
                }
                try {

                    EmployeeSend pll = new EmployeeSend(null, context);
                    URL url = new URL(posturl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Reads time out after 10 s and connects after 15 s; either timeout throws
                    // into the catch below and yields null.
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // The XML is sent as a form-encoded body. getEncodedQuery gives a body such as
                    // xmldata=%3C... , with every reserved character percent-encoded.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("xmldata", xmldata);
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();
                    // Only HTTP 200 is parsed; any other code leaves image null, so the method
                    // ends at the final return null.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        image = pll.process_xml(conn.getInputStream());
                    }
                } catch (Exception e) {
                    // Any exception returns null before any local record is marked as sent, so the
                    // same records are retried on the next run.
                    return null;
                }
                // "S" is the server's acknowledgement; only then is each uploaded employee marked
                // with its empcompid.
                if (image != null && image.equals("S")) {
                    // sent success
                    for (int i = 0; i < myparams.size(); i++) {
                        db.update_employee_server_status(myparams.get(i).getEmpcompid());
                        db.deleteEmployee();
                    }
                    // If the network dropped after the upload, the pull is skipped and "Success"
                    // reports the upload alone.
                    if (true == ah.isNetworkAvailable()) {
                        String response = get_inactive_employee_list();
                        return response;
                    }
                    return "Success";
                }
            }
        } else {
            String response = get_inactive_employee_list();
            return response;
        }

        return null;
    }

    private String get_inactive_employee_list() {

        final EmployeeList elist = new EmployeeList();
        // https is the default and is replaced by http below API 21, the same rule the upload
        // uses.
        String posturl = "https://" + ipddress + "/admin/users/xmlemployeelist.xml";
        if (Build.VERSION.SDK_INT < 21) {
            posturl = "http://" + ipddress + "/admin/users/xmlemployeelist.xml";
        }
        String image = null;
        String devid = sharedPreferences.getString("DeviceID", null);
        try {

            URL url = new URL(posturl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The list is created before parsing so that process_xml can add edited employees into
            // it.
            elist.editemp = new ArrayList<>();
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("deviceid", devid)
                    .appendQueryParameter("token", "ServiceToken");
            GetEmployee gemp = new GetEmployee(null, context);
            String query = builder.build().getEncodedQuery();
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                EmployeeList el = gemp.process_xml(conn.getInputStream(), elist);
                final DataBaseHelper db = DataBaseHelper.getInstance(context);
                // A null result or missing msg returns image, which is still null at this point,
                // so the caller sees a failure.
                if (el == null || el.msg == null) {
                    return image;
                } else if (el.msg.equals("S")) {
                    // An "S" with no edits still counts as success; the local table is only
                    // touched when the server sent changes.
                    if (el.editemp.size() > 0) {
                        db.update_employee(el.editemp);
                    }
                    return "Success";
                } else {
                    // Any other message is passed up as the result text.
                    return el.msg;
                }
            }
            // A non-200 response is a failure, with nothing applied locally.
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Any exception from dismissing the dialog is swallowed so that the callback always runs.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();

            progressDialog = null;
        } catch (Exception e) {

        }
        callback.run(s);
    }
}
