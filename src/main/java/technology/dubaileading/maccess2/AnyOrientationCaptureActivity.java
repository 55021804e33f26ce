/*
 * Reuses the barcode scanner's CaptureActivity unchanged under its own activity class.
 */
package technology.dubaileading.maccess2;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {}
