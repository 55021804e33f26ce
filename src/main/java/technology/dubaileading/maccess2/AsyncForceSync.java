/*
 * Runs a force sync against the kiosk server off the UI thread. onPreExecute shows a progress
 * dialog, and doInBackground posts the form query to the given URL and reads an integer status
 * from the XML reply. When the status is 1, it waits, fetches the employee list from the stored
 * IP, updates the database and waits again. onPostExecute dismisses the dialog and passes the
 * status to the Callback. Any network or parse failure leaves the status at 0.
 */
package technology.dubaileading.maccess2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.DataBaseHelper;

class AsyncForceSync extends AsyncTask<MyForceSyncParams, Void, Integer>{
    private ProgressDialog progressDialog;
    Callback callback;
    Context context;
    /**
     * Holds the employee list between the fetch and the database update in
     * get_inactive_employee_list.
     */
    EmployeeList emplist = new EmployeeList();

    public AsyncForceSync(Callback callback, Context context) {

        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, "",
                "Force Sync Ongoing, Wait...", true);
    }

    @Override
    protected Integer doInBackground(MyForceSyncParams... params) {
        // Only the first parameter object is used; its url, pair and deleteusers fields drive the
        // whole task.
        MyForceSyncParams info = params[0];
        String requestUrl = info.url;
        String query = info.pair;
        int status = 0;
        URL url = null;
        try {
            url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 seconds and the connect timeout 15 seconds.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            // The query is written as the POST body. getOutputStream has already opened the
            // connection, so the later connect() call has no further effect.
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            // A non-200 reply, or any exception up to this point, leaves the status at 0, and the
            // exception is swallowed without a log.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                status = process_xml(conn.getInputStream());
            }
        } catch (Exception e) {

        }
        // Only a status of 1 triggers the employee fetch, with a 2-second pause before it and 5
        // seconds after. All of this runs on the background thread while the dialog stays up.
        if(status == 1) {

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            get_inactive_employee_list(info.deleteusers);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        // The callback still runs if dismissing the dialog throws; onPostExecute runs on the UI
        // thread.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
        }

        this.callback.run(status);
    }

    /**
     * These static fields are shared by every instance: test makes process_xml log the raw body,
     * and iteration counts process_xml calls.
     */
    static	boolean test = false;
    static int iteration = 0;
    /**
     * Walks the pull-parser events; at each "message" start tag it steps once, and if the next
     * event is text it parses that text as the status. For example,
     * <response><message>1</message></response> gives 1. A later message tag overwrites an earlier
     * one, and non-numeric text throws NumberFormatException, which doInBackground catches,
     * leaving 0.
     */
    private Integer process_xml(InputStream is) throws XmlPullParserException, IOException {
        int status = 0;
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(false);
        XmlPullParser parser = pullParserFactory.newPullParser();
        if(true == test) {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        Log.i("XML", total.toString());
        }
        iteration++;
        parser.setInput(is, null);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String eltName = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if( eventType == XmlPullParser.START_TAG) {
                        eltName = parser.getName(); if(eltName.equals("response")) {
                        } else if(eltName.equals("message")) {
                            // Stepping here means the next() at the end of the loop moves past the
                            // text event already read.
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT) {
                                status = Integer.parseInt(parser.getText());
                            }
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }

        is.close();
        return status;

    }

    /**
     * The recurring alarm is off for the whole fetch and back on at the end, even if the fetch
     * fails. When isForceSync is true, local users are replaced by the fetched list, and kept if
     * the fetch fails.
     */
    private void get_inactive_employee_list(Boolean isForceSync) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // DeviceID and IP come from the same default preferences that AdminMenuActivity reads;
        // DeviceID defaults to null here.
        String deviceid = sharedPreferences.getString("DeviceID", null);
        String ip = sharedPreferences.getString("IP", null);
        String requestURL = "https://"+ip+"/admin/users/xmlemployeelist.xml";
        DataBaseHelper db = DataBaseHelper.getInstance(context);
        AttendHelper ah = new AttendHelper(context);
        ah.setEmployeeRecurringAlarm(sharedPreferences, false);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            requestURL = "http://"+ip+"/admin/users/xmlemployeelist.xml";

        URL url;
        try {
            url = new URL(requestURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Starts empty, so the update below sees only entries parsed from this response.
            emplist.editemp = new ArrayList<>();
            String versionName = null;
            String versionInfo = null;
            int versionCode = -1;
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pinfo.versionName;
                versionCode = pinfo.versionCode;
                // The version sent is the version name and version code joined by a colon.
                versionInfo = versionName + ":" + versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Uri.Builder builder = null;
            if(versionInfo != null) {
                // The body carries the device id, the fixed token value and the version info.
                builder = new Uri.Builder().appendQueryParameter("deviceid", deviceid)
                        .appendQueryParameter("token", "ServiceToken")
                        .appendQueryParameter("versioninfo", versionInfo);
            } else {
                new Uri.Builder().appendQueryParameter("deviceid", deviceid)
                        .appendQueryParameter("token", "ServiceToken");
            }
            // GetEmployee is created with a null callback and, here, used only for its process_xml
            // parser.
            GetEmployee getEmployee = new GetEmployee(null, context);
            String query = builder.build().getEncodedQuery();
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // process_xml receives the current emplist, and its return value replaces emplist,
                // so a null return skips both database steps.
                EmployeeList tmpEmplList = getEmployee.process_xml(urlConnection.getInputStream(), emplist);
                emplist = tmpEmplList;
                // Deletion needs both the force flag and a msg of "S". For example, an "S" reply
                // with no entries during a force sync empties the local users and adds none back.
                if(isForceSync && emplist != null && emplist.msg != null && emplist.msg.equals("S")) {

                    db.deleteUsers();
                }
                if(emplist != null && emplist.msg != null && emplist.msg.equals("S") && emplist.editemp.size() > 0)
                    db.update_employee(emplist.editemp);
            }
        } catch (Exception e) {
        }

        ah.setEmployeeRecurringAlarm(sharedPreferences, true);
    }
}
