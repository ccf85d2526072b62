package com.evtetec.fun.oneid;

import android.content.Context;
import android.util.Log;

import com.evtetec.id.android.DIDException;
import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDSession;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDSessionDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Single shared wrapper around a DIDSession and its delegate. onCreate must run before any launch,
 * logout, refresh or isLoggedIn call, since those dereference oneIDSession without a null check.
 */
public class OneIDWrapper {

	private static String ME = "OneIDWrapper";
	
	/** 
	 * OneIDWrapperEventListener events for prettier syntax 
	 */
	public static class OneIDWrapperEventListener {

		// log tag for the default listener implementations
		private static String TAG = "OneIDListener";
		
		/** 
		 * On OneID window close
		 * @param _oneIDWrapper
		 * Reference to OneIDWrapper
		 */
		public void onOneIDClose(OneIDWrapper _oneIDWrapper) {
			Log.d(TAG, "onOneIDClose");
		}
		
		/** 
		 * On login success
		 * @param _oneIDWrapper
		 * Reference to OneIDWrapper
		 */
		public void onLoginSuccess(OneIDWrapper _oneIDWrapper) {
			Log.d(TAG, "onLoginSuccess");
		}
		
		/** 
		 * On logout event
		 * @param _oneIDWrapper
		 * Reference to OneIDWrapper
		 */
		public void onOneIDLogout(OneIDWrapper _oneIDWrapper) {
			Log.d(TAG, "onOneIDLogout");
		}
	};

	
	private static OneIDWrapper _instance = null;
	// list of event listeners
	private ArrayList<OneIDWrapperEventListener> eventListeners = 
		new ArrayList<OneIDWrapperEventListener>();
	
	// session and delegate (connects to the UI)
	private DIDSession oneIDSession;
	private DIDSessionDelegate oneIDSessionDelegate;
	
	Context myContext;
	
	// state flags
	private boolean isStarted = false;
	/**
	 * Set only by the delegate's onError. Cleared by every launch, logout, refresh and reauth call
	 * and when a flow closes.
	 */
	private boolean didError = false;
	private String errorString = null;
	
    private static RequestedAction requestedAction = RequestedAction.unknown;
    
    private enum RequestedAction {
        unknown,
        login,
        logout,
        profile,
        register,
        forgotpassword,
        forgotusername,
        newsletter
    }
    
	// Singleton method
	public static OneIDWrapper getInstance() {
		// Created on first call; every later call returns the same object.
		if (_instance == null) {
			_instance = new OneIDWrapper();
		}
		
		return _instance;
	}
		
	// manage event listener list
	public boolean addEventListener(OneIDWrapperEventListener _eventListener) {
		// Returns false for null or for a listener already in the list (by equals), so no listener
		// is notified twice.
		return ((_eventListener != null) && (eventListeners.contains(_eventListener) == false) 
				&& (eventListeners.add(_eventListener))) ? true : false;
	}
	public boolean removeEventListener(OneIDWrapperEventListener _eventListener) {
		// Returns false for null or for a listener that is not in the list.
		return ((_eventListener != null) && (eventListeners.contains(_eventListener) == true) 
				&& (eventListeners.remove(_eventListener))) ? true : false;
	}
	
	// event dispatching methods to notify listeners
	private void notifyListenersWindowClose() {
        // Each notifier walks a copy of the list, so a listener may add or remove listeners
        // from inside its callback.
        for (OneIDWrapperEventListener listener : new ArrayList<OneIDWrapperEventListener>(eventListeners)) {
        	listener.onOneIDClose(this);
        }
	}
	private void notifyListenersLoginSuccess() {
        for (OneIDWrapperEventListener listener : new ArrayList<OneIDWrapperEventListener>(eventListeners)) {
        	listener.onLoginSuccess(this);
        }
	}
	private void notifyListenersLogout() {
        for (OneIDWrapperEventListener listener : new ArrayList<OneIDWrapperEventListener>(eventListeners)) {
        	listener.onOneIDLogout(this);
        }
	}

