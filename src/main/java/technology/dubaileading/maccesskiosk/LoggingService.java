/*
 * Uploads the device log collected by HyperLog to a server from a background intent service. Each
 * request goes through a foreground notification on Android O and later, a network check, reading
 * the log file, Base64 encoding it into a LogDebug object, and a JSON POST through ServiceUtils.
 * The reply arrives on serviceListener: success deletes the local logs, an error keeps them, and
 * each path ends with stopSelf().
 */
package technology.dubaileading.maccesskiosk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.Nullable;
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
import technology.dubaileading.maccesskiosk.utils.AttendHelper;

public class LoggingService extends IntentService {

    /**
     * Id of the notification channel created for the foreground notification.
     */
    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.maccessandroid.LoggingService";

    public LoggingService() {
        super("LoggingService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Notification channels exist only from API 26, which startMyOwnForeground requires.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }

        pushLogsToServer();
    }

    private void pushLogsToServer() {
        AttendHelper attendHelper = new AttendHelper(getApplicationContext());
        if (attendHelper.isNetworkAvailable() == false) {
            stop_service();
        } else {
            File file = HyperLog.getDeviceLogsInFile(this);
            // A null file means there is nothing to upload, so the service stops.
            if (file == null) {
                stop_service();
            } else {
                String strTextFileToBase64 = encodeFileToBase64Binary(file);

                LogDebug logDebug = new LogDebug();
                logDebug.setFile(strTextFileToBase64);

                String url = "https://api.kiosk-logs.example/api/uploadLog";
                // The call returns before the reply arrives; serviceListener finishes the work.
                ServiceUtils.funcJsonObjectRequestPOST1(url, serviceListener, JsonUtils.getJsonString(logDebug), null);
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID_SERVICE,
                "My Background Service", NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("pushing log file")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(3, notification);
    }

    private String encodeFileToBase64Binary(File yourFile) {
        // The whole file is read into one array sized by its length, then encoded without line
        // breaks so it fits in a single JSON string value; a 10-byte file, for example, becomes 16
        // Base64 characters.
        int size = (int) yourFile.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(yourFile));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onServiceResponse(String response) {
            // Logs are deleted only after the server answers, so a failed upload leaves them for
            // the next run.
            HyperLog.deleteLogs();
            stop_service();
        }

        @Override
        public void onServiceError(String volleyError) {
            stop_service();
        }
    };

    private void stop_service() {
        this.stopSelf();
    }
}
