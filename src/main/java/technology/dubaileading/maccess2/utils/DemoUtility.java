package technology.dubaileading.maccess2.utils;

/**
 * Small helpers of the iris capture screens.
 */
public class DemoUtility {

    /** Pauses the calling thread; an interrupt ends the pause early. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so code further up can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
