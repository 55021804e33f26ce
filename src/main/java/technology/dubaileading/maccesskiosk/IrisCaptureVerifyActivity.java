/*
 * Opens the first attached USB iris camera, clears its on-device gallery and refills it with iris
 * templates from the local employee database, then runs one capture in a background task and
 * matches the template it produces. With a USERID extra the match is a 1:1 comparison against that
 * id; without one it compares against the whole gallery, then against stored templates that are
 * not in the gallery. A match starts ReaderActivity with the matched id and IRIS mode and closes
 * this screen; otherwise status text and a toast report the failure and the Start button allows a
 * retry. The methods share state through fields: the device handle, the camera-ready and
 * previewing flags, mCurrentStatus written from the capture thread, and eye_verification_status,
 * which lets only one capture run at a time. A USB detach broadcast runs openDevice again through
 * mHandler.
 */
package technology.dubaileading.maccesskiosk;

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

import technology.dubaileading.maccess2.ReaderActivity;
import technology.dubaileading.maccesskiosk.model.Employee;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;
import technology.dubaileading.maccess2.utils.DemoConfig;
import technology.dubaileading.maccess2.utils.DemoUtility;
import technology.dubaileading.maccess2.utils.IddkCaptureInfo;
import technology.dubaileading.maccesskiosk.utils.NFCFunctions;

public class IrisCaptureVerifyActivity extends Activity {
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

	private static final String _FORMAT_REJECT_MSG = "The captured image's quality is not sufficient for %s.\nPlease capture another image with subject's eye opened widely and moved slowly towards the camera.";

	private static final String STR_REJECT_ENROLLMENT = String
			.format(_FORMAT_REJECT_MSG, "enrollment");

	private static final String STR_REJECT_IDENTIFICATION = String.format(
			_FORMAT_REJECT_MSG, "identification");

	private static final String STR_REJECT_VERIFICATION = String.format(
			_FORMAT_REJECT_MSG, "verification");

	private static final String STR_WARNING_QUALITY_ENROLLMENT = "The captured image is enrollable but is not in sufficient quality to warrant the best accuracy.The subject is recommended to have his/her iris image recaptured with the eye opened widely and moved slowly towards the camera.\nDo you want to proceed anyway?";
	private final Spinner mListOfDevices = null;

	private final Button mStop = null;

	/**
	 * Static, so every instance of this activity shares the SDK object that onCreate obtains.
	 */
	private static Iddk2000Apis mApis = null;
	/**
	 * Static and never reset, so capture prefix numbering continues across activity instances,
	 * e.g. "Unknown_0" and then "Unknown_1" with the default prefix.
	 */
	private static int mCaptureCount = 0;

	private final boolean mIsBadQualityImage = false;
	private final boolean mIsRegFirstTime = true;
	private final boolean mIsMatchFirstTime = true;

	private HIRICAMM mDeviceHandle = null;
	private IddkCaptureStatus mCurrentStatus = null;
	private IddkResult mCaptureResult = null;
	private final int mScreenWidth = 0;

	private IddkCaptureInfo mCaptureInfo = null;
	private DemoConfig mDemoConfig = null;
	private UsbNotification mUsbNotification = null;
	/**
	 * On detach it replaces any shown notification and calls dispatchMessage, which runs
	 * handleMessage at once on the receiving thread rather than queueing the message; openDevice
	 * then finishes the activity if no device is left.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context arg0,
				android.content.Intent intent) {
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent
					.getAction())) {
				mUsbNotification.cancelNofitications();
				mUsbNotification
						.createNotification("IriShield is disconnected.");

				Message msg = Message.obtain(mHandler, TAB_CAPTURE_INDEX_ID, null);
				mHandler.dispatchMessage(msg);
			}
		}
	};

	private TextView title = null;
	private TextView device_status = null;
	private TextView iris_reg_message = null;
	private TextView iris_scan_message = null;
	private ImageView mCaptureView = null;
	private Button mStart = null;
	private Bitmap mCurrentBitmap = null;

	/**
	 * True from the moment a CaptureTask is started until stopCamera has stopped the capture
	 * successfully; startCamera checks it so it never starts a second task.
	 */
	private boolean mIspreviewing = false;
	private int irisRegCurrentAction = 0;

