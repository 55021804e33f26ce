/*
 * Uploads pending attendance logs as a background task with a progress dialog. Each pass takes the
 * logs returned by getAccessLogs(2) and uploads each record's Base64 photo as a multipart file. It
 * then posts those logs as XML. A reply parsed as "S" deletes them locally, and the loop repeats
 * while logs remain. The string passed to the callback on the main thread is "S" on success or a
 * code for the step that failed. Host and device id come from default preferences, read once in
 * the constructor.
 */
package technology.dubaileading.maccesskiosk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import technology.dubaileading.maccesskiosk.model.Access;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;

public class SyncAttendanceLogs extends AsyncTask<Void, Integer, String> {

    Callback callback;
    Context context;
    /**
     * When true, a failed photo upload skips the remaining photos of that pass, but the XML post
     * still goes ahead.
     */
    boolean ignore_file_upload_error;
    SharedPreferences sharedPreferences;

    private ProgressDialog progressDialog;

    String ipddress;
    String deviceid;

    public SyncAttendanceLogs(Callback callback, Context context, boolean ignore_file_upload_error) {
        this.callback = callback;
        this.context = context;
        this.ignore_file_upload_error = ignore_file_upload_error;

        this.sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Read once here, so a change to IP after construction does not affect this task.
        ipddress=sharedPreferences.getString("IP",null);
        deviceid=sharedPreferences.getString("DeviceID",null);
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before doInBackground starts and dismissed in onPostExecute.
        progressDialog = ProgressDialog.show(context, "", "Synchronizing...", false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    protected String doInBackground(Void... params) {

        AttendHelper ah = new AttendHelper(context);
        DataBaseHelper myDbHelper = DataBaseHelper.getInstance(context);

        // This only decides whether the loop starts at all: 120 pending logs give cnt 50, and 3
        // give 3. Later passes set cnt to the full remaining count.
        int pending_logs = myDbHelper.getAccessLogs().size();
        int max = 50;
        int cnt = 0;
        if (pending_logs > max) {
            cnt = max;
        } else {
            cnt = pending_logs;
        }

        // Returned unchanged when no logs are pending, because the loop body never runs.
        String res = "F";

        // Keeps sending batches until no logs remain or a step fails
        while (cnt > 0) {
            List<Access> accesslog = myDbHelper.getAccessLogs(2);
            int res_code = 0;

            for (int k = 0; k < accesslog.size(); k++) {

                final long tsLong = System.currentTimeMillis();
                // Spaces are removed for use in the file name; empid "A 12" at time 1700000000000
                // gives "A12_1700000000000.png".
                String empid = accesslog.get(k).empid.replace(" ", "");
                // The name stored on the record is the same one used for the uploaded file.
                accesslog.get(k).photoname = empid + "_" + tsLong + ".png";

                res_code = uploadFile(accesslog.get(k).photo, empid + "_" + tsLong + ".png");

                // A non-200 status sets cnt to -1 and stops the photo loop; without the override
                // below, the task ends with "FP".
                if (res_code != 200) {
                    cnt = -1;
                    break;
                }
            }

            // Also overrides a 0 status from a failed connection.
            if (ignore_file_upload_error) {
                res_code = 200;
            }

            if (res_code == 200) {

                // A null XML ends the task with "ST4".
                String xml = ah.writeAccessXml(accesslog, deviceid);
                if (xml != null) {
                    //Success now sending Data
                    String urlString = "https://" + ipddress + "/admin/attendanceLogs/xmlattendancelog.xml";
                    if (Build.VERSION.SDK_INT < 21) {
                        urlString = "http://" + ipddress + "/admin/attendanceLogs/xmlattendancelog.xml";
                    }

                    int istatus = 0;
                    InputStream responseStream = null;
                    EmployeeSend ers = new EmployeeSend(null, context);
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
                        conn.setReadTimeout(20000);
                        conn.setConnectTimeout(25000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        // The XML is sent URL-encoded as a form field named xmldata, written as
                        // UTF-8.
                        final Uri.Builder builder = new Uri.Builder().appendQueryParameter("xmldata", xml);
                        String query = builder.build().getEncodedQuery();

                        OutputStream os;
                        try {
                            os = conn.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                            writer.write(query);
                            writer.flush();
                            writer.close();
                            os.close();
                            conn.connect();
                            // Only 200 leads to parsing; any other status ends the task with
                            // "ST1".
                            istatus = conn.getResponseCode();

                            if (istatus == 200) {
                                responseStream = conn.getInputStream();
                                // The parsed reply decides the outcome: "S" means accepted, any
                                // other value gives "F1" and null gives "F2".
                                String s = ers.process_xml(responseStream);

                                if (s != null) {
                                    if (s.equals("S")){

                                        // After the sent logs are deleted, cnt is refreshed to the
                                        // remaining count, so the while loop runs again only if
                                        // more are pending.
                                        if (accesslog.size() > 0) {
                                            for (int l = 0; l < accesslog.size(); l++) {
                                                myDbHelper.deleteAccessLogs(accesslog);
                                            }
                                            cnt = myDbHelper.getAccessLogs().size();
                                        } else {
                                            cnt = 0;
                                        }
                                        res = "S";
                                    } else {
                                        res = "F1";
                                        break;
                                    }
                                } else {
                                    res = "F2";
                                    break;
                                }
                            } else {
                                res = "ST1";
                                break;
                            }
                        } catch (IOException e) {
                            // An IOException while writing or reading gives "TO"; any other
                            // exception returns its full stack trace as the result string.
                            res = "TO";
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            res = Log.getStackTraceString(e);
                            break;
                        }
                    } catch (Exception e) {
                        // Reached when opening or configuring the connection throws.
                        res = "ST3";
                        break;
                    }
                } else {
                    res = "ST4";
                    break;
                }
            } else {
                res = "FP";
                break;
            }
        }
        return res;
    }


    @Override
    protected void onPostExecute(String res) {
        // A failed dismiss, for example when the hosting window is already gone, is swallowed so
        // the callback still runs.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {
        }


        callback.run(res);

    }

    /**
     * Decodes the Base64 photo, writes a private copy under the given name in app storage, then
     * POSTs the bytes as one multipart part and returns the HTTP status. A null photo, a local
     * file that cannot be opened, or no decoded bytes returns 200, so that record counts as
     * uploaded.
     */
    public int uploadFile(String encodedValue, String uploadedFileName) {

        byte[] byteArray = null;
        if (encodedValue != null) {
            try {
                FileOutputStream fos = null;
                try {
                    fos = context.openFileOutput(uploadedFileName, Context.MODE_PRIVATE);
                } catch (Exception e) {
                    return 200;
                }

                try {
                    byteArray = Base64.decode(encodedValue, Base64.DEFAULT);

                    fos.write(byteArray);
                    fos.flush();
                    fos.close();

                } catch (Exception e) {
                }

            } catch (Exception e) {

            }
        }

        // For example, a record with no photo is treated as already uploaded.
        if (byteArray == null)
            return 200;

        int istatus = 0;
        String urlServer = null;
        if (Build.VERSION.SDK_INT >= 21) {
            urlServer = "https://" + ipddress + "/admin/attendanceLogs/uploadfile";
        } else {
            urlServer = "http://" + ipddress + "/admin/attendanceLogs/uploadfile";
        }
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary must match between the Content-Type header and the body delimiters for the
        // server to split the parts.
        String boundary = "*****";

        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        try {
            URL url = new URL(urlServer);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            connection.setRequestProperty("uploaded_file", uploadedFileName);

            dos = new DataOutputStream(connection.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file \";filename="
                    + uploadedFileName + lineEnd);

            dos.writeBytes(lineEnd);

            // The decoded bytes form the part body, followed by the closing delimiter "--*****--".
            dos.write(byteArray, 0, byteArray.length);
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


            // Reading the response code completes the request and waits for the reply; the stream
            // is flushed and closed only afterwards.
            istatus = connection.getResponseCode();
            String message = connection.getResponseMessage();

            dos.flush();
            dos.close();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            Log.e("Upload file to server", "error: " + ex.getMessage(), ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 when an exception occurred before the status was read.
        return istatus;
    }
}
