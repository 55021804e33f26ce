/*
 * Syncs employees with the server on a background thread while a blocking progress dialog is
 * shown, then passes a result string to the callback on the UI thread. Employees waiting to be
 * sent are posted as XML. When the server answers "S", each one is marked as sent and, if the
 * network is up, the server's employee list is then fetched and applied to the local database.
 * When nothing is waiting, only that fetch runs. The result is "Success", a non-"S" server message
 * from the fetch, or null on any failure. The host and device id come from the "IP" and "DeviceID"
 * default preferences.
 */
package technology.dubaileading.maccess2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.DataBaseHelper;

public class SyncEmployees  extends AsyncTask<Void, Void, String> {
    Callback callback;
    private ProgressDialog progressDialog;
    Context context;
    String ipddress,deviceid;
    SharedPreferences sharedPreferences;

    public SyncEmployees(Callback callback,Context context){
        this.callback = callback;
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // send_active_employee_list reads "IP" again before building either URL, so a change to
        // that preference after construction still takes effect.
        ipddress = sharedPreferences.getString("IP", null);
    }
    @Override
    protected void onPreExecute(){
        // The dialog is indeterminate and stays up until onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(context,"", "Loading...", true);
    }
    @Override
    protected String doInBackground(Void... params) {
        return send_active_employee_list();

    }
    @Override
    protected void onPostExecute(String encoded){
        // The dismiss is wrapped in its own try so that an exception from it cannot stop the
        // callback below from running.
        try{if (progressDialog != null){
                progressDialog.dismiss();
            }
            progressDialog = null;}catch (Exception e){

        }
            // encoded is null on any failure, "Success", or the server's own message, and the
            // callback must handle all three.
            callback.run(encoded);


    }
    /**
     * Upload step. The outcome decides whether the download step runs: it runs after an accepted
     * upload when the network is up, or at once when no employee is waiting.
     */
    private String send_active_employee_list(){
        DataBaseHelper db = DataBaseHelper.getInstance(context);
        List<Employee> lst = db.getSyncEmployee();

        ipddress = sharedPreferences.getString("IP", null);
        deviceid = sharedPreferences.getString("DeviceID", null);
        AttendHelper attendHelper = new AttendHelper(context);

        // A null or empty list skips the upload entirely and goes straight to the download step.
        if(lst != null && lst.size()>0){
            // A null XML means nothing is posted and the whole sync reports failure (null).
            String employeeXml = attendHelper.writeEmployeeXml(lst,"SERVICETOKEN",deviceid);
            if(employeeXml != null){

                String url = "https://" + ipddress + "/admin/users/xmlsendemployeelist.xml";
                String msg = null;
                try {
                    EmployeeSend employeeSend = new EmployeeSend(null,context);
                    URL UrlClient = new URL(url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) UrlClient.openConnection();
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    // The XML travels as one form field, xmldata; getEncodedQuery percent-escapes
                    // it so its markup characters survive the form encoding.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("xmldata", employeeXml);
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    httpURLConnection.connect();
                    // Any status other than 200 leaves msg null, which the check below turns into
                    // a null result.
                    if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        //read server response
                        InputStream input = httpURLConnection.getInputStream();
                        msg = employeeSend.process_xml(input);
                    }
                } catch (Exception e) {
                    // Any network or parse exception returns null before any employee is marked,
                    // so the same list is sent again on the next run.
                    return null;
                }
                //process message
                if(msg !=null&& msg.equals("S")){
                    //work fine
                    for(int i = 0;i< lst.size();i++){
                        // Each sent employee is marked by its empcompid, so it is not picked up
                        // again by getSyncEmployee.
                        db.update_employee_server_status(lst.get(i).getEmpcompid());
                        db.deleteEmployee();
                    }
                    // Without a network the upload alone counts as success and the download is
                    // skipped.
                    if(true == attendHelper.isNetworkAvailable()){
                        return get_inactive_employee_list();
                    }
                    return "Success";

                }else{
                    return null;
                }
            }else{
                return null;
            }
        }else{
            return get_inactive_employee_list();
        }

    }
    /**
     * Posts deviceid plus a fixed token string and parses the reply into an EmployeeList. With msg
     * "S", any returned employees go to update_employee and the result is "Success". Any other msg
     * is returned unchanged, and a null list or msg, a non-200 status or an exception gives null.
     */
    private String get_inactive_employee_list() {
        EmployeeList employeeList = new EmployeeList();
        String url = "https://" + ipddress + "/admin/users/xmlemployeelist.xml";
        SharedPreferences prefs = sharedPreferences;
        String deviceId = prefs.getString("DeviceID",null);
        String token = "ServiceToken";

        try{
            URL UrlClient = new URL(url);
            HttpURLConnection httpURLConnection=(HttpURLConnection)UrlClient.openConnection();
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // process_xml receives this object with an empty editemp list, so the size check below
            // starts from an empty list rather than null.
            employeeList.editemp = new ArrayList<Employee>();
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("deviceid", deviceId)
                    .appendQueryParameter("token", token);
            GetEmployee getEmployee = new GetEmployee(null,context);
            String query = builder.build().getEncodedQuery();
            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            httpURLConnection.connect();
            // A non-200 status is a failure (null) with nothing updated.
            if(httpURLConnection.getResponseCode()== HttpURLConnection.HTTP_OK){
                employeeList = getEmployee.process_xml(httpURLConnection.getInputStream(),employeeList);
                DataBaseHelper db = DataBaseHelper.getInstance(context);
                // The database is touched only on the "S" path; every other branch returns before
                // any update.
                if(employeeList != null && employeeList.msg != null){
                    if(employeeList.msg.equals("S")){
                        //get Employee List
                        if(employeeList.editemp.size() >0){
                            //update employee
                            db.update_employee(employeeList.editemp);
                        }

                    }else{
                        // The server's message is passed up unchanged so the caller can show it.
                        return employeeList.msg;
                    }
                }else{
                    return null;
                }
            }else{
                return null;
            }
            // Reached only when msg was "S", whether or not any employees came back.
            return "Success";
        }catch (Exception e){

        }

       // Exceptions are swallowed here, so a network or parse error looks the same to the caller
       // as a rejected reply.
       return null;
    }
}
