/*
 * Holds one SDK session's settings (environment, client id, language, CSS override, country,
 * debug, status bar, do-not-disturb, SSO and a can-use-site request) and builds the LightBox and
 * guest controller base URLs from them. Settings come from the fluent setters, from the app's
 * manifest meta-data in the Context constructor, or from mergeMetaData, which fills only the
 * fields that are still unset. Environment details come from a static map loaded once from the
 * bundled environment JSON. setDebug and the URL builders look env up in that map, so env must be
 * set before debug and before any URL is requested.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.localization.DIDLocalizationManager;

import java.util.Locale;
import java.util.Map;

public class DIDSessionConfigInstance {

	public static final String ENV_PROD_DARK = "dark";
	public static final String ENV_PROD = "prod";
	public static final String ENV_STG_DARK = "stg.dark";
	public static final String ENV_STG = "stg";
	public static final String ENV_QA = "qa";
	public static final String ENV_DEV = "dev";

	private static final String LANDING_VERSION = "v2";
	private static final String META_DATA_MISSING_MESSAGE = "No meta-data was found in the AndroidManifest.xml file.";
	static final String ENV_KEY = "did_env";
	static final String CLIENT_ID_KEY = "did_client_id";
	static final String LANGUAGE_PREFERENCE_KEY = "did_lang_pref";
	static final String CSS_OVERRIDE_URL_KEY = "did_css_override_url";
	static final String COUNTRY_PREFERENCE_KEY = "did_country_pref";
	static final String DEBUG_KEY = "did_debug";
	static final String HIDE_STATUS_BAR_KEY = "did_hide_status_bar";
	static final String DO_NOT_DISTURB_KEY = "did_do_not_disturb";
	static final String SSO_CONFIGURATION_KEY = "sso_configuration";
	private static final String TAG = DIDSessionConfigInstance.class.getSimpleName();
	/**
	 * Keyed by environment name; loaded once when the class is initialized and shared by every
	 * instance.
	 */
	private static final Map<String, EnvironmentInformation> ENVIRONMENT_CONFIGURATIONS;
	static final String DEFAULT_LANG_PREF = "en-US";

	static{
		ENVIRONMENT_CONFIGURATIONS = DIDSessionConfigUtils.loadEnvironments();
	}

	private String env;
	private String clientId;
	private String languagePreference = DEFAULT_LANG_PREF;
	private String cssOverrideUrl;
	private String countryPreference;
	/**
	 * Public constructors start with these non-null defaults, so mergeMetaData leaves debug,
	 * statusBarHidden, doNotDisturb and ssoConfiguration alone on such instances; only the
	 * package-private constructor nulls them.
	 */
	private Boolean debug = false;
	private Boolean statusBarHidden = false;
	private Boolean doNotDisturb = false;
	private DIDSSOConfiguration ssoConfiguration = DIDSSOConfiguration.DISABLED;
	private DIDRequest canUseSiteRequest;

	// Leaves every setting unset so mergeMetaData can fill all of them in
	DIDSessionConfigInstance() {
		super();
		languagePreference = null;
		debug = null;
		statusBarHidden = null;
		doNotDisturb = null;
		ssoConfiguration = null;
	}

	// TODO REVIEW - call this from the main constructor
	public DIDSessionConfigInstance(Context context) {
		// Meta-data is read once; each setter then applies its own normalization and checks.
		Bundle b = DIDSessionConfigUtils.getApplicationMetaData(context.getApplicationContext());
		if (b == null) {
			Log.d(DIDLogger.tag(TAG), META_DATA_MISSING_MESSAGE);
		} else {
			// env is set before setDebug below because setDebug looks env up to decide whether
			// debug may be enabled; an invalid did_env makes this constructor throw DIDException.
			setEnv(b.getString(ENV_KEY));
			setClientId(b.getString(CLIENT_ID_KEY));
			setLanguagePreference(b.getString(LANGUAGE_PREFERENCE_KEY));
			setCssOverrideUrl(b.getString(CSS_OVERRIDE_URL_KEY));
			setCountryPreference(b.getString(COUNTRY_PREFERENCE_KEY));
			// Bundle.getBoolean yields false when the key is absent, so missing flags read as off.
			setDebug(b.getBoolean(DEBUG_KEY));
			setStatusBarHidden(b.getBoolean(HIDE_STATUS_BAR_KEY));
			setDoNotDisturb(b.getBoolean(DO_NOT_DISTURB_KEY));
			// A missing or unknown SSO name leaves SSO DISABLED.
			nullSafeSetSSOConfiguration(b.getString(SSO_CONFIGURATION_KEY));
		}
	}

	//TODO - maybe get rid of me
	public DIDSessionConfigInstance(String env, String clientId, String languagePreference) {
		super();
		setEnv(env);
		setClientId(clientId);
		setLanguagePreference(languagePreference);
	}
	
	public DIDSessionConfigInstance(String env, String clientId, String languagePreference, String cssOverrideUrl) {
		this(env, clientId, languagePreference);
		this.setCssOverrideUrl(cssOverrideUrl);
	}

	public DIDSessionConfigInstance setEnv(String env) {
		if(env != null) {
			// Lowercased with Locale.US so "PROD" is stored as "prod" whatever the device locale
			// is; a null argument is ignored and keeps the previous env.
			env = env.toLowerCase(Locale.US);
			if(!validateEnv(env)) {
				throw new DIDException("did_env was improperly configured: found '" + 
						env + "', expected one of: " + ENV_PROD + ", " + ENV_PROD_DARK + 
						", " + ENV_STG + ", " + ENV_STG_DARK +  ", " + ENV_QA + ", " + ENV_DEV);
			} else {
				this.env = env;
			}
		}
		return this;
	}

	private boolean validateEnv(String env) {
		return env.equals(ENV_PROD) || env.equals(ENV_PROD_DARK) || env.equals(ENV_STG) ||
				env.equals(ENV_STG_DARK) || env.equals(ENV_QA) || env.equals(ENV_DEV);
	}

	public String getEnv() {
		return env;
	}

	public DIDSessionConfigInstance setClientId(String clientId) {
		// Uppercased with Locale.US, e.g. "abc123" becomes "ABC123"; null stays null.
		this.clientId = clientId == null ? clientId : clientId.toUpperCase(Locale.US);
		return this;
	}

	public String getClientId() {
		return clientId;
	}

	public DIDSessionConfigInstance setLanguagePreference(String languagePreference) {
		// Null or empty resets to "en-US" and reloads localization; a malformed value only logs a
		// warning, keeps the previous preference and does not reload.
		if (!DIDUtils.isNullOrEmpty(languagePreference)) {
			if (validateLanguagePreference(languagePreference)) {
				this.languagePreference = languagePreference;
				DIDLocalizationManager.getInstance().load();
			} else {
				Log.w(DIDLogger.tag(TAG), "Language preference invalid format");
			}
		} else {
			this.languagePreference = DEFAULT_LANG_PREF;
			DIDLocalizationManager.getInstance().load();
		}
		return this;
	}

	private boolean validateLanguagePreference(String languagePreference) {
		// Requires a lowercase two-letter language, a hyphen and an uppercase two-letter region:
		// "en-US" and "fr-CA" pass, while "en-us", "en" and "en_US" fail.
		return languagePreference.matches("^[a-z]{2}-[A-Z]{2}$");
	}

	public String getLanguagePreference() {
		return languagePreference;
	}

	public DIDSessionConfigInstance setCssOverrideUrl(String cssOverrideUrl) {
		this.cssOverrideUrl = cssOverrideUrl;
		return this;
	}

	public String getCssOverrideUrl() {
		return cssOverrideUrl;
	}

	public DIDSessionConfigInstance setCountryPreference(String countryPreference) {
		this.countryPreference = countryPreference;
		return this;
	}

	public String getCountryPreference() {
		return countryPreference;
	}

	public DIDSessionConfigInstance setDebug(Boolean debug) {
		// Debug is forced off in environments that disallow it, and while env is still unset.
		EnvironmentInformation environment = env == null ? null : DIDSessionConfigInstance.ENVIRONMENT_CONFIGURATIONS.get(env);
		// If setDebug(true) runs before setEnv, debug is stored as false and stays false until
		// setDebug is called again after env is set.
		if (environment == null || !environment.isDebugAllowedInEnvironment()) {
			this.debug = false;
		} else {
			this.debug = debug;
		}
		return this;
	}

	public Boolean getDebug() {
		// Null, as left by the package-private constructor, reads as false.
		return debug == null ? false : debug;
	}

	public DIDSessionConfigInstance setStatusBarHidden(Boolean statusBarHidden) {
		this.statusBarHidden = statusBarHidden;
		return this;
	}

	public Boolean isStatusBarHidden() {
		return statusBarHidden == null ? false : statusBarHidden;
	}

	/**
	 * Package-private, unlike the other setters.
	 */
	DIDSessionConfigInstance setDoNotDisturb(Boolean doNotDisturb) {
		this.doNotDisturb = doNotDisturb;
		return this;
	}

	public Boolean getDoNotDisturb() {
		return doNotDisturb;
	}

	// A null configuration falls back to DISABLED
	public DIDSessionConfigInstance setSSOConfiguration(DIDSSOConfiguration ssoConfiguration) {
		if(ssoConfiguration == null) {
			this.ssoConfiguration = DIDSSOConfiguration.DISABLED;
		} else {
			this.ssoConfiguration = ssoConfiguration;
		}

		return this;
	}

	public DIDSSOConfiguration getSSOConfiguration() {
		return ssoConfiguration;
	}

	DIDSessionConfigInstance setCanUseSiteRequest(DIDRequest canUseSiteRequest) {
		this.canUseSiteRequest = canUseSiteRequest;
		return this;
	}

	public DIDRequest getCanUseSiteRequest() {
		return canUseSiteRequest;
	}


	// TODO REVIEW - should save the context in the constructor
	public DIDSessionConfigInstance mergeMetaData(Context context) {
		Bundle b = DIDSessionConfigUtils.getApplicationMetaData(context.getApplicationContext());
		if (b == null) {
			Log.d(DIDLogger.tag(TAG), META_DATA_MISSING_MESSAGE);
		} else {
			// Each field is filled only when it is still null or empty, so values set in code win
			// over manifest meta-data; env is filled first so the later setDebug can see it.
			if (DIDUtils.isNullOrEmpty(env)) {
				setEnv(b.getString(ENV_KEY));
			}
			if (DIDUtils.isNullOrEmpty(clientId)) {
				setClientId(b.getString(CLIENT_ID_KEY));
			}
			if (DIDUtils.isNullOrEmpty(languagePreference)) {
				setLanguagePreference(b.getString(LANGUAGE_PREFERENCE_KEY));
			}
			if (DIDUtils.isNullOrEmpty(cssOverrideUrl)) {
				setCssOverrideUrl(b.getString(CSS_OVERRIDE_URL_KEY));
			}
			if (DIDUtils.isNullOrEmpty(countryPreference)) {
				setCountryPreference(b.getString(COUNTRY_PREFERENCE_KEY));
			}
			// Boolean fields are checked for null rather than emptiness; they are null only after
			// the package-private constructor.
			if(debug == null) {
				setDebug(b.getBoolean(DEBUG_KEY));
			}
			if(statusBarHidden == null) {
				setStatusBarHidden(b.getBoolean(HIDE_STATUS_BAR_KEY));
			}
			if(doNotDisturb == null) {
				setDoNotDisturb(b.getBoolean(DO_NOT_DISTURB_KEY));
			}
			if(ssoConfiguration == null) {
				nullSafeSetSSOConfiguration(b.getString(SSO_CONFIGURATION_KEY));
			}
		}

		return this;
	}

	// Parses the configuration name; unknown or missing values leave SSO DISABLED
	private void nullSafeSetSSOConfiguration(String ssoConfigurationValue) {
		if(!DIDUtils.isNullOrEmpty(ssoConfigurationValue)) {
			try {
				// valueOf matches constant names case-sensitively, hence the uppercasing; an
				// unknown name throws IllegalArgumentException, which is logged and leaves the
				// field unchanged.
				setSSOConfiguration(DIDSSOConfiguration.valueOf(ssoConfigurationValue.toUpperCase()));
			} catch(IllegalArgumentException e) {
				Log.e(TAG, "You must supply a valid SSO configuration id.");
			}

		}

		// Covers an instance from the package-private constructor whose value was empty or failed
		// to parse, so ssoConfiguration always ends up non-null.
		if(this.ssoConfiguration == null) {
			this.ssoConfiguration = DIDSSOConfiguration.DISABLED;
		}
	}

	@DIDTrace
	String getLightBoxBaseUrl() {
		return getLightBoxBaseUrlBody(this);
	}

	@DIDTrace
	String getGuestControllerBaseUrl() {
		return getGuestControllerBaseUrlBody(this);
	}

	/**
	 * Builds {lightBoxBaseURL}/v2/{clientId}-{coreServicesEnv}/{language} plus fixed query
	 * parameters taken from the environment. For example, client id "ABC" with no language set
	 * gives the path .../v2/ABC-<core env>/en-US. validateConfigs runs first and throws when env
	 * or client id is null or empty.
	 */
	private static final String getLightBoxBaseUrlBody(DIDSessionConfigInstance configInstance) {
		// Check to ensure we have everything we need to generate the necessary URLs
		configInstance.validateConfigs();
		
		// Get current environment configuration
		EnvironmentInformation currentEnvironment = ENVIRONMENT_CONFIGURATIONS.get(configInstance.env);
		
		// Generate the base landing page URL:
		Uri.Builder uriBuilder = Uri.parse(currentEnvironment.getLightBoxBaseURL()).buildUpon()
				.appendPath(LANDING_VERSION)
				.appendPath(configInstance.clientId + '-' + currentEnvironment.getCoreServicesEnvironment())
				.appendPath(DIDUtils.isNullOrEmpty(configInstance.languagePreference) ?
						DEFAULT_LANG_PREF : configInstance.languagePreference)
				.appendQueryParameter("client", "android")
				.appendQueryParameter("include", "l10n,config,html,js")
				.appendQueryParameter("config", currentEnvironment.getLightBoxConfigEnvironment())
				.appendQueryParameter("content", currentEnvironment.getLightBoxContentEnvironment())
				.appendQueryParameter("l10n", currentEnvironment.getLightBoxLocalizationEnvironment())
				.appendQueryParameter("ui", "mobile")
				.appendQueryParameter("version", "3.1.7");
		
		// If present, add custom CSS overrides URL
		if(!DIDUtils.isNullOrEmpty(configInstance.cssOverrideUrl)) {
			uriBuilder.appendQueryParameter("cssOverride", configInstance.cssOverrideUrl);
		}
		
		// If present, add in extra parameters based on guest's profile
		if(DIDGuest.getInstance().hasGuest() && DIDGuest.getInstance().hasProfile()) {
			// Profile fields are appended only when both a guest and a profile exist, and each
			// field only when it is present, so the URL depends on the current guest state.
			DIDProfile profile = DIDGuest.getInstance().getProfile();
			if(profile.hasAgeBand()) {
				uriBuilder.appendQueryParameter("ageBand", profile.getAgeBand());
			}
			
			if(profile.hasCountryCodeDetected()) {
				uriBuilder.appendQueryParameter("countryCode", profile.getCountryCodeDetected());
			}
		}
		
		// Uri.Builder percent-encodes each path segment and query value, so the CSS override URL
		// arrives encoded inside the cssOverride parameter.
		return uriBuilder.toString();
	}

	/**
	 * Builds {guestControllerBaseURL}/jgc/v2/client/{clientId}-{coreServicesEnv}, with no language
	 * or query parameters; it validates env and client id the same way as the LightBox builder.
	 */
	private static final String getGuestControllerBaseUrlBody(DIDSessionConfigInstance configInstance) {
		// Check to ensure we have everything we need to generate the necessary URLs
		configInstance.validateConfigs();

		// Get current environment configuration
		EnvironmentInformation currentEnvironment = ENVIRONMENT_CONFIGURATIONS.get(configInstance.env);

		// Generate the base guest controller URL:
		Uri.Builder uriBuilder = Uri.parse(currentEnvironment.getGuestControllerBaseURL()).buildUpon()
				.appendPath("jgc").appendPath("v2").appendPath("client")
				.appendPath(configInstance.clientId + '-' + currentEnvironment.getCoreServicesEnvironment());

		return uriBuilder.toString();
	}

	/**
	 * Only env and client id are required here; the other settings have defaults or are optional
	 * in the URLs.
	 */
	private void validateConfigs() {
		validateConfig(ENV_KEY, env);
		validateConfig(CLIENT_ID_KEY, clientId);
	}
	
	private static void validateConfig(String key, String value) {
		if(DIDUtils.isNullOrEmpty(value)) {
			// The message tells null from empty, e.g. "did_env was improperly configured: found
			// null".
			throw new DIDException(key + " was improperly configured: " +
					(value == null ? "found null" : "found zero-length"));
		}
	}

	public String getCoreServicesEnv() {
		// A missing env fails with a clear configuration error.
		validateConfig(ENV_KEY, env);
		return ENVIRONMENT_CONFIGURATIONS.get(env).getCoreServicesEnvironment();
	}
}
