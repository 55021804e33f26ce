/*
 * Starts the app. It installs a crash handler, probes the backend on a background thread and makes
 * sure the local database exists with its one-time access-table update. It then asks the Play
 * app-update service whether a newer build is published. If one is, the user is offered the store
 * page. On any other result, on failure, on "no" or on cancel, navToHome opens HomeActivity after
 * a one-second delay and finishes. The DBUPDATED1 flag keeps update_access_table to a single run,
 * whichever database branch handles it.
 */
package technology.dubaileading.maccesskiosk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import technology.dubaileading.maccess2.controller.ExceptionHandler;
import technology.dubaileading.maccess2.controller.PreferenceHelper;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;
import technology.dubaileading.maccess2.HomeActivity;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before HomeActivity opens; 1000 ms is one second.
     */
    private static final int SPLASH_TIME_OUT = 1000;
    Dialog dialog;
    AppUpdateManager appUpdateManager;
    String currentVersion,latestVersion;

    /**
     * Makes a blocking HTTP request, so it must run off the main thread, as onCreate does. It
     * returns true only for a connected network plus a 200 response; any other status, any
     * exception or no network gives false. Every path stores the same host under the IP
     * preference, which the sync task and the project loader read to build their URLs.
     */
    public static boolean isServerReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("IP", "backend.example");
        editor.commit();
        // With no connected network the request is skipped and false is returned at the end.
        if (ni != null && ni.isConnected()) {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) (new URL("https://backend.example").openConnection());
                // Reading the response code performs the request; any status other than 200 counts
                // as unreachable.
                int code = c.getResponseCode();
                c.disconnect();
                if (code == 200) {

                    editor.putString("IP", "backend.example");
                    editor.commit();
                    return true;
                }
                editor.putString("IP", "backend.example");
                editor.commit();
                return false;
            } catch (MalformedURLException e) {
                editor.putString("IP", "backend.example");
                editor.commit();
            } catch (IOException e) {
                editor.putString("IP", "backend.example");
                editor.commit();
            } catch (Exception e) {
                editor.putString("IP", "backend.example");
                editor.commit();
            }
        }
        editor.putString("IP", "backend.example");
        editor.commit();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so uncaught exceptions after this point, including those on the reachability
        // thread, go to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));


        setContentView(R.layout.activity_splash);

        appUpdateManager = AppUpdateManagerFactory.create(this);


        String token = PreferenceHelper.getFromPreference(getApplicationContext(), "token", "");

        // The boolean result is not used here; what remains is the IP preference the call writes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isServerReachable(getApplicationContext());
            }
        }).start();

        DataBaseHelper myDbHelper = DataBaseHelper.getInstance(getApplicationContext());
        // An existing database only gets the one-time access-table update; a missing one is
        // created first by loaddb.
        if (myDbHelper != null && myDbHelper.checkDataBase()) {
            // DB already there, no need to copy
            Log.i("DATABASE", "DB Already available, no need to copy");

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Defaults to false, so an install that has never stored the flag runs the update
            // once.
            boolean isb = sharedPreferences.getBoolean("DBUPDATED1", false);
            if (!isb) {
                myDbHelper.update_access_table();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("DBUPDATED1", true);
                editor.commit();
            }
        } else {
            loaddb(myDbHelper);
        }
        // Runs after either database branch; navigation to home waits for the outcome of this
        // check.
        checkUpdate();
    }

    /**
     * Yes opens the store listing and dismisses the dialog without finishing this activity; no or
     * cancel continue to home.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage("Do you need to update?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=technology.dubaileading.maccesskiosk")));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        navToHome();
                    }
                })
                // Back or a tap outside the dialog also goes on without updating.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        navToHome();
                    }
                })
                .show();
    }

    public void checkUpdate() {
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Only one of the two listeners runs. Only UPDATE_AVAILABLE shows the dialog, and every
        // other availability state goes straight home.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                showUpdateDialog();
            }else {
                navToHome();
            }
        });
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                navToHome();
            }
        });
    }

    private void navToHome() {
        // A Handler made with no arguments posts to the calling thread's looper, here the main
        // thread. After SPLASH_TIME_OUT it opens home and finishes, so back does not return to the
        // splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent();
                intent.setClass(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Creates the database, then applies the same one-time access update as the existing-database
     * branch. An IOException is rethrown as an Error, which reaches the crash handler set in
     * onCreate.
     */
    private void loaddb(DataBaseHelper myDbHelper) {
        try {
            myDbHelper.createDataBase();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean isb = sharedPreferences.getBoolean("DBUPDATED1", false);
            if (!isb) {
                myDbHelper.update_access_table();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("DBUPDATED1", true);
                editor.commit();
            }
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
    }

    /**
     * Reads the file into a buffer sized from its length and returns it as Base64 without line
     * breaks. If reading throws, the zero-filled buffer is encoded instead.
     */
    private String encodeFileToBase64Binary(File file) {

        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(
                    new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String basestring = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return basestring;
    }

}
