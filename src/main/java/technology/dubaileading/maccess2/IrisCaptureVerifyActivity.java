/*
 * Drives a USB iris camera through the Iddk2000Apis SDK to check an eye and, on a match, passes
 * the matched id to ReaderActivity. onResume calls openDevice, which opens the first scanned
 * device and, when its gallery loads, clears it and enrolls the iris templates stored for
 * employees in the local database, then starts a capture. startCamera launches CaptureTask, which
 * polls the SDK on a background thread and shows frames. Its onPostExecute stops the camera and
 * runs a callback that calls processVerify1N when no USERID extra was given, and processVerify11
 * otherwise. The flags eye_verification_status, mIspreviewing and mIsCameraReady are shared by
 * these steps and gate new captures, and a USB detach broadcast goes through mHandler back into
 * openDevice.
 */
package technology.dubaileading.maccess2;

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
import com.iritech.iddk.android.IddkComparisonResult;
import com.iritech.iddk.android.IddkDataBuffer;
import com.iritech.iddk.android.IddkDeviceConfig;
import com.iritech.iddk.android.IddkDeviceInfo;
import com.iritech.iddk.android.IddkEyeSubType;
import com.iritech.iddk.android.IddkFloat;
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
import java.util.List;

import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.AttendHelper;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccess2.utils.DemoConfig;
import technology.dubaileading.maccess2.utils.DemoUtility;
import technology.dubaileading.maccess2.utils.IddkCaptureInfo;
import technology.dubaileading.maccesskiosk.utils.NFCFunctions;
import technology.dubaileading.maccesskiosk.R;

public class IrisCaptureVerifyActivity extends Activity {

    private enum eIdentifyResult {
        IRI_IDENTIFY_DIFFERENT, IRI_IDENTIFY_LOOKLIKE, IRI_IDENTIFY_SAME, IRI_IDENTIFY_DUPLICATED
    }

    /**
     * Default output subdirectory, appended to the external storage path in setNativeConfig when
     * no output_dir_pref is stored.
     */
    private final static String OUT_DIR = "/iritech/output/";
    private final static int ABOUT_DIALOG_ID = 0;

    private final Spinner mListOfDevices = null;
    private final Button mStop = null;
    private final boolean mIsBadQualityImage = false;
    private final boolean mIsRegFirstTime = true;
    private final boolean mIsMatchFirstTime = true;

    /**
     * Shared SDK instance, fetched again in each onCreate; every device call in this class goes
     * through it.
     */
    private static Iddk2000Apis mApis = null;
    /**
     * Device handle filled by mApis.openDevice and passed to every later SDK call, so openDevice
     * must succeed before startCamera can do anything useful.
     */
    private HIRICAMM mDeviceHandle = null;
    /**
     * Capture status written by CaptureTask on its background thread and reset to 0 on the UI
     * thread before each capture; doInBackground reads value 3 to decide whether to fetch the
     * result image and template.
     */
    private IddkCaptureStatus mCurrentStatus = null;

    private IddkResult mCaptureResult = null;
    /**
     * Capture settings written by setNativeConfig from shared preferences and read by
     * CaptureTask.doInBackground, so setNativeConfig must run before each task is started.
     */
    private IddkCaptureInfo mCaptureInfo = null;
    /**
     * Supplies th_matching_distance[0], the largest distance the verify methods accept as a match,
     * and th_qmscore_show, which decides whether quality scores are displayed.
     */
    private DemoConfig mDemoConfig = null;
    private UsbNotification mUsbNotification = null;
    private final byte[] second_eye_template = null;

    private static final int IRIS_VERIFY = 1;
    private static final int IRIS_ENROLL = 2;
    private static final int IRIS_ENROLL_MORE = 3;
    private static final int IRIS_IDENTIFY = 4;

    private static final int TAB_CAPTURE_INDEX_ID = 0;

    /**
     * Static, so the number appended to the capture prefix name keeps growing across instances of
     * this activity within one process.
     */
    private static int mCaptureCount = 0;

    /**
     * On a detach it replaces any USB notification with a disconnect notice and hands a message to
     * mHandler, which resets state and tries to reopen the device.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mUsbNotification.cancelNofitications();
                mUsbNotification.createNotification("IriShield is disconnected.");
                // TAB_CAPTURE_INDEX_ID only fills the message's what field; mHandler.handleMessage
                // does not read it.
                Message msg = Message.obtain(mHandler, TAB_CAPTURE_INDEX_ID, null);
                // dispatchMessage calls handleMessage at once on the receiver's thread rather than
                // queuing the message.
                mHandler.dispatchMessage(msg);
            }
        }
    };

    private TextView title = null,
            device_status = null,
            iris_reg_message = null,
            iris_scan_message = null;
    private ImageView mCaptureView = null;
    private Button mStart = null;

    private Bitmap mCurrentBitmap = null;

    /**
     * True from the moment a CaptureTask is launched until stopCamera stops the capture;
     * startCamera will not launch a second task while it is set.
     */
    private boolean mIspreviewing = false;

