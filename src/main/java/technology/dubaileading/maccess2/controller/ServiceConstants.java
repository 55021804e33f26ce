/*
 * Holds the API base address, endpoint paths relative to it, user-facing error texts and JSON
 * response keys.
 */
package technology.dubaileading.maccess2.controller;

public class ServiceConstants
{
    /**
     * This ends with a slash and no path constant starts with one, so a path can be appended
     * directly.
     */
    public static final String BASE_URL = "https://dev.backend.example/maccess/api/public/api/";

    public static final String LOGIN = "admin/login";
    public static final String GET_SITE="getSites";
    public static final String GET_COMPANY="getCompanies";
    public static final String SYNC_ATTENDENCE = "manager/syncAttendance";
    /**
     * NOCONNECTION and SOMETHING_WRONG are display texts, not keys or paths.
     */
    public static final String NOCONNECTION  = "Oops! Please check your internet connectivity";
    public static final String SOMETHING_WRONG  = "Oops! Something went wrong while fetching data";
    public static final String REGISTER_DEVICE = "admin/deviceRegister";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    public static final String STATUSCODE = "statuscode";
    public static final String DEVICE_ACTIVE = "manager/checkActiveDevice";
    public static final String SYNC_EMPLOYEE = "manager/syncEmployeeList";
    public static final String GET_GEOFENCE_LOCATION = "manager/deviceGeofenceLocations";
    public static final String GEOFENCE_CHECK = "manager/checkDeviceGeofence";
}
