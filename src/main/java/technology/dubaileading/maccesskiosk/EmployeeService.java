/*
 * Runs as a one-shot background job that syncs employee data with a server at the IP address
 * stored in shared preferences, and saves pending access logs to a local file when there is no
 * network. onHandleIntent can go foreground, sets the IS_SERVICE_RUNNING flag, then pushes locally
 * changed employees through send_active_employee_list, which goes on to get_inactive_employee_list
 * to pull employee edits; stop_service then runs process_access_data and clears the flag. The
 * helper methods share the fields atndhelper, myDbHelper, sharedPreferences, deviceid and
 * ipddress, which onHandleIntent and send_active_employee_list fill, so those two must run first.
 * Each request uses plain HTTP below API 21 and HTTPS from 21 on, with a form-encoded POST body.
 */
package technology.dubaileading.maccesskiosk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import technology.dubaileading.maccesskiosk.model.Access;
import technology.dubaileading.maccesskiosk.model.Employee;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so the network calls
 * below block only that thread.
 */
public class EmployeeService extends IntentService {

    AttendHelper atndhelper;
    DataBaseHelper myDbHelper;
    SharedPreferences sharedPreferences;
    /**
     * Copy of the IS_SERVICE_RUNNING preference, read at the start of each run to decide whether
     * the employee push may start.
     */
    boolean is_running = false;
    List<Access> acslist;
    String deviceid;
    final int TIMEOUT_MILLISEC = 30000;
    /**
     * Sent inside the employee XML; update_access_db replaces it with the stored "Token"
     * preference.
     */
    String token = "ServiceToken";
    /**
     * Holds the edits parsed from the server's employee list; its editemp list is reset before
     * each fetch so older edits are not applied twice.
     */
    EmployeeList emplist = new EmployeeList();
    String ipddress;
    static final String DATABASE_NAME = "manage.s3db";
    /**
     * Absolute path of the live database file that backUpDataBase copies from.
     */
    static final String DATABASE_NAME_FULL = "/data/data/com.tacloudpro/databases/manage.s3db";
    /**
     * Channel id for the foreground notification created on API 26 and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.maccessandroid.EmployeeService";

    public EmployeeService() {
        super("EmployeeService");
    }

    /**
     * Copies the live database file into a backup folder and returns false if any IOException
     * occurs while opening or copying. The EXTMEMORY preference (default true) picks the fixed
     * external-storage folder; false picks a "maccess" folder under the app's files directory.
     * Either folder is created when it does not exist.
     */
    public static boolean backUpDataBase( Context applicationContext){

        InputStream myInput = null;
        OutputStream myOutput = null;
        boolean bretval = true;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        boolean isExternalMemory = sharedPreferences.getBoolean("EXTMEMORY", true);
        String fullPath;
        File dir;

        if(isExternalMemory) {
            fullPath = "/mnt/sdcard/TACloud/";
            dir = new File(fullPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            fullPath = "/mnt/sdcard/TACloud/";
            dir = new File(fullPath);
            fullPath += DATABASE_NAME;
        }
        else{
            dir = new File( applicationContext.getFilesDir(), "/maccess/" );

            if (!dir.exists()) {
                dir.mkdirs();
            }
            fullPath = dir.getAbsolutePath() + File.separator + "manage.s3db";
        }

        try {

            myInput = new FileInputStream(DATABASE_NAME_FULL);
            myOutput = new FileOutputStream(fullPath );
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at end of file; for example, a 2500-byte
            // file is written as 1024, 1024 and 452 bytes.
            while ( (length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            e.printStackTrace();
            bretval = false;
        }
        finally{
            // Also covers the failure path, where the copy threw before the streams were closed;
            // an IOException while closing is ignored, so the return value reflects only the copy.
            try{
                if ( myOutput != null ){
                    myOutput.flush();
                    myOutput.close();
                }
                if ( myInput != null ) {
                    myInput.close();
                }
            }catch( IOException ioe ){}
        }
        return bretval;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // From API 26 on, the service shows a foreground notification before doing its network
        // work.
        if (Build.VERSION.SDK_INT >= 26) {
            startMyOwnForeground();
        }

        atndhelper = new AttendHelper(getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        deviceid = sharedPreferences.getString("DeviceID", null);
        is_running = sharedPreferences.getBoolean("IS_SERVICE_RUNNING", false);
        myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The push runs only while the stored flag is false. stop_service is called in both cases,
        // so every run ends by resetting the flag to false, including runs that skipped the push.
        if(!is_running){

            editor.putBoolean("IS_SERVICE_RUNNING", true);
            // commit writes synchronously, so the flag is stored before the network calls begin.
            editor.commit();

            send_active_employee_list();
        }

        stop_service();
    }

    private void startMyOwnForeground() {
        // IMPORTANCE_NONE keeps this channel's notifications from making sound or popping up.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, "My Background Service", NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        // Notification id 2 is the id passed to startForeground.
        startForeground(2, notification);
    }

    /**
     * Saves access logs to a file when offline, clears the running flag, then asks the service to
     * stop.
     */
    private void stop_service(){

        process_access_data();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IS_SERVICE_RUNNING", false);
        editor.commit();

        stopSelf();
    }

    /**
     * Posts the device id to the force-sync endpoint, using "0" when no id is stored. The response
     * code is read but not used, and every exception is swallowed.
     */
    private void forcesync(){

        String ip = sharedPreferences.getString("IP", null);
        String deviceid = sharedPreferences.getString("DeviceID", "0");

        String paramURL;
        if (Build.VERSION.SDK_INT < 21)
            paramURL = "http://" + ip + "/admin/users/xmlforcesync.xml";
        else
            paramURL = "https://" + ip + "/admin/users/xmlforcesync.xml";

        DataBaseHelper myDbHelper = DataBaseHelper.getInstance(getApplicationContext());

        String postParameters;
        //Post Params
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("deviceid", deviceid);
        postParameters = builder.build().getEncodedQuery();

        HttpURLConnection conn;
        try{
            URL url = new URL(paramURL);
            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(postParameters);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

        }
        catch (Exception e){
        }
    }

    /**
     * Reads the employees waiting for sync from the database. If the list has entries, it posts
     * them as XML in the "xmldata" field, and on HTTP 200 with a parsed reply of "S" it marks each
     * one as sent and then fetches edits if the network is up. An empty or null list, or any
     * exception, goes straight to the fetch. A non-200 status or a reply other than "S" ends the
     * method without fetching.
     */
    private void send_active_employee_list(){

        String webservice;
        String resxml;
        String responsedata;

        if ( myDbHelper == null )
            myDbHelper = DataBaseHelper.getInstance(getApplicationContext());

        List<Employee> activeemplist = myDbHelper.getSyncEmployee();

        // ipddress must be set here, because get_inactive_employee_list and uploadFile build their
        // URLs from it.
        ipddress = sharedPreferences.getString("IP", null);
        if ( activeemplist != null && activeemplist.size() > 0){

            resxml = atndhelper.writeEmployeeXml( activeemplist, token, deviceid );

            if (Build.VERSION.SDK_INT < 21)
                webservice = "http://" + ipddress + "/admin/users/xmlsendemployeelist.xml";
            else
                webservice = "https://" + ipddress + "/admin/users/xmlsendemployeelist.xml";

            try {

                EmployeeSend empsend = new EmployeeSend( null, getApplicationContext());
                URL url = new URL(webservice);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(25000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("xmldata", resxml);

                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responsedata = empsend.process_xml(conn.getInputStream());
                    // The reply parser returns "S" for a successful upload; any other value leaves
                    // the employees marked unsent for the next run.
                    if ( responsedata != null && responsedata.equals("S") ) {
                        for ( int iLoop = 0; iLoop < activeemplist.size(); iLoop++) {
                            myDbHelper.update_employee_server_status(activeemplist.get(iLoop).getEmpcompid());
                            myDbHelper.deleteEmployee();
                        }
                        if ( true == atndhelper.isNetworkAvailable() )
                            get_inactive_employee_list();
                    }
                }
            } catch (Exception e) {
                // A failed push still goes on to the fetch, so server-side edits keep arriving
                // while uploads fail.
                get_inactive_employee_list();
            }
        }
        else get_inactive_employee_list();
    }

    /**
     * Posts the device id, the fixed token and the app version ("name:code") to the employee list
     * endpoint. When the reply parses to msg "S", it writes any edited employees to the database.
     * Any exception stops the service.
     */
    private void get_inactive_employee_list(){

        String webservice;

        if (Build.VERSION.SDK_INT < 21)
            webservice = "http://" + ipddress + "/admin/users/xmlemployeelist.xml";
        else
            webservice = "https://" + ipddress + "/admin/users/xmlemployeelist.xml";

        try {
            URL url = new URL(webservice);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Cleared before the request so only edits from this reply reach update_employee.
            emplist.editemp = new ArrayList<>();
            Uri.Builder builder = null;
            String versionName = null;
            int versionCode = 0;

            try {
                PackageInfo version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                // String.valueOf turns a null version name into the text "null", so versionName is
                // non-null whenever the package lookup succeeds.
                versionName = String.valueOf(version.versionName);
                versionCode = version.versionCode;
                versionName += ":" + versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // versionName is null only when getPackageInfo threw NameNotFoundException.
            if (versionName != null) {

                //Post Params
                builder = new Uri.Builder()
                        .appendQueryParameter("deviceid", deviceid)
                        .appendQueryParameter("token", "ServiceToken")
                        .appendQueryParameter("versioninfo", versionName);

            } else {

                //Post Params
                new Uri.Builder()
                        .appendQueryParameter("deviceid", deviceid)
                        .appendQueryParameter("token", "ServiceToken");
            }

            GetEmployee getEmployee = new GetEmployee( null, getApplicationContext() );
            String query = builder.build().getEncodedQuery();
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);

            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                
                // process_xml fills and returns the list object; the null check below covers a
                // null return.
                emplist = getEmployee.process_xml( conn.getInputStream(), emplist );
                if ( emplist != null && emplist.msg != null && emplist.msg.equals("S") ) {

                    if ( emplist.editemp.size() > 0)
                        myDbHelper.update_employee( emplist.editemp );
                }
            }

        } catch (Exception e) {

            // onHandleIntent calls stop_service again once the push returns, so
            // process_access_data and the flag reset can run twice in one pass.
            stop_service();
        }
    }

    /**
     * Acts only when there is no network. It stores SERVERSTATUS as false, serializes every stored
     * access log to XML and overwrites accessdb.xml in the same folder choice that backUpDataBase
     * uses. When the network is up it does nothing.
     */
    void process_access_data(){

        String access_data;

        // Without a network connection the pending access logs are written to a local file
        if ( true != atndhelper.isNetworkAvailable() ){

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("SERVERSTATUS", false);
            editor.commit();

            deviceid = sharedPreferences.getString("DeviceID", null);

            myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
            acslist = myDbHelper.getAccessLogs();
            // With no stored logs, the file from an earlier offline run is left as it was.
            if(acslist.size() > 0){

                access_data = atndhelper.writeAccessXml( acslist, deviceid );

                if ( access_data != null ){

                    File filepath;
                    File savefile;

                    if(sharedPreferences.getBoolean("EXTMEMORY",true)) {

                        filepath = new File("/mnt/sdcard/TACloud/");

                        if (!filepath.exists()) {
                            filepath.mkdirs();
                        }

                        savefile = new File("/mnt/sdcard/TACloud" + File.separator +"accessdb.xml");
                    }
                    else{
                        filepath = new File( getFilesDir(), "/maccess/" );

                        if (!filepath.exists()) {
                            filepath.mkdirs();
                        }

                        savefile = new File(filepath.getAbsolutePath() + File.separator + "accessdb.xml");
                    }

                    // Makes sure the parent folder exists before the file is opened for writing.
                    savefile.getParentFile().mkdirs();
                    // The file is left read-only after each write.
                    savefile.setWritable(true);
                    FileOutputStream fos = null;

                    try {
                        // Opening a FileOutputStream truncates the file, so it always holds only
                        // the latest full snapshot of the logs.
                        fos = new FileOutputStream(savefile);

                        try {
                            fos.write(access_data.getBytes());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            fos.flush();
                            fos.close();

                            // Reached only when flush and close succeed, so a failed write leaves
                            // the file writable.
                            savefile.setReadOnly();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reloads token, device id and IP from preferences and loads access logs with
     * getAccessLogs(3). It uploads each log's photo and, only when every upload returns 200, posts
     * the logs as XML; a reply of "S" deletes them from the database. Any parsed reply stores
     * SERVERSTATUS as true.
     */
    private void update_access_db(){

        String webservice;
        String access_data;
        acslist = new ArrayList<>();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        token = sharedPreferences.getString("Token", null);
        deviceid = sharedPreferences.getString("DeviceID", null);
        ipddress = sharedPreferences.getString("IP", null);

        try {

            myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
            acslist = myDbHelper.getAccessLogs(3);

            if(acslist.size() > 0) {

                int statusval=0, i;

                // Each log gets a photo name made of its empid with spaces removed, an underscore
                // and the current millis, e.g. "A 12" at 123456 gives "A12_123456.png". The name
                // is stored on the log so the XML refers to the uploaded file. The loop stops at
                // the first upload that does not return 200.
                for (i = 0; i < acslist.size(); i++) {
                    long millis = System.currentTimeMillis();
                    String empid = acslist.get(i).empid.replace(" ", "");
                    acslist.get(i).photoname =  empid + "_" +  millis + ".png";

                    // uploadFile returns 200 without a request when there is no usable photo, so
                    // logs without photos do not block the upload.
                    statusval = uploadFile(acslist.get(i).photo, empid + "_" + millis + ".png");

                    if (statusval != HttpURLConnection.HTTP_OK)
                        break;
                }

                // After a failed upload nothing is posted and the logs stay in the database for a
                // later attempt.
                if (statusval == HttpURLConnection.HTTP_OK) {

                    access_data = atndhelper.writeAccessXml(acslist, deviceid);

                    if (access_data != null) {

                        if (Build.VERSION.SDK_INT < 21)
                            webservice = "http://" + ipddress + "/admin/attendanceLogs/xmlattendancelog.xml";
                        else
                            webservice = "https://" + ipddress + "/admin/attendanceLogs/xmlattendancelog.xml";

                        EmployeeSend empsend = new EmployeeSend( null, getApplicationContext() );

                        try {
                            URL url = new URL(webservice);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                            conn.setReadTimeout(10000);
                            conn.setConnectTimeout(15000);
                            conn.setRequestMethod("POST");
                            conn.setDoInput(true);
                            conn.setDoOutput(true);

                            emplist.editemp = new ArrayList<>();

                            Uri.Builder builder = new Uri.Builder()
                                    .appendQueryParameter("xmldata", access_data);

                            String query = builder.build().getEncodedQuery();

                            try {

                                OutputStream os = conn.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                                writer.write(query);

                                writer.flush();
                                writer.close();
                                os.close();
                                conn.connect();

                                int responseCode = conn.getResponseCode();
                                if (responseCode == HttpURLConnection.HTTP_OK) {

                                    access_data = empsend.process_xml(conn.getInputStream());
                                    if (access_data != null){
                                        if ( access_data.equals("S") ) {
                                            if ( acslist.size() > 0 )
                                                for ( i = 0; i < acslist.size();) {
                                                    myDbHelper.deleteAccessLogs(acslist);
                                                    i++;
                                                }
                                        }

                                        // Set whenever the server's reply parses to a non-null
                                        // value, even when that value is not "S".
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("SERVERSTATUS", true);
                                        editor.commit();
                                    }
                                }

                            } catch (Exception e) {
                                stop_service();
                            }

                        } catch (Exception e) {
                            stop_service();
                        }
                    }
                }
            }

            stopSelf();

        } catch (Exception e) {

        }
    }

    /**
     * Decodes the base64 photo, saves a copy under fname in the app's private file storage, then
     * posts the bytes as a multipart body to the upload endpoint at ipddress. Returns the HTTP
     * status, or 0 if the request failed before a status was read. A null photo, or a failure
     * while opening the file or decoding, returns 200 without any request.
     */
    public int uploadFile( String photo, String fname )
    {
        FileOutputStream fos = null;
        byte [] image = null;

        if( photo != null )
        {
            try
            {
                fos = getApplicationContext().openFileOutput(fname, Context.MODE_PRIVATE);
                // Base64.decode throws IllegalArgumentException on malformed input; the outer
                // catch then clears image, which leads to the 200 path.
                image = Base64.decode( photo, Base64.DEFAULT );

                try
                {
                    fos.write( image );
                    fos.flush();
                    fos.close();
                }
                catch (Exception e)
                {
                }

            }
            catch (Exception e)
            {
                image = null;
            }
        }

        if ( image == null )
            return 200;

        int serverResponseCode = 0;
        HttpURLConnection connection;
        DataOutputStream dataOutputStream;

        URL url;
        // The body is the boundary line, the part header, a blank line, the raw image bytes, a
        // line end and the closing boundary "--*****--".
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";

        try
        {
            if (Build.VERSION.SDK_INT < 21)
                url = new URL( "http://" + ipddress + "/admin/attendanceLogs/uploadfile" );
            else
                url = new URL( "https://" + ipddress + "/admin/attendanceLogs/uploadfile" );

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod( "POST" );

            connection.setRequestProperty( "Connection", "Keep-Alive" );
            connection.setRequestProperty( "ENCTYPE", "multipart/form-data" );
            connection.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + boundary );
            connection.setRequestProperty( "uploaded_file", fname );

            dataOutputStream = new DataOutputStream(connection.getOutputStream() );
            dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file \";filename="
                    + fname +"\r\n" );
            dataOutputStream.writeBytes(lineEnd);

            dataOutputStream.write( image, 0, image.length );

            dataOutputStream.writeBytes(lineEnd);

            dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // getResponseCode sends the request and waits for the server's status line.
            serverResponseCode = connection.getResponseCode();
            String serverResponseMessage = connection.getResponseMessage();

            dataOutputStream.flush();
            dataOutputStream.close();
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
            Log.e("Upload file to server", "error: " + ex.getMessage(), ex);
        }
        catch (Exception e) { e.printStackTrace(); }

        // Still 0 when an exception was thrown before the status was read, which update_access_db
        // treats as a failure.
        return serverResponseCode;
    }
}
