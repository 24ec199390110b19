package com.galnotra.sdk.base.network;

import java.util.Map;

/**
 * Adds the SDK's common parameters (app, device, user) to the parameters of a server request.
 */
public interface RequestParamsWrapper {

    /**
     * The common parameters alone, with their natural types (numbers stay numbers).
     */
    Map<String, Object> getCommonParams();

    /**
     * A new map: the common parameters plus the given ones. params may be null.
     */
    Map<String, String> wrapRequestParams(Map<String, String> params);
}
