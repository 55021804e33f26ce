package technology.dubaileading.maccesskiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import technology.dubaileading.maccess2.AnyOrientationCaptureActivity;
import technology.dubaileading.maccess2.HomeActivity;
import technology.dubaileading.maccess2.ProjectListActivity;

/** The alarm-driven employee exchange with the legacy API, and choosing a project. */
@RunWith(RobolectricTestRunner.class)
public class LegacySyncTest {
    private final AppRunner runner = new AppRunner();

    @Test
    public void alarmSendsCardChangesAndFetchesServerEmployees() throws Exception {
        Fixtures.registered();
        // The warehouse device: no other test asks the legacy API for its employees.
        AppRunner.prefs().edit().putString("DeviceID", "kiosk-warehouse").commit();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        String card = String.format("04%08X", new java.util.Random().nextInt());
        Fixtures.db().update_employee_nfc_status("E001", card);
        runner.launch(1500);
        runner.until(HomeActivity.class);

        AlarmManager alarms = (AlarmManager) AppRunner.app().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        runner.follow(100);
        Intent service = shadowOf(AppRunner.app()).getNextStartedService();
        assertEquals(EmployeeService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(EmployeeService.class, service).create().handleIntent();

        assertTrue(BackendServer.received().contains("employee E001 card " + card + " from kiosk-warehouse"));
        assertEquals("Omar Farouk", Fixtures.db().get_employee_compid("E002").getName());
        assertEquals("04A1B2C3D4E5F6", Fixtures.db().get_employee_compid("E002").getTaguid());
        assertNull("inactive on the server", Fixtures.db().get_employee_compid("E003").getName());
        assertEquals("Warehouse door", AppRunner.prefs().getString("DEVICENAME", null));
    }

    @Test
    public void firstListOfANewDeviceBringsEveryActiveEmployee() {
        Fixtures.registered();
        AppRunner.prefs().edit().putString("IP", "backend.example").commit();
        Robolectric.buildIntentService(EmployeeService.class, new Intent(AppRunner.app(), EmployeeService.class))
                .create().handleIntent();
        assertEquals("Aisha Khan", Fixtures.db().get_employee_compid("E001").getName());
        assertEquals("Omar Farouk", Fixtures.db().get_employee_compid("E002").getName());
    }

    @Test
    public void offlineServiceKeepsPendingLogsInTheirOwnFile() throws Exception {
        Fixtures.registered();
        AppRunner.prefs().edit().putBoolean("EXTMEMORY", false).commit();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        Fixtures.access("E001", "2026-12-04 08:00:00.0", 1, 2);
        Fixtures.offline();
        Robolectric.buildIntentService(EmployeeService.class, new Intent(AppRunner.app(), EmployeeService.class))
                .create().handleIntent();
        File dir = new File(AppRunner.app().getFilesDir(), "maccess");
        assertTrue(Files.readString(new File(dir, "accessdb.xml").toPath()).contains("<id>E001</id>"));
        assertFalse("the database backup's name", new File(dir, "manage.s3db").exists());
    }

    @Test
    public void chosenProjectShowsOnHomeAndUnlocksQr() {
        Fixtures.registered();
        AppRunner.prefs().edit().putBoolean("ISPROJECT", true).commit();
        runner.launch(1500);
        runner.until(HomeActivity.class);
        runner.click(R.id.layout_projectname);
        ProjectListActivity projects = runner.until(ProjectListActivity.class);
        ListView list = projects.findViewById(R.id.list);
        runner.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Metro Depot", ((TextView) row).getText().toString());
        list.performItemClick(row, 1, 1);

        runner.until(HomeActivity.class);
        assertTrue(runner.visibleTexts().contains("Metro Depot"));
        assertEquals("4", AppRunner.prefs().getString("PROJECTID", null));
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.CAMERA);
        runner.click(R.id.qrbtn);
        runner.until(AnyOrientationCaptureActivity.class);
        assertFalse(ShadowToast.showedToast("Please Select Project"));
    }

    private ListView projectsOffline(String message) {
        ProjectListActivity projects = (ProjectListActivity) runner.start(
                new Intent(AppRunner.app(), ProjectListActivity.class), 100);
        runner.untilToast(message);
        return projects.findViewById(R.id.list);
    }

    @Test
    public void serverDownShowsSavedProjects() {
        Fixtures.registered();
        technology.dubaileading.maccess2.model.Project saved = new technology.dubaileading.maccess2.model.Project();
        saved.id = 9;
        saved.name = "Saved Site";
        Fixtures.db().add_projects(java.util.Collections.singletonList(saved));
        AppRunner.prefs().edit().putString("IP", "down.example").commit();
        ListView list = projectsOffline("Network error, showing Offline Saved Projects");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void refusedListKeepsSavedProjects() {
        Fixtures.registered();
        AppRunner.prefs().edit().putString("DeviceID", "kiosk-unknown").putString("IP", "backend.example").commit();
        ListView list = projectsOffline("Device not registered, Showing Offline Saved Projects");
        assertEquals(0, list.getAdapter().getCount());
    }
}
