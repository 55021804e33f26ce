/*
 * Checks what Home does with the backend when it starts or resumes. This covers the device check
 * that can send it back to login, uploading stored attendance and then deleting it, syncing
 * employees and geofences, and the geofence check behind the PIN button, both online and offline.
 * Fixtures set the device state, AppRunner drives the screens, and BackendServer's log shows what
 * the app sent.
 */
package technology.dubaileading.maccesskiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.sql.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import technology.dubaileading.maccess2.HomeActivity;
import technology.dubaileading.maccess2.LoginActivity;
import technology.dubaileading.maccess2.PinActivity;

/** What Home does with the backend on every resume, and the geofence check before PIN entry. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final AppRunner runner = new AppRunner();

    @Test
    public void registeredDeviceStartsOnHomeAfterTheUpdateCheck() {
        Fixtures.registered();
        runner.launch(1500);
        assertEquals(HomeActivity.class, runner.top().getClass());
        assertTrue(runner.visibleTexts().contains("Gate 1"));
    }

    @Test
    public void deviceUnknownToServerIsSentBackToLogin() {
        Fixtures.registered();
        // The backend does not know this id, so Home must clear DeviceID to an empty string and
        // return to login.
        AppRunner.prefs().edit().putString("DeviceID", "kiosk-unknown").commit();
        runner.launch(1500);
        runner.until(LoginActivity.class);
        assertTrue(ShadowToast.showedToast("Device disabled by admin"));
        assertEquals("", AppRunner.prefs().getString("DeviceID", null));
    }

    @Test
    public void storedAttendanceIsUploadedAndThenDeleted() {
        Fixtures.registered();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        // The stored row has entry 1 and mode 2, at the fixture's fixed coordinates.
        Fixtures.access("E001", "2026-12-01 08:30:00.0", 1, 2);
        runner.launch(1500);
        runner.until(() -> Fixtures.db().getAccessLogs().isEmpty());
        // The upload sends the time as epoch milliseconds in a string and the location as
        // "lat,lng". The expected value uses Timestamp.valueOf in the JVM's default zone, just as
        // the fixture did.
        String expected = "\"employee_id\":\"E001\",\"date_time\":\""
                + java.sql.Timestamp.valueOf("2026-12-01 08:30:00.0").getTime() + "\",\"lat_long\":\"25.2048,55.2708\"";
        assertTrue(BackendServer.received().stream().anyMatch(l -> l.startsWith("attendance") && l.contains(expected)
                && l.contains("\"mode\":2,\"entry\":1")));
    }

    @Test
    public void firstHomeSyncsEmployeesAndGeofences() {
        Fixtures.registered();
        AppRunner.prefs().edit().putBoolean("isgeofenceenabled", false).commit();
        runner.launch(1500);
        // The backend's employee list holds three employees, E002 among them.
        runner.until(() -> Fixtures.db().get_employee_all().size() == 3);
        assertEquals("Omar Farouk", Fixtures.db().get_employee_compid("E002").getName());
        // The sync turns the geofence flag on and stores the fences as a string containing their
        // coordinates.
        runner.until(() -> AppRunner.prefs().getBoolean("isgeofenceenabled", false));
        assertTrue(AppRunner.prefs().getString("geofence", "").contains("55.2708"));
    }

    @Test
    public void offlineFirstStartWithNoEmployeesStaysOnHome() {
        Fixtures.registered();
        Fixtures.offline();
        runner.launch(1500);
        runner.untilToast("Internet not available, Please connect to network/internet");
        // Following for 4000 ms shows that having no network and no employees does not move the
        // app off Home.
        runner.follow(4000);
        assertEquals(HomeActivity.class, runner.top().getClass());
    }

    private void pinButtonWithGeofence() {
        Fixtures.registered();
        AppRunner.prefs().edit().putBoolean("isgeofenceenabled", true).commit();
        runner.launch(1500);
        // Waits until the fences are stored so the PIN check has them.
        runner.until(() -> AppRunner.prefs().contains("geofence"));
        runner.click(R.id.pinbtn);
    }

    @Test
    public void insideTheFenceOpensPinEntry() {
        Fixtures.locatedAt(25.2050, 55.2712);
        pinButtonWithGeofence();
        runner.until(PinActivity.class);
        assertTrue(ShadowToast.showedToast("You are inside geofence"));
        LocationManager lm = (LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE);
        // An inside result must come from the last known fix, without the app requesting location
        // updates.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void uploadReplyIsNotTakenForTheFenceCheckReply() {
        Fixtures.registered();
        Fixtures.locatedAt(25.2050, 55.2712);
        AppRunner.prefs().edit().putBoolean("isgeofenceenabled", true).commit();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        // The time is cut to whole seconds so the string stored by Fixtures.access and the epoch
        // millis sent by the upload match exactly.
        Timestamp time = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
        Fixtures.access("E001", time.toString(), 1, 2);
        // Started with no wait so the test can act while the upload is still in flight.
        runner.start(new Intent(AppRunner.app(), HomeActivity.class), 0);
        // Home's device check comes back and starts the upload; its reply is left waiting.
        String sent = "\"date_time\":\"" + time.getTime() + "\"";
        // Runs the main looper until the backend has logged the upload, without waiting for the
        // app to handle the reply.
        while (BackendServer.received().stream().noneMatch(l -> l.startsWith("attendance") && l.contains(sent))) {
            shadowOf(Looper.getMainLooper()).idle();
            AppRunner.sleep(20);
        }
        // The fence check is now sent while the upload reply is pending. The app must open
        // PinActivity from the fence reply and still delete the uploaded row once the upload reply
        // arrives.
        runner.click(R.id.pinbtn);
        runner.until(PinActivity.class);
        runner.until(() -> Fixtures.db().getAccessLogs().isEmpty());
    }

    @Test
    public void outsideTheFenceShowsServerMessage() {
        // This fix is 0.0952 degrees north of the fence point, outside it; the message shown comes
        // from the server's reply.
        Fixtures.locatedAt(25.3000, 55.2708);
        pinButtonWithGeofence();
        runner.untilToast("You are out of geofence");
        assertEquals(HomeActivity.class, runner.top().getClass());
    }

    @Test
    public void offlineCheckUsesStoredFences() {
        Fixtures.locatedAt(25.3000, 55.2708);
        Fixtures.registered();
        // One stored fence of radius 500 at 25.2048,55.2708. The fix at 25.3000 lies about 10.6 km
        // north and must be outside, while 25.2049,55.2709 lies about 15 m away and must be
        // inside.
        AppRunner.prefs().edit().putBoolean("isgeofenceenabled", true)
                .putString("geofence", "[{\"latitude\":25.2048,\"longitude\":55.2708,\"radius\":500}]").commit();
        Fixtures.offline();
        runner.launch(1500);
        runner.until(HomeActivity.class);
        runner.click(R.id.pinbtn);
        assertTrue(ShadowToast.showedToast("Offline mode. You are out of geofence"));

        // Moving the fix and pressing again gives the inside result with no network.
        Fixtures.locatedAt(25.2049, 55.2709);
        runner.click(R.id.pinbtn);
        assertTrue(ShadowToast.showedToast("Offline mode. You are inside geofence"));
        runner.until(PinActivity.class);
    }
}
