// Filled by the issue titled "iris". Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

import android.content.Context;

import java.util.ArrayList;

/** The camera API. No camera is connected yet: every call reports a failure. */
public class Iddk2000Apis {
    private static final int NO_DEVICE = 1;
    private static Iddk2000Apis instance;

    public static synchronized Iddk2000Apis getInstance(Context context) {
        if (instance == null) {
            instance = new Iddk2000Apis();
        }
        return instance;
    }

    public static IddkResult setSdkConfig(IddkConfig config) {
        return new IddkResult();
    }

    public IddkResult scanDevices(ArrayList<String> deviceNames) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult openDevice(String deviceName, HIRICAMM handle) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getDeviceInfo(HIRICAMM handle, IddkDeviceInfo info) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getDeviceConfig(HIRICAMM handle, IddkDeviceConfig config) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult initCamera(HIRICAMM handle, IddkInteger width, IddkInteger height) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult startCapture(HIRICAMM handle, int captureMode, int count, int qualityMode, int operationMode, IddkEyeSubType eyeSubType, boolean autoLed, Object callback) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getStreamImage(HIRICAMM handle, ArrayList<IddkImage> images, IddkInteger imageCount, IddkCaptureStatus status) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getCaptureStatus(HIRICAMM handle, IddkCaptureStatus status) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getResultImage(HIRICAMM handle, IddkImageKind kind, IddkImageFormat format, byte compression, ArrayList<IddkImage> images, IddkInteger imageCount) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getResultQuality(HIRICAMM handle, ArrayList<IddkIrisQuality> qualities, IddkInteger count) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getResultTemplate(HIRICAMM handle, IddkDataBuffer template) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult stopCapture(HIRICAMM handle) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult deinitCamera(HIRICAMM handle) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult loadGallery(HIRICAMM handle, ArrayList<String> enrollIds, Object unused, IddkInteger totalCapacity, IddkInteger availableCapacity) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getGalleryInfo(HIRICAMM handle, ArrayList<String> enrollIds, IddkInteger count, IddkInteger totalCapacity, IddkInteger availableCapacity) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult unenrollTemplate(HIRICAMM handle, String enrollId) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult commitGallery(HIRICAMM handle) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult enrollTemplate(HIRICAMM handle, String enrollId, IddkDataBuffer template) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult getEnrolleeTemplate(HIRICAMM handle, String enrollId, IddkDataBuffer template) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult compare11(HIRICAMM handle, String enrollId, IddkFloat distance) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult compare11WithTemplate(HIRICAMM handle, IddkDataBuffer template, IddkFloat distance) {
        return new IddkResult(NO_DEVICE);
    }

    public IddkResult compare1N(HIRICAMM handle, float maxDistance, ArrayList<IddkComparisonResult> results) {
        return new IddkResult(NO_DEVICE);
    }
}
