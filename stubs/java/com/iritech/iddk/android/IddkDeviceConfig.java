// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

/** Camera configuration: whether it streams preview frames. */
public class IddkDeviceConfig {
    private boolean enableStream;

    public boolean isEnableStream() {
        return enableStream;
    }

    void setEnableStream(boolean enableStream) {
        this.enableStream = enableStream;
    }
}