    private int irisRegCurrentAction = 0;
    private int mTotalScore = 0;
    private int mUsableArea = 0;
    private String mCurrentDeviceName = "";
    private String mCurrentOutputDir = "";
    private boolean mIsGalleryLoaded = false;
    /**
     * Set once initCamera succeeds and cleared by stopCamera after deinitCamera, so onResume
     * reopens the device after every finished capture.
     */
    private boolean mIsCameraReady = false;
    private boolean mIsPermissionDenied = false;
    private boolean mIsJustError = false;
    private boolean mIsCheckDedup = true;
    private final int mScreenWidth = 0;

    private byte[] first_eye_template = null;
    /**
     * 0 means no capture is running. 1 means a capture is running, and its template is kept in
     * first_eye_template. Both the button and openDevice check for 0 before starting, so only one
     * capture runs at a time.
     */
    private int eye_verification_status = 0;
    /**
     * Employee id from the USERID intent extra; null selects 1:N matching against the whole
     * gallery, any other value selects 1:1 matching against that id.
     */
    private String userid = null;

    private final static String STR_WARNING_QUALITY_ENROLLMENT =
            "The captured image is enrollable but is not in sufficient quality to warrant the best accuracy."
                    + "The subject is recommended to have his/her iris image recaptured with the eye opened widely and moved slowly towards the camera.\n"
                    + "Do you want to proceed anyway?";

    private final static String _FORMAT_REJECT_MSG = "The captured image's quality is not sufficient for %s.\n"
            + "Please capture another image with subject's eye opened widely and moved slowly towards the camera.";

    private final static String STR_REJECT_ENROLLMENT = "The captured image's quality is not sufficient for enrollment.\n"
            + "Please capture another image with subject's eye opened widely and moved slowly towards the camera.";

    private final static String STR_REJECT_VERIFICATION =
            "The captured image's quality is not sufficient for verification.\n"
                    + "Please capture another image with subject's eye opened widely and moved slowly towards the camera.";

    private final static String STR_REJECT_IDENTIFICATION =
            "The captured image's quality is not sufficient for identification.\n"
                    + "Please capture another image with subject's eye opened widely and moved slowly towards the camera.";

