/*
 * A single-method hook through which AsyncForceSync hands its integer status back to its caller.
 */
package technology.dubaileading.maccess2;

public interface Callback {
	public void run(Object result);
}
