/*
 * Routes UI-state messages to a progress display and a stack of web views. The handler runs them
 * on the thread whose Looper it was created on, so other threads can post a message code instead
 * of touching views directly. The collaborators are set after construction through setters, and
 * each must be set before any message that uses it arrives, since handleMessage does not check for
 * null. Progress is started or stopped only after checking isProgressShowing, so repeated start or
 * stop messages are harmless.
 */
package com.evtetec.id.android.lightboxinteraction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

public class DIDWebViewStateHandler extends Handler {

	public static final int MSG_RESET_PROGRESS = 8;
	public static final int MSG_START_PROGRESS = 9;	
	public static final int MSG_RESTORE_WEB_VIEW = 16;
	public static final int MSG_SHOW_TOP_WEB_VIEW = 17;
	public static final int MSG_REMOVE_TOP_WEB_VIEW = 18;
	public static final int MSG_SHOW_PROGRESS = 19;
	public static final int MSG_DISMISS_PROGRESS = 20;
	public static final int MSG_SET_NAVIGATION = 21;
	public static final int MSG_ON_PROGRESS = 23;

	/**
	 * Held weakly so pending messages do not keep the context alive; get() yields null once the
	 * context has been collected.
	 */
	private WeakReference<Context> contextRef;
	
	private DIDLightBoxInteraction lightBoxInteraction;
	private DIDWebViewGroup webViewGroup;
	private DIDProgressDisplay progressTracking;

	public DIDWebViewStateHandler(Context context) {
		// The no-argument Handler constructor binds to the Looper of the calling thread, which is
		// where handleMessage will change the views.
		super();
		this.contextRef = new WeakReference<Context>(context);
	}

	public void setLightBoxInteraction(DIDLightBoxInteraction lightBoxInteraction) {
		this.lightBoxInteraction = lightBoxInteraction;
	}

	public void setWebViewGroup(DIDWebViewGroup webViewGroup) {
		this.webViewGroup = webViewGroup;
	}

	public void setProgressTracking(DIDProgressDisplay progressTracking) {
		this.progressTracking = progressTracking;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case MSG_RESET_PROGRESS:
				Log.i("PRELOAD_INFO", "About to handle resetProgress()");
				
				if(progressTracking.isProgressShowing())
					progressTracking.stopProgress();
	
				webViewGroup.setTopWebViewState(View.VISIBLE);
				break;
				
			case MSG_START_PROGRESS:
				Log.i("PRELOAD_INFO", "About to handle startProgress()");
				
				if(!progressTracking.isProgressShowing())
					progressTracking.startProgress();
		
				// Starting progress hides the top web view; MSG_RESET_PROGRESS stops progress and
				// makes it visible again.
				webViewGroup.setTopWebViewState(View.GONE);
				break;

			case MSG_RESTORE_WEB_VIEW:
				Log.i("PRELOAD_INFO", "About to handle restoreWebView()");

				webViewGroup.restoreWebView(lightBoxInteraction.getWebView());
				break;
				
			case MSG_SHOW_TOP_WEB_VIEW:
				Log.i("PRELOAD_INFO", "About to handle showTopWebView()");

				if(!progressTracking.isProgressShowing())
					progressTracking.startProgress();

				// Starts progress and hides every web view in the group rather than showing one.
				webViewGroup.hideAll();
				break;

			case MSG_REMOVE_TOP_WEB_VIEW:
				Log.i("PRELOAD_INFO", "About to handle removeTopWebView()");
				
				// Acts only when the stack has a top view, so on an empty group the message is
				// ignored and the progress state is left as it is.
				if(webViewGroup.peek() != null)
				{
					if(progressTracking.isProgressShowing())
						progressTracking.stopProgress();
	
					webViewGroup.pop();
				}
				break;
				
			case MSG_SHOW_PROGRESS:
				Log.i("PRELOAD_INFO", "About to handle showProgress()");
				
				if(!progressTracking.isProgressShowing())
					progressTracking.startProgress();
				break;
				
			case MSG_DISMISS_PROGRESS:
				Log.i("PRELOAD_INFO", "About to handle dismissProgress()");
				
				if(progressTracking.isProgressShowing())
					progressTracking.stopProgress();
				break;
			case MSG_SET_NAVIGATION:
				Log.i("PRELOAD_INFO", "About to handle setNavigationUI()");
				
				// The sender must put a Boolean in msg.obj; it is unboxed here.
				boolean shouldShowCloseButton = (Boolean)msg.obj;
				webViewGroup.setNavigationUI(contextRef.get(), shouldShowCloseButton);
				break;
			case MSG_ON_PROGRESS:
				Log.i("PRELOAD", "About to handle onProgress()");
				// arg1 carries the progress value; updates that arrive while no progress is shown
				// are dropped.
				if(progressTracking.isProgressShowing())
					progressTracking.onProgress(msg.arg1);
				
				break;
		}
	}
}
