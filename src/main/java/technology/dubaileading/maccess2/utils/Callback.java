/*
 * Hands one result of any type, as an Object, to a caller-supplied handler.
 */
package technology.dubaileading.maccess2.utils;

public interface Callback {
    void run(Object data);
}
