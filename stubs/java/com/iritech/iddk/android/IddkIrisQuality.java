// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

/** Quality of a captured eye image. */
public class IddkIrisQuality {
    private final float totalScore;
    private final float usableArea;

    public IddkIrisQuality(float totalScore, float usableArea) {
        this.totalScore = totalScore;
        this.usableArea = usableArea;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public float getUsableArea() {
        return usableArea;
    }
}
