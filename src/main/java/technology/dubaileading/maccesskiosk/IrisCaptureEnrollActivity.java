/*
 * Runs a two-step iris enrollment for the user id passed in the USERID extra. It opens the first
 * scanned iris device and captures one eye per start-button click on a background CaptureTask.
 * Once both templates are held, it replaces the device gallery with this user and stores the
 * hex-encoded template in the local database. The field eye_registration_status drives the flow: 0
 * means no eye started, 1 the first eye, and 2 the second. openDevice must succeed before
 * startCamera, which initializes the camera, loads preferences through setNativeConfig and
 * launches the task; the task's onPostExecute releases the camera through stopCamera, then calls
 * back to advance the status or step it back. A USB detach rescans through mHandler, and the
 * screen closes if no device is found.
 */
package technology.dubaileading.maccesskiosk;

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

import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;
import technology.dubaileading.maccess2.utils.DemoConfig;
import technology.dubaileading.maccess2.utils.DemoUtility;
import technology.dubaileading.maccess2.utils.IddkCaptureInfo;
import technology.dubaileading.maccesskiosk.utils.NFCFunctions;

public class IrisCaptureEnrollActivity extends Activity{

    private final Spinner mListOfDevices = null;

    /**
     * Appended to the external storage path to form the default output directory when the
     * output_dir_pref preference is not set.
     */
    private static final String OUT_DIR = "/iritech/output/";

    private ImageView mCaptureView;

    private final Button mStop = null;

    private Bitmap mCurrentBitmap;

    /**
     * Set right after a CaptureTask is launched and cleared only when stopCamera stops the
     * capture; while it is true, startCamera launches no new task.
     */
    private boolean mIspreviewing;

    private final boolean mIsBadQualityImage = false;

    /**
     * Created once in onCreate, filled by openDevice, and passed to every later device call,
     * including those made from the background task.
     */
    private HIRICAMM mDeviceHandle;

    /**
     * Last capture status seen by the task. startCamera resets it to 0, and the task reports
     * success only if it ends at 3.
     */
    private IddkCaptureStatus mCurrentStatus;

    private final boolean mIsRegFirstTime = true;

    private static final String REJECT_MSG = "The captured image's quality is not sufficient for %s.\n"
            + "Please capture another image with subject's eye opened widely and moved slowly towards the camera.";

    private static final String STR_REJECT_ENROLLMENT = String
            .format(REJECT_MSG, "enrollment");

    private static final String STR_REJECT_IDENTIFICATION = String.format(
            REJECT_MSG, "identification");

    private static final String STR_REJECT_VERIFICATION = String.format(
            REJECT_MSG, "verification");

    private static final String STR_WARNING_QUALITY_ENROLLMENT = "The captured image is enrollable "
            + "but is not in sufficient quality to warrant the best accuracy.The subject is "
            + "recommended to have his/her iris image recaptured with the eye opened widely "
            + "and moved slowly towards the camera.\nDo you want to proceed anyway?";

    private static final int IRIS_VERIFY = 0x01;
    private static final int IRIS_ENROLL = 0x02;
    private static final int IRIS_ENROLL_MORE = 0x03;
    private static final int IRIS_IDENTIFY = 0x04;

    private IddkResult mCaptureResult;

    private final boolean mIsMatchFirstTime = true;

    /**
     * Holds the capture parameters that setNativeConfig copies from preferences and that
     * CaptureTask reads when it starts a capture.
     */
    private IddkCaptureInfo mCaptureInfo;

    private DemoConfig mDemoConfig;

    private int irisRegCurrentAction;

    private int mTotalScore;

    private int mUsableArea;

    private String mCurrentDeviceName;

    private String mCurrentOutputDir;

    private boolean mIsGalleryLoaded;

    private static final int TAB_CAPTURE_INDEX_ID = 0;
    private static final int ABOUT_DIALOG_ID = 0;

    private boolean mIsCameraReady;
    private boolean mIsPermissionDenied;

    /**
     * Static, so one API instance is shared across activity instances; onCreate fetches it again
     * through getInstance each time.
     */
    private static Iddk2000Apis mApis = null;

    private UsbNotification mUsbNotification;

    /**
     * Static, so the counter keeps growing across activity instances in the same process. Each
     * setNativeConfig call appends the current value to the prefix and then increments it, giving
     * names such as Unknown_0, then Unknown_1.
     */
    private static int mCaptureCount = 0;
    private boolean mIsJustError;

