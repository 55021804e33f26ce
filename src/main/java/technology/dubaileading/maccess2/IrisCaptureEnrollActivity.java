/*
 * Enrolls one user's two iris templates on an attached iris camera through Iddk2000Apis, then
 * saves the device's stored template for that user in the local database. onResume calls
 * openDevice, which scans for and opens the first device and shows the start button. Each press of
 * start advances eye_registration_status and calls startCamera, which initialises the camera,
 * loads preferences through setNativeConfig and runs a CaptureTask whose template lands in
 * first_eye_template or second_eye_template. After the second eye succeeds, processEnroll clears
 * the gallery, enrolls both templates under userid, commits and stores the result. A USB detach
 * broadcast resets the state flags and calls openDevice again.
 */
package technology.dubaileading.maccess2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.iritech.driver.UsbNotification;
import com.iritech.iddk.android.HIRICAMM;
import com.iritech.iddk.android.Iddk2000Apis;
import com.iritech.iddk.android.IddkCaptureStatus;
import com.iritech.iddk.android.IddkDataBuffer;
import com.iritech.iddk.android.IddkDeviceConfig;
import com.iritech.iddk.android.IddkDeviceInfo;
import com.iritech.iddk.android.IddkEyeSubType;
import com.iritech.iddk.android.IddkImage;
import com.iritech.iddk.android.IddkImageFormat;
import com.iritech.iddk.android.IddkImageKind;
import com.iritech.iddk.android.IddkInteger;
import com.iritech.iddk.android.IddkIrisQuality;
import com.iritech.iddk.android.IddkResult;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;

import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccess2.utils.DemoConfig;
import technology.dubaileading.maccess2.utils.DemoUtility;
import technology.dubaileading.maccess2.utils.IddkCaptureInfo;
import technology.dubaileading.maccesskiosk.utils.NFCFunctions;
import technology.dubaileading.maccesskiosk.R;

public class IrisCaptureEnrollActivity extends Activity {
    private static final int TAB_CAPTURE_INDEX_ID = 0;
    private static final int ABOUT_DIALOG_ID = 0;

    private static final int IRIS_VERIFY = 1;
    private static final int IRIS_ENROLL = 2;
    private static final int IRIS_ENROLL_MORE = 3;
    private static final int IRIS_IDENTIFY = 4;
    /**
     * Appended to the external storage path to form the default output directory when
     * output_dir_pref is not set.
     */
    private static final String OUT_DIR = "/iritech/output/";

    private final Spinner mListOfDevices = null;
    private final Button mStop = null;
    private final boolean mIsBadQualityImage = false;
    /**
     * Static, but replaced by Iddk2000Apis.getInstance on every onCreate.
     */
    private static Iddk2000Apis mApis = null;
    /**
     * Filled by openDevice and passed to every later device call, so openDevice must succeed
     * before any capture or gallery call.
     */
    private HIRICAMM mDeviceHandle;
    /**
     * Written by CaptureTask on its background thread and reset to 0 on the main thread by
     * openDevice, startCamera and the handler; a value of 3 after the capture loop is the only
     * case that yields a template.
     */
    private IddkCaptureStatus mCurrentStatus;
    /**
     * Passed into CaptureTask as params[1], but the task replaces its own iRet with startCapture's
     * result at once and writes the final result back here.
     */
    private IddkResult mCaptureResult;
    private final boolean mIsRegFirstTime = true;
    private final boolean mIsMatchFirstTime = true;
    private IddkCaptureInfo mCaptureInfo;
    private final int mScreenWidth = 0;
    private DemoConfig mDemoConfig;
    /**
     * Static, so the suffix keeps counting across activity instances in the same process: prefix
     * "Unknown" gives "Unknown_0" on the first setNativeConfig call and "Unknown_1" on the next.
     */
    private static int mCaptureCount = 0;
    private UsbNotification mUsbNotification;
    private enum eIdentifyResult {
        IRI_IDENTIFY_DIFFERENT, IRI_IDENTIFY_LOOKLIKE, IRI_IDENTIFY_SAME, IRI_IDENTIFY_DUPLICATED
    }
    private static final String STR_WARNING_QUALITY_ENROLLMENT = "The captured image is enrollable but is not in sufficient quality to warrant the best accuracy."
            + "The subject is recommended to have his/her iris image recaptured with the eye opened widely and moved slowly towards the camera.\n"
            + "Do you want to proceed anyway?";
    private static final String _FORMAT_REJECT_MSG = "The captured image's quality is not sufficient for %s.\n"
            + "Please capture another image with subject's eye opened widely and moved slowly towards the camera.";
    /**
     * Built once from the shared format, with %s replaced by "enrollment".
     */
    private static final String STR_REJECT_ENROLLMENT = String.format(_FORMAT_REJECT_MSG, "enrollment");
    private static final String STR_REJECT_IDENTIFICATION = String.format(_FORMAT_REJECT_MSG, "identification");
    private static final String STR_REJECT_VERIFICATION = String.format(_FORMAT_REJECT_MSG, "verification");

