package com.evtetec.id.android.constants;

/**
 * JSON field names of one entry in a guest's "entitlements" array.
 */
public interface DIDEntitlementsConst {
    String DIGITAL_ASSET_NAME_KEY = "digitalAssetName";
    String DIGITAL_ASSET_SOURCE_NAME_KEY = "digitalAssetSourceName";
    String PRODUCT_ID_KEY = "productId";
    String ASSET_ID_KEY = "assetId";
    String EFFECTIVE_DATE_KEY = "effectiveDate";
    String EXPIRATION_DATE_KEY = "expirationDate";
}
