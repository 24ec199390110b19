package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The SLS section of the report config, parsed by Gson.
 */
public class SlsBean implements Serializable {

    /** Log types that get the SLS lite common params. */
    @SerializedName("common_params_log_types")
    private List<String> commonParamsLogTypes;

    public List<String> getCommonParamsLogTypes() {
        return commonParamsLogTypes;
    }
}
