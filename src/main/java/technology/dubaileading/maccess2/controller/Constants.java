/*
 * Holds five String key constants; MESSAGE and STATUS have the same values as the like-named
 * constants in ServiceConstants.
 */
package technology.dubaileading.maccess2.controller;

public class Constants {

    public static final String MESSAGE = "message";
    public static final String DEVICENAME = "DeviceName";
    public static final String ISGEOFENCENABLED = "isgeofenceenabled";
    public static final String GEOFENCE ="geofence";
    public static final String STATUS = "status";
}
