/*
 * Uploads the device log file collected by HyperLog to a logging endpoint as a Base64 string
 * inside a JSON body, then stops itself. Each start runs onHandleIntent on the IntentService
 * worker thread. On Android O and later it first puts the service in the foreground, then posts
 * the log if the network is available. The logs are deleted only after a successful response; on
 * an error, no network or no log file they are kept and the service just stops.
 */
package technology.dubaileading.maccess2;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.hypertrack.hyperlog.HyperLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import technology.dubaileading.maccess2.Listeners.ServiceListener;
import technology.dubaileading.maccess2.controller.JsonUtils;
import technology.dubaileading.maccess2.controller.ServiceUtils;
import technology.dubaileading.maccess2.model.LogDebug;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.R;

public class LoggingService extends IntentService {

    public LoggingService() {
        super("LoggingService");
    }

    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.maccessandroid.LoggingService";


    @Override
    protected void onHandleIntent(Intent intent) {

        // startMyOwnForeground uses NotificationChannel, which exists only from API 26, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startMyOwnForeground();

        }
        pushLogsToServer();
    }

    private void pushLogsToServer() {
        AttendHelper attendHelper = new AttendHelper(getApplicationContext());
        if (attendHelper.isNetworkAvailable()) {
			
            File logFile = HyperLog.getDeviceLogsInFile(this);
            if (logFile == null) {
                stop_service();
                return;
            }
            String base64EncodedFileString = encodeFileToBase64Binary(logFile);
            LogDebug logDebug = new LogDebug();
            logDebug.setFile(base64EncodedFileString);

            // The request completes asynchronously through serviceListener, which decides whether
            // the logs are deleted.
            ServiceUtils.funcJsonObjectRequestPOST1("https://api.logs.example/api/uploadLog", serviceListener, JsonUtils.getJsonString(logDebug), null);


        } else {

            stop_service();

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {

        // A notification channel is required on API 26 and later for the foreground notification;
        // 3 is the notification id passed to startForeground.
        NotificationChannel serviceChannel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID_SERVICE,
                "My Background Service", NotificationManager.IMPORTANCE_NONE);
        serviceChannel.setLightColor(Color.BLUE);
        serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);


        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(serviceChannel);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("pushing log file")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(3, notification);
    }

    private String encodeFileToBase64Binary(File file) {
        String encodedFile;
        // The whole file is read into one array sized from file.length() cast to int. NO_WRAP
        // produces a single line without newline characters, usable as a JSON string value.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        encodedFile = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return encodedFile;
    }

    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onServiceResponse(String response) {
            // Clearing happens only here, after the server has answered.
            HyperLog.deleteLogs();
            stop_service();
        }

        @Override
        public void onServiceError(String error) {
            stop_service();
        }
    };

    private void stop_service() {
        stopSelf();

    }
}
