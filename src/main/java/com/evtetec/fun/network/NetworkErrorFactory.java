/*
 * Turns a failed network call into a message for the user, logging the throwable and sending an
 * analytics event for the error kinds it recognizes.
 */
package com.evtetec.fun.network;

import android.content.Context;
import android.util.Log;

import com.evtetec.fun.R;
import com.evtetec.fun.analytics.DMOTracker;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

public class NetworkErrorFactory {

    public static String handleNetworkError(Throwable throwable, Context context, String TAG, String actionTitle) {
        // The throwable's own message, possibly null, is returned unless a branch below replaces
        // it.
        String errorMessage = throwable.getMessage();

        Log.e(TAG, actionTitle, throwable);
        throwable.printStackTrace();

        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            httpException.response();

            // Integer division picks out codes 500 to 599: 503 / 100 = 5, while 404 / 100 = 4
            // keeps the original message and sends no event.
            if (httpException.code() / 100 == 5) {
                DMOTracker.INSTANCE.gameEvent("error_server", actionTitle, "");
                errorMessage = context.getString(R.string.server_no_response);
            }
        } else if (throwable instanceof IOException) {
            // SocketTimeoutException is itself an IOException, so it is tested inside this branch;
            // any other I/O failure gets the no-response text.
            if (throwable instanceof SocketTimeoutException) {
                DMOTracker.INSTANCE.gameEvent("error_connection", actionTitle, "");
                errorMessage = context.getString(R.string.no_internet_connection);
            } else {
                DMOTracker.INSTANCE.gameEvent("error_content", actionTitle, "");
                errorMessage = context.getString(R.string.server_no_response);
            }
        }

        return errorMessage;
    }

}
