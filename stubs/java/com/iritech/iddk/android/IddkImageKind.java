// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

/** Enumeration value passed to the capture calls. */
public class IddkImageKind {
    private final int value;

    public IddkImageKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