	private int mTotalScore = 0;
	private int mUsableArea = 0;
	private String mCurrentDeviceName = "";
	private String mCurrentOutputDir = "";

	private boolean mIsGalleryLoaded = false;
	private boolean mIsCameraReady = false;
	private boolean mIsPermissionDenied = false;
	private boolean mIsJustError = false;
	private boolean mIsCheckDedup = true;

	/**
	 * Written from the capture thread when the SDK returns a result template, and only while
	 * eye_verification_status is 1.
	 */
	private byte[] first_eye_template = null;
	private int eye_verification_status = 0;
	/**
	 * Null selects 1:N matching in the capture callback; any other value is passed to compare11 as
	 * the enrolled id.
	 */
	private String userid = null;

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

		mCaptureView = (ImageView) findViewById(R.id.captureview_id);

		title = (TextView) findViewById(R.id.title);
		device_status = (TextView) findViewById(R.id.device_status);
		iris_reg_message = (TextView) findViewById(R.id.iris_reg_message);
		iris_scan_message = (TextView) findViewById(R.id.iris_scan_message);

		mStart = (Button) findViewById(R.id.startbtn);
		// Start stays hidden until a capture ends, because the capture callback is what shows it
		// again.
		mStart.setVisibility(View.GONE);
		iris_reg_message.setVisibility(View.GONE);
		iris_scan_message.setVisibility(View.GONE);

