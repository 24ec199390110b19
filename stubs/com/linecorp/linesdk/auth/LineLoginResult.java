// Stand-in for the LINE SDK (com.linecorp.linesdk.auth), which is not served: a login's outcome.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final String errorData;

    LineLoginResult(LineApiResponseCode responseCode, String errorData) {
        this.responseCode = responseCode;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Only a successful login has a token; none is ever granted here. */
    public LineIdToken getLineIdToken() {
        return null;
    }

    public LineProfile getLineProfile() {
        return null;
    }

    public String getErrorData() {
        return errorData;
    }
}
