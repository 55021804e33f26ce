// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

/** SDK-wide settings. */
public class IddkConfig {
    private int commStd;
    private boolean enableLog;

    public void setCommStd(int commStd) {
        this.commStd = commStd;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }
}
