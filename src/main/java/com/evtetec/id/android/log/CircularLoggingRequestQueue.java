package com.evtetec.id.android.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

/**
 * Used to control the size of a persistent queue of logging requests.
 * The oldest request will be pushed out of the queue when the queue reaches the maximum number of requests
 * allowed.
 * Also supports having multiple instances with different logging prefixes to allow keeping different logging
 * data separate.
 */
class CircularLoggingRequestQueue implements LoggingListener {
    private static final String TAG = CircularLoggingRequestQueue.class.getSimpleName();

    static final String NEXT_FILE_TO_WRITE_POINTER = "currentFile";
    static final String OLDEST_FILE_POINTER = "oldestFile";
    /**
     * Also the number of file slots. Positions run 0 to 255 and wrap, for example 255 becomes 0.
     */
    static final int MAXIMUM_NUMBER_OF_REQUESTS = 256;
    static final String FILE_POINTER_STORAGE_NAME = "filePointerStorage";

    private Queue<JSONObject> requests;
    private SharedPreferences filePointerStorage;
    private Context context;
    private String loggingFilePrefix;


    /**
     * Creates a CircularLoggingRequestQueue and re-populates the queue of requests with
     * the requests stored in files.
     *
     * @param c                 retrieved using getApplicationContext
     * @param loggingFilePrefix prefix used to create logging files where the requests are stored on the device
     *                          NOTE: The prefix will always end in an underscore '_' to reduce potential collisions.
     */
    CircularLoggingRequestQueue(Context c, String loggingFilePrefix) {
        // For example, prefix "log" becomes "log_", so slot 3 is the file "log_3".
        this.loggingFilePrefix = loggingFilePrefix.endsWith("_") ? loggingFilePrefix : loggingFilePrefix + "_";
        context = c;
        requests = new LinkedList<JSONObject>();
        filePointerStorage = context.getSharedPreferences(FILE_POINTER_STORAGE_NAME, Context.MODE_PRIVATE);
        requests.addAll(new StoredLoggingRequestBulkReader(context, this.loggingFilePrefix).getAllStoredRequests());
        // Pointers reset to 0 only when no stored request was found. Otherwise the saved positions
        // continue.
        if (requests.isEmpty()) {
            filePointerStorage.edit().putInt(OLDEST_FILE_POINTER, 0).putInt(NEXT_FILE_TO_WRITE_POINTER, 0).apply();
        }
    }

    /**
     * Adds the request to the queue and persists the data in a file to reduce the risk of losing messages
     * in the event that a request needs to be re-sent across multiple Activities.
     * Requests that never need to be re-sent are persisted for a short amount of time and immediately removed
     * on a successful or unrecoverable failed network attempt.
     * If the queue is full, a clean-up process occurs to remove the oldest request.
     *
     * @param request - The request to be added to the circular queue of requests.
     */
    void add(JSONObject request) {
        // At 256 requests the write pointer has caught up with the oldest slot. Evicting first
        // deletes that file and advances the oldest pointer before the slot is reused.
        if (isQueueFull()) {
            removeOldestRequest();
        }

        int positionToWrite = filePointerStorage.getInt(NEXT_FILE_TO_WRITE_POINTER, 0);
        int positionToDelete = filePointerStorage.getInt(OLDEST_FILE_POINTER, 0);

        try {
            BufferedWriter writer =
                    new BufferedWriter(new OutputStreamWriter(context.openFileOutput(loggingFilePrefix + positionToWrite, Context.MODE_PRIVATE)));
            try {
                writer.write(request.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "An issue occurred writing to the circular file buffer. This shouldn't happen!", e);
        }
        // The pointer advances and the request is queued even if the file write failed.
        filePointerStorage.edit().putInt(NEXT_FILE_TO_WRITE_POINTER, nextSafePosition(positionToWrite)).apply();
        requests.add(request);
    }

    /**
     * Returns the oldest request in the chronological queue.
     *
     * @return A reference to the oldest request in the queue of stored logging requests.
     */
    JSONObject peek() {
        return requests.peek();
    }

    /**
     * @return How many requests are in the queue of logging requests.
     */
    int size() {
        return requests.size();
    }

    private boolean isQueueFull() {
        return requests.size() == MAXIMUM_NUMBER_OF_REQUESTS;
    }

    @Override
    public void loggingAttemptSuccessful() {
        // Success and unexpected failure both discard the head request and its file.
        removeOldestRequest();
    }

    @Override
    public void loggingAttemptUnexpectedFailure() {
        removeOldestRequest();
    }

    private void removeOldestRequest() {
        // Throws NoSuchElementException on an empty queue, before any file or pointer changes.
        requests.remove();
        int positionToDelete = filePointerStorage.getInt(OLDEST_FILE_POINTER, 0);
        context.deleteFile(loggingFilePrefix + positionToDelete);
        // apply() persists asynchronously, but the next getInt sees the new value immediately.
        filePointerStorage.edit().putInt(OLDEST_FILE_POINTER, nextSafePosition(positionToDelete)).apply();
    }

    private int nextSafePosition(int position) {
        return (position + 1) % MAXIMUM_NUMBER_OF_REQUESTS;
    }
}
