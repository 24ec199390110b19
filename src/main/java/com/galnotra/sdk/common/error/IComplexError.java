package com.galnotra.sdk.common.error;

/**
 * Implemented by the app to handle a common error itself.
 */
public interface IComplexError {
}
