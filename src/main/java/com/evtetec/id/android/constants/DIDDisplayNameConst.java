package com.evtetec.id.android.constants;

/**
 * JSON field names of a guest's "displayName" object.
 */
public interface DIDDisplayNameConst {
    String DISPLAY_NAME_KEY = "displayName";
    String PROPOSED_DISPLAY_NAME_KEY = "proposedDisplayName";
    String ENABLED_KEY = "enabled";
    String DISPLAY_NAME_CREATED_KEY = "displayNameCreated";
    String GENERATION_PREFIX_KEY = "generationPrefix";
    String PROPOSED_STATUS_KEY = "proposedStatus";
    String NAMESPACE_KEY = "namespace";
    String MODERATED_STATUS_DATE_KEY = "moderatedStatusDate";
}
