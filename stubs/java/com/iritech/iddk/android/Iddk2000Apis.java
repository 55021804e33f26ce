// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The camera API, simulating one connected IriShield camera. Which eye is in front of it comes from
 * the system property {@code iris.eye} (any name, e.g. "E001-left"; unset: nobody), and
 * {@code iris.connected=false} unplugs it. A capture goes through its statuses (1 capturing, 2 eye
 * detected, 3 finished; 5 when no eye shows up) and yields an 8-bit grey image and a template: the
 * eye's iris code, a bit string derived from its name, with a few bits changed as each capture
 * differs. Templates are compared by the share of bits that differ (0 same, about 0.5 unrelated).
 * Enrolled templates live in a gallery: changes take effect on commit, and load starts again from
 * what was committed.
 */
public class Iddk2000Apis {
    static final String DEVICE_NAME = "IriShield-USB MK2120U";
    static final int WIDTH = 640;
    static final int HEIGHT = 480;
    /** Bytes in one eye's iris code. */
    static final int CODE_BYTES = 64;
    /** Share of bits that differ between two captures of the same eye. */
    static final double CAPTURE_NOISE = 0.03;
    static final long EYE_DETECTED_MS = 150;
    static final long FINISHED_MS = 300;
    static final long NO_EYE_TIMEOUT_MS = 3000;

    static final int OK = 0;
    static final int DEVICE_NOT_FOUND = 1;
    static final int ALREADY_OPEN = 5;
    static final int NOT_OPEN = 8;
    static final int NO_FRAME = 12293;
    static final int NO_RESULT = 12294;
    static final int INVALID_TEMPLATE = 12297;
    static final int NOT_ENROLLED = 16389;

    private static Iddk2000Apis instance;
    private static IddkConfig sdkConfig;

    private final Random random = new Random();
    private boolean open;
    private boolean cameraReady;
    private long captureStart = -1;
    private int status;
    private byte[] result;
    private int resultNoiseBits;
    private final Map<String, List<byte[]>> committed = new LinkedHashMap<>();
    private Map<String, List<byte[]>> gallery = new LinkedHashMap<>();

    public static synchronized Iddk2000Apis getInstance(Context context) {
        if (instance == null) {
            instance = new Iddk2000Apis();
        }
        return instance;
    }

    /**
     * Only stores the config in a field that no method here reads, so the communication standard
     * and logging settings change nothing, unlike the SDK, which applies them.
     */
    public static IddkResult setSdkConfig(IddkConfig config) {
        sdkConfig = config;
        return new IddkResult(OK);
    }

    private static boolean connected() {
        return !"false".equals(System.getProperty("iris.connected"));
    }

    public synchronized IddkResult scanDevices(ArrayList<String> deviceNames) {
        if (!connected()) {
            open = false;
            return new IddkResult(DEVICE_NOT_FOUND);
        }
        deviceNames.add(DEVICE_NAME);
        return new IddkResult(OK);
    }

    public synchronized IddkResult openDevice(String deviceName, HIRICAMM handle) {
        if (!connected() || !DEVICE_NAME.equals(deviceName)) {
            return new IddkResult(DEVICE_NOT_FOUND);
        }
        boolean wasOpen = open;
        open = true;
        return new IddkResult(wasOpen ? ALREADY_OPEN : OK);
    }

    private boolean ready() {
        return open && connected();
    }

    public synchronized IddkResult getDeviceInfo(HIRICAMM handle, IddkDeviceInfo info) {
        if (!ready()) {
            return new IddkResult(NOT_OPEN);
        }
        // The kernel version is fixed at 3.0 on every call rather than read from the camera's
        // firmware as in the SDK.
        info.set(3, 0);
        return new IddkResult(OK);
    }

    public synchronized IddkResult getDeviceConfig(HIRICAMM handle, IddkDeviceConfig config) {
        if (!ready()) {
            return new IddkResult(NOT_OPEN);
        }
        config.setEnableStream(false);
        return new IddkResult(OK);
    }

    public synchronized IddkResult initCamera(HIRICAMM handle, IddkInteger width, IddkInteger height) {
        if (!ready()) {
            return new IddkResult(NOT_OPEN);
        }
        // The frame size is fixed at 640 by 480 here, not taken from the camera as in the SDK.
        width.setValue(WIDTH);
        height.setValue(HEIGHT);
        cameraReady = true;
        return new IddkResult(OK);
    }

    /**
     * All the capture settings (mode, count, quality, operation mode, eye subtype, LED) are
     * ignored here, and the callback is never called. The capture moves on only when
     * getStreamImage or getCaptureStatus polls it. The SDK acts on these arguments.
     */
    public synchronized IddkResult startCapture(HIRICAMM handle, int captureMode, int count, int qualityMode,
                                                int operationMode, IddkEyeSubType eyeSubType, boolean autoLed, Object callback) {
        if (!ready() || !cameraReady) {
            return new IddkResult(NOT_OPEN);
        }
        captureStart = System.currentTimeMillis();
        status = 1;
        result = null;
        return new IddkResult(OK);
    }

