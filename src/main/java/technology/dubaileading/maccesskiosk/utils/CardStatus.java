/*
 * Holds the card reader's current step in a card exchange and its last battery voltage, with
 * synchronized access so different threads can read and update them. The state setter rejects
 * values outside the defined range.
 */
package technology.dubaileading.maccesskiosk.utils;

/**
 * Holds the current state and battery level of the card reader.
 */

public class CardStatus {
    public int CARD_NOT_DETECTED = -1;
    public int CARD_DETECTED = 0;
    public int APDU_TRANSMITTED = 1;
    public int APDU1_TRANSMITTED = 2;
    public int APDU2_TRANSMITTED = 3;
    public int APDU3_TRANSMITTED = 4;
    public int APDU4_TRANSMITTED = 5;
    public int APDU5_TRANSMITTED = 6;
    public int APDU_APP_SELECT = 10;
    public int APDU_FILE_SELECT = 11;
    public int APDU_FILE_READ = 12;
    /**
     * Voltage steps in falling order from 3.0 to 2.2.
     */
    public float battery_level[] = { 3.0f, 2.9f, 2.8f, 2.7f, 2.6f, 2.5f, 2.4f, 2.3f, 2.2f};

    private int current_state = CARD_NOT_DETECTED;
    private float battery_state = 2.7f;


    synchronized public int getState() {
        return current_state;
    }

    synchronized public void setState(int current_state) {
        // Ensure that no invalid state is ever set.
        if (current_state >= CARD_NOT_DETECTED && current_state <= APDU_FILE_READ) {
            this.current_state = current_state;
        }
    }

    synchronized public float getBatteryState() {
        return battery_state;
    }

    /**
     * Any float is accepted with no range check.
     */
    synchronized public void setBatteryState(float current_level) {
        this.battery_state = current_level;
    }

}