		title.setText("IRIS Verification");
		device_status.setText("Scanning Device ... ");
		userid = getIntent().getStringExtra("USERID");
		// The status check ignores taps while a capture is already running.
		mStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (eye_verification_status == 0) {
					eye_verification_status = 1;
					startCamera(true);
				}
			}
		});

		mUsbNotification = UsbNotification.getInstance(this);

		// The receiver registered here is unregistered in onDestroy, and processVerify1N also
		// unregisters it before finishing after a gallery match.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		registerReceiver(mUsbReceiver, filter);
	}

	/**
	 * Reads the gallery's enrollee ids, then unenrolls each one and commits after each removal.
	 * Result code 16389 is handled the same way as success, with a commit. Any other failure shows
	 * a toast and the loop moves on to the next id.
	 */
	private void clearAll(Iddk2000Apis api, HIRICAMM handle) {
		ArrayList<String> guids = new ArrayList<String>();

		IddkInteger count = new IddkInteger();
		api.getGalleryInfo(handle, guids, count, null, null);

		for (int i = 0; i < guids.size(); i++) {
			IddkResult r = api.unenrollTemplate(handle, guids.get(i));

			if (r.getValue() != 0) {
				if (r.getValue() != 16389) {
					Toast.makeText(getApplicationContext(),
							"UnEnroll Failed :" + r.getValue(),
							Toast.LENGTH_SHORT).show();
				} else {
					r = api.commitGallery(handle);
					if (r.getValue() != 0) {
						Toast.makeText(getApplicationContext(),
								"UnEnroll Failed :" + r.getValue(),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				r = api.commitGallery(handle);
				if (r.getValue() != 0) {
					Toast.makeText(getApplicationContext(),
							"UnEnroll Failed :" + r.getValue(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Resets the camera and preview flags, then scans for devices and opens only the first one
	 * found. An open result of 0 or 5 counts as opened and 6 is reported as access denied. With no
	 * device at all, the activity shows a toast and finishes. After an accepted device opens, the
	 * gallery is cleared and refilled, and a capture starts if none is running.
	 */
	private void openDevice() {
		IddkResult result = new IddkResult();
		mCaptureView.setImageBitmap(null);
		mIsCameraReady = false;
		mIsGalleryLoaded = false;
		mCurrentStatus.setValue(0);
		mIspreviewing = false;
		ArrayList<String> devices = new ArrayList<String>();
		int function_result = mApis.scanDevices(devices).intValue();
		if (function_result == 0 && devices.size() > 0) {
			result = mApis.openDevice(devices.get(0), mDeviceHandle);
			if (result.intValue() == 0 || result.intValue() == 5) {
				IddkDeviceInfo info = new IddkDeviceInfo();
				if (mApis.getDeviceInfo(mDeviceHandle, info).getValue() == 0) {
					int kernelVersion = info.getKernelVersion();
					int kernelRevision = info.getKernelRevision();
					// Devices with kernel 2.24 or older are not used
					if(kernelVersion>2||kernelRevision>24){
						updateCurrentStatus("Device connected.");
						iris_reg_message.setVisibility(View.VISIBLE);
						iris_scan_message.setVisibility(View.VISIBLE);
						ArrayList<String> eids = new ArrayList<String>();
						// eids is filled here, before clearAll runs, and the loop below checks
						// employees against this list.
						if (mApis.loadGallery(mDeviceHandle, eids, null, null,
								null).getValue() == 0) {
							clearAll(mApis, mDeviceHandle);
							DataBaseHelper dbh = DataBaseHelper
									.getInstance(getApplicationContext());
							List<Employee> elist = dbh.get_employee_all();
							if (elist.size() > 0) {
								int i = 0;
								String mess = "Device Connected.";
								// Enroll the stored employee templates into the device gallery
								for (i = 0; i < elist.size(); i++) {
									// An employee is enrolled only when the inner loop finds no
									// matching id in eids; when eids is empty, every employee with
									// a template is enrolled.
									if (eids.size() > 0) {
										int j = 0;
										for (j = 0; j < eids.size(); j++) {
											if (elist.get(i).getEmpcompid() == eids
													.get(j))
												break;
										}
										if (j == eids.size()) {
											if (elist.get(i)
													.getIristemplate() != null) {
												IddkDataBuffer a = new IddkDataBuffer();
												// Stored templates are hex strings and are turned
												// back into bytes before enrollment.
												a.setData(NFCFunctions
														.hexStringToByteArray(elist
																.get(i)
																.getIristemplate()));
												if (mApis
														.enrollTemplate(
																mDeviceHandle,
																elist.get(i)
																		.getEmpcompid(),
																a)
														.getValue() == 0) {
													// Each successful enrollment is committed on its
													// own, so a later failure does not undo earlier
													// enrollments.
													mApis.commitGallery(mDeviceHandle);
												}
											}
										}
									} else {
										if (elist.get(i)
												.getIristemplate() != null) {
											IddkDataBuffer a = new IddkDataBuffer();
											a.setData(NFCFunctions
													.hexStringToByteArray(elist
															.get(i)
															.getIristemplate()));
											if (mApis
													.enrollTemplate(
															mDeviceHandle,
															elist.get(i)
																	.getEmpcompid(),
															a)
													.getValue() == 0) {
												mApis.commitGallery(mDeviceHandle);
											}else{
												// Only this branch adds enrollment failures to the
												// status message shown after the loop.
												mess+=" Template Enroll Error : "+elist.get(i)
														.getEmpcompid();
											}
										}
									}
								}
								if (i == elist.size()) {
									updateCurrentStatus(mess);
									iris_reg_message.setText("Scan Any Eye");
									mStart.setVisibility(View.GONE);
								}
							} else {
								updateCurrentStatus("Device connected no employee synced.");
								iris_reg_message.setText("Scan Any Eye");
								mStart.setVisibility(View.GONE);
							}
						}
						mCurrentDeviceName = devices.get(0);
						// eye_verification_status is set to 1 here and in the Start handler, and
						// back to 0 when a capture ends, so one capture runs at a time.
						if (eye_verification_status == 0) {
							eye_verification_status = 1;
							startCamera(true);
						}
					}
				}
			} else if (result.getValue() == 6) {
				updateCurrentStatus("Device access denied. Scanning device ...");
			} else {
				updateCurrentStatus("Open device failed. Scanning device ... "
						+ result.getValue());
			}
		} else {
			updateCurrentStatus("Device not found. Scanning device ...");
			mStart.setVisibility(View.GONE);
			iris_reg_message.setVisibility(View.GONE);
			iris_scan_message.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(),
					"Iris Device not connected!!!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that creates the activity. It clears every camera and preview flag before reopening, which
	 * makes startCamera run initCamera again.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mIsCameraReady = false;
			mIsPermissionDenied = false;
			mIsGalleryLoaded = false;
			mIspreviewing = false;
			mCurrentStatus
					.setValue(0);
			mIsJustError = false;

			openDevice();
		}
	};

	/**
	 * Posts the change to the view's thread, so CaptureTask.doInBackground can call it from its
	 * worker thread.
	 */
	private void updateCurrentStatus(final String newStatus) {
		device_status.post(new Runnable() {
			public void run() {
				device_status.setText(newStatus);
			}
		});
	}

	/**
	 * Reads the capture preferences into mCaptureInfo. It returns -1 only when count_interval_pref
	 * is not an integer, and 0 otherwise. For each mode, "0" maps to 1 and "1" maps to 2; any
	 * other value leaves the earlier setting in place.
	 */
	private int setNativeConfig() {
		mTotalScore = 0;
		mUsableArea = 0;
		irisRegCurrentAction = 0;

		int result = 0;
		SharedPreferences app_setting = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The default "Auto Capture" matches neither "0" nor "1", so without a stored value the
		// operation mode stays whatever mCaptureInfo already held.
		String operation_mode = app_setting.getString(
				"operation_mode_pref", "Auto Capture");
		if (operation_mode.equals("0"))
			mCaptureInfo.setCaptureOperationMode(1);
		else if (operation_mode.equals("1"))
			mCaptureInfo.setCaptureOperationMode(2);

		String count = app_setting.getString("count_interval_pref",
				"3");
		try {
			result = Integer.parseInt(count);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			return -1;
		}
		mCaptureInfo.setCount(result);

		String capture_mode = app_setting.getString(
				"capture_mode_pref", "0");
		if (capture_mode.equals("0"))
			mCaptureInfo.setCaptureMode(1);
		else if (capture_mode.equals("1"))
			mCaptureInfo.setCaptureMode(2);

		String quality_mode = app_setting.getString(
				"quality_mode_pref", "0");
		if (quality_mode.equals("0"))
			mCaptureInfo.setQualitymode(1);
		else if (quality_mode.equals("1"))
			mCaptureInfo.setQualitymode(2);
		else if (quality_mode.endsWith("2"))
			mCaptureInfo.setQualitymode(3);

		String prefix_name = app_setting.getString(
				"prefix_name_pref", "Unknown");
		mCaptureInfo
				.setPrefixName(prefix_name + "_" + Integer.toString(mCaptureCount));
		mCaptureCount++;

		Boolean save_best = app_setting
				.getBoolean("best_images_pref", true);
		mCaptureInfo.setSaveBest(save_best);

		String output_dir = app_setting.getString(
				"output_dir_pref", Environment.getExternalStorageDirectory()
						.getPath() + OUT_DIR);
		// Adds a trailing slash when missing, e.g. "/sdcard/out" becomes "/sdcard/out/".
		if (!output_dir.trim().endsWith("/")) {
			output_dir += "/";
		}

		mCurrentOutputDir = output_dir;
		IddkDeviceConfig config = new IddkDeviceConfig();
		boolean is_show_stream = true;

		// If reading the device config fails, streaming stays on; it is turned off only when the
		// config reads successfully and has streaming disabled.
		if (mApis.getDeviceConfig(mDeviceHandle, config).getValue() == 0) {
			if (config.isEnableStream() == false) {
				is_show_stream = false;
			}
		}

		mCaptureInfo.setShowStream(is_show_stream);

		if (is_show_stream == false) {
			// With streaming off, no live frames are published, so the old image is cleared rather
			// than left on screen.
			mCaptureView.setImageBitmap(null);
		}

		mIsCheckDedup = app_setting.getBoolean("check_dedup_pref", true);

		return 0;
	}

	protected void onResume() {
		super.onResume();

		// Runs after onCreate as well, so this is where the device is first opened when the screen
		// appears.
		if (!((mIsCameraReady == true) || (mIsPermissionDenied == true))) {
			openDevice();
		}
	}

	/**
	 * Initializes the camera once per device open, then, unless a capture is already running,
	 * loads the settings and starts a CaptureTask. The execute arguments are read by position:
	 * params[0] is the SDK and params[1] is the result holder.
	 */
	private void startCamera(boolean start_preview) {
		mStart.setVisibility(View.GONE);
		IddkResult result = new IddkResult();
		if (!mIsCameraReady) {
			IddkInteger screen_width = new IddkInteger();
			IddkInteger screen_height = new IddkInteger();
			result = mApis.initCamera(mDeviceHandle, screen_width, screen_height);
			if (result.intValue() != 0) {
				updateCurrentStatus("Failed to initialize the camera.");
				return;
			}
			mIsCameraReady = true;
			updateCurrentStatus("Camera ready");
		}
		if (!mIspreviewing) {
			mCurrentStatus
					.setValue(0);
			if (setNativeConfig() < 0) {
				updateCurrentStatus("Failed to get current setting values.");
				return;
			}
			new CaptureTask(mCaptureView, new technology.dubaileading.maccesskiosk.Callback() {
				@Override
				public void run(Object param) {
					Integer result = (Integer) param;
					// The value passed here is the task's last SDK result, not the value
					// doInBackground returns, so 0 means the last SDK call in the task succeeded.
					if (result == 0) {
						updateCurrentStatus("Cature done.");
						if (eye_verification_status == 1) {
							if (userid == null) {
								processVerify1N();
							} else {
								processVerify11();
							}
						}
					} else {
						updateCurrentStatus("Cature failed." + result);
					}
					// Unless a match has closed the screen, Start begins another capture.
					eye_verification_status = 0;
					mStart.setVisibility(View.VISIBLE);

				}
			}).execute(mApis, mCaptureResult, mCurrentStatus);
			// Set after execute returns; the task runs on another thread, so the flag can be true
			// while the capture is still starting.
			mIspreviewing = true;
		}
	}

	/**
	 * Stops the capture and then deinitializes the camera. It returns the first non-zero SDK
	 * result and leaves the matching flag set, so a later call tries that step again. Both
	 * branches of the first check hide Start, and the capture callback shows it again afterwards.
	 */
	private IddkResult stopCamera(boolean is_destroy) {
		if (this.eye_verification_status < 1) {
			mStart.setVisibility(View.GONE);
		} else {
			mStart.setVisibility(View.GONE);
		}
		IddkResult result = new IddkResult();

		result.setValue(0);
		if (mIspreviewing) {
			result = mApis.stopCapture(mDeviceHandle);
			if (result.getValue() != 0) {
				return result;
			}
			mIspreviewing = false;
		}
		if (mIsCameraReady) {
			result = mApis.deinitCamera(mDeviceHandle);
			if (result.getValue() != 0) {
				return result;
			}
			mIsCameraReady = false;
		}
		return result;
	}

	/**
	 * Runs one capture on a worker thread: it publishes live frames as bitmaps, then reads the
	 * result image, quality and template. It stores the last SDK result in the result field, which
	 * onPostExecute passes to the callback.
	 */
	private class CaptureTask extends AsyncTask<Object, Bitmap, Integer> {
		IddkResult result;
		ImageView captureView = null;
		technology.dubaileading.maccesskiosk.Callback callback;

		public CaptureTask(View v, technology.dubaileading.maccesskiosk.Callback callback) {
			captureView = (ImageView) v;
			this.callback = callback;
			captureView.getLayoutParams().width = -10;
			captureView.getLayoutParams().height = captureView
					.getLayoutParams().width / 4 * 3;
		}

		/**
		 * Returns -1 if startCapture or the best-image directory creation fails, and 0 otherwise.
		 * The caller ignores this value and uses the result field instead.
		 */
		protected Integer doInBackground(Object... params) {
			ArrayList<IddkImage> image_list = new ArrayList<IddkImage>();
			IddkCaptureStatus status = new IddkCaptureStatus(0);
			boolean capture_finished = false;
			boolean is_eye_detected = false;
			result = (IddkResult) params[1];

			Iddk2000Apis api = (Iddk2000Apis) params[0];
			IddkEyeSubType eye_subtype = new IddkEyeSubType(0);
			IddkInteger image_count = new IddkInteger();
			result = api.startCapture(mDeviceHandle,
					mCaptureInfo.getCaptureMode(), mCaptureInfo.getCount(),
					mCaptureInfo.getQualitymode(),
					mCaptureInfo.getCaptureOperationMode(), eye_subtype, true,
					null);
			if (result.intValue() != 0) {
				mCaptureResult = result;
				return -1;
			}
			// Poll until the capture finishes, fails quality, or an error occurs
			while (!capture_finished) {
				if (mCaptureInfo.isShowStream()) {
					result = api.getStreamImage(mDeviceHandle, image_list,
							image_count, status);
					if (result.intValue() == 0) {
						this.publishProgress(convertBitmap(image_list.get(0)
								.getImageData(), image_list.get(0)
								.getImageWidth(), image_list.get(0)
								.getImageHeight()));
					} else if (result.intValue() == 12293) {
						result = api.getCaptureStatus(mDeviceHandle, status);
						mCurrentStatus.setValue(status.getValue());
					}
				} else {
					result = api.getCaptureStatus(mDeviceHandle, status);
					mCurrentStatus.setValue(status.getValue());
					// Without a stream, the loop polls the status every 60 ms instead of blocking
					// on frames.
					DemoUtility.sleep(60L);
				}
				if (result.intValue() == 0) {
					if (status.intValue() == 2) {
						// is_eye_detected makes "Eye detected !" appear once per capture, not on
						// every poll that reports status 2.
						if (!is_eye_detected) {
							updateCurrentStatus("Eye detected !");
							mCurrentStatus
									.setValue(2);
							is_eye_detected = true;
						}
					} else if (status.intValue() == 3) {
						updateCurrentStatus("Capture finished !");
						mCurrentStatus
								.setValue(3);
						capture_finished = true;
					}else if(status.intValue() == 5){
						mCurrentStatus
						.setValue(5);
						capture_finished = true;
					}
				} else {
					// Any failing SDK call ends the loop, and its result is what the callback
					// later receives.
					capture_finished = true;
				}
			}
			mCaptureResult = result;
			// The result image, quality and template are read only when the loop ended on status
			// 3; status 5 or an error skips all of them.
			if (mCurrentStatus.getValue() == 3) {
				ArrayList<IddkImage> result_images = new ArrayList<IddkImage>();
				IddkDataBuffer result_template = new IddkDataBuffer();
				result = api.getResultImage(mDeviceHandle,
						new IddkImageKind(1),
						new IddkImageFormat(2),
						(byte) 1, result_images, image_count);
				// 12296 and 12295 are accepted along with 0, so the preview still shows the result
				// image in those cases.
				if (result.intValue() == 0
						|| result.intValue() == 12296
						|| result.intValue() == 12295) {
					this.publishProgress(convertBitmap(result_images.get(0)
							.getImageData(), result_images.get(0)
							.getImageWidth(), result_images.get(0)
							.getImageHeight()));
					ArrayList<IddkIrisQuality> iris_quality = new ArrayList<IddkIrisQuality>();
					result = api.getResultQuality(mDeviceHandle, iris_quality,
							image_count);
					if (mDemoConfig.th_qmscore_show) {
						updateCurrentStatus("Total Score = "
								+ (int) iris_quality.get(0).getTotalScore()
								+ ", Usable Area = "
								+ (int) iris_quality.get(0).getUsableArea());
					}

					if (mCaptureInfo.isSaveBest()) {
						Calendar now = Calendar.getInstance();
						int day = now.get(Calendar.DAY_OF_MONTH);
						// Calendar months start at 0, so 1 is added to get the usual month number
						// in the "year-month-day" directory name.
						int month = now.get(Calendar.MONTH) + 1;
						int year = now.get(Calendar.YEAR);
						String dir = mCurrentOutputDir + "/" + year + "-"
								+ month + "-" + day + "/";
						File outfile = new File(dir);
						if (!outfile.exists()) {
							if (!outfile.mkdirs()) {
								updateCurrentStatus("Cannot create best image directory.");
								return -1;
							}
						}
					}
				}
				// When getResultImage returned 12294, "No frame qualified !" is shown, but the
				// template is still requested below.
				if (result.intValue() == 12294) {
					result.setValue(12294);
					updateCurrentStatus("No frame qualified !");
				}
				result = api.getResultTemplate(mDeviceHandle, result_template);
				if (result.intValue() == 0) {
					if (eye_verification_status == 1) {
						first_eye_template = result_template.getData();
					}
				}
			}
			return 0;
		}

		/**
		 * Expands each 8-bit gray sample into four bytes R=G=B=gray with alpha 0xff, e.g. 0x80
		 * becomes 80 80 80 FF. It assumes image_data holds width*height bytes.
		 * copyPixelsFromBuffer needs the buffer to be at least as large as the bitmap's pixel
		 * data, or it throws.
		 */
		private Bitmap convertBitmap(byte[] image_data, int width, int height) {
			ByteBuffer buff = null;
			byte[] bytes = new byte[4 * image_data.length];
			for (int i = 0; i < image_data.length; i++) {
				bytes[i * 4] = (byte) image_data[i];
				bytes[i * 4 + 1] = (byte) image_data[i];
				bytes[i * 4 + 2] = (byte) image_data[i];
				bytes[i * 4 + 3] = (byte) 0xff;
			}

			mCurrentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			buff = ByteBuffer.wrap(bytes);
			mCurrentBitmap.copyPixelsFromBuffer(buff);

			return mCurrentBitmap;
		}

		@Override
		protected void onProgressUpdate(Bitmap... param) {
			captureView.setImageBitmap(param[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The camera is stopped before the callback, so the matching in processVerify1N or
			// processVerify11 runs after capture and deinit have finished.
			stopCamera(false);

			callback.run(this.result.getValue());
		}
	}

	private enum eIdentifyResult {
		IRI_IDENTIFY_DIFFERENT, IRI_IDENTIFY_LOOKLIKE, IRI_IDENTIFY_SAME, IRI_IDENTIFY_DUPLICATED
	};

	/**
	 * Loads the gallery ids, then compares the captured template against the whole gallery with
	 * the SDK's 1:N call. The first result whose distance is at or below th_matching_distance[0]
	 * counts as a match and opens ReaderActivity. If nothing matches, stored templates for iris
	 * employees that are not in the gallery are compared one by one. A failing compare1N reports
	 * no match and skips that fallback.
	 */
	private void processVerify1N() {
		IddkResult result = new IddkResult();
		ArrayList<String> eids = new ArrayList<String>();
		IddkInteger eids_count = new IddkInteger();
		IddkInteger max_eids_count = new IddkInteger();
		result = mApis.loadGallery(mDeviceHandle, eids, null, eids_count,
				max_eids_count);
		if (result.intValue() != 0) {
			updateCurrentStatus("Gallery load failed");
			return;
		}
		updateCurrentStatus("Verifying...");
		ArrayList<IddkComparisonResult> comparison_results = new ArrayList<IddkComparisonResult>();
		result = mApis.compare1N(mDeviceHandle,
				1.1F, comparison_results);
		if (result.intValue() == 0) {
			int i = 0;
			for (i = 0; i < comparison_results.size(); i++) {
				if (comparison_results.get(i).getDistance() <= mDemoConfig.th_matching_distance[0]) {
					String id = comparison_results.get(i).getEnrollId();

					Intent intent = new Intent();
					intent.putExtra("UID", id);
					intent.putExtra("MODE", AttendHelper.IRIS);
					unregisterReceiver(mUsbReceiver);
					Toast.makeText(getApplicationContext(),
							"Verification Success ", Toast.LENGTH_SHORT).show();
					intent.setClass(getApplicationContext(),
							ReaderActivity.class);
					startActivity(intent);
					finish();
					// finish() does not stop the method, so break is what keeps later results from
					// starting more activities; i then stays below the list size, which skips the
					// fallback.
					break;
				}
			}

			if (i == comparison_results.size()) {
				DataBaseHelper dbh = DataBaseHelper
						.getInstance(getApplicationContext());
				List<Employee> elist = dbh.get_employee_all();

				// Compare against stored templates missing from the device gallery
				if (eids.size() < elist.size()) {
					int j;
					for (j = 0; j < elist.size(); j++) {
						if (!isexist(eids, elist.get(j).getEmpcompid())) {
							if (elist.get(j).isIs_iris()) {
								if (elist.get(j).getIristemplate() != null) {
									IddkFloat score = new IddkFloat();
									IddkDataBuffer temp = new IddkDataBuffer();
									temp.setData(NFCFunctions
											.hexStringToByteArray((elist.get(j)
													.getIristemplate())));
									result = mApis.compare11WithTemplate(
											mDeviceHandle, temp, score);
									if (result.getValue() == 0) {
										// The fallback uses the same distance threshold as the
										// gallery search; this success path leaves unregistering
										// the receiver to onDestroy.
										if (score.getValue() <= mDemoConfig.th_matching_distance[0]) {
											Intent intent = new Intent();
											intent.putExtra("UID", elist.get(j)
													.getEmpcompid());
											intent.putExtra("MODE",
													AttendHelper.IRIS);
											Toast.makeText(
													getApplicationContext(),
													"Verification Success",
													Toast.LENGTH_SHORT).show();
											intent.setClass(
													getApplicationContext(),
													ReaderActivity.class);
											startActivity(intent);
											finish();
											break;
										}
									}
								}
							}
						}
					}

					// j reaches the list size only when no break happened, so this reports failure
					// only after every candidate has been tried.
					if (j == elist.size()) {
						updateCurrentStatus("Verification failed, IRIS did not match!!!");
						Toast.makeText(getApplicationContext(),
								"Verification failed, IRIS did not match!!!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					updateCurrentStatus("Verification failed, IRIS did not match!!!");
					Toast.makeText(getApplicationContext(),
							"Verification failed, IRIS did not match!!!",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Verification failed, IRIS did not match!!!",
					Toast.LENGTH_SHORT).show();
			updateCurrentStatus("Verifying done, no match");
		}
	}

	/**
	 * List.contains compares with equals, so ids match by string content.
	 */
	private boolean isexist(List<String> temp, String search) {

		boolean found = false;
		if (temp.contains(search))
			found = true;
		return found;
	}

	/**
	 * Compares the capture against the enrolled id from the USERID extra. A score at or below
	 * th_matching_distance[0] opens ReaderActivity; otherwise the status line shows the score and
	 * the threshold. An SDK error shows its result code instead.
	 */
	private void processVerify11() {
		IddkResult result = new IddkResult();
		IddkFloat score = new IddkFloat();
		result = mApis.compare11(mDeviceHandle, userid, score);
		if (result.getValue() == 0) {
			if (score.getValue() <= mDemoConfig.th_matching_distance[0]) {
				Intent intent = new Intent();
				intent.putExtra("UID", userid);
				intent.putExtra("MODE", AttendHelper.IRIS);
				Toast.makeText(getApplicationContext(), "Verification Success",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getApplicationContext(), ReaderActivity.class);
				startActivity(intent);
				finish();
			} else {
				updateCurrentStatus("Verification failed, IRIS score low!!!"
						+ score.getValue() + ":"
						+ mDemoConfig.th_matching_distance[0]);
				Toast.makeText(getApplicationContext(),
						"Verification failed, IRIS did not match!!!",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			updateCurrentStatus("Verification failed, IRIS did not match!!!"
					+ result.getValue());
			Toast.makeText(getApplicationContext(),
					"Verification failed, IRIS did not match!!!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mUsbReceiver != null) {
				unregisterReceiver(mUsbReceiver);
			}
		} catch (Exception ex) {
		}
	}
}
