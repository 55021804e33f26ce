/*
 * Robolectric tests that drive the admin menu, its settings screen, the employee list and both
 * logs screens through AppRunner. Fixtures seeds employees and access rows, and BackendServer
 * answers the requests. Each test seeds its data, opens a screen, and clicks by view id. It then
 * waits on a toast, the top screen or the database, because network replies take real time.
 */
package technology.dubaileading.maccesskiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import technology.dubaileading.maccess2.AdminMenuActivity;
import technology.dubaileading.maccess2.AdminSettingActivity;
import technology.dubaileading.maccess2.EmployeeListActivity;
import technology.dubaileading.maccess2.UnsyncLogsActivity;

/** The admin menu's screens, and the employee and log screens that sync with the backend. */
@RunWith(RobolectricTestRunner.class)
public class AdminMenuTest {
    /**
     * JUnit makes a new instance for each test, and the runner's constructor clears the database
     * helper singletons. Rows stored in one test therefore never reach the next.
     */
    private final AppRunner runner = new AppRunner();

    /**
     * Registers the device, opens the admin menu, and lets 500 ms of main-thread time pass before
     * the test touches its views.
     */
    private void openAdminMenu() {
        Fixtures.registered();
        runner.start(new Intent(AppRunner.app(), AdminMenuActivity.class), 500);
    }

    @Test
    public void employeeSyncFetchesOnlyEmployeesNewerThanTheLastOne() {
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        openAdminMenu();
        runner.click(R.id.emplsync);
        runner.untilToast("Employee sync completed");
        assertEquals(3, Fixtures.db().get_employee_all().size());
        assertEquals("Lina Haddad", Fixtures.db().get_employee_compid("E003").getName());
    }

    @Test
    public void emptyEmployeeTableHidesEmployeeSync() {
        openAdminMenu();
        assertEquals(View.GONE, runner.top().findViewById(R.id.emplsync).getVisibility());
    }

    @Test
    public void settingsAreSavedOnlyWithTimerOfAtLeastFifteen() {
        openAdminMenu();
        runner.click(R.id.profilebtn);
        AdminSettingActivity settings = runner.until(AdminSettingActivity.class);
        ((CheckBox) settings.findViewById(R.id.nfchk)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.apbchk)).setChecked(true);
        EditText timer = settings.findViewById(R.id.timer);
        timer.setText("10");
        runner.click(R.id.subbtn);
        assertTrue(ShadowToast.showedToast("Timer value must be greater than 15."));
        assertFalse(AppRunner.prefs().getBoolean("ISNFC", false));
        // Counting toasts before the second try shows that the oversized value raises exactly one
        // toast, with the same message as 10, not a crash or silence.
        int shown = ShadowToast.shownToastCount();
        timer.setText("99999999999");
        runner.click(R.id.subbtn);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("Timer value must be greater than 15.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRunner.prefs().getBoolean("ISNFC", false));

        // 30 passes the check, so the save goes through. The ticked boxes become true preferences,
        // TIMER is stored as the int 30, and the screen returns to the admin menu.
        timer.setText("30");
        runner.click(R.id.subbtn);
        assertTrue(ShadowToast.showedToast("Settings Updated successsfuly"));
        assertEquals(AdminMenuActivity.class, runner.top().getClass());
        assertTrue(AppRunner.prefs().getBoolean("ISNFC", false));
        assertTrue(AppRunner.prefs().getBoolean("APB", false));
        assertEquals(30, AppRunner.prefs().getInt("TIMER", 0));
    }

