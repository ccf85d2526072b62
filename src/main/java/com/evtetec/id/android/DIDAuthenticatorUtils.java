/*
 * Builds local-storage payloads for the guest authenticator, keyed by the client id followed by
 * the suffix ".auth". Each public builder wraps a JSON string shaped as {"keys":{key:value}} in a
 * DIDLocalData. One carries the current token's authenticator value and the other carries an empty
 * value.
 */
package com.evtetec.id.android;

import com.evtetec.id.android.localdata.DIDLocalData;

import org.json.JSONObject;

public class DIDAuthenticatorUtils {
    /**
     * Returns null instead of throwing when DIDLocalData rejects the string, so callers must check
     * for null.
     */
    public static DIDLocalData createAuthenticatorData(){
        String rawAuthenticatorData = createRawAuthenticatorData();
        DIDLocalData authenticatorData = null;
        try {
            authenticatorData = new DIDLocalData(rawAuthenticatorData);
        } catch (DIDLocalData.LocalDataException e){
            // ignoring.
        }
        return authenticatorData;
    }

    private static String createRawAuthenticatorData(){
        String authenticatorStorageKey = retrieveAuthenticatorKey();
        // This needs a guest with a current token. A null token would throw here, outside the try
        // block.
        String authenticatorValue = DIDGuest.getInstance().getToken().getAuthenticator();
        JSONObject keysJSON = new JSONObject();
        try {
            JSONObject authenticatorJSON = new JSONObject();
            authenticatorJSON.put(authenticatorStorageKey, authenticatorValue);
            keysJSON.put("keys", authenticatorJSON);
        } catch (Exception ex) {
            // do nothing here
        }
        return keysJSON.toString();
    }

    public static DIDLocalData createAuthenticatorRetrievalKey(){
        DIDLocalData authenticatorRetrievalKey = null;
        try {
            authenticatorRetrievalKey = new DIDLocalData(createRawAuthenticatorRetrievalKey());
        } catch (DIDLocalData.LocalDataException e){
            // ignoring.
        }
        return authenticatorRetrievalKey;
    }

    private static String createRawAuthenticatorRetrievalKey(){
        String rawAuthenticatorKey = retrieveAuthenticatorKey();
        JSONObject keysJSON = new JSONObject();
        try {
            JSONObject authenticatorJSON = new JSONObject();
            // With client id abc, the payload becomes {"keys":{"abc.auth":""}}.
            authenticatorJSON.put(rawAuthenticatorKey, "");
            keysJSON.put("keys", authenticatorJSON);
        } catch (Exception ex) {
            // do nothing here
        }
        return keysJSON.toString();
    }

    public static String retrieveAuthenticatorKey(){
        return DIDSessionConfig.getClientId() + ".auth";
    }
}
