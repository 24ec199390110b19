// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: a user's profile.
package com.linecorp.linesdk;

public final class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
