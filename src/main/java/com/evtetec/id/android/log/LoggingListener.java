package com.evtetec.id.android.log;

/**
 * Listener interface to be used in conjunction with a Logging Request Queue
 * This can be used to notify the logging request queue of whether or not an event has been logged.
 */
interface LoggingListener {

    /**
     * Notifies the underlying queueRequest that loggingAttempt has succeeded.
     */
    void loggingAttemptSuccessful();

    /**
     * Notifies the underlying queueRequest that an unexpected failure has occured.
     */
    void loggingAttemptUnexpectedFailure();

}