    /**
     * Builds the SDK objects and views, hides the Start button and messages until a device is
     * found, and registers for USB detach broadcasts; the device itself is opened later in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iris_capture_enroll);

        mApis = Iddk2000Apis.getInstance(this);

        // state
        mIsCameraReady = false;
        // mCurrentStatus is created and zeroed here and then replaced by a fresh instance a few
        // lines below.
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
        mCaptureView = (ImageView) findViewById(R.id.captureview_id);
        title = (TextView) findViewById(R.id.title);
        device_status = (TextView) findViewById(R.id.device_status);
        iris_reg_message = (TextView) findViewById(R.id.iris_reg_message);
        iris_scan_message = (TextView) findViewById(R.id.iris_scan_message);
        mStart = (Button) findViewById(R.id.startbtn);

        mStart.setVisibility(View.GONE);
        iris_reg_message.setVisibility(View.GONE);
        iris_scan_message.setVisibility(View.GONE);

        title.setText("IRIS Verification");
        device_status.setText("Scanning Device ... ");

        // May be null when the starting intent has no USERID extra.
        userid = getIntent().getStringExtra("USERID");

        // The button restarts capture only when no capture is running; the status flag is set
        // before startCamera so a second tap during the capture is ignored.
        mStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (eye_verification_status == 0) {
                    eye_verification_status = 1;
                    startCamera(true);
                }
            }
        });

        // The receiver registered here is unregistered either in processVerify1N's gallery-match
        // path or in onDestroy.
        mUsbNotification = UsbNotification.getInstance(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Removes every template from the device gallery one by one, committing after each removal
     * that returns 0 or 16389 and showing the error code in a toast otherwise; with an empty
     * gallery nothing is done.
     */
    private void clearAll(final Iddk2000Apis apis, final HIRICAMM deviceHandle) {
        final ArrayList<String> enrolleeList = new ArrayList<String>();
        final IddkInteger size = new IddkInteger();

        // Only the enrollee id list is read; the size output is filled but not used.
        apis.getGalleryInfo(deviceHandle, enrolleeList, size, null, null);

        for (int i = 0; i < enrolleeList.size(); i++) {
            final IddkResult iRet = apis.unenrollTemplate(deviceHandle, enrolleeList.get(i));
            if ((iRet.getValue() == 0) || (iRet.getValue() == 16389)) {
                final IddkResult iRetCommit = apis.commitGallery(deviceHandle);

                if (iRetCommit.getValue() != 0) {
                    Toast.makeText(getApplicationContext(),
                            "UnEnroll Failed :" + iRetCommit.getValue(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "UnEnroll Failed :" + iRet.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the UI thread: resets the camera flags, opens the first device found, rejects some
     * kernel versions, syncs employee templates into the gallery and starts the first capture.
     * When no device is found it finishes the activity, so a detach that removes the only device
     * closes this screen.
     */
    private void openDevice() {
        IddkResult iRet = new IddkResult();
        mCaptureView.setImageBitmap(null);

        mIsCameraReady = false;
        mIsGalleryLoaded = false;
        mCurrentStatus.setValue(0);
        mIspreviewing = false;

        final ArrayList<String> deviceList = new ArrayList<String>();
        // Scanning is tried once per call; a failed scan and an empty list both lead to the
        // not-found branch at the end.
        int iRetCode = mApis.scanDevices(deviceList).intValue();
        if ((iRetCode == 0) && (deviceList.size() > 0)) {
            iRet = mApis.openDevice(deviceList.get(0), mDeviceHandle);
            // Results 0 and 5 both count as an open device.
            if ((iRet.intValue() == 0) || (iRet.intValue() == 5)) {
                final IddkDeviceInfo deviceInfo = new IddkDeviceInfo();
                iRet = mApis.getDeviceInfo(mDeviceHandle, deviceInfo);
                // A failed device info read returns silently, leaving the status text as it was
                // and starting no capture.
                if (iRet.getValue() != 0) {
                    return;
                }
                final int kernelVersion = deviceInfo.getKernelVersion();
                final int kernelrevision = deviceInfo.getKernelRevision();
                // Both limits must hold to stop here: kernel 2 revision 24 returns, while kernel 2
                // revision 30 and kernel 3 revision 10 both carry on.
                if ((kernelVersion <= 2) && (kernelrevision <= 24)) {
                    return;
                }
                updateCurrentStatus("Device connected.");
                iris_reg_message.setVisibility(View.VISIBLE);
                iris_scan_message.setVisibility(View.VISIBLE);
                final ArrayList<String> enrolleeList = new ArrayList<String>();
                // enrolleeList gets the ids in the gallery as loaded; clearAll then empties the
                // device gallery, but this list keeps the loaded ids and is used to decide which
                // employees to enroll.
                iRet = mApis.loadGallery(mDeviceHandle, enrolleeList, null, null, null);
                if (iRet.getValue() == 0) {
                    // Template sync and the status messages below happen only when the gallery
                    // load returns 0; capture starts further down either way.
                    clearAll(mApis, mDeviceHandle);
                    String msg = "Device Connected.";
                    List<Employee> empList = DataBaseHelper.getInstance(getApplicationContext()).get_employee_all();
                    if (empList.size() > 0) {
                        int j;
                        for (j = 0; j < empList.size(); j++) {
                            // With a non-empty loaded list, an employee is enrolled only when the
                            // inner search reaches the end without a break and a template is
                            // stored; enrollment errors in this branch are not added to the
                            // message.
                            if (enrolleeList.size() > 0) {
                                int k = 0;
                                for (k = 0; k < enrolleeList.size(); k++) {
                                    if (empList.get(j).getEmpcompid() == enrolleeList.get(k))
                                        break;
                                }
                                if (k == enrolleeList.size() && empList.get(j).getIristemplate() != null) {
                                    IddkDataBuffer template = new IddkDataBuffer();
                                    // The stored template is a hex string and is turned into bytes
                                    // before being handed to the SDK.
                                    byte[] b = NFCFunctions.hexStringToByteArray(empList.get(j).getIristemplate());
                                    template.setData(b);
                                    iRet = mApis.enrollTemplate(mDeviceHandle, empList.get(j).getEmpcompid(), template);
                                    if (iRet.getValue() == 0) {
                                        mApis.commitGallery(mDeviceHandle);
                                    }
                                }
                            } else {
                                // With an empty loaded list every employee with a stored template
                                // is enrolled, and each failure appends that employee's id to msg,
                                // so one failure for id E7 gives "Device Connected. Template
                                // Enroll Error : E7".
                                if (empList.get(j).getIristemplate() != null) {
                                    IddkDataBuffer template = new IddkDataBuffer();
                                    byte[] b = NFCFunctions.hexStringToByteArray(empList.get(j).getIristemplate());
                                    template.setData(b);
                                    iRet = mApis.enrollTemplate(mDeviceHandle, empList.get(j).getEmpcompid(), template);
                                    if (iRet.getValue() == 0) {
                                        mApis.commitGallery(mDeviceHandle);
                                    } else
                                        msg += " Template Enroll Error : " + empList.get(j).getEmpcompid();
                                }
                            }
                        }
                        // The outer loop has no break, so this shows the collected message once
                        // every employee has been handled.
                        if (j == empList.size()) {
                            updateCurrentStatus(msg);
                            iris_reg_message.setText("Scan Any Eye");
                            mStart.setVisibility(View.GONE);
                        }
                    } else {
                        updateCurrentStatus("Device connected no employee synced.");
                        iris_reg_message.setText("Scan Any Eye");
                        mStart.setVisibility(View.GONE);
                    }
                }
                // The first capture starts automatically once the device is open, whatever the
                // gallery load returned.
                mCurrentDeviceName = deviceList.get(0);
                if (eye_verification_status == 0) {
                    eye_verification_status = 1;
                    startCamera(true);
                }
            } else if (iRet.getValue() == 6) // Permission denied
            {
                // The device stays closed here and no capture starts; a later onResume or detach
                // message tries again.
                updateCurrentStatus("Device access denied. " + "Scanning device ...");
            } else {
                updateCurrentStatus("Open device failed. Scanning device ... " + iRet.getValue());
            }
        } else {
            // Covers both a failed scan and a scan that found no device, and closes the activity.
            updateCurrentStatus("Device not found. Scanning device ...");
            mStart.setVisibility(View.GONE);
            iris_reg_message.setVisibility(View.GONE);
            iris_scan_message.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Iris Device not connected!!!",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Posts the text change to the view's thread, so CaptureTask.doInBackground can call this from
     * its worker thread.
     */
    private void updateCurrentStatus(final String newStatus) {
        this.device_status.post(new Runnable() {
            @Override
            public void run() {
                device_status.setText(newStatus);
            }
        });
    }

    /**
     * Resets the capture state and reopens the device after the USB device is detached.
     */
    final Handler mHandler = new Handler() {
        // Both flags that block onResume from reopening are cleared first so openDevice starts
        // from a clean state.
        @Override
        public void handleMessage(final Message msg) {
            mIsCameraReady = false;
            mIsPermissionDenied = false;
            mIsGalleryLoaded = false;
            mIspreviewing = false;
            mCurrentStatus.setValue(0);
            mIsJustError = false;
            openDevice();
        }
    };

    /**
     * Background capture loop: params[0] is the SDK instance and params[1] a result holder; frames
     * and the final image are pushed to captureView through onProgressUpdate, and the last SDK
     * result code is handed to the callback.
     */
    private class CaptureTask extends AsyncTask<Object, Bitmap, Integer> {
        IddkResult iRet;
        ImageView captureView = null;

        /**
         * Sets the view width to half of mScreenWidth minus 10 and the height to three quarters of
         * that width using integer division, so a width of 390 gives 390 / 4 * 3 = 291.
         */
        public CaptureTask(final View captureView, final technology.dubaileading.maccess2.Callback callback) {
            this.captureView = (ImageView) captureView;
            this.callback = callback;
            this.captureView.getLayoutParams().width = mScreenWidth / 2 - 10;
            this.captureView.getLayoutParams().height =
                    this.captureView.getLayoutParams().width / 4 * 3;
        }

        @Override
        protected Integer doInBackground(final Object... params) {
            int retCode = -1;
            ArrayList<IddkImage> streamImage = new ArrayList<IddkImage>();
            IddkCaptureStatus currentStatus = new IddkCaptureStatus(0);
            // iRet is a field so onPostExecute can pass the last SDK result to the callback; the
            // integer returned from doInBackground is not what the callback receives.
            iRet = (IddkResult) params[1];
            final Iddk2000Apis apis = (Iddk2000Apis) params[0];

            final IddkEyeSubType eyeSubType = new IddkEyeSubType(0);
            final IddkInteger streamImageLength = new IddkInteger();

            // Starts the capture with the modes and count from mCaptureInfo; any non-zero result
            // ends the task at once, and the callback then sees that non-zero code and reports
            // failure.
            iRet = apis.startCapture(mDeviceHandle, mCaptureInfo.getCaptureMode(),
                    mCaptureInfo.getCount(), mCaptureInfo.getQualitymode(),
                    mCaptureInfo.getCaptureOperationMode(), eyeSubType, true, null);

            if (iRet.intValue() != 0) {
                retCode = -1;
                mCaptureResult = iRet;
                return retCode;
            }

            boolean isFirstCapture = true;

            // Runs until the status reaches 3 or 5 or an SDK call returns non-zero.
            while (true) {
                // With streaming, each returned frame is drawn; result 12293 switches that round
                // to a plain status poll instead of breaking.
                if (mCaptureInfo.isShowStream()) {
                    iRet = apis.getStreamImage(mDeviceHandle, streamImage, streamImageLength,
                            currentStatus);

                    if (iRet.intValue() == 0) {
                        final Bitmap bmp =
                                convertBitmap(streamImage.get(0).getImageData(),
                                        streamImage.get(0).getImageWidth(),
                                        streamImage.get(0).getImageHeight());
                        this.publishProgress(bmp);
                    } else if (iRet.intValue() == 12293) {
                        iRet = apis.getCaptureStatus(mDeviceHandle, currentStatus);
                        mCurrentStatus.setValue(currentStatus.getValue());
                    }
                } else {
                    // Without streaming the status is polled with a 60 ms pause between rounds.
                    iRet = apis.getCaptureStatus(mDeviceHandle, currentStatus);
                    mCurrentStatus.setValue(currentStatus.getValue());
                    DemoUtility.sleep(60);
                }

                // A status of 2 is announced only on the first round it appears; later rounds with
                // status 2 keep polling silently.
                if (iRet.intValue() == 0) {
                    if (currentStatus.intValue() == 2) // eye detected
                    {
                        if (isFirstCapture) {
                            updateCurrentStatus("Eye detected !");
                            mCurrentStatus.setValue(2);
                            isFirstCapture = false;
                        }
                    } else if (currentStatus.intValue() == 3) // end.
                    {
                        updateCurrentStatus("Capture finished !");
                        mCurrentStatus.setValue(3);
                        break;
                    } else if (currentStatus.intValue() == 5) // end.
                    {
                        // Status 5 leaves the loop with iRet at 0 and skips the result block
                        // below, so the callback receives 0 and verification runs against whatever
                        // the device holds.
                        mCurrentStatus.setValue (5);
                        break;
                    }
                } else
                    break;
            }

            // Keeps the loop's final result for code outside the task; iRet is overwritten by the
            // result calls that follow.
            mCaptureResult = iRet;
            // Image, quality and template are fetched only after status 3.
            if (mCurrentStatus.getValue() == 3) {
                final ArrayList<IddkImage> imageList = new ArrayList<IddkImage>();
                final IddkDataBuffer isoTemplate = new IddkDataBuffer();

                // Results 0, 12296 and 12295 all count as having an image to show.
                iRet =
                        apis.getResultImage(mDeviceHandle, new IddkImageKind(1),
                                new IddkImageFormat(2), (byte) 1, imageList, streamImageLength);
                boolean isResultGot = false;

                if (iRet.intValue() == 0) {
                    isResultGot = true;
                } else if (iRet.intValue() == 12296) {
                    isResultGot = true;
                } else if (iRet.intValue() == 12295) {
                    isResultGot = true;
                }

                if (isResultGot) {
                    Bitmap bmp = null;

                    // Assumes the returned list holds at least one image; the first one is drawn.
                    bmp =
                            convertBitmap(imageList.get(0).getImageData(),
                                    imageList.get(0).getImageWidth(), imageList.get(0)
                                            .getImageHeight());
                    this.publishProgress(bmp);

                    ArrayList<IddkIrisQuality> iQualities = new ArrayList<IddkIrisQuality>();
                    iRet = apis.getResultQuality(mDeviceHandle, iQualities, streamImageLength);
                    // Reads the first quality entry only when scores are to be shown.
                    if (mDemoConfig.th_qmscore_show) {
                        updateCurrentStatus("Total Score = " + (int) iQualities.get(0).getTotalScore() + ", "
                                + "Usable Area = " + (int) iQualities.get(0).getUsableArea());
                    }

                    // When saving is enabled, makes a year-month-day folder under the output
                    // directory; Calendar.MONTH starts at 0, hence the + 1, and the parts are not
                    // zero padded.
                    if (mCaptureInfo.isSaveBest()) {
                        final Calendar cal = Calendar.getInstance();
                        final int day = cal.get(Calendar.DAY_OF_MONTH);
                        final int month = cal.get(Calendar.MONTH) + 1;
                        final int year = cal.get(Calendar.YEAR);

                        String outDir = mCurrentOutputDir;
                        File dir = new File(outDir + "/" + year + "-" + month + "-" + day + "/");
                        if (!dir.exists()) {
                            // A failed mkdirs returns before the template is fetched, so
                            // first_eye_template keeps the value from an earlier capture.
                            if (!dir.mkdirs()) {
                                updateCurrentStatus("Cannot create best image directory.");
                                retCode = -1;
                                return retCode;
                            }
                        }
                    }
                }

                // iRet here holds the quality result when an image was found, otherwise the image
                // result.
                if (iRet.intValue() == 12294) {
                    iRet.setValue(12294);
                    updateCurrentStatus("No frame qualified !");
                }

                // The template is fetched even when no frame qualified; it is kept only while
                // eye_verification_status is 1, and its result code becomes the value the callback
                // receives.
                iRet = apis.getResultTemplate(mDeviceHandle, isoTemplate);
                if (iRet.intValue() == 0) {
                    if (eye_verification_status == 1) {
                        first_eye_template = isoTemplate.getData();
                    }
                }
            }
            retCode = 0;
            return retCode;
        }

        /**
         * Expands a one-byte-per-pixel grey image into ARGB_8888 by writing the grey value into
         * the three colour bytes and 0xFF as alpha; buffer length must equal width times height,
         * so 640 x 480 gives 307200 bytes in and 1228800 out.
         */
        private Bitmap convertBitmap(final byte[] buffer, final int bitmapWidth,
                final int bitmapHeight) {
            final byte[] buf32 = new byte[buffer.length * 4];
            for (int i = 0; i < buffer.length; i++) {
                buf32[i * 4] = buffer[i];
                buf32[i * 4 + 1] = buffer[i];
                buf32[i * 4 + 2] = buffer[i];
                // The fourth byte of each group lands in the alpha slot of Android's ARGB_8888
                // buffer order, so every pixel is fully opaque.
                buf32[i * 4 + 3] = (byte) 0xFF;
            }

            // Each call allocates a new bitmap and stores it in the shared mCurrentBitmap field.
            mCurrentBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            mCurrentBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buf32));
            return mCurrentBitmap;
        }

        @Override
        protected void onProgressUpdate(final Bitmap... bitmaps) {
            // Runs on the UI thread, so frames from doInBackground reach the view safely through
            // publishProgress.
            captureView.setImageBitmap(bitmaps[0]);
        }

        @Override
        protected void onPostExecute(final Integer intValue) {
            // Stopping first clears mIspreviewing and mIsCameraReady, so the next startCamera
            // initializes the camera again.
            stopCamera(false);
            callback.run(iRet.getValue());
        }

        technology.dubaileading.maccess2.Callback callback = null;

    }

    /**
     * Initializes the camera if needed and, when no task is running, reads settings and launches
     * CaptureTask. If either step fails it returns without a task, leaving eye_verification_status
     * at 1 and Start hidden.
     */
    private void startCamera(final boolean enable) {
        mStart.setVisibility(View.GONE);
        IddkResult iRet = new IddkResult();

        if (!mIsCameraReady) {
            final IddkInteger width = new IddkInteger();
            final IddkInteger height = new IddkInteger();

            iRet = mApis.initCamera(mDeviceHandle, width, height);
            if (iRet.intValue() != 0) {
                updateCurrentStatus("Failed to initialize the camera.");
                return;
            } else {
                mIsCameraReady = true;
                updateCurrentStatus("Camera ready");
            }
        }

        // mIspreviewing is set right after execute, so a second call before the task ends starts
        // nothing.
        if (!mIspreviewing) {
            mCurrentStatus.setValue(0);

            // setNativeConfig returns -1 only when the count preference is not a number.
            if (setNativeConfig() < 0) {
                updateCurrentStatus("Failed to get current setting values.");
                return;
            }
            new CaptureTask (mCaptureView, new technology.dubaileading.maccess2.Callback() {

                @Override
                public void run(Object data) {
                    // value is the SDK result code from the task; 0 means the final call
                    // succeeded.
                    Integer value= (Integer)data;
                    if(value==0)
                    {
                        updateCurrentStatus("Cature done.");
                        if (eye_verification_status == 1) {
                            // A null userid, meaning no USERID extra, selects matching against the
                            // whole gallery.
                            if (userid == null) {
                                processVerify1N();
                            } else
                                processVerify11();
                        }

                    }
                    else
                    {
                        updateCurrentStatus("Cature failed."+value.toString());
                    }
                    // Unless a match has closed the screen, Start begins another capture.
                    eye_verification_status = 0;
                    mStart.setVisibility(View.VISIBLE);
                }
            }).execute(mApis, mCaptureResult, mCurrentStatus);
            mIspreviewing = true;
        }

    }

    /**
     * Stops the capture and then releases the camera, returning the first non-zero SDK result; the
     * matching flag stays set on failure so a later call tries that step again. With nothing
     * running it returns 0.
     */
    private IddkResult stopCamera(final boolean enable) {
        // Both branches hide the Start button.
        if(eye_verification_status<1)
            mStart.setVisibility(View.GONE);
        else
            mStart.setVisibility(View.GONE);
        IddkResult iRet = new IddkResult();
        iRet.setValue(0);
        if (mIspreviewing) {
            iRet = mApis.stopCapture(mDeviceHandle);
            if (iRet.intValue() != 0) {
                return iRet;
            }
            mIspreviewing = false;
        }
        if (mIsCameraReady) {
            iRet = mApis.deinitCamera(mDeviceHandle);
            if (iRet.intValue() != 0) {
                return iRet;
            } else {
                mIsCameraReady = false;
            }
        }
        return iRet;
    }

    /**
     * Copies preference values into mCaptureInfo and reads the stream setting from the device.
     * String values "0" and "1" map to SDK modes 1 and 2; any other value leaves that mode
     * unchanged in mCaptureInfo.
     */
    private int setNativeConfig() {
        mTotalScore = 0;
        mUsableArea = 0;
        irisRegCurrentAction = 0;

        final SharedPreferences preference =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The default "Auto Capture" matches neither string, so without a stored value the
        // operation mode is never set here.
        String operationMode =
                preference.getString("operation_mode_pref", "Auto Capture");
        if (operationMode.equals("0")) {
            mCaptureInfo.setCaptureOperationMode(1);
        } else if (operationMode.equals("1")) {
            mCaptureInfo.setCaptureOperationMode(2);
        }

        // The default is 3; a value such as "abc" makes this method return -1 and startCamera
        // report failure.
        String count =
                (preference.getString("count_interval_pref", "3")).toString();
        int countNumber = 0;
        try {
            countNumber = Integer.parseInt(count);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        mCaptureInfo.setCount(countNumber);

        String captureMode = preference.getString("capture_mode_pref", "0");
        if (captureMode.equals("0")) {
            mCaptureInfo.setCaptureMode(1);
        } else if (captureMode.equals("1")) {
            mCaptureInfo.setCaptureMode(2);
        }

        // "0" maps to 1, "1" to 2, and any other value ending in "2", such as "2" or "12", maps to
        // 3.
        String qualityMode = preference.getString("quality_mode_pref", "0");
        if (qualityMode.equals("0")) {
            mCaptureInfo.setQualitymode(1);
        } else if (qualityMode.equals("1")) {
            mCaptureInfo.setQualitymode(2);
        } else if (qualityMode.endsWith("2")) {
            mCaptureInfo.setQualitymode(3);
        }

        String pre_storage_name =
                preference.getString("prefix_name_pref", "Unknown");
        // Successive captures with the default prefix get names "Unknown_0", "Unknown_1" and so
        // on.
        mCaptureInfo.setPrefixName(pre_storage_name + "_" + mCaptureCount);
        mCaptureCount++;

        boolean dest =
                preference.getBoolean("best_images_pref", true);
        mCaptureInfo.setSaveBest(dest);

        // A trailing slash is added when missing, so "/sdcard/out" becomes "/sdcard/out/"; the
        // check uses the trimmed text but the slash goes onto the untrimmed value.
        String currentOutputPath = preference.getString("output_dir_pref", Environment.getExternalStorageDirectory().getPath() + OUT_DIR);
        mCurrentOutputDir = currentOutputPath;
        if (!currentOutputPath.trim().endsWith("/")) {
            mCurrentOutputDir = currentOutputPath + "/";
        }

        final IddkDeviceConfig config = new IddkDeviceConfig();
        boolean showStream = true;
        // Streaming is turned off only when the device config reads successfully and says stream
        // is disabled; a failed read keeps streaming on.
        if ((mApis.getDeviceConfig(mDeviceHandle, config).getValue() == 0)
                && (!config.isEnableStream())) {
            showStream = false;

        }
        mCaptureInfo.setShowStream(showStream);
        if (!showStream) {
            mCaptureView.setImageBitmap(null);
        }
        mIsCheckDedup =
                preference
                        .getBoolean("check_dedup_pref", true);
        return 0;
    }

    /**
     * Returns whether id is in the list, using String equality through contains.
     */
    private boolean isexist(List<String> enrolleelist,String id)
    {
        if(enrolleelist.contains(id))
            return true;
        else
            return false;
    }

    /**
     * Compares the current capture against the device gallery and stops at the first result within
     * th_matching_distance[0]. Without such a result, and only when the gallery holds fewer
     * entries than the employee table, it tries each employee not in the gallery one by one
     * against their stored template. Any match opens ReaderActivity with UID and MODE and finishes
     * this screen.
     */
    private void processVerify1N() {
        IddkResult iRet = new IddkResult();
        ArrayList<String> enrolleeList = new ArrayList<String>();
        IddkInteger count = new IddkInteger();
        IddkInteger size = new IddkInteger();
        // Loading refills enrolleeList with the ids in the gallery; a failure ends verification
        // with only a status message.
        iRet = mApis.loadGallery(mDeviceHandle, enrolleeList, null, count, size);
        if (iRet.intValue() != 0) {
            updateCurrentStatus("Gallery load failed");
            return;
        }

        updateCurrentStatus("Verifying...");
        final ArrayList<IddkComparisonResult> compareResultList =
                new ArrayList<IddkComparisonResult>();
        // 1.1F is passed to compare1N as given; the result list is scanned below in its returned
        // order.
        iRet = mApis.compare1N(mDeviceHandle, 1.1F, compareResultList);

        if (iRet.intValue() == 0) {
            int j = 0;
            for (j = 0; j < compareResultList.size(); j++) {
                String enrolleeId = compareResultList.get(j).getEnrollId();
                // Lower values mean a closer match, so a distance equal to the threshold still
                // passes.
                if (compareResultList.get(j).getDistance() <= mDemoConfig.th_matching_distance[0]) {
                    Intent intent = new Intent();
                    intent.putExtra("UID", enrolleeId);
                    intent.putExtra("MODE", AttendHelper.IRIS);
                    // This success path unregisters the receiver here, so the unregister call in
                    // onDestroy throws and is caught there.
                    unregisterReceiver(mUsbReceiver);
                    Toast.makeText(getApplicationContext(), "Verification Success ", Toast.LENGTH_SHORT).show();
                    intent.setClass(getApplicationContext(), ReaderActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
            // j reaches the list size only when no gallery result passed the threshold.
            if (j == compareResultList.size()) {
                List<Employee> empList = DataBaseHelper.getInstance(getApplicationContext()).get_employee_all();
                // With 3 gallery entries and 5 employees the fallback runs; with 5 and 5 it goes
                // straight to failure.
                if (enrolleeList.size() < empList.size()) {
                    int i = 0;
                    for (i = 0; i < empList.size(); i++) {
                        // Only employees outside the gallery, marked as iris users and holding a
                        // template are compared.
                        if (!isexist(enrolleeList, empList.get(i).getEmpcompid())) {
                            if (empList.get(i).isIs_iris()) {
                                if (empList.get(i).getIristemplate() != null) {
                                    IddkFloat bSimilarity2 = new IddkFloat();
                                    IddkDataBuffer template = new IddkDataBuffer();
                                    byte[] b = NFCFunctions.hexStringToByteArray(empList.get(i).getIristemplate());
                                    template.setData(b);
                                    // A non-zero result skips this employee and moves on to the
                                    // next one.
                                    iRet = mApis.compare11WithTemplate(mDeviceHandle, template, bSimilarity2);
                                    if (iRet.getValue() == 0) {
                                        if (bSimilarity2.getValue() <= (mDemoConfig.th_matching_distance[0])) {
                                            Intent intent = new Intent();
                                            intent.putExtra("UID", empList.get(i).getEmpcompid());
                                            intent.putExtra("MODE", AttendHelper.IRIS);
                                            Toast.makeText(getApplicationContext(), "Verification Success", Toast.LENGTH_SHORT).show();
                                            intent.setClass(getApplicationContext(), ReaderActivity.class);
                                            startActivity(intent);
                                            finish();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // i reaches the list size only when no fallback comparison passed.
                    if (i == empList.size()) {
                        updateCurrentStatus("Verification failed, IRIS did not match!!!");
                        Toast.makeText(getApplicationContext(), "Verification failed, IRIS did not match!!!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Failure message when the gallery already holds at least as many entries as
                    // the employee table.
                    updateCurrentStatus("Verification failed, IRIS did not match!!!");
                    Toast.makeText(getApplicationContext(), "Verification failed, IRIS did not match!!!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Reached when compare1N itself returns a non-zero result.
            Toast.makeText(getApplicationContext(), "Verification failed, IRIS did not match!!!", Toast.LENGTH_SHORT).show();
            updateCurrentStatus("Verifying done, no match");
        }
    }

    /**
     * Compares the current capture with the template enrolled under userid and accepts a
     * similarity at or below th_matching_distance[0].
     */
    private void processVerify11() {
        IddkResult iRet = new IddkResult();
        String myUuid = userid;
        IddkFloat similarity = new IddkFloat();
        IddkDataBuffer template = new IddkDataBuffer();

        // A non-zero result, for example when userid is not in the gallery, shows its code in the
        // status text.
        iRet = mApis.compare11(mDeviceHandle, myUuid, similarity);
        if (iRet.getValue() == 0) {
            if (similarity.getValue() <= mDemoConfig.th_matching_distance[0]) {
                Intent intent = new Intent();
                intent.putExtra("UID", userid);
                intent.putExtra("MODE", AttendHelper.IRIS);
                Toast.makeText(getApplicationContext(), "Verification Success", Toast.LENGTH_SHORT).show();
                intent.setClass(getApplicationContext(), ReaderActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Shows the measured value and the threshold side by side, separated by a colon.
                updateCurrentStatus("Verification failed, IRIS score low!!!" + similarity.getValue() + ":" + mDemoConfig.th_matching_distance[0]);
                Toast.makeText(getApplicationContext(), "Verification failed, IRIS did not match!!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            updateCurrentStatus("Verification failed, IRIS did not match!!!" + iRet.getValue());
            Toast.makeText(getApplicationContext(), "Verification failed, IRIS did not match!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reopens the device on each resume while the camera is not initialized, which includes every
     * resume after a finished capture because stopCamera clears mIsCameraReady.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsCameraReady && !mIsPermissionDenied) {
            openDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that processVerify1N already unregistered throws
        // IllegalArgumentException, which this catch absorbs.
        try {
            if (mUsbReceiver != null) {
                unregisterReceiver(mUsbReceiver);
            }
        } catch (final Exception e) {
        }
    }
}
