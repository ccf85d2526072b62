/*
 * Contract for storing, reading, checking by swid and removing single sign-on properties.
 */
package com.evtetec.id.android.localdata.sso;

public interface SSOStorage {
    SSOProperties retrieve();
    void write(SSOProperties ssoProperties);
    boolean accountAlreadyExists(String swid);
    void purge();
}
