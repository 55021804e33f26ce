// Filled by the issue titled "Attendance: ReaderActivity records attendance by PIN, QR, NFC card and iris".
package technology.dubaileading.maccess2;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen that marks attendance; it does nothing yet and returns at once.
 */
public class ReaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
