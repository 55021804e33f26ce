// Stand-in for the IriTech IriShield camera SDK (com.iritech.iddk.android), which no registry serves.
package com.iritech.iddk.android;

/** Opaque handle of an opened camera. */
public class HIRICAMM {
}
