// Stand-in for the LINE SDK (com.linecorp.linesdk.auth), which is not served: what a login asks for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;
import java.util.Locale;

/**
 * Unlike the LINE SDK class, the stored scopes and locale have no getters here.
 */
public final class LineAuthenticationParams {
    private final List<Scope> scopes;
    private final Locale uiLocale;

    private LineAuthenticationParams(List<Scope> scopes, Locale uiLocale) {
        this.scopes = scopes;
        this.uiLocale = uiLocale;
    }

    public static final class Builder {
        private List<Scope> scopes;
        private Locale uiLocale;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder uiLocale(Locale uiLocale) {
            this.uiLocale = uiLocale;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes, uiLocale);
        }
    }
}
