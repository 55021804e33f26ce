package technology.dubaileading.maccess2.utils;

/**
 * Iris capture and matching settings: whether the capture screens show the quality score, and
 * the largest distance between two iris templates that still counts as the same eye.
 */
public class DemoConfig {
    /**
     * Off unless changed; the capture screens then hide the quality score.
     */
    public boolean th_qmscore_show = false;
    /**
     * A larger distance accepts more template pairs as the same eye.
     */
    public float[] th_matching_distance = {0.32f};
}
