package com.galnotra.sdk.base.error;

import com.galnotra.sdk.common.error.IComplexError;

/**
 * Handles the errors that every SDK call may end in.
 */
public interface SDKErrorHandler {
    void handleCommonError(int statusCode);

    void handleCommonError(int statusCode, String message, IComplexError error);
}
