package technology.dubaileading.maccess2.model;

/**
 * A fence from the server's geofence list; radius is in metres.
 */
public class GeoFence {
    /**
     * Primitive fields: one never set reads as 0, so a missing value can't be told apart from 0.
     */
    private double latitude;
    private double longitude;
    private double radius;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }
}