	// restart the session (recreating it on failure) and record the requested page action
	private void openPageWithAction(RequestedAction _pageActionType) {
		try {
			oneIDSession.stop();
			oneIDSession.start();
		}
		catch(Exception exception) {
			Log.d(ME, "openPageWithAction: " + _pageActionType + " try catch: " + exception.toString());
			// Replaces both the delegate and the session, so the launch call that follows goes to
			// the new session.
			updateRecreateObjects();
			oneIDSession.start();
		}
		finally {
			// Runs even when the restart threw and the objects were recreated, so the new action
			// and a cleared error are always recorded before the launch call.
			requestedAction = _pageActionType;
			didError = false;
		}
	}
    private void resetPageAction() {
    	requestedAction = RequestedAction.unknown;
    	didError = false;
    }
	
	/** 
	 * Update common settings
	 *
	 * @param _clientID
	 * Provided OneID Client ID
	 * @param _env
	 * Environment name
	 * @param _cssURL
	 * OPTIONAL url for CSS customizations
	 */
	public void updateSettings(String _clientID, String _env, String _cssURL) {
		Log.d(ME, "updateSettings: '" + _clientID + "' | '" + _env + "' | '" + _cssURL + "'");
		DIDSessionConfig.setClientId(_clientID);
		DIDSessionConfig.setEnv(_env);
		// A null URL leaves any earlier CSS override in place.
		if (_cssURL != null ) {
			DIDSessionConfig.setCssOverrideUrl(_cssURL);
		}
	}
	
	// disable debug mode and printouts
	public void disableDebug() {
		DIDSessionConfig.setDebug(false);
	}
	
	// launch registration UI
	public boolean openRegistration() {
		Log.d(ME, "openRegistration");
		
		openPageWithAction(RequestedAction.register);
		
		oneIDSession.launchSocialRegistration();
		
		return true;
	}
	
	// launch login UI
	public boolean openLogin() {
		Log.d(ME, "openLogin " + oneIDSession + " | " + oneIDSessionDelegate);
		
		openPageWithAction(RequestedAction.login);
		
		Log.d(ME, "g+: " + oneIDSession.isGooglePlusCapable());
		
		oneIDSession.launchLogin();
		
		return true;
	}
	
	// launch profile UI
	public boolean openProfile() {
		Log.d(ME, "openProfile");
		
		openPageWithAction(RequestedAction.profile);
		
		oneIDSession.launchProfile();
		
		return true;
	}
	
	// launch forgot password UI
	public boolean openForgotPassword() {
		Log.d(ME, "openForgotPassword");
		
		openPageWithAction(RequestedAction.forgotpassword);
		
		oneIDSession.launchResetPassword();
		
		return true;
	}
	
	// launch forgot username UI
	public boolean openForgotUsername() {
		Log.d(ME, "openForgotUsername");
		
		openPageWithAction(RequestedAction.forgotusername);
		
		oneIDSession.launchRecoverUsername();
		
		return true;
	}
	
	// launch newsletter UI
	public boolean openNewsletterWithPromoID(String _promoID) {
		Log.d(ME, "openNewsletterWithPromoID");
		
		openPageWithAction(RequestedAction.newsletter);
		
		oneIDSession.launchNewsletters(_promoID);
		
		return true;
	}
	
	// logout and refresh guest data
	public boolean reloadUserData() {
		Log.d(ME, "reloadUserData");

		didError = false;
		
		// The delegate's onLogout notifies listeners of the logout, then the guest data is fetched
		// again.
		oneIDSession.logout();
		oneIDSession.refreshGuestData();

		return true;
	}
	
	// refresh the current session ID token
	public boolean reloadToken() {
		Log.d(ME, "reloadToken");

		didError = false;
		
		oneIDSession.forceTokenRefresh();

		return true;
	}
	
	// log out the current user
	public boolean logout() {
		Log.d(ME, "logout");
		
		didError = false;
		
		oneIDSession.logout();

		return true;
	}
	
	// launch re-authentication UI
	public boolean launchReAuthenticate() {
		Log.d(ME, "launchReAuthenticate");
		
		didError = false;
		
		oneIDSession.launchReauth();

		return true;
	}

	// check if the user is logged in
	public boolean isLoggedIn() {
		Log.d(ME, "isLoggedIn: " + oneIDSession.isLoggedIn());
		
		return oneIDSession.isLoggedIn();
	}
	
