/*
 * Holds two message strings, message and message_ar, in package-private fields with no methods.
 */
package technology.dubaileading.maccess2.utils;

public class GenericResponse {
    String message, message_ar;
}
