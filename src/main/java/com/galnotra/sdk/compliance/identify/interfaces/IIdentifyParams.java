/*
 * Supplies a person's name and ID number for real-name identification.
 */
package com.galnotra.sdk.compliance.identify.interfaces;

/**
 * Real-name identification input.
 */
public interface IIdentifyParams {
    String getName();

    String getIdNumber();
}
