/*
 * Holds a card session's progress code and a battery reading behind synchronized accessors, so
 * reader and UI threads see one consistent value. The state starts at CARD_NOT_DETECTED (-1) and
 * the battery at 2.7.
 */
package technology.dubaileading.maccess2.utils;

public class CardStatus {

	public float[] battery_level = {3.0f,2.9f,2.8f,2.7f,2.6f,2.5f,2.4f,2.3f,2.2f};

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


	
	private int current_state = CARD_NOT_DETECTED;
	private float  battery_state = 2.7f;

	public synchronized int getState() {
		return current_state;
	}

	public synchronized void setState(int newState) {

		// Values outside -1 to 12 are ignored silently; 7, which lies between the named codes, is
		// still accepted.
		if (newState >= CARD_NOT_DETECTED && newState <= APDU_FILE_READ)
			current_state = newState;
	}

	public synchronized float getBatteryState() {
		return battery_state;
	}

	public synchronized void setBatteryState(float newbatteryState) {

		battery_state = newbatteryState;
	}

}
