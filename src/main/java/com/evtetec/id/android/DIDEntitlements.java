/*
 * Turns a JSON array of entitlement objects into a list of DIDEntitlement wrappers. Each wrapper
 * exposes string fields and presence checks through DIDUtils. Parsing happens once in the
 * constructor. getEntitlements then hands back that same mutable list, so callers share it with
 * this instance.
 */
package com.evtetec.id.android;

import com.evtetec.id.android.constants.DIDEntitlementsConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIDEntitlements {

    private final JSONArray entitlements;
    private final List<DIDEntitlement> entitlementList = new ArrayList<>();

    protected DIDEntitlements (JSONArray dataObject) {
        this.entitlements = dataObject;
        // Elements that are not JSON objects are skipped without notice, so the list can be
        // shorter than the array. For example, an array holding two objects and one string gives
        // two entitlements.
        if (!DIDUtils.isNullOrEmpty(entitlements)) {
            int len = entitlements.length();
            for (int i = 0; i < len; i++) {
                try {
                    DIDEntitlement entitlement = new DIDEntitlement(entitlements.getJSONObject(i));
                    entitlementList.add(entitlement);
                } catch (JSONException ex) {
                    // Ignore
                }
            }
        }
    }

    public List<DIDEntitlement> getEntitlements() {
        return entitlementList;
    }

    public boolean hasEntitlements() {
        // True only when at least one element parsed. An array containing only non-object items
        // counts as having no entitlements.
        return (entitlements != null && entitlementList != null && entitlementList.size() > 0);
    }

    /**
     * Used for encapsulating information about entitlements
     */
    public class DIDEntitlement implements DIDEntitlementsConst {

        private final JSONObject entitlement;

        /**
         * Keeps the given object by reference, and a null object is accepted at construction.
         */
        public DIDEntitlement(JSONObject object) {
            entitlement = object;
        }

        public String getDigitalAssetName() {
            return DIDUtils.getString(entitlement, "digitalAssetName");
        }

        public String getDigitalAssetSourceName() {
            return DIDUtils.getString(entitlement, "digitalAssetSourceName");
        }

        public String getProductId() { return DIDUtils.getString(entitlement, "productId"); }

        public String getAssetId() {
            return DIDUtils.getString(entitlement, "assetId");
        }

        public String getEffectiveDate() { return DIDUtils.getString(entitlement, "effectiveDate"); }

        public String getExpirationDate() {
            return DIDUtils.getString(entitlement, "expirationDate");
        }

        /**
         * The has checks let callers tell a missing field apart from whatever getString returns
         * for that key.
         */
        public boolean hasDigitalAssetName() {
            return DIDUtils.hasKey(entitlement, "digitalAssetName");
        }

        public boolean hasDigitalAssetSourceName() {
            return DIDUtils.hasKey(entitlement, "digitalAssetSourceName");
        }

        public boolean hasProductId() { return DIDUtils.hasKey(entitlement, "productId"); }

        public boolean hasAssetId() {
            return DIDUtils.hasKey(entitlement, "assetId");
        }

        public boolean hasEffectiveDate(){ return DIDUtils.hasKey(entitlement, "effectiveDate"); }

        public boolean hasExpirationDate() {
            return DIDUtils.hasKey(entitlement, "expirationDate");
        }
    }
}
