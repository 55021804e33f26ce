package technology.dubaileading.maccesskiosk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches it from the manifest's launcher activity, lets the splash
 * time pass, prints the screen that shows with its texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        Activity screen = runner.launch(3000);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : runner.visibleTexts()) {
            System.out.println("  " + text);
        }
        runner.screenshot("target/screen.png");
        System.out.println("Saved target/screen.png");
    }
}