	private JSONObject getGuestObject() {
		Log.d(ME, "getGuestObject");
		
    	JSONObject guest = DIDGuest.getInstance().getGuestJSON();
    	
    	return guest;
	}

	// get currently known specific data
	public String getUserName() {
		Log.d(ME, "getUserName");

    	// Every profile getter returns null when no profile is loaded.
    	return (DIDGuest.getInstance().hasProfile()) ? 
    			DIDGuest.getInstance().getProfile().getUsername() : 
    				null;
	}
	public String getUserSWID() {
		Log.d(ME, "getUserSWID");

    	return (DIDGuest.getInstance().hasProfile()) ? 
    			DIDGuest.getInstance().getProfile().getSWID() :	
    				null;
	}
	public String getUserFirstName() {
		Log.d(ME, "getUserFirstName");

    	return (DIDGuest.getInstance().hasProfile()) ? 
    			DIDGuest.getInstance().getProfile().getFirstName() :
    				null;
	}
	public String getUserLastName() {
		Log.d(ME, "getUserLastName");

    	return (DIDGuest.getInstance().hasProfile()) ? 
    			DIDGuest.getInstance().getProfile().getLastName() :
    				null;
	}
	public String getUserEmail() {
		Log.d(ME, "getUserEmail");

    	return (DIDGuest.getInstance().hasProfile()) ? 
    			DIDGuest.getInstance().getProfile().getEmail() : 
    				null;
	}
	public String getUserDateOfBirth() {
		Log.d(ME, "getUserDateOfBirth");

    	return (DIDGuest.getInstance().hasProfile()) ? 
    			DIDGuest.getInstance().getProfile().getDateOfBirth() :
    				null;
	}
	/** 
	 * Calculates an approximate age (365-day years) from a date-of-birth
	 * in format "yyyy-MM-dd"; returns -1 if unavailable
	 */
	public int getUserAge() {
		String dob = getUserDateOfBirth();
		if (dob != null) {
			try {
				// A failed parse is caught below and yields -1. The date is read in the device's
				// default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date dateBirthday = dateFormat.parse(dob);
				long timeBirthday = dateBirthday.getTime();

				Date dateNow = new Date();
				long timeNow = dateNow.getTime();
				
				// 31536000000 ms = 365 days * 86,400,000 ms. Leap days are ignored and the
				// division truncates, so a birth date 10 years and 364 days back gives 10.
				long ageInYears = (timeNow - timeBirthday) / 31536000000L;
				
				return (int)ageInYears;
			}
			catch (Exception exception) {
				Log.d(ME, "date format exception: " + exception.getLocalizedMessage());
			}			
		}
		
		// Returned both when there is no profile or birth date and when the stored date cannot be
		// parsed.
		return -1;
	}
	public String getUserAccessToken() {
		Log.d(ME, "getUserAccessToken");

    	// Null when no token is held, even if a profile exists.
    	return (DIDGuest.getInstance().hasToken()) ? 
    			DIDGuest.getInstance().getToken().getAccessToken() :
    				null;
	}
	public String getUserID() {
		Log.d(ME, "getUserID");

    	return (DIDGuest.getInstance().hasProfile()) ? 
    			DIDGuest.getInstance().getProfile().getSWID() : 
    				null;
	}
	public String getUserAgeBand() {
		Log.d(ME, "getUserAgeBand");

    	return (DIDGuest.getInstance().hasProfile()) ? 
    			DIDGuest.getInstance().getProfile().getAgeBand() :
    				null;
	}
	public boolean isUserDataAvailable() {
		Log.d(ME, "isUserDataAvailable");

		// False unless the session reports logged in and a profile is loaded.
		return ((isLoggedIn()) && DIDGuest.getInstance().hasProfile()) ? true : false;
	}

	// lifecycle handling
	public void onCreate(Context _activity) {
		Log.d(ME, "onCreate");
		myContext = _activity;
		
		// If either object is missing, or the session was stopped by onDestroy, both are rebuilt
		// so the session always reports to the current delegate.
		if ( (oneIDSession == null) || (oneIDSessionDelegate == null) || !isStarted ) {
			updateRecreateObjects();
		}
		
		// The session is started on the first onCreate and again after onDestroy. Other calls only
		// update the context.
		if (!isStarted) {
			isStarted = true;
			
			oneIDSession.start();
		}

	}
	public void onDestroy() {
		Log.d(ME, "onDestroy");
		
		oneIDSession.stop();
		isStarted = false;
	}

