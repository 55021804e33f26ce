/*
 * Holds two message strings, message and message_ar, with package access.
 */
package technology.dubaileading.maccesskiosk.utils;

public class GenericResponse {

    String message;
    String message_ar;
}
