/*
 * Drives attendance marking from end to end. Fixtures place a registered device, employees and a
 * location in the app's preferences and database, and AppRunner launches the app and steps through
 * its screens. Tests then check the visible texts, toasts, the reader's intent extras or the
 * stored access rows. The PIN, QR and NFC paths all end at ReaderActivity with a MODE extra plus a
 * PIN or UID, and the rows it writes are what the anti-passback and project tests read back.
 */
package technology.dubaileading.maccesskiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.arjsna.passcodeview.PassCodeView;
import technology.dubaileading.maccess2.HomeActivity;
import technology.dubaileading.maccess2.PinActivity;
import technology.dubaileading.maccess2.ReaderActivity;
import technology.dubaileading.maccess2.WriteActivity;
import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.utils.AttendHelper;

/** Marking attendance by PIN, QR and NFC card, registering a card, and the rules of ReaderActivity. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();

    /**
     * Sets up a registered device standing at the fence point with two employees, only E002
     * holding a card tag. It then waits on Home until network traffic settles, so the sync started
     * on resume is done before the test acts.
     */
    private void home() {
        Fixtures.registered();
        Fixtures.locatedAt(25.2049, 55.2709);
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", "QR-E001", null);
        Fixtures.employee(2, "E002", "Omar Farouk", "654321", "QR-E002", "04A1B2C3D4E5F6");
        runner.launch(1500);
        runner.until(HomeActivity.class);
        runner.untilNetworkIdle();
    }

    /**
     * The mock tag's id is the bytes of the hex string; no technologies or extras are attached, so
     * the id is all the app can read.
     */
    private static Tag tag(String hex) {
        return Tag.createMockTag(technology.dubaileading.maccesskiosk.utils.NFCFunctions.hexStringToByteArray(hex),
                new int[0], new Bundle[0], 0);
    }

    /**
     * Packs the tag into the intent a tag discovery delivers; tests hand it to the top activity
     * through runner.newIntent.
     */
    private static Intent tagIntent(String hex) {
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag(hex));
    }

    private List<Access> logs() {
        return Fixtures.db().getAccessLogs();
    }

    /** Home's PIN button (the device is inside its geofence), then the PIN typed in. */
    private void pinAtHome(String pin) {
        home();
        runner.click(R.id.pinbtn);
        PinActivity screen = runner.until(PinActivity.class);
        ((PassCodeView) screen.findViewById(R.id.pass_code_view)).setText(pin);
        runner.until(ReaderActivity.class);
    }

    @Test
    public void pinMarksAnEntry() {
        pinAtHome("123456");
        assertTrue(runner.visibleTexts().contains("Aisha Khan"));
        // The second visible text is the status line; a first mark with nothing on record counts
        // as an entry.
        assertTrue(runner.visibleTexts().get(1).startsWith("Entry @ "));
        Access row = logs().get(0);
        assertEquals("E001", row.empid);
        assertEquals(AttendHelper.PIN, row.getMode());
        // After showing the result, the reader must return to Home on its own.
        runner.until(HomeActivity.class);
    }

    @Test
    public void unknownPinIsRefused() {
        pinAtHome("999999");
        assertTrue(runner.visibleTexts().contains("Employee not found, attendance not marked"));
        // A refused PIN stores no row.
        assertTrue(logs().isEmpty());
    }

    private void scan(String text) {
        // Camera permission is granted first so the QR button can reach the scanner;
        // runner.scanned then supplies the decoded text.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.CAMERA);
        runner.click(R.id.qrbtn);
        runner.scanned(text);
    }

    @Test
    public void qrScanMarksAttendanceOfItsEmployee() {
        home();
        scan("QR-E002");
        runner.until(ReaderActivity.class);
        assertTrue(runner.visibleTexts().contains("Omar Farouk"));
        // Home comes back while the scanner closes and may upload the new row at once.
        assertEquals(AttendHelper.QR, runner.top().getIntent().getIntExtra("MODE", -1));
    }

    @Test
    public void qrOfNoEmployeeIsRefused() {
        home();
        scan("QR-UNKNOWN");
        runner.until(ReaderActivity.class);
        assertTrue(runner.visibleTexts().contains("Employee not found, attendance not marked"));
    }

    @Test
    public void projectModeWithoutProjectAsksForOne() {
        Fixtures.registered();
        // ISPROJECT is on and no PROJECTID is stored, so the QR button must stop with a toast
        // instead of scanning.
        AppRunner.prefs().edit().putBoolean("ISPROJECT", true).commit();
        runner.launch(1500);
        runner.until(HomeActivity.class);
        runner.click(R.id.qrbtn);
        assertTrue(ShadowToast.showedToast("Please Select Project"));
    }

    @Test
    public void cardTapOnFirstDisplayMarksAttendance() {
        Fixtures.nfc();
        home();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(AppRunner.app());
        // With the NFC fixture on, Home must have enabled NFC dispatch for itself.
        assertSame(runner.top(), shadowOf(adapter).getEnabledActivity());
        runner.newIntent(tagIntent("04A1B2C3D4E5F6"));
        runner.until(ReaderActivity.class);
        assertTrue(runner.visibleTexts().contains("Omar Farouk"));
        assertEquals(AttendHelper.NFC, runner.top().getIntent().getIntExtra("MODE", -1));
        assertEquals("04A1B2C3D4E5F6", runner.top().getIntent().getStringExtra("UID"));
    }

    @Test
    public void cardIsRegisteredToAnEmployeeOnce() {
        Fixtures.registered();
        Fixtures.nfc();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        Fixtures.employee(2, "E002", "Omar Farouk", "654321", null, "04A1B2C3D4E5F6");
        // EmployeeViewActivity is opened directly for E001, whose tag is null, skipping Home.
        runner.start(new Intent(AppRunner.app(), EmployeeViewActivity.class).putExtra("EMPID", "E001"), 500);
        assertTrue(runner.visibleTexts().contains("NFC Card : Unregistered"));
        runner.click(R.id.nfcreg);
        runner.until(WriteActivity.class);
        // E002's tag is presented first: it must be refused, leave E001 without a tag and return
        // to the employee view.
        runner.newIntent(tagIntent("04A1B2C3D4E5F6"));
        assertTrue(ShadowToast.showedToast("This card is already registered, Use new card!!!"));
        runner.until(EmployeeViewActivity.class);

        runner.click(R.id.nfcreg);
        runner.until(WriteActivity.class);
        // A tag id no employee holds is accepted and stored as E001's tag uid.
        runner.newIntent(tagIntent("04112233"));
        runner.until(EmployeeViewActivity.class);
        assertTrue(ShadowToast.showedToast("Card registered Successfully!!!"));
        assertEquals("04112233", Fixtures.db().get_employee_compid("E001").getTaguid());
        // The registered label has no space before the colon, unlike the unregistered one;
        // contains needs the exact text.
        assertTrue(runner.visibleTexts().contains("NFC Card: Registered"));
    }

    private Activity mark(String pin) {
        // Opens ReaderActivity directly with a PIN extra, then follows the app for 3500 ms so that
        // this reader has closed before the next mark.
        Activity reader = runner.start(new Intent(AppRunner.app(), ReaderActivity.class)
                .putExtra("PIN", pin).putExtra("MODE", AttendHelper.PIN), 100);
        runner.follow(3500);
        return reader;
    }

    @Test
    public void withAntiPassbackEntriesAndExitsAlternate() {
        Fixtures.registered();
        // With APB on, three marks alternate entry 1, exit 0, entry 1, and the employee's stored
        // entry state ends at the last mark's value, 1.
        AppRunner.prefs().edit().putBoolean("APB", true).commit();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        mark("123456");
        mark("123456");
        mark("123456");
        List<Access> rows = logs();
        assertEquals(3, rows.size());
        assertEquals(1, rows.get(0).entry);
        assertEquals(0, rows.get(1).entry);
        assertEquals(1, rows.get(2).entry);
        assertEquals(1, Fixtures.db().get_employee_compid("E001").getEntry());
    }

    @Test
    public void withoutAntiPassbackEachMarkIsAnEntryAndOpenEntriesCloseAutomatically() {
        Fixtures.registered();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        mark("123456");
        mark("123456");
        List<Access> rows = logs();
        // Without APB, two marks give three rows. The first is an entry, then an AUTO exit stamped
        // with that entry's own time closes it, then comes the second entry.
        assertEquals(3, rows.size());
        assertEquals(1, rows.get(0).entry);
        assertEquals(0, rows.get(1).entry);
        assertEquals(AttendHelper.AUTO, rows.get(1).getMode());
        assertEquals(rows.get(0).time, rows.get(1).time);
        assertEquals(1, rows.get(2).entry);
    }

    @Test
    public void inactiveEmployeeIsRefused() {
        Fixtures.registered();
        Fixtures.employee(3, "E003", "Lina Haddad", "111222", null, null);
        // Status is set to 0 through SQL because the employee fixture always stores 1.
        Fixtures.db().getWritableDatabase().execSQL("UPDATE employee SET status = 0 WHERE compid = ?", new Object[]{"E003"});
        // Here the UID extra carries the company id E003.
        Activity reader = runner.start(new Intent(AppRunner.app(), ReaderActivity.class)
                .putExtra("UID", "E003").putExtra("MODE", AttendHelper.IRIS), 100);
        assertTrue(runner.visibleTexts().contains("Employee is inactive, attendance not marked"));
        assertTrue(logs().isEmpty());
        // Even after refusing, the reader still closes itself.
        runner.follow(3500);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void readerStoresTheChosenProject() {
        Fixtures.registered();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", "QR-E001", null);
        // PROJECTID is stored as the string "4" and comes back in the row as the int 4.
        AppRunner.prefs().edit().putString("PROJECTID", "4").commit();
        runner.start(new Intent(AppRunner.app(), ReaderActivity.class)
                .putExtra("UID", "QR-E001").putExtra("MODE", AttendHelper.QR), 100);
        assertTrue(runner.visibleTexts().contains("Aisha Khan"));
        assertEquals(4, logs().get(0).project_id);
    }
}