	private void updateRecreateObjects() {
		Log.d(ME, "updateRecreateObjects");
		
		// The delegate must be built first because createNewSession passes the current delegate
		// into the DIDSession constructor. Reversed, the session would get the old or null
		// delegate.
		createNewDelegate();
		createNewSession();
	}
	
	private void createNewSession() {
		Log.d(ME, "CREATED SESSION");
		
		oneIDSession = new DIDSession(myContext, oneIDSessionDelegate);
	}
	
	private void createNewDelegate() {
		Log.d(ME, "CREATED DELEGATE");

		oneIDSessionDelegate = new DIDSessionDelegate() {
		
			public void onLogin() {
				Log.d(ME, "onLogin");
				
				// listeners are notified regardless of the login/error state
				if (isLoggedIn() || !didError) {
				}
				// Success is sent before close, so listeners see the login before the
				// window-closed event.
				notifyListenersLoginSuccess();
				notifyListenersWindowClose();
			}

			public void onCreate() {
				Log.d(ME, "onCreate");
				
				// Treated like a login: listeners get the same success-then-close sequence.
				notifyListenersLoginSuccess();
				notifyListenersWindowClose();
			}
			
			// Called when a logout operation via logout action has completed successfully
			public void onLogout() {
				Log.d(ME, "onLogout");
				notifyListenersLogout();
			}
			
			// Called when the access token has lost its trust level
			public void onLowTrust() {
				Log.d(ME, "onLowTrust");
			}
			
			// Called when the guest has successfully opted in for a promotion/2nd party UI
			public void onOptIn(String list) {
				Log.d(ME, "onOptIn");
			}
			
			// Called when an authentication operation via reauth action has completed successfully
			public void onReauth() {
				Log.d(ME, "onReauth");
			}
			
			// Called when an access token refresh operation has completed successfully
			public void onRefresh() {
				Log.d(ME, "onRefresh");
			}

			// Called when an update operation via update action has completed successfully
			public void onUpdate(String json) {
				Log.d(ME, "onUpdate");
			}
			
			// Called when an access token refresh (manual) operation via forceTokenRefresh() 
			// action has completed successfully
			public void onForceTokenRefreshSuccess() {
				Log.d(ME, "onForceTokenRefreshSuccess");
			}
			
			// Called when an access token refresh (manual) operation via forceTokenRefresh() 
			// action fails
			public void onForceTokenRefreshFailure(DIDException exception) {
				Log.d(ME, "onForceTokenRefreshFailure");
			}
			
			// Called when guest data refresh (guest profile and access token) operation via 
			// refreshGuestData() action completes successfully
			public void onRefreshGuestDataSuccess() {
				Log.d(ME, "onRefreshGuestDataSuccess");				
			}
			
			// Called when guest data refresh (guest profile and access token) operation via 
			// refreshGuestData() action fails
			public void onRefreshGuestDataFailure(DIDException exception) {
				Log.d(ME, "onRefreshGuestDataFailure");					
			}
			
			public void onLoginBlueSuccess() {
				Log.d(ME, "onLoginBlueSuccess");		
			}
			
			public void onLoginBlueFailure(DIDException exception) {
				Log.d(ME, "onLoginBlueFailure");	
			}
			
			// Called when all guest flows that require the webpage are closed
			// Note: Closed refers to displaying of views and not the life cycle of the DIDSession object
			public void onClose() {
				Log.d(ME, "onClose");
				
		    	notifyListenersWindowClose();
		    	// Runs after listeners are told, returning the action to unknown and clearing the
		    	// error for the next flow.
		    	resetPageAction();
			}
			
			// Called when any exception is thrown
			@Override
			public void onError(DIDException exception) {
				Log.d(ME, "onError: " + exception.toString());
				// Kept after didError is cleared; it is only overwritten by the next error.
				errorString = exception.getLocalizedMessage();
				
				didError = true;
				exception.getLocalizedMessage();
			}
			
	   };
	}
}
