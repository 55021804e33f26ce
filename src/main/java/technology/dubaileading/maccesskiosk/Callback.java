package technology.dubaileading.maccesskiosk;

/**
 * Callback interface, to pass call back objects.
 */

public interface Callback
{
	/**
	 * Receives an untyped payload; implementations must cast it to the type the caller sends.
	 */
	void run(Object bundle);
}