    /**
     * Only detach events reach this receiver, because onCreate registers it for that single
     * action.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mUsbNotification.cancelNofitications();
                mUsbNotification.createNotification("IriShield is disconnected.");
                // dispatchMessage calls handleMessage directly on this thread instead of queuing
                // the message, so the flags reset and the device rescan happen before onReceive
                // returns. The message's what value is not checked by the handler.
                Message msg = Message.obtain(mHandler, TAB_CAPTURE_INDEX_ID, null);
                mHandler.dispatchMessage(msg);
            }
        }
    };

    private TextView title =null;
    private TextView device_status =null;
    private TextView iris_reg_message =null;
    private TextView iris_scan_message =null;
    private Button mStart=null;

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
        // The start button and both messages stay hidden until openDevice finds and opens a
        // device.
        mStart.setVisibility(View.GONE);
        iris_reg_message.setVisibility(View.GONE);
        iris_scan_message.setVisibility(View.GONE);
        device_status.setText("Scanning Device ... ");

        // A missing extra ends the activity. finish() does not return from onCreate, though, so
        // the listener and receiver below are still set up, and onDestroy later unregisters the
        // receiver.
        userid = getIntent().getStringExtra("USERID");
        if(userid == null){
            Toast.makeText(getApplicationContext(), "Invalid User",Toast.LENGTH_SHORT).show();
            finish();
        }

        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first click moves the status from 0 to 1, and the next from 1 to 2; each
                // starts a capture for that eye. Clicks at status 2 do nothing. A failed capture
                // steps the status back, so the same click repeats the same eye.
                if(eye_registration_status == 0) {
                    eye_registration_status = 1;
                    startCamera(true);
                }else if(eye_registration_status == 1){
                    eye_registration_status = 2;
                    startCamera(true);
                }
            }
        });

        mUsbNotification = UsbNotification.getInstance(this);

        IntentFilter usbfilter = new IntentFilter();
        usbfilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mUsbReceiver, usbfilter);
    }

    /**
     * Resets the preview and camera flags, scans for devices and opens only the first one listed.
     * The start button appears only when the open succeeds, device info can be read and the kernel
     * check passes. An empty scan or a failed scan finishes the activity.
     */
    private void openDevice() {
        IddkResult iret_open = new IddkResult();
        mCaptureView.setImageBitmap(null);
        mIsCameraReady = false;
        mIsGalleryLoaded = false;
        mCurrentStatus.setValue(0);
        mIspreviewing = false;

        
        ArrayList <String> ad_list = new ArrayList<String>();
        iret_open = mApis.scanDevices(ad_list);
        // Both conditions are needed: a successful scan that returns no devices falls into the
        // not-found branch.
        if ((iret_open.intValue() == 0) && (ad_list.size() > 0)) {
        	iret_open = mApis.openDevice(ad_list.get(0), mDeviceHandle);
        	// A result of 5 is accepted the same way as 0. A result of 6 gets the access-denied
        	// message, and any other value is shown with its number.
        	if((iret_open.intValue() == 0) || (iret_open.intValue() == 5)) {
        		IddkDeviceInfo deviceInfo = new IddkDeviceInfo();
        		iret_open = mApis.getDeviceInfo(mDeviceHandle, deviceInfo);
        		if(iret_open.getValue() != 0) return;
        		int kVersion = deviceInfo.getKernelVersion();
				int kRevision = deviceInfo.getKernelRevision();
				// Both limits must hold to stop here. For example, kernel 2 revision 24 returns,
				// but kernel 2 revision 30 or kernel 3 revision 10 continues. Either early return
				// leaves the start button hidden and the status text unchanged.
				if((kVersion <= 2) && (kRevision <= 24)) return;
        		updateCurrentStatus("Device connected.");
        		iris_reg_message.setVisibility(View.VISIBLE);
        		iris_scan_message.setVisibility(View.VISIBLE);
        		mStart.setVisibility(View.VISIBLE);
        		// Recorded only on a full success. The early returns above leave the previous name
        		// in place.
        		mCurrentDeviceName = ad_list.get(0);
    		}else if(iret_open.getValue() == 6) {
    			updateCurrentStatus("Device access denied. Scanning device ...");
    		}else {
    			updateCurrentStatus("Open device failed. Scanning device ... " + iret_open.getValue());
    		}
        }else {
        	// This branch finishes the activity, so a USB detach with no device left closes the
        	// enrollment screen.
        	updateCurrentStatus("Device not found. Scanning device ...");
			mStart.setVisibility(View.GONE);
			iris_reg_message.setVisibility(View.GONE);
			iris_scan_message.setVisibility(View.GONE);

			Toast.makeText(getApplicationContext(), "Iris Device not connected !!!",Toast.LENGTH_SHORT).show();
			finish();
        }
    }

