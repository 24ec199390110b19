package com.galnotra.sdk.base.network;

import java.util.HashMap;
import java.util.Map;

/**
 * The wrapper HttpsEngine holds until the SDK runtime sets the real one: it adds nothing.
 */
public class EmptyRequestParamsWrapper implements RequestParamsWrapper {

    @Override
    public Map<String, Object> getCommonParams() {
        return new HashMap<>();
    }

    @Override
    public Map<String, String> wrapRequestParams(Map<String, String> params) {
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
