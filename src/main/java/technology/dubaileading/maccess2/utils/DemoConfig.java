// Filled by the issue titled "Iris: camera SDK stand-in, enroll, verify (1:N and 1:1) and iris settings".
package technology.dubaileading.maccess2.utils;

/**
 * Iris capture and matching settings.
 */
public class DemoConfig {
    public boolean th_qmscore_show;
    public float[] th_matching_distance = {0f};
}
