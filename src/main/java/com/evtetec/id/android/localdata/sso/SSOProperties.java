/*
 * Immutable holder of a swid, refresh token and logged-out flag, built only through the nested
 * builder because the constructor is private. Each field is copied from the builder once, so later
 * builder calls do not alter an object already built.
 */
package com.evtetec.id.android.localdata.sso;

public class SSOProperties {

    private final String refreshToken;
    private final boolean loggedOut;
    private final String swid;

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public String getSwid() {
        return swid;
    }

    private SSOProperties(SSOPropertiesBuilder builder) {
        this.refreshToken = builder.refreshToken;
        this.loggedOut = builder.loggedOut;
        this.swid = builder.swid;
    }

    public static class SSOPropertiesBuilder {
        private String refreshToken;
        /**
         * Stays false when loggedOut is never called.
         */
        private boolean loggedOut;
        private String swid;

        public SSOPropertiesBuilder refreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public SSOPropertiesBuilder loggedOut(boolean loggedOut) {
            this.loggedOut = loggedOut;
            return this;
        }

        public SSOPropertiesBuilder swid(String swid) {
            this.swid = swid;
            return this;
        }

        /**
         * Unset string fields stay null. build checks nothing, and each call returns a new
         * instance.
         */
        public SSOProperties build() {
            return new SSOProperties(this);
        }
    }
}