    /** Moves the capture on with the time passed since it started. */
    private void advance() {
        if (captureStart < 0 || status == 3 || status == 5) {
            return;
        }
        long elapsed = System.currentTimeMillis() - captureStart;
        String eye = System.getProperty("iris.eye");
        if (eye == null || eye.isEmpty()) {
            status = elapsed > NO_EYE_TIMEOUT_MS ? 5 : 1;
        } else if (elapsed >= FINISHED_MS) {
            status = 3;
            result = irisCode(eye);
            resultNoiseBits = 0;
            for (int bit = 0; bit < CODE_BYTES * 8; bit++) {
                if (random.nextDouble() < CAPTURE_NOISE) {
                    result[bit / 8] ^= (byte) (1 << (bit % 8));
                    resultNoiseBits++;
                }
            }
        } else if (elapsed >= EYE_DETECTED_MS) {
            status = 2;
        }
    }

    /** The iris code of a named eye: the same name always gives the same bits. */
    static byte[] irisCode(String eye) {
        try {
            byte[] code = new byte[CODE_BYTES];
            for (int block = 0; block * 32 < CODE_BYTES; block++) {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest((eye + "#" + block).getBytes(StandardCharsets.UTF_8));
                System.arraycopy(hash, 0, code, block * 32, Math.min(32, CODE_BYTES - block * 32));
            }
            return code;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized IddkResult getStreamImage(HIRICAMM handle, ArrayList<IddkImage> images, IddkInteger imageCount,
                                                  IddkCaptureStatus captureStatus) {
        if (captureStart < 0) {
            return new IddkResult(NO_FRAME);
        }
        advance();
        images.add(image());
        imageCount.setValue(1);
        captureStatus.setValue(status);
        return new IddkResult(OK);
    }

    public synchronized IddkResult getCaptureStatus(HIRICAMM handle, IddkCaptureStatus captureStatus) {
        if (captureStart < 0) {
            return new IddkResult(NOT_OPEN);
        }
        advance();
        captureStatus.setValue(status);
        return new IddkResult(OK);
    }

    /** A grey frame: a dark pupil inside a darker-grey iris on a light background. */
    private IddkImage image() {
        byte[] pixels = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double r = Math.hypot(x - WIDTH / 2.0, y - HEIGHT / 2.0);
                pixels[y * WIDTH + x] = (byte) (r < 40 ? 20 : r < 110 && status >= 2 ? 90 : 170);
            }
        }
        return new IddkImage(pixels, WIDTH, HEIGHT);
    }

    /**
     * Kind, format and compression are ignored here, so the same raw 8-bit frame comes back
     * whatever is asked for. The SDK returns the image in the requested kind and format.
     */
    public synchronized IddkResult getResultImage(HIRICAMM handle, IddkImageKind kind, IddkImageFormat format, byte compression,
                                                  ArrayList<IddkImage> images, IddkInteger imageCount) {
        if (result == null) {
            return new IddkResult(NO_RESULT);
        }
        images.add(image());
        imageCount.setValue(1);
        return new IddkResult(OK);
    }

    public synchronized IddkResult getResultQuality(HIRICAMM handle, ArrayList<IddkIrisQuality> qualities, IddkInteger count) {
        if (result == null) {
            return new IddkResult(NO_RESULT);
        }
        qualities.add(new IddkIrisQuality(100f - 100f * resultNoiseBits / (CODE_BYTES * 8), 100f));
        count.setValue(1);
        return new IddkResult(OK);
    }

    public synchronized IddkResult getResultTemplate(HIRICAMM handle, IddkDataBuffer template) {
        if (result == null) {
            return new IddkResult(NO_RESULT);
        }
        template.setData(result.clone());
        return new IddkResult(OK);
    }

    public synchronized IddkResult stopCapture(HIRICAMM handle) {
        captureStart = -1;
        return new IddkResult(OK);
    }

    public synchronized IddkResult deinitCamera(HIRICAMM handle) {
        cameraReady = false;
        return new IddkResult(OK);
    }

    public synchronized IddkResult loadGallery(HIRICAMM handle, ArrayList<String> enrollIds, Object unused,
                                               IddkInteger totalCapacity, IddkInteger availableCapacity) {
        if (!ready()) {
            return new IddkResult(NOT_OPEN);
        }
        gallery = copy(committed);
        return getGalleryInfo(handle, enrollIds, null, totalCapacity, availableCapacity);
    }