    @Test
    public void employeeListSearchesAndOpensTheEmployee() {
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        Fixtures.employee(2, "E002", "Omar Farouk", "654321", null, null);
        openAdminMenu();
        runner.click(R.id.emplbtn);
        EmployeeListActivity list = runner.until(EmployeeListActivity.class);
        ((EditText) list.findViewById(R.id.searchemp)).setText("omar");
        ListView rows = list.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // The row is built through the adapter because performItemClick passes a view to the item
        // click listener.
        View row = rows.getAdapter().getView(0, null, rows);
        rows.performItemClick(row, 0, 0);
        runner.until(EmployeeViewActivity.class);
        assertTrue(runner.visibleTexts().contains("Omar Farouk"));
        assertTrue(runner.visibleTexts().contains("Status : Active"));
    }

    @Test
    public void employeeListWithoutEmployeesCloses() {
        Fixtures.registered();
        runner.start(new Intent(AppRunner.app(), EmployeeListActivity.class), 500);
        assertTrue(ShadowToast.showedToast("No employee DB available, assign Emlpoyees to this device"));
        assertEquals(null, runner.top());
    }

    @Test
    public void unsyncedLogsAreListedWithNamesAndUploaded() {
        Fixtures.registered();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        Fixtures.access("E001", "2026-12-02 09:15:00.0", 1, 1);
        Fixtures.access("E001", "2026-12-02 17:40:00.0", 0, 1);
        UnsyncLogsActivity logs = (UnsyncLogsActivity) runner.start(new Intent(AppRunner.app(), UnsyncLogsActivity.class), 500);
        assertTrue(runner.visibleTexts().contains("Total Unsynchronized logs : 2"));
        ListView rows = logs.findViewById(R.id.logslist);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Aisha Khan( E001 )", ((TextView) row.findViewById(R.id.attendancemode)).getText().toString());
        assertEquals("Entry @ 2026-12-02 09:15:00.0", ((TextView) row.findViewById(R.id.attendancedetail)).getText().toString());

        runner.click(R.id.settings);
        runner.untilToast("Attendence sync completed");
        assertTrue(runner.visibleTexts().contains("Total Unsynchronized logs : 0"));
        // The server log is expected to carry date_time as the Timestamp's epoch milliseconds
        // inside quotes. The test builds the expected value with the same conversion in the
        // default time zone.
        long at = java.sql.Timestamp.valueOf("2026-12-02 17:40:00.0").getTime();
        assertTrue(BackendServer.received().stream().anyMatch(l -> l.startsWith("attendance") && l.contains("\"date_time\":\"" + at + "\"")));

        runner.click(R.id.settings);
        assertTrue(ShadowToast.showedToast("No Pending attendance logs for synchronization"));
    }

    @Test
    public void kioskLogsScreenSendsManyLogsInBatches() {
        Fixtures.registered();
        AppRunner.prefs().edit().putString("organisation_id", "7").commit();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        for (int i = 0; i < 26; i++) {
            Fixtures.access("E001", String.format("2026-12-05 08:%02d:00.0", i), 1, 1);
        }
        runner.start(new Intent(AppRunner.app(), technology.dubaileading.maccesskiosk.UnsyncLogsActivity.class), 500);
        runner.click(R.id.settings);
        assertTrue(ShadowToast.showedToast("Due to high number of unsync attendance logs, only 25 logs will be synchronized"
                + " in one cycle, click refresh again to sync next 25 lot of logs"));
        // Waiting for fewer than 26 rows, rather than an exact count, only proves that a batch was
        // removed. The next line checks that rows still remain.
        runner.until(() -> Fixtures.db().getAccessLogs().size() < 26);
        assertFalse(Fixtures.db().getAccessLogs().isEmpty());

        runner.click(R.id.settings);
        runner.until(() -> Fixtures.db().getAccessLogs().isEmpty());
    }

    @Test
    public void logsScreenDownloadsEmployees() {
        Fixtures.registered();
        runner.start(new Intent(AppRunner.app(), UnsyncLogsActivity.class), 500);
        runner.click(R.id.download);
        runner.untilToast("Employee sync completed");
        assertEquals(3, Fixtures.db().get_employee_all().size());
        runner.click(R.id.download);
        runner.untilToast("already synced");
    }
}
