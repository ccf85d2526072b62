package com.evtetec.id.android.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class takes care of pulling out all available JSON objects from persistent storage returning the results as a
 * List.
 */
class StoredLoggingRequestBulkReader {

    private static final String TAG = StoredLoggingRequestBulkReader.class.getSimpleName();

    private String loggingFilePrefix;
    private Context context;
    private SharedPreferences filePointerStorage;

    /**
     * Creates a new StoredLoggingRequestBulkReader with one CircularLoggingRequestQueue's filePrefix,
     * and the application's context. Doing so will allow the StoredLoggingRequestBulkReader
     * to use the passed filePrefix to retrieve files associated with that CircularLoggingRequestQueue.
     * @param context the application context. This is needed for the shared preferences for file lookup
     * @param loggingFilePrefix used to locate the CircularLoggingRequestQueue which needs Storage help.
     */
    StoredLoggingRequestBulkReader(Context context, String loggingFilePrefix) {
        this.loggingFilePrefix = loggingFilePrefix;
        this.context = context;
        filePointerStorage = context.getSharedPreferences("filePointerStorage",
                                                          Context.MODE_PRIVATE);
    }

    /**
     * Retrieves all the Log requests in JSON Object format from persistent storage.
     * @return a list of JSON objects. This may be empty.
     */
    List<JSONObject> getAllStoredRequests() {
        // The pointers index files named loggingFilePrefix plus 0 to 255 in a ring; equal pointers
        // mean nothing is stored, so the defaults of 0 read as empty.
        int oldestFilePointer = filePointerStorage.getInt("oldestFile", 0);
        int currentFilePointer = filePointerStorage.getInt("currentFile", 0);

        // Only a capacity hint; after wrapping it differs from the count, e.g. oldest 250 and
        // current 3 hold 9 entries but give 247.
        List<JSONObject> requests = new ArrayList<JSONObject>(Math.abs(currentFilePointer - oldestFilePointer));

        //Walk the circular file pointers from the oldest to the current one.
        for (int filePointer = oldestFilePointer ; filePointer != currentFilePointer;
                filePointer = (filePointer + 1) % 256) {
            JSONObject storedRequest = null;
            try {
                // A missing or unreadable file yields an empty string, which fails to parse, so
                // that slot is skipped and the walk goes on.
                storedRequest = new JSONObject(getRawJSON(filePointer));
            } catch (JSONException e) {
                Log.d(TAG, "We should have never stored a null request.");
            }
            if (storedRequest != null) {
                requests.add(storedRequest);
            }
        }
        return requests;
    }

    /**
     * Returns the raw JSON String located in a particular file.
     *
     * @param fileMarker The file pointer associated with a particular log file.
     * @return the JSON String
     */
    private String getRawJSON(int fileMarker) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(
                                                        loggingFilePrefix + fileMarker)));
            try {
                String currentLine;
                // readLine drops line breaks; the joined text is still valid JSON because newlines
                // can only occur between tokens.
                while ((currentLine = reader.readLine()) != null) {
                    builder.append(currentLine);
                }
            } finally {
                // Closing in finally releases the file even when a read fails partway.
                reader.close();
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, loggingFilePrefix + fileMarker + " was not found. This shouldn't happen!");
        } catch (IOException e) {
            Log.d(TAG, "Error reading " + loggingFilePrefix + fileMarker + ". This shouldn't happen!");
        }
        return builder.toString();
    }

}
