/*
 * Checks two start-up paths of the kiosk app. In the first, a fresh install opens on the admin
 * login screen with the bundled database present but holding no employees. In the second, a crash
 * on a background thread brings the app back to the splash screen with an error report, and the
 * process is ended.
 */
package technology.dubaileading.maccesskiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newInstallStartsOnAdminLoginWithDatabaseCopied() {
        AppRunner runner = new AppRunner();
        Activity screen = runner.launch(3000);

        assertEquals(technology.dubaileading.maccess2.LoginActivity.class, screen.getClass());
        assertTrue(runner.visibleTexts().contains("Username"));
        // Opened read-only, so a database file the app never copied makes the open fail instead of
        // yielding a new empty database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppRunner.app().getDatabasePath("tacloudpro.s3db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM employee", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void uncaughtExceptionRestartsAtSplashWithTheReport() throws InterruptedException {
        AppRunner runner = new AppRunner();
        runner.launch(3000);
        // The exception is thrown on its own thread so it reaches the default uncaught-exception
        // handler rather than the test thread; join ensures the handler has run before the screens
        // are followed.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("reader unplugged");
        });
        worker.start();
        worker.join();
        Activity screen = runner.follow(100);

        assertEquals(technology.dubaileading.maccess2.SplashActivity.class, screen.getClass());
        String report = screen.getIntent().getStringExtra("error");
        assertTrue(report.contains("CAUSE OF ERROR") && report.contains("reader unplugged"));
        // Besides restarting at the splash screen, the handler must kill the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
