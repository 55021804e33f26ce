// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

/** Firmware kernel version of the opened camera. */
public class IddkDeviceInfo {
    private int kernelVersion;
    private int kernelRevision;

    public int getKernelVersion() {
        return kernelVersion;
    }

    public int getKernelRevision() {
        return kernelRevision;
    }

    void set(int kernelVersion, int kernelRevision) {
        this.kernelVersion = kernelVersion;
        this.kernelRevision = kernelRevision;
    }
}
