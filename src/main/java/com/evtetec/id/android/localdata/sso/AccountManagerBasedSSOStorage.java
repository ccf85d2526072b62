/*
 * Persists single sign-on properties as Android AccountManager accounts of one fixed type. The
 * swid becomes the account name, and the refresh token and logged-out flag are stored as string
 * user data. Reads and purges act only on the first account of that type, while write skips any
 * swid that is already present.
 */
package com.evtetec.id.android.localdata.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

public class AccountManagerBasedSSOStorage implements SSOStorage {
    /**
     * Account type used by every lookup here; accounts of other types are never read, written or
     * removed.
     */
    public static final String SSO_ACCOUNT_TYPE = "com.evtetec.id.android.ssoenabledsdk";
    private Context context;

    public AccountManagerBasedSSOStorage(Context context) {
        this.context = context;
    }

    @Override
    public SSOProperties retrieve() {
        SSOProperties ssoProperties = null;
        Account[] accounts = AccountManager.get(context).getAccountsByType(SSO_ACCOUNT_TYPE);

        // With no account of this type the method returns null rather than an empty SSOProperties,
        // so callers must check for null.
        if (accounts != null && accounts.length >= 1) {
            // When several accounts exist, only the first in the array AccountManager returns is
            // used.
            Account account = accounts[0];
            // Boolean.valueOf yields true only for the string true, ignoring case, so a missing or
            // unreadable flag comes back as false.
            ssoProperties = new SSOProperties.SSOPropertiesBuilder()
                    .swid(account.name)
                    .refreshToken(AccountManager.get(context).getUserData(account, SSOStorageConstants.REFRESH_TOKEN))
                    .loggedOut(Boolean.valueOf(AccountManager.get(context).getUserData(account, SSOStorageConstants.LOGGED_OUT)))
                    .build();
        }

        return ssoProperties;
    }

    @Override
    public void write(SSOProperties ssoProperties) {
        String swid = ssoProperties.getSwid();
        // An existing account with the same swid is left untouched, so a second write for that
        // swid does not update its refresh token or logged-out flag.
        if (!accountAlreadyExists(swid)) {
            AccountManager.get(context).
                    addAccountExplicitly(new Account(swid, SSO_ACCOUNT_TYPE),
                                         null,
                                         createUserData(ssoProperties));
        }
    }

    @Override
    public boolean accountAlreadyExists(String swid) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(SSO_ACCOUNT_TYPE);

        if (accounts != null && accounts.length >= 1) {
            for (Account account : accounts) {
                // The match is exact and case-sensitive, and swid must be non-null once any
                // account of the type exists.
                if (swid.equals(account.name)) {
                    return true;
                }
            }
        }

        return false;
    }

    private Bundle createUserData(SSOProperties ssoProperties) {
        Bundle userData = new Bundle();
        userData.putString(SSOStorageConstants.REFRESH_TOKEN, ssoProperties.getRefreshToken());
        // The flag is stored as the text true or false, which retrieve turns back into a boolean.
        userData.putString(SSOStorageConstants.LOGGED_OUT, Boolean.toString(ssoProperties.isLoggedOut()));
        return userData;
    }

    @Override
    public void purge() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(SSO_ACCOUNT_TYPE);

        if (accounts != null && accounts.length >= 1) {
            // Only the first account is removed, so any further accounts of the type remain; no
            // callback or handler is passed, so the removal is not awaited.
            Account account = accounts[0];
            AccountManager.get(context).removeAccount(account, null, null);
        }
    }
}
