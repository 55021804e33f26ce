package technology.dubaileading.maccesskiosk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import technology.dubaileading.maccess2.AnyOrientationCaptureActivity;
import technology.dubaileading.maccess2.TACloudProApplication;

/**
 * Runs the app as Android would, with Robolectric as host: starts the launcher activity of the
 * manifest, then every activity the app starts, keeping a back stack; an activity that finishes
 * hands its result to the one below and that one resumes.
 */
public class AppRunner {
    /**
     * The three lists run in parallel, one index per activity; open and close always change all
     * three together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    /** Intents for other apps (store, browser): nothing here answers them. */
    public final List<Intent> external = new ArrayList<>();

    /** The id of this device, as the backend's data knows it. */
    public static final String DEVICE_ID = "kiosk-gate-1";

    public AppRunner() {
        // The backend must be up before the app sends its first request.
        BackendServer.ensureRunning();
        // The database helpers are singletons: each test gets a new app, so a new helper too.
        clearStatic("technology.dubaileading.maccess2.utils.DataBaseHelper", "sInastance");
        // Field names must match the helpers exactly; if one changes, every test fails here with
        // IllegalStateException.
        clearStatic("technology.dubaileading.maccesskiosk.utils.DataBaseHelper", "sInastance");
        // The app reads this as its device id, so it matches the device the backend's data knows.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from the manifest's launcher activity and follows it for {@code ms}. */
    public Activity launch(long ms) {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent, ms);
    }

    /** Starts one activity as if another app or the system sent the intent. */
    public Activity start(Intent intent, long ms) {
        // Request code -1 means no result is returned to any screen.
        open(intent, -1);
        return follow(ms);
    }

    /**
     * Lets {@code ms} of main-thread time pass (background threads run meanwhile), then opens what
     * was started and closes what finished, until nothing changes; returns the activity on top.
     */
    public Activity follow(long ms) {
        // For example, 500 ms runs ten 50 ms steps; 50 ms runs five 10 ms steps, because a step is
        // never under 10 ms.
        long step = Math.max(ms / 10, 10);
        for (long t = 0; t < ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
            // idleFor only moves the looper clock, so a real sleep gives background threads wall
            // time.
            sleep(5);
        }
        settle();
        return top();
    }

    /** Runs the app until the condition holds (network replies take real time); fails after 20 s. */
    public Activity until(BooleanSupplier condition) {
        // 20 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + top() + " (other apps asked: " + external
                        + "), last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Each pass moves the looper clock on by 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
            sleep(20);
        }
        settle();
        return top();
    }

    /** Runs the app until the given screen is on top. */
    public <T extends Activity> T until(Class<T> screen) {
        until(() -> screen.isInstance(top()));
        return screen.cast(top());
    }

    /**
     * Runs the app until no backend request is in flight and every reply has been handled (Home,
     * for one, uploads stored attendance when its device check comes back).
     */
    public void untilNetworkIdle() {
        until(() -> {
            try {
                // Reads the app's queue and Volley's current-request set by field name; renaming
                // either one throws IllegalStateException.
                Field queue = TACloudProApplication.class.getDeclaredField("requestQueue");
                queue.setAccessible(true);
                Object requests = queue.get(TACloudProApplication.getInstance());
                // With no queue, nothing has been sent, so the network is idle.
                if (requests == null) {
                    return true;
                }
                Field current = requests.getClass().getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                Set<?> inFlight = (Set<?>) current.get(requests);
                // Locks the set, as the queue does while it adds and removes requests.
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Runs the app until the toast shows. */
    public void untilToast(String text) {
        until(() -> ShadowToast.showedToast(text));
    }

    /** Hands an intent to the top screen, as the system does for a single-top activity. */
    public void newIntent(Intent intent) {
        // The top screen gets the intent and is not recreated; this throws if the stack is empty.
        stack.get(stack.size() - 1).newIntent(intent);
        settle();
    }

    /** Waits for the QR scanner and hands it the scanned text, as a scan does. */
    public void scanned(String text) {
        Activity scanner = until(AnyOrientationCaptureActivity.class);
        // These are the extras the app reads from a scan result.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        scanner.finish();
    }

    /** Clicks a view of the top screen. */
    public void click(int id) {
        View view = top().findViewById(id);
        // Fails here when no listener is set, rather than timing out later.
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + view);
        }
        settle();
    }

    private void settle() {
        boolean changed = true;
        // Repeats until a pass neither opens nor closes anything, because a resumed screen may
        // start or finish another.
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next;
            while ((next = nextStarted()) != null) {
                // An intent without a component is meant for another app; it is recorded, not
                // opened.
                if (next.intent.getComponent() == null) {
                    external.add(next.intent);
                } else {
                    open(next.intent, next.requestCode);
                    changed = true;
                }
            }
            // Works from the top down, so removing index i leaves the lower indexes valid.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
    }

    private ShadowActivity.IntentForResult nextStarted() {
        // With no screen open yet, starts come from the application itself.
        if (stack.isEmpty()) {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1, null);
        }
        return shadowOf(top()).getNextStartedActivityForResult();
    }

    private void open(Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            // The screen below is paused and stopped, as when a new screen covers it.
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        stack.add(controller);
        requestCodes.add(requestCode);
        intents.add(intent);
        controller.create();
        // A screen that finishes in onCreate is never started; the next settle pass closes it.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Intent intent = intents.remove(index);
        Activity finished = controller.get();
        // Checked after removal: the index equals the new size only if the closed screen was on
        // top.
        boolean wasTop = index == stack.size();
        controller.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // A result is passed back only for a start that asked for one (request code 0 or
            // more).
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(intent,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            // Only the screen that becomes the top is restarted.
            below.restart().start().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The texts a user sees on the top screen: visible text views, and hints of empty fields. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText shows its hint; any other TextView shows its text, even when that
            // text is empty.
            CharSequence text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the top screen into a PNG file. */
    public void screenshot(String path) throws Exception {
        View decor = top().getWindow().getDecorView();
        // At least 1×1, because a view not laid out yet is 0 wide and createBitmap rejects a size
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    private static void clearStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            // The instance argument is null because the field is static.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