    /**
     * Posts the text change to the view's thread. This is why CaptureTask can call it from
     * doInBackground.
     */
    private void updateCurrentStatus(final String newStatus) {
        device_status.post(new Runnable() {
            public void run() {
                device_status.setText(newStatus);
            }
        });
    }

    /**
     * Copies preferences into mCaptureInfo and sets the output directory and stream flag. It
     * returns -1 only when the count preference is not an integer, and 0 otherwise. It also resets
     * the score fields and increments mCaptureCount on every successful call.
     */
    private int setNativeConfig() {
        mTotalScore = 0;
        mUsableArea = 0;
        irisRegCurrentAction = 0;
        
        SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Operation Mode
        String opmode = myPreference.getString("operation_mode_pref", "Auto Capture");
        // Only "0" and "1" map to a mode. The default "Auto Capture" matches neither, so the
        // operation mode then keeps whatever mCaptureInfo already holds. The capture and quality
        // blocks below work the same way for unknown strings.
        if (opmode.equals("0")) {
            mCaptureInfo.setCaptureOperationMode(1);
        } else if (opmode.equals("1")) {
            mCaptureInfo.setCaptureOperationMode(2);
        }

        // Count and Interval
        int count;
        // A value such as "abc" returns -1 here. startCamera then shows the settings error and
        // steps the eye status back.
        String s = myPreference.getString("count_interval_pref", "3");
        try {
            count = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        mCaptureInfo.setCount(count);

        // Capture Mode
        s = myPreference.getString("capture_mode_pref", "0");
        if (s.equals("0")) {
            mCaptureInfo.setCaptureMode(1);
        } else if (s.equals("1")) {
            mCaptureInfo.setCaptureMode(2);
        }

        // Quality Mode
        s = myPreference.getString("quality_mode_pref", "0");
        // The third branch uses endsWith, so "2" and any longer value ending in 2 both select
        // quality mode 3.
        if (s.equals("0")) {
            mCaptureInfo.setQualitymode(1);
        } else if (s.equals("1")) {
            mCaptureInfo.setQualitymode(2);
        }  else if ( s.endsWith("2") )
		{
			mCaptureInfo.setQualitymode( 3 );
		}

        // Prefix Name
        s = myPreference.getString("prefix_name_pref", "Unknown");
        // With the default prefix and a counter at 4, the name becomes Unknown_4.
        mCaptureInfo.setPrefixName(s + "_" + mCaptureCount);
        mCaptureCount++;

        // Save Best Images
        boolean save = myPreference.getBoolean("best_images_pref", true);
        mCaptureInfo.setSaveBest(save);

        // Output Directory
        s = myPreference.getString("output_dir_pref", Environment.getExternalStorageDirectory().getPath() + OUT_DIR);

        // Guarantees a trailing slash, so "/data/out" becomes "/data/out/", while "/data/out/" is
        // kept as is.
        if (s.trim().endsWith("/")) {
            mCurrentOutputDir = s;
        } else {
            mCurrentOutputDir = s + "/";
        }

        // Stream
        boolean stream = false;
        IddkDeviceConfig deviceConfig = new IddkDeviceConfig();
        IddkResult ret = mApis.getDeviceConfig(mDeviceHandle, deviceConfig);
		// Streaming is on when the config reads successfully with streaming enabled, and also
		// whenever the config read fails. It is off only after a successful read that reports
		// streaming disabled.
		if (((ret.getValue() == 0) && (deviceConfig.isEnableStream() == true)) || (ret.getValue() != 0)) {
            stream = true;
        }
        mCaptureInfo.setShowStream(stream);
        if (!stream) {
            mCaptureView.setImageBitmap(null);
        }

        // Checking Duplication
        mIsCheckDedup = myPreference.getBoolean("check_dedup_pref", true);
        return 0;
    }

    /**
     * Built on the thread that creates the activity. It resets the same flags openDevice resets,
     * plus the permission and error flags, and then rescans the device.
     */
    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mIsCameraReady = false;
            mIsPermissionDenied = false;

            mIsGalleryLoaded = false;
            mIspreviewing = false;
            mCurrentStatus.setValue(0);
            mIsJustError = false;

        	openDevice();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the rescan while the camera is initialized, so returning to the screen does not
        // reopen the device during a capture.
        if ((mIsCameraReady == false) && (mIsPermissionDenied == false)) {
            openDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    	// unregisterReceiver throws if the receiver is not registered, so any exception here is
    	// swallowed to let destruction finish.
    	try {
        	if(mUsbReceiver != null)unregisterReceiver(mUsbReceiver);
    	} catch(Exception e) {}
    	
    }
    private boolean mIsCheckDedup = true;

    /**
     * Initializes the camera once, then launches a single CaptureTask for the eye selected by
     * eye_registration_status. Each early failure decrements that status and re-enables the
     * button, so the user can retry the same eye.
     */
    private void startCamera(boolean dedup) {
    	// The button stays disabled until stopCamera runs when the capture task ends, or until an
    	// early return here enables it again.
    	mStart.setEnabled(false);
    	
    	IddkResult iRet = new IddkResult();
        if (mIsCameraReady == false) {
        	IddkInteger windowWidth = new IddkInteger();
        	IddkInteger windowHeight = new IddkInteger();
            // The returned window size is not used afterwards; only the success code matters.
            iRet = mApis.initCamera(mDeviceHandle, windowWidth, windowHeight);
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

        // Guards against a second concurrent task. If a capture is already running, this call only
        // leaves the button disabled.
        if (mIspreviewing == false) {

            mCurrentStatus.setValue(0);
            if (setNativeConfig() < 0) {
                updateCurrentStatus("Failed to get current setting values.");
                eye_registration_status--;
                mStart.setEnabled(true);
                return;
            }

            // The callback runs on the UI thread from onPostExecute, after stopCamera. It receives
            // 0 only if the capture finished and the template was fetched.
            new CaptureTask(mCaptureView, new Callback() {
                @Override
                public void run(Object param) {
                    int result = (Integer)param;
                	// Only a result of 0 moves the flow on. Any other value steps the status back,
                	// so the next click captures the failed eye again.
                	if(result == 0){
						if(eye_registration_status == 1){
							startSecondEyeregistration();
						}else if(eye_registration_status == 2){

							mStart.setVisibility(View.GONE);
							iris_reg_message.setText("Enrolling Now...");
							iris_scan_message.setText("Second Eye Registration is done successfully.");
							processEnroll();
						}
					}else{
						eye_registration_status--;
						mStart.setEnabled(true);
					}

                }
            }).execute(mApis, mCaptureResult, mCurrentStatus);
            // Set only after the task is launched; stopCamera clears it when it ends the capture.
            mIspreviewing = true;
        }
    }

	private void startSecondEyeregistration(){
    	iris_reg_message.setVisibility(View.VISIBLE);
        iris_scan_message.setVisibility(View.VISIBLE);
    	iris_reg_message.setText("Register Second Eye");
        iris_scan_message.setText("First Eye Registration is done successfully.");
	}
    /**
     * Stops any running capture and then deinitializes the camera. If stopCapture fails, it
     * returns at once, so neither flag is cleared and the camera stays initialized. The first line
     * re-enables the start button only while the status is below 2.
     */
    private IddkResult stopCamera(boolean regfirst) {
		// During the second eye, the button stays disabled here. On failure, the callback then
		// steps the status back to 1 and re-enables it.
		mStart.setEnabled((eye_registration_status<2)?true:false);
    	
        IddkResult iRet = new IddkResult();
        iRet.setValue(0);
        if (mIspreviewing) {
            iRet = mApis.stopCapture(mDeviceHandle);
            if (iRet.getValue() != 0) {
                return iRet;
            }
            mIspreviewing = false;
        }
        // Clearing mIsCameraReady makes the next startCamera initialize the camera again.
        if (mIsCameraReady) {
            iRet = mApis.deinitCamera(mDeviceHandle);
            if (iRet.getValue() != 0) {
                return iRet;
            }
            mIsCameraReady = false;
        }
        return iRet;
    }
    
    /**
     * Starts a capture with the settings in mCaptureInfo, polls the device until it finishes,
     * aborts or errors, and publishes preview frames as bitmaps. On a finished capture it fetches
     * the result image, quality and template, storing the template in the eye slot that matches
     * eye_registration_status.
     */
    private class CaptureTask extends AsyncTask<Object, Bitmap, Integer> {
        ImageView captureView = null;
        technology.dubaileading.maccesskiosk.Callback callback;

        public CaptureTask(View v, technology.dubaileading.maccesskiosk.Callback callback) {
            captureView = (ImageView) v;
            this.callback = callback;
            captureView.getLayoutParams().width = 10 * -1;
            captureView.getLayoutParams().height = captureView.getLayoutParams().width / 4 * 3;
        }

        IddkResult iRet;

        @Override
        protected Integer doInBackground(Object... paramList) {
            Iddk2000Apis mApis = (Iddk2000Apis) paramList[0];
            ArrayList<IddkImage> capturedImages = new ArrayList<IddkImage>();
            IddkCaptureStatus capture_status = new IddkCaptureStatus(0);

            iRet = (IddkResult) paramList[1];
            IddkEyeSubType eye_template = new IddkEyeSubType(0);

            IddkInteger imageCount = new IddkInteger();
            boolean isEyeDetected = false;
            boolean isBusy = true;

            // A start failure returns -1 right away, so onPostExecute passes -1 to the callback
            // and the eye is retried.
            iRet = mApis.startCapture(mDeviceHandle,
                    mCaptureInfo.getCaptureMode(), mCaptureInfo.getCount(),
                    mCaptureInfo.getQualitymode(),
                    mCaptureInfo.getCaptureOperationMode(), eye_template, true, null);
            if (iRet.intValue() != 0) {
                mCaptureResult = iRet;
                return -1;
            }

            // Poll until the capture finishes, fails or reports an error
            while (isBusy) {
                // In stream mode, getStreamImage fills capture_status together with a frame.
                // Without streaming, the status is polled every 60 ms.
                if (mCaptureInfo.isShowStream()) {
                    iRet = mApis.getStreamImage(mDeviceHandle, capturedImages, imageCount,
                            capture_status);
                    // Only a result of 12293 falls back to a plain status query. Any other nonzero
                    // value leaves iRet nonzero and ends the loop below.
                    if (iRet.intValue() == 0) {
                        publishProgress(convertBitmap(capturedImages.get(0).getImageData(),
                                capturedImages.get(0).getImageWidth(), capturedImages.get(0).getImageHeight()));
                    } else if ((iRet.intValue() == 12293)) {
                        iRet = mApis.getCaptureStatus(mDeviceHandle, capture_status);
                        mCurrentStatus.setValue(capture_status.getValue());
                    }
                } else {
                    iRet = mApis.getCaptureStatus(mDeviceHandle, capture_status);
                    mCurrentStatus.setValue(capture_status.getValue());
                    DemoUtility.sleep(60);
                }
                // Status 2 updates the message only once per capture. Status 3 or 5, or any
                // nonzero call result, ends the loop.
                if (iRet.intValue() == 0) {
                    if (capture_status.intValue() == 2) {
                        if (isEyeDetected == false) {
                            updateCurrentStatus("Eye detected !");
                            mCurrentStatus.setValue(2);
                            isEyeDetected = true;
                        }
                    } else if (capture_status.intValue() == 3) {
                        updateCurrentStatus("Capture finished !");
                        mCurrentStatus.setValue(3);
                        isBusy = false;
                    } else if (capture_status.intValue() == 5) {
                        mCurrentStatus.setValue(5);
                        isBusy = false;
                    }
                } else {
                    isBusy = false;
                }
            }
            mCaptureResult = iRet;

            // Only a finished capture reads back results. An abort, status 5, skips straight to
            // the return.
            if (mCurrentStatus.getValue() == 3) {
                ArrayList<IddkImage> result_image = new ArrayList<IddkImage>();
                IddkDataBuffer template = new IddkDataBuffer();

                iRet = mApis.getResultImage(mDeviceHandle, new IddkImageKind(1), new IddkImageFormat(
                                2), (byte) 1, result_image, imageCount);

                // Result codes 12296 and 12295 are handled like success for showing the image and
                // reading quality.
                if ((iRet.intValue() == 0) || (iRet.intValue() == 12296) || (iRet.intValue() == 12295)) {
                    publishProgress(convertBitmap(result_image.get(0).getImageData(),
                            result_image.get(0).getImageWidth(), result_image.get(0).getImageHeight()));

                    ArrayList<IddkIrisQuality> result_quality = new ArrayList<IddkIrisQuality>();
                    iRet = mApis.getResultQuality(mDeviceHandle, result_quality, imageCount);
                    // Scores are shown only when the config flag is set. The quality call itself
                    // always runs in this branch.
                    if (mDemoConfig.th_qmscore_show) {
                        String tmp = "Total Score = "
                                + (int) result_quality.get(0).getTotalScore()
                                + ", Usable Area = "
                                + (int) result_quality.get(0).getUsableArea();
                        updateCurrentStatus(tmp);
                    }

                    if (mCaptureInfo.isSaveBest()) {
                        Calendar cal = Calendar.getInstance();
                        int dd = cal.get(Calendar.DAY_OF_MONTH);
                        // Calendar.MONTH counts from 0, hence the +1. Day and month are not
                        // zero-padded.
                        int MM = cal.get(Calendar.MONTH) + 1;
                        int yy = cal.get(Calendar.YEAR);

                        // mCurrentOutputDir already ends with a slash, so the path contains two
                        // separators before the date folder.
                        String full_path = mCurrentOutputDir + "/" + yy + "-" + MM + "-" + dd + "/";
                        File bestDir = new File(full_path);
                        if (!bestDir.exists()) {
                            if (!bestDir.mkdirs()) {
                                updateCurrentStatus("Cannot create best image directory.");
                                return -1;
                            }
                        }

                    }
                }
                // Reports 12294 from the last call as no qualified frame. Execution still
                // continues to the template request below.
                if ((iRet.intValue() == 12294)) {
                    iRet.setValue(12294);
                    updateCurrentStatus("No frame qualified !");
                }

                // The template is stored only if this call succeeds. Its result stays in iRet and
                // becomes the callback value, so a failed fetch after a finished capture still
                // counts as a failed eye.
                iRet = mApis.getResultTemplate(mDeviceHandle, template);
                if(iRet.intValue() == 0){
                	if(eye_registration_status == 1){
						first_eye_template = template.getData();
					}else if(eye_registration_status == 2){
						second_eye_template = template.getData();
					}
                }

            }
            // Only a finished capture (status 3) gets a template; an aborted one (status 5) fails.
            return (mCurrentStatus.getValue() == 3) ? 0 : -1;
        }

        /**
         * Expands one gray byte per pixel into four bytes per ARGB_8888 pixel. For example, a 640
         * by 480 frame of 307200 bytes becomes 1228800 bytes. The input must hold at least width
         * times height bytes, or copyPixelsFromBuffer throws.
         */
        private Bitmap convertBitmap(byte[] byte_value, int width, int height) {
            byte[] tmpbyte = new byte[byte_value.length * 4];
            for (int i = 0, j = 0; i < byte_value.length; i++, j += 4) {
                tmpbyte[j] = byte_value[i];
                tmpbyte[j + 1] = byte_value[i];
                tmpbyte[j + 2] = byte_value[i];
                // Red, green and blue all take the gray value, so the channel order makes no
                // difference; only the fourth byte, alpha, is forced to opaque.
                tmpbyte[j + 3] = (byte) 0xFF;
            }

            mCurrentBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // Writes into the shared mCurrentBitmap field, which is replaced by a new bitmap on
            // every frame.
            mCurrentBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(tmpbyte));
            return mCurrentBitmap;
        }

        @Override
        protected void onProgressUpdate(Bitmap... bitmap) {
            captureView.setImageBitmap(bitmap[0]);
        }

        @Override
        protected void onPostExecute(Integer ret) {
            // Runs on the UI thread, so the start button update inside stopCamera is applied here.
            stopCamera(false);
            // Runs after stopCamera, so the camera is already released and the start button state
            // already updated when the next eye step begins. A failed task passes its -1 on.
            callback.run((ret != 0) ? ret : iRet.getValue());
        }
    }

    /**
     * Unenrolls every id the device gallery reports and commits after each removal. A failure
     * shows a toast and moves on to the next id, so some ids may stay enrolled.
     */
    private void clearAll(){

		ArrayList<String> enrolled_ids = new ArrayList<String>();
		IddkInteger iTotalCount = new IddkInteger();
		IddkResult iret = mApis.getGalleryInfo(mDeviceHandle, enrolled_ids, iTotalCount,
				null, null);
		for(int i=0;i<enrolled_ids.size();i++) {
			iret = mApis.unenrollTemplate(mDeviceHandle, enrolled_ids.get(i) );
			// 0x4005 is accepted like success before committing.
			if ((iret.getValue() == 0) || (iret.getValue() == 0x4005)) {
				// Commit gallery changes
				iret = mApis.commitGallery(mDeviceHandle);
				if (iret.getValue() != 0) {
					Toast.makeText(getApplicationContext(), "UnEnroll Failed :" + iret.getValue(),Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "UnEnroll Failed :" + iret.getValue(),Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * Filled by CaptureTask at statuses 1 and 2 respectively. Enrollment requires both to be
     * non-null.
     */
    private byte[] first_eye_template = null;
    private byte[] second_eye_template = null;
    /**
     * 0 before any capture, 1 for the first eye and 2 for the second. Incremented by clicks and
     * decremented on every capture or setup failure.
     */
    private int eye_registration_status = 0;
    private String userid = null;

	/**
	 * Loads the gallery, removes every existing enrollee, enrolls both eye templates under userid
	 * and commits. It then reads back the user's template, hex-encodes it into the database and
	 * finishes. Each failure shows its step and code, but the start button is already hidden, so
	 * the screen stays open with the message.
	 */
	private void processEnroll(){
    	IddkResult iret=null;
    	ArrayList<String> enroll_id_list = new ArrayList<String>();
        IddkInteger total_count=new IddkInteger();
        IddkInteger gallery_count=new IddkInteger();
		iret = mApis.loadGallery(mDeviceHandle,
				enroll_id_list,
				null,
				total_count,
				gallery_count);
		// If the gallery fails to load, nothing is enrolled and no message replaces "Enrolling
		// Now...".
		if(iret.intValue() == 0) {
			// Runs before the template check, so the gallery is emptied even when a template is
			// missing.
			clearAll();
			if(first_eye_template != null && second_eye_template != null) {
				IddkDataBuffer tmpl = new IddkDataBuffer();
				tmpl.setData(first_eye_template);
				iret = mApis.enrollTemplate(mDeviceHandle, userid, tmpl);
				if (iret.getValue() == 0) {
					tmpl.setData(second_eye_template);
					iret = mApis.enrollTemplate(mDeviceHandle, userid, tmpl);
					if (iret.getValue() == 0) {
						iret = mApis.commitGallery(mDeviceHandle);
						if(iret.getValue() == 0) {
							DataBaseHelper ss = DataBaseHelper.getInstance(getApplicationContext());
							// The stored value comes from reading back the enrollee record, not
							// from either captured template. The same buffer is reused for the
							// read.
							iret = mApis.getEnrolleeTemplate(mDeviceHandle,userid, tmpl);
							if(iret.getValue() == 0){
								iris_reg_message.setText("Both Eyes registered successfully");
								Toast.makeText(getApplicationContext(), "Both Eyes registered successfully", Toast.LENGTH_SHORT).show();
								// Hex encoding turns the template bytes into text for the
								// database, with two characters per byte, so a 100-byte template
								// becomes 200 characters.
								String irishex = new NFCFunctions().bytesToHex(tmpl.getData());
								ss.update_employee_iris_status(userid, irishex);
								finish();
							} else {
								iris_reg_message.setText("Enroll info Failed :" + iret.getValue());
								Toast.makeText(getApplicationContext(), "Enroll info Failed :" + iret.getValue(), Toast.LENGTH_SHORT).show();
							}

						}else{
							iris_reg_message.setText("Gallery commit Failed :" + iret.getValue());
							Toast.makeText(getApplicationContext(), "Gallery commit Failed :" + iret.getValue(), Toast.LENGTH_SHORT).show();
						}
					}else{
						iris_reg_message.setText("Enroll 2 Failed :" + iret.getValue());
						Toast.makeText(getApplicationContext(), "Enroll 2 Failed :" + iret.getValue(),Toast.LENGTH_SHORT).show();
					}
				} else {
					iris_reg_message.setText("Enroll 1 Failed :" + iret.getValue());
					Toast.makeText(getApplicationContext(), "Enroll 1 Failed :" + iret.getValue(),Toast.LENGTH_SHORT).show();
				}

			}else{
				iris_reg_message.setText("Template null error !!!");
				Toast.makeText(getApplicationContext(), "Template null",Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    private enum eIdentifyResult {
        IRI_IDENTIFY_DIFFERENT, IRI_IDENTIFY_LOOKLIKE, IRI_IDENTIFY_SAME, IRI_IDENTIFY_DUPLICATED
    };
}
