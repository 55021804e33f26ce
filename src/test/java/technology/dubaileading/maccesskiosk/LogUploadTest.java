package technology.dubaileading.maccesskiosk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both copies of LoggingService upload the kept device logs, which are deleted once the server has them. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private final AppRunner runner = new AppRunner();

    private void uploads(Class<? extends IntentService> service, String marker, String host) throws Exception {
        File logs = new File(AppRunner.app().getFilesDir(), "hyperlog.log");
        Files.writeString(logs.toPath(), "I/Home: " + marker + "\n");
        Robolectric.buildIntentService(service, new Intent(AppRunner.app(), service)).create().handleIntent();
        runner.until(() -> !logs.exists());
        assertTrue(BackendServer.received().contains("log file " + (marker.length() + 9) + " chars"));
        assertTrue(BackendServer.received().contains("https POST " + host + "/api/uploadLog"));
    }

    @Test
    public void maccess2ServiceUploadsOverHttps() throws Exception {
        uploads(technology.dubaileading.maccess2.LoggingService.class, "maccess2 upload check", "api.logs.example");
    }

    @Test
    public void kioskServiceUploads() throws Exception {
        uploads(LoggingService.class, "kiosk upload check 2", "api.kiosk-logs.example");
    }

    @Test
    public void withoutLogsNothingIsSent() {
        int before = BackendServer.received().size();
        Robolectric.buildIntentService(LoggingService.class, new Intent()).create().handleIntent();
        runner.follow(500);
        assertFalse(BackendServer.received().size() > before);
    }
}
