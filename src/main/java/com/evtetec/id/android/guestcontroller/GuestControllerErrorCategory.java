package com.evtetec.id.android.guestcontroller;

/**
 * Error category strings, compared as plain text.
 */
public class GuestControllerErrorCategory {
    // Actionable input from the caller is needed to resolve the issue.
    public static final String ACTIONABLE_INPUT = "ACTIONABLE_INPUT";
    // The attempted operation is denied per business or technical rules for the endpoint.
    public static final String FAILURE_BY_DESIGN = "FAILURE_BY_DESIGN";
}
