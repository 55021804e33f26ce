/*
 * Holds one access record: employee and time as strings, coordinates both as a text pair and as
 * two doubles, a face image and a photo, and int mode, entry, status and project values. Some
 * fields are private with getters and setters, while the rest are public and read or written
 * directly, so callers must use whichever form each field offers.
 */
package technology.dubaileading.maccesskiosk.model;

import java.sql.Timestamp;

public class Access {
    public int id;
    private String employee_id;
    private String date_time;
    private String lat_long;
    /**
     * These are declared apart from lat_long, and nothing here keeps the string and the two
     * doubles in step; both doubles start at 0.0.
     */
    public double gps_longitude, gps_latitude;
    private String unique_id;
    private String timezone;
    public Timestamp time;
    private String face_image;
    private int mode;
    public int entry;
    public int status;
    public String photo;
    public String empid;
    public String photoname;
    public int project_id;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getFace_image() {
        return face_image;
    }

    public void setFace_image(String face_image) {
        this.face_image = face_image;
    }
}
