package com.evtetec.id.android;

import org.json.JSONObject;

/******************************************************************************
 * Utility class for enclosing error information into an exception type
 ******************************************************************************/
public abstract class DIDSessionManagerFailure extends RuntimeException {

    /**
     * Returns true if the failure requires the user to be forced to  log out.
     * @return true when failure requires log out; otherwise false
     */
    public abstract boolean isForcedLogout();

    /**
     * Returns diagnostics information
     * @return diagnostics information
     */
    public abstract String getDiagnostics();

    /**
     * Returns raw information
     * @return raw information
     */
    public abstract JSONObject getFailureInformation();

    /**
     * Returns localized message
     * @return localized message
     */
    @Override
    public abstract String getLocalizedMessage();
}
