// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

/** One gallery entry found by a 1:N comparison, with its distance. */
public class IddkComparisonResult {
    private final String enrollId;
    private final float distance;

    public IddkComparisonResult(String enrollId, float distance) {
        this.enrollId = enrollId;
        this.distance = distance;
    }

    public String getEnrollId() {
        return enrollId;
    }

    public float getDistance() {
        return distance;
    }
}
