/*
 * Maps an error code to localized message text, and falls back to the ERROR_INTERNAL text when the
 * code has none.
 */
package com.evtetec.id.android;

import com.evtetec.id.android.localization.DIDLocalizationManager;

public class DIDErrorStrings {
	final static String DEFAULT_ERROR = "ERROR_INTERNAL";
	
	private DIDErrorStrings() { }

	public static String getString(String code) {
		if (DIDLocalizationManager.getInstance().hasMessageText(code)) {
			return DIDLocalizationManager.getInstance().getMessage(code);
		}
		return DIDLocalizationManager.getInstance().getMessage(DEFAULT_ERROR);	
	}
}
