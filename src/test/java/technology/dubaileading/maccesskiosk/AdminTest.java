/*
 * Robolectric tests of admin login and device registration, driven through AppRunner with
 * BackendServer answering. A helper fills the login fields of whatever screen is on top and
 * submits. Each test then waits for the next screen or a toast. Registration tests also check the
 * saved DeviceID and the request the server logged.
 */
package technology.dubaileading.maccesskiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import technology.dubaileading.maccess2.AdminMenuActivity;
import technology.dubaileading.maccess2.DeviceRegistrationActivity;
import technology.dubaileading.maccess2.HomeActivity;
import technology.dubaileading.maccess2.LoginActivity;

/** Admin login and device registration against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    private final AppRunner runner = new AppRunner();

    /**
     * Works on the top screen, so callers first wait until LoginActivity is on top.
     */
    private void login(String password) {
        ((EditText) runner.top().findViewById(R.id.usenm)).setText("admin");
        ((EditText) runner.top().findViewById(R.id.pwd)).setText(password);
        runner.click(R.id.subbtn);
    }

    @Test
    public void loginFromHomeIconOpensAdminMenuOfRegisteredDevice() {
        Fixtures.registered();
        runner.launch(1500);
        runner.until(HomeActivity.class);
        runner.click(R.id.action_login);
        runner.until(LoginActivity.class);
        login("admin123");
        runner.until(AdminMenuActivity.class);
        assertTrue(AppRunner.prefs().getString("token", "").length() > 10);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        runner.launch(1500);
        runner.until(LoginActivity.class);
        login("wrong");
        runner.untilToast("Invalid username or password");
        assertEquals(LoginActivity.class, runner.top().getClass());
    }

    @Test
    public void newDeviceRegistersAtChosenCompanyAndSite() {
        runner.launch(1500);
        runner.until(LoginActivity.class);
        login("admin123");
        DeviceRegistrationActivity screen = runner.until(DeviceRegistrationActivity.class);
        MaterialSpinner companies = screen.findViewById(R.id.spinner_list_company);
        // The company list arrives from the server after the screen opens, so the test waits for
        // it instead of reading it at once.
        runner.until(() -> companies.getItems() != null && companies.getItems().size() == 4);
        assertEquals("Dubai Leading Technology", companies.getItems().get(1));

        runner.click(R.id.subbtn);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("device name is blank"));
        ((EditText) screen.findViewById(R.id.et_deviceName)).setText("Front desk");
        runner.click(R.id.subbtn);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Please select a company to proceed"));

        companies.getListView().performItemClick(null, 0, 0);
        MaterialSpinner sites = screen.findViewById(R.id.spinner_list_site);
        runner.until(() -> sites.getItems() != null && sites.getItems().contains("Warehouse"));
        runner.click(R.id.subbtn);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Please select a site to proceed"));

        sites.getListView().performItemClick(null, 1, 1);
        runner.click(R.id.subbtn);
        runner.until(HomeActivity.class);
        assertEquals(AppRunner.DEVICE_ID, AppRunner.prefs().getString("DeviceID", null));
        assertTrue(BackendServer.received().stream().anyMatch(l -> l.startsWith("device registered")
                && l.contains("\"device_name\":\"Front desk\"") && l.contains("\"site_id\":12")));
    }

    @Test
    public void siteOfTheCompanyChosenBeforeIsNotRegistered() {
        AppRunner.prefs().edit().putString("token", "t").commit();
        for (Class<?> registration : new Class<?>[]{DeviceRegistrationActivity.class,
                technology.dubaileading.maccesskiosk.DeviceRegistrationActivity.class}) {
            Activity screen = runner.start(new Intent(AppRunner.app(), registration), 100);
            ((EditText) screen.findViewById(R.id.et_deviceName)).setText("Front desk");
            MaterialSpinner companies = screen.findViewById(R.id.spinner_list_company);
            runner.until(() -> companies.getItems() != null && companies.getItems().size() == 4);
            companies.getListView().performItemClick(null, 0, 0);
            MaterialSpinner sites = screen.findViewById(R.id.spinner_list_site);
            runner.until(() -> sites.getItems() != null && sites.getItems().contains("Warehouse"));
            sites.getListView().performItemClick(null, 1, 1);

            // Desert Farms has no sites.
            companies.getListView().performItemClick(null, 2, 2);
            // Lets every request started by the company change finish and be handled, so the
            // submit acts on the state after its reply.
            runner.untilNetworkIdle();
            runner.click(R.id.subbtn);
            runner.untilNetworkIdle();
            assertEquals("Please select a site to proceed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals(registration, runner.top().getClass());
            // Finishing the screen and following 100 ms lets the runner close it, so the next
            // class starts on an empty stack.
            screen.finish();
            runner.follow(100);
        }
    }
}
