package com.evtetec.id.android;

/**
 * Answer to an activity-permission check.
 */
public interface DIDActivityStatusResult {
    String getActivityCode();

    /**
     * The guest controller's approvalStatus, or "ERROR" / "UNKNOWN".
     */
    String getApprovalStatus();
}
