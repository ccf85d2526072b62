package com.evtetec.id.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxInteractionLifecycle;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxInteractionStatus;

public class DIDActivityLauncher {
	private static final String TAG = DIDActivityLauncher.class.getSimpleName();

	private final Context context;
	private final Class<? extends FragmentActivity> classToLaunch;

    public DIDActivityLauncher(Context context, Class<? extends FragmentActivity> classToLaunch) {
		this.context = context;
		this.classToLaunch = classToLaunch;
	}

	/**
	 * NEW_TASK with CLEAR_TOP closes any activities stacked above an existing instance of the
	 * launched activity.
	 */
	public void attemptLaunch(DIDRequest request) {
	    attemptLaunch(request, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Zero flags leaves the intent's flags untouched, so from an Activity the launch joins the
	 * caller's task.
	 */
	public void attemptLaunchAndSaveCurrentActivity(DIDRequest request) {
		attemptLaunch(request, 0);
	}

    /**
     * While the lightbox status reports a page loading, the launch is dropped with only a log. It
     * is not queued or retried.
     */
    @DIDTrace
    private void attemptLaunch(DIDRequest request, int flags) {
	    if (alreadyBusyLaunching()) {
	        Log.i("PRELOAD_INFO", "already busy launching an activity, abort attempt to launch " + classToLaunch.getSimpleName());
	        Log.i(DIDLogger.tag(TAG), "Attempt to launch activity cancelled, already busy ");
	    }
		else {
		    Log.i("PRELOAD_INFO", "no current attempts to launch, load " + classToLaunch.getSimpleName());
		    Intent intent = new Intent(context, classToLaunch);
		    intent.putExtra("com.evtetec.id.android.REQUEST", request);
		    if (flags != 0) {
		    	intent.setFlags(flags);
		    }
			// From an Activity, the result returns through onActivityResult under the request's
			// code.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, request.getRequestCode());
			}
			else {
				// setFlags replaces earlier flags, so CLEAR_TOP from the default launch does not
				// apply here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Required to honor the request when not invoked from an activity.
				context.startActivity(intent);
			}
		}
	}

    private boolean alreadyBusyLaunching() {
		DIDLightBoxInteractionStatus status = DIDLightBoxInteractionLifecycle.getInstance().getLightBoxInteractionStatus();
		return status.isLoadingPage();
	}
}
