// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: an OpenID token.
package com.linecorp.linesdk;

public final class LineIdToken {
    private final String rawString;

    public LineIdToken(String rawString) {
        this.rawString = rawString;
    }

    public String getRawString() {
        return rawString;
    }
}