    public synchronized IddkResult getGalleryInfo(HIRICAMM handle, ArrayList<String> enrollIds, IddkInteger count,
                                                  IddkInteger totalCapacity, IddkInteger availableCapacity) {
        enrollIds.addAll(gallery.keySet());
        if (count != null) {
            count.setValue(gallery.size());
        }
        if (totalCapacity != null) {
            totalCapacity.setValue(1000);
        }
        if (availableCapacity != null) {
            availableCapacity.setValue(1000 - gallery.size());
        }
        return new IddkResult(OK);
    }

    public synchronized IddkResult unenrollTemplate(HIRICAMM handle, String enrollId) {
        return new IddkResult(gallery.remove(enrollId) != null ? OK : NOT_ENROLLED);
    }

    public synchronized IddkResult commitGallery(HIRICAMM handle) {
        committed.clear();
        committed.putAll(copy(gallery));
        return new IddkResult(OK);
    }

    private static Map<String, List<byte[]>> copy(Map<String, List<byte[]>> from) {
        Map<String, List<byte[]>> to = new LinkedHashMap<>();
        for (Map.Entry<String, List<byte[]>> e : from.entrySet()) {
            to.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return to;
    }

    /** The iris codes a template holds: one for a capture, one per eye for an enrollee's template. */
    private static List<byte[]> codes(IddkDataBuffer template) {
        byte[] data = template == null ? null : template.getData();
        if (data == null || data.length == 0 || data.length % CODE_BYTES != 0) {
            return null;
        }
        List<byte[]> codes = new ArrayList<>();
        for (int i = 0; i < data.length; i += CODE_BYTES) {
            byte[] code = new byte[CODE_BYTES];
            System.arraycopy(data, i, code, 0, CODE_BYTES);
            codes.add(code);
        }
        return codes;
    }

    public synchronized IddkResult enrollTemplate(HIRICAMM handle, String enrollId, IddkDataBuffer template) {
        List<byte[]> codes = codes(template);
        if (codes == null || enrollId == null) {
            return new IddkResult(INVALID_TEMPLATE);
        }
        if (!gallery.containsKey(enrollId)) {
            gallery.put(enrollId, new ArrayList<byte[]>());
        }
        gallery.get(enrollId).addAll(codes);
        return new IddkResult(OK);
    }

    public synchronized IddkResult getEnrolleeTemplate(HIRICAMM handle, String enrollId, IddkDataBuffer template) {
        List<byte[]> codes = gallery.get(enrollId);
        if (codes == null) {
            return new IddkResult(NOT_ENROLLED);
        }
        byte[] data = new byte[codes.size() * CODE_BYTES];
        for (int i = 0; i < codes.size(); i++) {
            System.arraycopy(codes.get(i), 0, data, i * CODE_BYTES, CODE_BYTES);
        }
        template.setData(data);
        return new IddkResult(OK);
    }

    /** Share of differing bits between the last capture and the closest of the codes. */
    private float distance(List<byte[]> codes) {
        float best = 1f;
        for (byte[] code : codes) {
            int differing = 0;
            for (int i = 0; i < CODE_BYTES; i++) {
                differing += Integer.bitCount((code[i] ^ result[i]) & 0xFF);
            }
            best = Math.min(best, differing / (CODE_BYTES * 8f));
        }
        return best;
    }

    public synchronized IddkResult compare11(HIRICAMM handle, String enrollId, IddkFloat distance) {
        if (result == null) {
            return new IddkResult(NO_RESULT);
        }
        List<byte[]> codes = gallery.get(enrollId);
        if (codes == null) {
            return new IddkResult(NOT_ENROLLED);
        }
        distance.setValue(distance(codes));
        return new IddkResult(OK);
    }

    public synchronized IddkResult compare11WithTemplate(HIRICAMM handle, IddkDataBuffer template, IddkFloat distance) {
        List<byte[]> codes = codes(template);
        if (result == null) {
            return new IddkResult(NO_RESULT);
        }
        if (codes == null) {
            return new IddkResult(INVALID_TEMPLATE);
        }
        distance.setValue(distance(codes));
        return new IddkResult(OK);
    }

    /** Every enrollee within maxDistance of the last capture, closest first. */
    public synchronized IddkResult compare1N(HIRICAMM handle, float maxDistance, ArrayList<IddkComparisonResult> results) {
        if (result == null) {
            return new IddkResult(NO_RESULT);
        }
        List<IddkComparisonResult> found = new ArrayList<>();
        for (Map.Entry<String, List<byte[]>> e : gallery.entrySet()) {
            float d = distance(e.getValue());
            if (d <= maxDistance) {
                found.add(new IddkComparisonResult(e.getKey(), d));
            }
        }
        Collections.sort(found, (a, b) -> Float.compare(a.getDistance(), b.getDistance()));
        results.addAll(found);
        return new IddkResult(OK);
    }
}
