/*
 * Runs the start-up splash. onCreate installs an uncaught-exception handler and starts a
 * background reachability check that records the server host in the IP preference. It then makes
 * sure the local database exists, copying it in through loaddb if checkDataBase fails. A one-time
 * access-table update runs, guarded by the DBUPDATED1 flag. After a fixed delay HomeActivity opens
 * and the splash finishes.
 */
package technology.dubaileading.maccess2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import technology.dubaileading.maccess2.controller.ExceptionHandler;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.R;

public class SplashActivity extends Activity {

    /**
     * Returns true only when a network is active and a request to the fixed host answers 200; any
     * other status or any exception gives false. Every branch also stores that host under IP,
     * which the sync and project screens read to build their URLs.
     */
    public static  boolean isServerReachable(Context ctx) {
        boolean can_reach = false;
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        // Written before any check, so IP is set even when no network is connected or the request
        // never completes.
        editor.putString("IP","kiosk-server.example");
        editor.commit();

        if(info != null && info.isConnected()){
            try {
                // Attempts to reach
                String ip ="kiosk-server.example";
                String url = "https://" + ip;
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                if (urlConnection.getResponseCode() == 200) { //successful connection
                        can_reach = true;
                        editor.putString("IP",ip);
                        editor.commit();
                }else{
                        can_reach = false;
                        editor.putString("IP","kiosk-server.example");
                        editor.commit();
                }
                urlConnection.disconnect();
            } catch (MalformedURLException mURLex) {
                can_reach = false;
                editor.putString("IP","kiosk-server.example");
                editor.commit();
            } catch (IOException ioex) {
                can_reach = false;
                editor.putString("IP","kiosk-server.example");
                editor.commit();
            } catch (Exception ex) { // something else went wrong
                can_reach = false;
                editor.putString("IP","kiosk-server.example");
                editor.commit();
            }
        } else {
            can_reach = false;
            editor.putString("IP","kiosk-server.example");
            editor.commit();
        }

        return can_reach;
    }


    private static final int SPLASH_TIME_OUT = 3000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_splash);


        // The check does network I/O, which Android does not allow on the main thread; its boolean
        // is dropped, and only the IP preference it writes is used.
        new Thread( new Runnable() {
            @Override
            public void run() {
                SplashActivity.isServerReachable(getApplicationContext());
            }
        }).start();

        final DataBaseHelper db=DataBaseHelper.getInstance(getApplicationContext());

        if(db!=null && db.checkDataBase()){
            Log.i("DATABASE","DB Already available, no need to copy");
            SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            // DBUPDATED1 makes update_access_table run once per install; the flag is set right
            // after the first run, either in this branch or in loaddb.
            if(sharedPreferences.getBoolean("DBUPDATED1",false)==false){
                db.update_access_table();
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putBoolean("DBUPDATED1",true);
                editor.commit();
            }

        }
        else{
            loaddb(db);

        }

            // After 3000 ms HomeActivity starts and the splash finishes, whether or not the
            // reachability thread has completed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent();
                    intent.setClass(getApplicationContext(),HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }

    private void loaddb(DataBaseHelper db) {
        try {
        db.createDataBase();
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        if(sharedPreferences.getBoolean("DBUPDATED1",false)==false){
            db.update_access_table();
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putBoolean("DBUPDATED1",true);
            editor.commit();
        }

        } catch (IOException ioe) {
            // Thrown as an Error on the main thread, so it reaches the default handler set in
            // onCreate instead of letting start-up continue without a database.
            throw new Error("Unable to create database");
        }
    }

    /**
     * Reads the whole file into an array sized by the file length and returns it as Base64 with no
     * line breaks; if opening or reading fails, the array stays zero-filled and its encoding is
     * still returned.
     */
    private String encodeFileToBase64Binary(File fileName) {

        int size = (int) fileName.length();
        byte[] bytes = new byte[size];

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fileName));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(bytes,Base64.NO_WRAP);

    }
}