    private TextView title;
    private TextView device_status;
    private TextView iris_reg_message;
    private TextView iris_scan_message;

    private ImageView mCaptureView = null;
    private Button mStart;
    private Bitmap mCurrentBitmap = null;
    private boolean mIspreviewing = false;
    private int irisRegCurrentAction = 0;
    private int mTotalScore;
    private int mUsableArea;
    private String mCurrentDeviceName = "";
    private String mCurrentOutputDir = "";
    private boolean mIsGalleryLoaded = false;
    /**
     * True only between a successful initCamera in startCamera and a successful deinitCamera in
     * stopCamera; onResume skips openDevice while it is set.
     */
    private boolean mIsCameraReady = false;
    private boolean mIsPermissionDenied = false;
    private boolean mIsJustError = false;


    /**
     * Handles the detach message: it clears every capture flag so the next startCamera starts from
     * camera initialisation, then rescans through openDevice, which finishes the activity when no
     * device is found.
     */
    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message aMessage) {
            mIsCameraReady = false;
            mIsPermissionDenied = false;
            mIsGalleryLoaded = false;
            mIspreviewing = false;
            // Relies on onCreate having created mCurrentStatus, which holds because the receiver
            // that sends this message is registered there.
            mCurrentStatus.setValue(0);
            mIsJustError = false;
            openDevice();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iris_capture_enroll);

        mApis = Iddk2000Apis.getInstance(this);

        mIsCameraReady = false;
        mIsPermissionDenied = false;
        mIsGalleryLoaded = false;
        mIspreviewing = false;
        mCurrentStatus = new IddkCaptureStatus();
        mCurrentStatus.setValue(0);
        mIsJustError = false;

        mDeviceHandle = new HIRICAMM();
        mCurrentStatus = new IddkCaptureStatus();
        mCaptureResult = new IddkResult();
        mDemoConfig = new DemoConfig();
        mCaptureInfo = new IddkCaptureInfo();
        mCaptureView = findViewById(R.id.captureview_id);
        title = findViewById(R.id.title);
        device_status = findViewById(R.id.device_status);
        iris_reg_message = findViewById(R.id.iris_reg_message);
        iris_scan_message = findViewById(R.id.iris_scan_message);
        mStart = findViewById(R.id.startbtn);

        mStart.setVisibility(View.GONE);
        iris_reg_message.setVisibility(View.GONE);
        iris_scan_message.setVisibility(View.GONE);
        device_status.setText("Scanning Device ... ");

        // finish() does not end onCreate, so with a missing extra the listener and the USB
        // receiver below are still set up, and onDestroy unregisters the receiver.
        userid = getIntent().getStringExtra("USERID");
        if (userid == null) {
            Toast.makeText(getApplicationContext(), "Invalid User", Toast.LENGTH_SHORT).show();
            finish();
        }

        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The start button drives a three-step state: 0 idle, 1 first eye, 2 second eye.
                // A failed capture steps back to retry that eye. Once at 2 a click does nothing,
                // and stopCamera keeps the button disabled from then on.
                if (eye_registration_status == 0) {
                    eye_registration_status = 1; // First Eye Scan
                    startCamera(true);
                } else if (eye_registration_status == 1) {
                    eye_registration_status = 2; // Second Eye Scan
                    startCamera(true);
                }
            }
        });


        // The filter holds only the detach action, so attaching a device triggers nothing here; a
        // new device is found only by the next openDevice call.
        mUsbNotification = UsbNotification.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, intentFilter);
    }

    /**
     * Opens the first scanned device. Results 0 and 5 from openDevice are both accepted; after
     * that, the start button and messages appear only if getDeviceInfo succeeds and the kernel
     * check passes. Otherwise the status text stays unchanged.
     */
    private void openDevice() {
        IddkResult iRet = new IddkResult();
        mCaptureView.setImageBitmap(null);
        mIsCameraReady = false;
        mIsGalleryLoaded = false;
        mCurrentStatus.setValue(0);
        mIspreviewing = false;
        ArrayList<String> deviceNames = new ArrayList<>();

        iRet = mApis.scanDevices(deviceNames);

        if (iRet.intValue() == 0 && deviceNames.size() > 0) {

            iRet = mApis.openDevice(deviceNames.get(0), mDeviceHandle);

            // Result 6 gets its own message; any other code is shown with its number, and in both
            // cases the activity stays open.
            if (iRet.intValue() == 0 || iRet.intValue() == 5) {

                IddkDeviceInfo deviceInfo = new IddkDeviceInfo();

                iRet = mApis.getDeviceInfo(mDeviceHandle, deviceInfo);

                if (iRet.getValue() != 0)
                    return;

                int kernelVer = deviceInfo.getKernelVersion();
                int kernelRev = deviceInfo.getKernelRevision();

                // Both parts must hold to stop here: version 2 revision 20 returns, while version
                // 2 revision 30 or version 3 revision 10 continue.
                if (kernelVer <= 2 && kernelRev <= 24)
                    return;


                updateCurrentStatus("Device connected.");
                iris_reg_message.setVisibility(View.VISIBLE);
                iris_scan_message.setVisibility(View.VISIBLE);
                mStart.setVisibility(View.VISIBLE);
                mCurrentDeviceName = deviceNames.get(0);
            } else if (iRet.getValue() == 6) {
                updateCurrentStatus("Device access denied. Scanning device ...");
            } else {
                updateCurrentStatus("Open device failed. Scanning device ... " + iRet.getValue());
            }
        } else {
            // Reached when the scan fails or finds no device; the activity closes.
            updateCurrentStatus("Device not found. Scanning device ...");
            mStart.setVisibility(View.GONE);
            iris_reg_message.setVisibility(View.GONE);
            iris_scan_message.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Iris Device not connected !!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Posting to the view lets CaptureTask's background thread call this, because the text is set
     * on the main thread.
     */
    private void updateCurrentStatus(final String currentStatus) {
        device_status.post(new Runnable() {
            @Override
            public void run() {

                device_status.setText(currentStatus);

            }
        });
    }

    /**
     * Copies the default SharedPreferences into mCaptureInfo before each capture. It returns -1
     * only when count_interval_pref is not an integer, and 0 otherwise.
     */
    private int setNativeConfig() {
        mTotalScore = 0;
        mUsableArea = 0;
        irisRegCurrentAction = 0;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String operationMode = pref.getString("operation_mode_pref", "Auto Capture");

        // The default "Auto Capture" matches neither "0" nor "1", so with no saved value the
        // operation mode already in mCaptureInfo is kept.
        if (operationMode.equals("0"))
            mCaptureInfo.setCaptureOperationMode(1);
        else if (operationMode.equals("1"))
            mCaptureInfo.setCaptureOperationMode(2);

        String strCount = pref.getString("count_interval_pref", "3");
        int count = 1;
        try {
            count = Integer.parseInt(strCount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        mCaptureInfo.setCount(count);

        String strCaptureMode = pref.getString("capture_mode_pref", "0");
        if (strCaptureMode.equals("0"))
            mCaptureInfo.setCaptureMode(1);
        else if (strCaptureMode.equals("1"))
            mCaptureInfo.setCaptureMode(2);

        String strQualityMode = pref.getString("quality_mode_pref", "0");
        // "0", "1" and "2" map to 1, 2 and 3; a value that matches no branch leaves the previous
        // quality mode in place.
        if (strQualityMode.equals("0"))
            mCaptureInfo.setQualitymode(1);
        else if (strQualityMode.equals("1"))
            mCaptureInfo.setQualitymode(2);
        else if (strQualityMode.endsWith("2"))
            mCaptureInfo.setQualitymode(3);

        String prefixName = pref.getString("prefix_name_pref", "Unknown");
        mCaptureInfo.setPrefixName(prefixName + "_" + mCaptureCount);
        mCaptureCount++;

        boolean isSaveBest = pref.getBoolean("best_images_pref", true);
        mCaptureInfo.setSaveBest(isSaveBest);

        String ouputDirName = pref.getString("output_dir_pref", Environment.getExternalStorageDirectory().getPath() + OUT_DIR);
        // Makes sure the directory ends in a slash: "/sdcard/out" becomes "/sdcard/out/", while
        // "/sdcard/out/" is kept as it is.
        if (ouputDirName.trim().endsWith("/")) {
            mCurrentOutputDir = ouputDirName;
        } else {
            mCurrentOutputDir = ouputDirName + "/";
        }

        boolean isShowPreview = true;
        IddkDeviceConfig pDeviceConfig = new IddkDeviceConfig();
        // The preview stays on unless the device config is read successfully and reports streaming
        // disabled, so a failed getDeviceConfig still shows the stream.
        IddkResult iRet = mApis.getDeviceConfig(mDeviceHandle, pDeviceConfig);
        if (iRet.getValue() == 0 && pDeviceConfig.isEnableStream() == false)
            isShowPreview = false;

        mCaptureInfo.setShowStream(isShowPreview);
        if (!isShowPreview)
            mCaptureView.setImageBitmap(null);

        mIsCheckDedup = pref.getBoolean("check_dedup_pref", true);
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // stopCamera clears mIsCameraReady after every capture, so returning to this activity
        // after a capture rescans and reopens the device.
        if (!mIsCameraReady && !mIsPermissionDenied) {
            openDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Exceptions from unregistering are caught and ignored, so a receiver that is no longer
        // registered does not crash onDestroy.
        try {
            if (mUsbReceiver != null) {
                unregisterReceiver(mUsbReceiver);
            }
        } catch (Exception e) {
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mUsbNotification.cancelNofitications();
                mUsbNotification.createNotification("IriShield is disconnected.");
                // dispatchMessage calls the handler directly on the receiver's thread instead of
                // queueing the message; the handler ignores the message's what value.
                Message message = Message.obtain(mHandler, TAB_CAPTURE_INDEX_ID, null);
                mHandler.dispatchMessage(message);
            }
        }
    };

    /**
     * Runs one capture session off the main thread. After it ends, the callback receives -1 when
     * the session failed, else the last IddkResult value, and 0 means the eye was captured.
     */
    private class CaptureTask extends AsyncTask<Object, Bitmap, Integer> {

        ImageView captureView = null;
        IddkResult iRet;
        Callback callback;

        /**
         * The callback is invoked from onPostExecute on the main thread with the task's final
         * code.
         */
        public CaptureTask(View captureView2, Callback callback) {
            super();
            captureView = (ImageView) captureView2;
            this.callback = callback;
            captureView.getLayoutParams().width = -10;

            // Integer division gives -10 / 4 = -2, so the height is set to -6.
            captureView.getLayoutParams().height = (captureView.getLayoutParams().width / 4 * 3);
        }

        /**
         * params[0] must be the Iddk2000Apis instance and params[1] an IddkResult. Settings come
         * from mCaptureInfo, so setNativeConfig must have run first. The eye subtype passed to
         * startCapture is always 0.
         */
        @Override
        protected Integer doInBackground(Object... params) {

            ArrayList<IddkImage> images = new ArrayList<IddkImage>();
            IddkCaptureStatus eventStatus = new IddkCaptureStatus(0);
            iRet = (IddkResult) params[1];
            boolean isCapturing = true;
            boolean firstEvent = true;
            Iddk2000Apis apis = (Iddk2000Apis) params[0];
            IddkEyeSubType type = new IddkEyeSubType(0);

            IddkInteger iSize = new IddkInteger();

            iRet = apis.startCapture(
                    mDeviceHandle,
                    mCaptureInfo.getCaptureMode(),
                    mCaptureInfo.getCount(),
                    mCaptureInfo.getQualitymode(),
                    mCaptureInfo.getCaptureOperationMode(),
                    type,
                    true,
                    null
            );

            if (iRet.intValue() != 0) {
                mCaptureResult = iRet;

                return -1;
            }

            // Poll until capture finishes, no frame qualifies, or an error occurs
            while (isCapturing) {

                if (mCaptureInfo.isShowStream()) {

                    // With the stream shown, each successful getStreamImage publishes a preview
                    // frame; result 12293 falls back to reading the capture status instead.
                    iRet = apis.getStreamImage(mDeviceHandle, images, iSize, eventStatus);

                    if (iRet.intValue() == 0) {

                        publishProgress(convertBitmap(images.get(0).getImageData(), images.get(0).getImageWidth(),
                                images.get(0).getImageHeight()));

                    } else if (iRet.intValue() == 12293) {
                        iRet = apis.getCaptureStatus(mDeviceHandle, eventStatus);
                        mCurrentStatus.setValue(eventStatus.getValue());
                    }
                } else {
                    iRet = apis.getCaptureStatus(mDeviceHandle, eventStatus);

                    mCurrentStatus.setValue(eventStatus.getValue());
                    DemoUtility.sleep(60);
                }

                // Status 2 keeps polling and reports "Eye detected" only once, statuses 3 and 5
                // end the loop, and other statuses keep polling. A nonzero result skips this block
                // and ends the loop with that error.
                if (iRet.intValue() == 0) {

                    if (eventStatus.intValue() == 2) {

                        if (firstEvent) {
                            updateCurrentStatus("Eye detected !");

                            mCurrentStatus.setValue(2);
                            firstEvent = false;
                        }
                        continue;
                    } else if (eventStatus.intValue() == 3) {
                        updateCurrentStatus("Capture finished !");
                        mCurrentStatus.setValue(3);
                    } else if (eventStatus.intValue() == 5) {
                        mCurrentStatus.setValue(5);
                    } else {
                        continue;
                    }
                }
                isCapturing = false;
            }

            // For status 3 this value is later overwritten by the template call's result.
            mCaptureResult = iRet;

            // Only a finished capture reads the result image, its quality and its template; every
            // other status ends with the -1 return below.
            if (mCurrentStatus.getValue() == 3) {
                ArrayList<IddkImage> resultImages = new ArrayList<IddkImage>();
                IddkDataBuffer buffer = new IddkDataBuffer();

                iRet = apis.getResultImage(mDeviceHandle,
                        new IddkImageKind(1),
                        new IddkImageFormat(2), (byte) 1,
                        resultImages,
                        iSize);

                // Results 12296 and 12295 are treated like 0 here, so the image is shown and the
                // quality is read for those as well.
                if (iRet.intValue() == 0
                        || iRet.intValue() == 12296
                        || iRet.intValue() == 12295) {
                    publishProgress(convertBitmap(resultImages.get(0).getImageData(), resultImages.get(0).getImageWidth(),
                            resultImages.get(0).getImageHeight()));

                    ArrayList<IddkIrisQuality> irisQuality = new ArrayList<IddkIrisQuality>();

                    iRet = apis.getResultQuality(mDeviceHandle, irisQuality, iSize);


                    if (mDemoConfig.th_qmscore_show) {
                        updateCurrentStatus("Total Score = " + (int) irisQuality.get(0).getTotalScore()
                                + ", Usable Area = " + (int) irisQuality.get(0).getUsableArea());
                    }

                    // The dated folder has no zero padding, and the month is Calendar.MONTH plus
                    // one because Calendar counts months from zero, so the ninth month appears as
                    // 9.
                    if (mCaptureInfo.isSaveBest()) {
                        Calendar cal = Calendar.getInstance();
                        int day = cal.get(Calendar.DATE);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int year = cal.get(Calendar.YEAR);
                        String path = mCurrentOutputDir + "/" + year + "-" + month + "-" + day + "/";
                        File file = new File(path);

                        if (!file.exists()) {
                            boolean result = file.mkdirs();
                            if (false == result) {
                                updateCurrentStatus("Cannot create best image directory.");
                                // Returning here skips template extraction, so this eye stays
                                // unrecorded, and onPostExecute reports the failure.
                                return -1;
                            }
                        }
                    }
                }

                if (iRet.intValue() == 12294) {
                    iRet.setValue(12294);
                    updateCurrentStatus("No frame qualified !");
                }

                // The template is requested even when the image or quality steps failed, but a
                // field is written only on result 0. A failure therefore leaves that eye's
                // previous template, or null, in place.
                iRet = apis.getResultTemplate(mDeviceHandle, buffer);

                if (iRet.intValue() == 0) {
                    if (eye_registration_status == 1) {
                        // These fields are written on the background thread and read by
                        // processEnroll on the main thread, after onPostExecute.
                        first_eye_template = buffer.getData();
                    } else if (eye_registration_status == 2) {
                        second_eye_template = buffer.getData();
                    }
                }
            }

            // Only a finished capture (status 3) gets a template; an aborted one (status 5) fails.
            return mCurrentStatus.getValue() == 3 ? 0 : -1;
        }

        // Expands 8-bit grayscale pixels into opaque ARGB_8888 pixels
        private Bitmap convertBitmap(byte[] data, int width, int height) {

            // Four bytes per pixel: a 640 by 480 frame of 307,200 gray bytes becomes 1,228,800
            // bytes. data must hold at least width times height bytes, or copyPixelsFromBuffer
            // throws.
            byte[] argb = new byte[data.length * 4];

            for (int i = 0; i < data.length; i++) {
                // Equal R, G and B values give the gray shade, and the fourth byte sets full
                // alpha, matching ARGB_8888's in-memory byte order.
                argb[i * 4 + 0] = data[i];
                argb[i * 4 + 1] = data[i];
                argb[i * 4 + 2] = data[i];
                argb[i * 4 + 3] = (byte) 255;
            }

            // Replaced on every frame, so the field always holds the last bitmap published.
            mCurrentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCurrentBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));

            return mCurrentBitmap;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            // Runs on the main thread for each publishProgress call.
            captureView.setImageBitmap(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Running this first clears mIspreviewing and mIsCameraReady, so the next startCamera
            // initialises the camera again; its returned result is ignored here.
            stopCamera(false);
            // A failed task passes its -1 on; otherwise iRet holds the last result the
            // background work produced, 0 once the template was stored.
            callback.run(result != 0 ? result : iRet.getValue());
        }
    }

    /**
     * The button stays disabled until the capture ends or a setup step fails. A second call while
     * mIspreviewing is set starts no new task.
     */
    private void startCamera(final boolean isEnroll) {
        mStart.setEnabled(false);

        IddkResult iRet = new IddkResult();

        if (!mIsCameraReady) {

            IddkInteger width = new IddkInteger(), height = new IddkInteger();
            iRet = mApis.initCamera(mDeviceHandle, width, height);

            if (iRet.intValue() != 0) {
                updateCurrentStatus("Failed to initialize the camera.");
                // The same eye can be started again.
                eye_registration_status--;
                mStart.setEnabled(true);
                return;
            }

            mIsCameraReady = true;
            updateCurrentStatus("Camera ready");
        }

        if (!mIspreviewing) {

            mCurrentStatus.setValue(0);

            // A negative result can only come from an invalid count_interval_pref value.
            if (0 > setNativeConfig()) {
                updateCurrentStatus("Failed to get current setting values.");
                eye_registration_status--;
                mStart.setEnabled(true);
                return;
            }
            // Runs on the main thread. Success at status 1 only shows the second-eye prompt, and
            // the user's next press moves to status 2; success at status 2 starts enrolment.
            CaptureTask task = new CaptureTask(mCaptureView, new Callback() {
                @Override
                public void run(Object args) {
                    int captureResult = (int) args;

                    if (captureResult == 0) {

                        if (eye_registration_status == 1) {
                            startSecondEyeregistration();
                        } else if (eye_registration_status == 2) {
                            mStart.setVisibility(View.GONE);
                            iris_reg_message.setText("Enrolling Now...");
                            iris_scan_message.setText("Second Eye Registration is done successfully.");
                            processEnroll();
                        }
                    } else {
                        // The eye that failed is captured again on the next press of start.
                        eye_registration_status--;
                        mStart.setEnabled(true);
                    }
                }
            });

            // Passes the API instance, the shared result object and the shared status object as
            // params[0] to params[2].
            task.execute(mApis, mCaptureResult, mCurrentStatus);

            // Set after execute returns; onPostExecute, which clears it through stopCamera, runs
            // on the main thread and so cannot run before this line.
            mIspreviewing = true;
        }
    }

    /**
     * Only updates the text; eye_registration_status stays at 1 until the next press on start.
     */
    private void startSecondEyeregistration() {
        iris_reg_message.setVisibility(View.VISIBLE);
        iris_scan_message.setVisibility(View.VISIBLE);
        iris_reg_message.setText("Register Second Eye");
        iris_scan_message.setText("First Eye Registration is done successfully.");
    }

    /**
     * The button is re-enabled only while fewer than two eyes have started: status 1 enables it,
     * status 2 disables it, and a failed second eye's callback decrements the status and
     * re-enables it. Each step clears its flag only on success, so a failing stopCapture returns
     * early and leaves the camera initialised.
     */
    private IddkResult stopCamera(boolean Show) {

        mStart.setEnabled(eye_registration_status < 2);

        IddkResult iRet = new IddkResult();

        iRet.setValue(0);

        if (mIspreviewing) {
            iRet = mApis.stopCapture(mDeviceHandle);

            if (iRet.getValue() != 0)
                return iRet;

            mIspreviewing = false;
        }

        if (mIsCameraReady) {
            iRet = mApis.deinitCamera(mDeviceHandle);

            if (iRet.getValue() != 0)
                return iRet;

            mIsCameraReady = false;
        }

        return iRet;
    }


    /**
     * Removes every id reported by getGalleryInfo, whatever that call returned, and commits after
     * each removal. Unenroll result 16389 is treated like 0, and each failure shows its own toast
     * while the loop continues.
     */
    private void clearAll(){
        ArrayList<String> ids = new ArrayList<>();
        IddkInteger iSize = new IddkInteger();

        IddkResult iRet = mApis.getGalleryInfo(mDeviceHandle, ids, iSize, null, null);
        switch (iRet.getValue()) {
            default:
                for (int i = 0; i < ids.size(); i++) {

                    iRet = mApis.unenrollTemplate(mDeviceHandle, ids.get(i));

                    if (iRet.getValue() == 0
                            || iRet.getValue() == 16389) {
                        iRet = mApis.commitGallery(mDeviceHandle);
                        if (iRet.getValue() != 0) {
                            Toast.makeText(getApplicationContext(), "UnEnroll Failed :" + iRet.getValue(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "UnEnroll Failed :" + iRet.getValue(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Proceeds only when loadGallery returns 0; any other result leaves the screen at "Enrolling
     * Now..." with no message. Both templates are enrolled under the same userid, and each failed
     * step shows its code and keeps the activity open.
     */
    private void processEnroll(){
        ArrayList<String> ids = new ArrayList<>();
        IddkInteger iTotalCapacity = new IddkInteger(), iAvailableCapacity = new IddkInteger();
        IddkResult iRet = mApis.loadGallery(mDeviceHandle, ids, null, iTotalCapacity, iAvailableCapacity);
        switch (iRet.intValue()) {
            case 0:

                // The gallery is emptied before enrolling, so after a successful commit the device
                // holds only this user's entries.
                clearAll();
                if (first_eye_template != null && second_eye_template != null){
                    IddkDataBuffer enrollTempBuf = new IddkDataBuffer();
                    enrollTempBuf.setData(first_eye_template);
                    iRet = mApis.enrollTemplate(mDeviceHandle, userid, enrollTempBuf);

                    if (iRet.getValue() == 0) {
                        enrollTempBuf.setData(second_eye_template);
                        iRet = mApis.enrollTemplate(mDeviceHandle, userid, enrollTempBuf);
                        if (iRet.getValue() == 0) {
                            iRet = mApis.commitGallery(mDeviceHandle);
                            if (iRet.getValue() == 0) {
                                DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(getApplicationContext());
                                // Overwrites enrollTempBuf with the template the device now holds
                                // for userid, and that is what gets stored in the database.
                                iRet = mApis.getEnrolleeTemplate(mDeviceHandle, userid, enrollTempBuf);
                                if (iRet.getValue() == 0) {
                                    iris_reg_message.setText("Both Eyes registered successfully");
                                    Toast.makeText(getApplicationContext(), "Both Eyes registered successfully", Toast.LENGTH_SHORT).show();
                                    NFCFunctions nfcFunctions = new NFCFunctions();
                                    // The device's template bytes are turned into text with
                                    // NFCFunctions.bytesToHex before being saved against userid.
                                    String iris_hex_data = nfcFunctions.bytesToHex(enrollTempBuf.getData());
                                    dataBaseHelper.update_employee_iris_status(userid, iris_hex_data);

                                    finish();
                                } else {
                                    iris_reg_message.setText("Enroll info Failed :" + iRet.getValue());
                                    Toast.makeText(getApplicationContext(), "Enroll info Failed :" + iRet.getValue(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                iris_reg_message.setText("Gallery commit Failed :" + iRet.getValue());
                                Toast.makeText(getApplicationContext(), "Gallery commit Failed :" + iRet.getValue(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            iris_reg_message.setText("Enroll 2 Failed :" + iRet.getValue());
                            Toast.makeText(getApplicationContext(), "Enroll 2 Failed :" + iRet.getValue(), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        iris_reg_message.setText("Enroll 1 Failed :" + iRet.getValue());
                        Toast.makeText(getApplicationContext(), "Enroll 1 Failed :" + iRet.getValue(), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    iris_reg_message.setText("Template null error !!!");
                    Toast.makeText(getApplicationContext(), "Template null", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Set once in onCreate from the USERID extra and used as the enrolment id in processEnroll.
     */
    private String userid;
    private boolean mIsCheckDedup = true;
    private byte[] first_eye_template = null;
    private byte[] second_eye_template = null;
    /**
     * 0 before any capture, 1 while the first eye is being captured and 2 for the second; failures
     * step it back by one.
     */
    private int eye_registration_status = 0;

}
