package technology.dubaileading.maccesskiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.arjsna.passcodeview.PassCodeView;
import technology.dubaileading.maccess2.AdminMenuActivity;
import technology.dubaileading.maccess2.HomeActivity;
import technology.dubaileading.maccess2.IrisCaptureVerifyActivity;
import technology.dubaileading.maccess2.PinActivity;
import technology.dubaileading.maccess2.ReaderActivity;
import technology.dubaileading.maccess2.utils.AttendHelper;

/**
 * Iris enrollment and verification with the camera stand-in; the system property iris.eye names
 * the eye in front of the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class IrisTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void irisOn() {
        Fixtures.registered();
        AppRunner.prefs().edit().putBoolean("ISIRIS", true).commit();
        Fixtures.employee(1, "E001", "Aisha Khan", "123456", null, null);
        Fixtures.employee(2, "E002", "Omar Farouk", "654321", null, null);
    }

    @After
    public void nobodyAtTheCamera() {
        System.clearProperty("iris.eye");
        System.clearProperty("iris.connected");
    }

    private String text(int id) {
        return ((TextView) runner.top().findViewById(id)).getText().toString();
    }

    /** Enrolls both eyes of the employee through the employee view, as the admin does. */
    private void enroll(String compid) {
        runner.start(new Intent(AppRunner.app(), EmployeeViewActivity.class).putExtra("EMPID", compid), 300);
        assertTrue(runner.visibleTexts().contains("IRIS: Unregistered"));
        runner.click(R.id.irisreg);
        runner.until(IrisCaptureEnrollActivity.class);
        runner.until(() -> text(R.id.device_status).equals("Device connected."));
        System.setProperty("iris.eye", compid + "-left");
        runner.click(R.id.startbtn);
        runner.until(() -> text(R.id.iris_scan_message).equals("First Eye Registration is done successfully."));
        System.setProperty("iris.eye", compid + "-right");
        runner.click(R.id.startbtn);
        runner.until(EmployeeViewActivity.class);
        runner.top().finish();
        runner.follow(100);
        System.clearProperty("iris.eye");
    }

    @Test
    public void enrollStoresBothEyesWithTheEmployee() {
        enroll("E001");
        assertTrue(ShadowToast.showedToast("Both Eyes registered successfully"));
        String template = Fixtures.db().get_employee_compid("E001").getIristemplate();
        assertTrue(template.matches("[0-9A-F]{256}"));
        assertNull(Fixtures.db().get_employee_compid("E002").getIristemplate());
    }

    private void verifyFromHome(String eye) {
        System.setProperty("iris.eye", eye);
        runner.launch(1500);
        runner.until(HomeActivity.class);
        runner.untilNetworkIdle();
        runner.click(R.id.irisbtn);
    }

    @Test
    public void oneToManyFindsTheEmployeeOfTheEye() {
        enroll("E002");
        AppRunner.prefs().edit().putBoolean("IRIS1N", true).commit();
        verifyFromHome("E002-right");
        runner.until(ReaderActivity.class);
        assertTrue(ShadowToast.showedToast("Verification Success "));
        assertTrue(runner.visibleTexts().contains("Omar Farouk"));
        assertEquals(AttendHelper.IRIS, runner.top().getIntent().getIntExtra("MODE", -1));
    }

    @Test
    public void oneToManyRefusesAnUnknownEyeAndCapturesAgain() {
        enroll("E002");
        AppRunner.prefs().edit().putBoolean("IRIS1N", true).commit();
        verifyFromHome("visitor-left");
        runner.untilToast("Verification failed, IRIS did not match!!!");
        assertEquals(IrisCaptureVerifyActivity.class, runner.top().getClass());
        assertTrue(Fixtures.db().getAccessLogs().isEmpty());

        assertEquals(View.VISIBLE, runner.top().findViewById(R.id.startbtn).getVisibility());
        System.setProperty("iris.eye", "E002-right");
        runner.click(R.id.startbtn);
        runner.until(ReaderActivity.class);
        assertTrue(runner.visibleTexts().contains("Omar Farouk"));

        // The kiosk's verification screen lets the user capture again too.
        System.setProperty("iris.eye", "visitor-left");
        runner.start(new Intent(AppRunner.app(), technology.dubaileading.maccesskiosk.IrisCaptureVerifyActivity.class), 300);
        runner.until(() -> runner.top().findViewById(R.id.startbtn).getVisibility() == View.VISIBLE);
        System.setProperty("iris.eye", "E002-right");
        runner.click(R.id.startbtn);
        runner.until(ReaderActivity.class);
        assertTrue(runner.visibleTexts().contains("Omar Farouk"));
    }

    @Test
    public void failedEyeCaptureIsTakenAgain() {
        String[] compids = {"E001", "E002"};
        Class<?>[] screens = {technology.dubaileading.maccess2.IrisCaptureEnrollActivity.class, IrisCaptureEnrollActivity.class};
        for (int i = 0; i < screens.length; i++) {
            String compid = compids[i];
            runner.start(new Intent(AppRunner.app(), screens[i]).putExtra("USERID", compid), 300);
            runner.until(() -> text(R.id.device_status).equals("Device connected."));
            // Nobody at the camera: the capture gives up.
            System.clearProperty("iris.eye");
            runner.click(R.id.startbtn);
            runner.until(() -> runner.top().findViewById(R.id.startbtn).isEnabled());
            assertFalse(text(R.id.iris_scan_message).equals("First Eye Registration is done successfully."));

            System.setProperty("iris.eye", compid + "-left");
            runner.click(R.id.startbtn);
            runner.until(() -> text(R.id.iris_scan_message).equals("First Eye Registration is done successfully."));
            System.setProperty("iris.eye", compid + "-right");
            runner.click(R.id.startbtn);
            runner.until(() -> Fixtures.db().get_employee_compid(compid).getIristemplate() != null);
            runner.follow(100);
        }
    }

    @Test
    public void qrScanAfterIrisByQrMarksAttendance() {
        AppRunner.prefs().edit().putBoolean("IRIS1N", false).putBoolean("IRIS11QR", true).commit();
        verifyFromHome("E001-left");
        runner.scanned("QR-E001");
        runner.until(IrisCaptureVerifyActivity.class);
        runner.untilToast("Verification failed, IRIS did not match!!!");
        runner.top().finish();
        runner.until(HomeActivity.class);

        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.CAMERA);
        runner.click(R.id.qrbtn);
        runner.scanned("QR-E001");
        runner.until(ReaderActivity.class);
    }

    private void oneToOneByPin(String eye, String pin) {
        AppRunner.prefs().edit().putBoolean("IRIS1N", false).putBoolean("IRIS11PIN", true).commit();
        verifyFromHome(eye);
        PinActivity pinScreen = runner.until(PinActivity.class);
        ((PassCodeView) pinScreen.findViewById(R.id.pass_code_view)).setText(pin);
        runner.until(IrisCaptureVerifyActivity.class);
    }

    @Test
    public void oneToOneAfterPinMatchesThatEmployeesEye() {
        enroll("E001");
        oneToOneByPin("E001-left", "123456");
        runner.until(ReaderActivity.class);
        assertTrue(runner.visibleTexts().contains("Aisha Khan"));
    }

    @Test
    public void oneToOneAfterPinRefusesAnotherEye() {
        enroll("E001");
        enroll("E002");
        oneToOneByPin("E002-left", "123456");
        runner.untilToast("Verification failed, IRIS did not match!!!");
        assertTrue(Fixtures.db().getAccessLogs().isEmpty());
    }

    @Test
    public void withoutCameraVerificationCloses() {
        System.setProperty("iris.connected", "false");
        AppRunner.prefs().edit().putBoolean("IRIS1N", true).commit();
        verifyFromHome("E001-left");
        runner.until(HomeActivity.class);
        assertTrue(ShadowToast.showedToast("Iris Device not connected!!!"));
    }

    @Test
    public void irisSettingsAreSavedAndTheAdminMenuOpens() {
        AppRunner.prefs().edit().putBoolean("ISFIRST", true).commit();
        for (Class<?> screen : new Class<?>[]{technology.dubaileading.maccess2.IrisSettingActivity.class, IrisSettingActivity.class}) {
            AppRunner.prefs().edit().remove("IRIS1N").remove("IRIS11PIN").commit();
            runner.start(new Intent(AppRunner.app(), screen), 200);
            ((RadioButton) runner.top().findViewById(R.id.iris11)).setChecked(true);
            runner.click(R.id.subbtn);
            assertTrue(ShadowToast.showedToast("Please select any one IRIS 1 to 1 setting"));
            ((android.widget.CheckBox) runner.top().findViewById(R.id.iris11pin)).setChecked(true);
            runner.click(R.id.subbtn);
            runner.until(AdminMenuActivity.class);
            assertTrue(AppRunner.prefs().getBoolean("IRIS11PIN", false));
            assertFalse(AppRunner.prefs().getBoolean("IRIS1N", true));
            assertFalse(AppRunner.prefs().getBoolean("ISFIRST", true));
            runner.top().finish();
            runner.follow(100);
        }
    }
}
