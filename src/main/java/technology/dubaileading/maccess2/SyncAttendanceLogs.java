/*
 * Uploads stored attendance logs to the server in batches on a background thread, showing a
 * progress dialog meanwhile. Each pass takes a batch from the local database. It uploads each
 * log's photo as multipart data, then posts the whole batch as URL-encoded XML. Only once the
 * server accepts that XML with S does it delete those rows. The loop repeats until the table is
 * empty or a step fails. A short status string is then handed to the callback on the UI thread.
 */
package technology.dubaileading.maccess2;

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

import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.DataBaseHelper;

public class SyncAttendanceLogs extends AsyncTask<Void,Integer,String>{

    private ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    String ipddress;
    String deviceid;
    Context context;
    Callback callback;
    /**
     * When true, a failed photo upload does not stop the batch's XML from being posted.
     */
    boolean ignore_file_upload_error;

    public SyncAttendanceLogs(Callback callback, Context context,boolean ignore_file_upload_error) {
        this.callback = callback;
        this.context=context;
        this.ignore_file_upload_error=ignore_file_upload_error;

        // IP and DeviceID are read once here, so changing those preferences later does not affect
        // a task already constructed.
        sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        ipddress= sharedPreferences.getString("IP",null);
        deviceid=sharedPreferences.getString("DeviceID",null);
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute.
        progressDialog = ProgressDialog.show(context, "", "Synchronizing...", false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Returns S after draining the table, or F when there were no logs. Failures return FP (photo
     * upload), F1 (reply not S), F2 (reply unparsed), ST1 (HTTP status not 200), TO (I/O error),
     * ST3 (connection setup), ST4 (no XML) or a stack trace.
     */
    @Override
    protected String doInBackground(Void... params) {

        AttendHelper ah=new AttendHelper(context);
        DataBaseHelper dbhelper=DataBaseHelper.getInstance(context);
        // tot2 only drives the loop: capped at 50 to start, then replaced after each accepted
        // batch by the full remaining count. For example, 120 stored logs start it at 50; if a
        // batch of 3 is accepted it becomes 117.
        int tot2=dbhelper.getAccessLogs().size();
        String processretuslt="F";
        if(tot2>50)
            tot2=50;
        List<Access> loglist;
        while(tot2>0){

            // Each pass treats the batch as a unit: photos first, then one XML post, then
            // deletion.
            loglist = dbhelper.getAccessLogs(2);

            int status = 0;
            int tot1=0;
            for (int i = 0; i < loglist.size(); i++) {

                long epoch=System.currentTimeMillis();

                // The photo name is the employee id without spaces plus the current time in ms,
                // e.g. "A 12" at time 42 gives A12_42.png; it is set on the log entry before the
                // XML is written.
                String empid=loglist.get(i).empid.replace(" ","");
                loglist.get(i).photoname=empid+"_"+epoch+".png";
                status = uploadFile(loglist.get(i).photo, empid+"_"+epoch+".png");
                // Any other status, including 0 from a decode or request failure, stops the photo
                // loop and marks the batch -1.
                if(status==200){
                    continue;
                }
                else {
                    status = -1;
                    break;
                }
            }

            if(ignore_file_upload_error)
                status=200;

            // Without 200 here the pass ends with FP, and nothing is posted or deleted.
            if(status==200) {
                EmployeeSend es;
                String xmldata = ah.writeAccessXml(loglist,deviceid);
                if (xmldata != null) {
                    String url = "https://" + ipddress + "/admin/attendanceLogs/xmlattendancelog.xml";
                    if(Build.VERSION.SDK_INT<21)
                        url ="http://" + ipddress + "/admin/attendanceLogs/xmlattendancelog.xml";
                    es=new EmployeeSend(null,context);
                    try {
                        URL u = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        // Read timeout 20 s and connect timeout 25 s; a timeout surfaces as an
                        // IOException and gives TO.
                        conn.setReadTimeout(20000 /* milliseconds */);
                        conn.setConnectTimeout(25000 /* milliseconds */);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);


                        Uri.Builder builder =null;
                        // The whole XML document travels URL-encoded in a single form field named
                        // xmldata.
                        builder = new Uri.Builder()
                                .appendQueryParameter("xmldata",xmldata );
                        String query = builder.build().getEncodedQuery();

                        try {
                            OutputStream os = conn.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(
                                    new OutputStreamWriter(os, StandardCharsets.UTF_8)
                            );
                            writer.write(query);
                            writer.flush();
                            writer.close();
                            os.close();
                            conn.connect();
                            int response = conn.getResponseCode();
                            switch (response) {
                                case 200:
                                    InputStream is = conn.getInputStream();
                                    // process_xml parses the reply body; only S counts as the
                                    // batch being accepted.
                                    String strx=es.process_xml(is);
                                    if(strx!=null){
                                        if (strx.equals("S")){
                                            if(loglist.size()>0){
                                                for(int j=0;j<loglist.size() ;j++) {
                                                    // Rows are deleted only after the server accepted
                                                    // the batch, so a failed post leaves them for the
                                                    // next sync.
                                                    dbhelper.deleteAccessLogs(loglist);
                                                }
                                                tot1=dbhelper.getAccessLogs().size();
                                            }
                                            tot2=tot1;
                                            processretuslt="S";
                                            // This continue applies to the while loop, starting
                                            // the next pass with the new count; when the table is
                                            // empty tot1 is 0 and the loop ends returning S.
                                            continue;
                                        }
                                        else{
                                            processretuslt="F1";
                                            return processretuslt;
                                        }
                                    }
                                    else{
                                        processretuslt="F2";
                                        return processretuslt;
                                    }


                                // Any HTTP status other than 200 returns ST1 at once.
                                default:
                                    processretuslt="ST1";
                                    return processretuslt;
                            }
                        }catch (IOException e) {
                            // These breaks leave the while loop rather than the switch, so the
                            // status set here is returned after the loop.
                            processretuslt="TO";
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            processretuslt=Log.getStackTraceString(e);
                            break;
                        }
                    } catch (Exception e) {
                        // connection could not be set up
                        processretuslt="ST3";
                        break;
                    }
                }
                else{
                    processretuslt="ST4";
                    break;
                }

            }
            else {
                processretuslt="FP";
                break;

            }
        }
        return processretuslt;
    }

    @Override
    protected void onPostExecute(String str) {
        try {
            // An exception from dismiss is swallowed so the callback still receives the result
            // string.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        catch(Exception ex){

        }
        // Runs on the UI thread with the status string returned by doInBackground.
        callback.run(str);
    }

    /**
     * Decodes the base64 photo into a private file named photoname, then posts the bytes as
     * multipart form data. It returns the HTTP status, or 0 if the photo could not be decoded or
     * kept, or the request threw.
     */
    public int uploadFile(String base64String, String photoname) {
        String encodedImage = base64String;
        DataOutputStream dos = null;
        int serverResponseCode = 0;
        // Storing decoded string into a file
        FileOutputStream fileOutputStream = null;
        byte[] fileBytes=null;

        if (encodedImage != null) {
            try {
                fileOutputStream =context.openFileOutput(photoname,Context.MODE_PRIVATE);
                try {
                    //Converting a Base64 String into Byte Array
                    fileBytes = Base64.decode(encodedImage, 0);
                    //Create a new file from Byte Array
                    fileOutputStream.write(fileBytes);
                    fileOutputStream.flush();
                    fileOutputStream.close();

                } catch (Exception e1) {
                    // A photo that cannot be decoded or kept is not sent: the upload fails.
                    return 0;
                }

            } catch (Exception e) {
                return 0;
            }
        }

        // nothing decoded, so there is nothing to upload
        if (fileBytes == null)
            return 200;

       HttpURLConnection connection=null;

        URL url=null;
        try {
            if(Build.VERSION.SDK_INT<21) {
                url = new URL("http://" + ipddress + "/admin/attendanceLogs/uploadfile");
            }
            else
                url = new URL("https://" + ipddress + "/admin/attendanceLogs/uploadfile");
            /** Create HttpURLConnection with given URL */
            connection = (HttpURLConnection) url.openConnection();
            // The boundary must match the one in the Content-Type header. The body is a single
            // part: the opening boundary, a disposition line with the file name, a blank line, the
            // raw bytes, then the closing boundary with a trailing --.
            String boundary="*****";
            connection.setDoInput(true); // Allow Inputs
            connection.setDoOutput(true); // Allow Outputs
            connection.setUseCaches(false); // Don't use a cached Copy
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + boundary);
            // The file name is also sent as a request header named uploaded_file.
            connection.setRequestProperty("uploaded_file", photoname);

            /** Create Output Stream to Write Data */
            dos = new DataOutputStream(connection.getOutputStream());

                /* Prepare a multipart HTTP request */
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file \""
                    + ";filename=" + photoname + "\r\n");
            dos.writeBytes("\r\n");
            dos.write(fileBytes, 0, fileBytes.length);
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + boundary + "--" + "\r\n");

            /** Now read the Response Code and Message from Server */
            serverResponseCode = connection.getResponseCode();
            String serverResponseMessage = connection.getResponseMessage();

            dos.flush();
            dos.close();

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            Log.e("Upload file to server", "error: " + ex.getMessage(), ex);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverResponseCode;
    }
}
