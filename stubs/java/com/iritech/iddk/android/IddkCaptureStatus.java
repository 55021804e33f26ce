// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

/** Capture status: 1 capturing, 2 eye detected, 3 finished, 5 ended without an eye. */
public class IddkCaptureStatus extends IddkResult {

    public IddkCaptureStatus() {
    }

    public IddkCaptureStatus(int value) {
        super(value);
    }
}
