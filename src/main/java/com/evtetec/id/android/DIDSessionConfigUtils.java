/*
 * Supplies two configuration inputs for session setup: the table of known environments and the
 * application's manifest meta-data bundle. loadEnvironments reads the bundled
 * did_environments.json as text through getRawEnvironments, takes its "environments" array and
 * keys each entry by its name. getApplicationMetaData returns null when no meta-data can be
 * obtained, and callers then log and keep their defaults.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIDSessionConfigUtils {
    private static final String TAG = DIDSessionConfigUtils.class.getSimpleName();

	/**
	 * Load Environment Configurations from JSON file.
	 * @return All environments that this SDK understands
	 */
    public static Map<String, EnvironmentInformation> loadEnvironments(){
        Map<String, EnvironmentInformation> environments = new HashMap<String, EnvironmentInformation>();
        JSONArray environmentConfig = null;
        try{
            JSONObject rawEnvironment = new JSONObject(getRawEnvironments());
            // The top-level object must hold an "environments" array; a parse failure is only
            // logged here.
            environmentConfig = rawEnvironment.getJSONArray("environments");
        }catch(JSONException e){
            Log.e(DIDLogger.tag(TAG), "Something went wrong parsing the environment configurations");
        }
        assert environmentConfig != null : "Bad environment config file. Did you recently change did_environments.json?";
        int size = environmentConfig.length();

        for(int i = 0; i < size; i++){
            // Entries are keyed by getName, so a later entry with a duplicate name replaces an
            // earlier one.
            EnvironmentInformation info = new EnvironmentInformation(environmentConfig.optJSONObject(i));
            environments.put(info.getName(), info);
        }
        return environments;
    }

    /**
     * Open the file containing environment information and return good ol' fashion plaintext JSON.
     * @return Plaintext JSON version of res/raw/did_environments.json
     */
    private static String getRawEnvironments(){
        // Looked up by path through the class loader, so the JSON must be on the classpath at
        // res/raw/did_environments.json.
        InputStream inputStream = DIDSessionConfigUtils.class.getClassLoader().getResourceAsStream("res/raw/did_environments.json");
        assert inputStream != null : "The file containing environment information should exist in the project!";
        StringBuilder raw = new StringBuilder();

        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try{
                String currentLine;
                while( (currentLine = reader.readLine()) != null ){
                    // Lines are joined without separators; JSON treats line breaks between tokens
                    // as whitespace, so the parsed result is unchanged.
                    raw.append(currentLine);
                }
            }finally{
                // Closing the BufferedReader in finally also closes the wrapped stream, even when
                // readLine throws.
                reader.close();
            }
        }catch(IOException e){
            // On a read error, whatever text was gathered so far is returned.
            Log.e(DIDLogger.tag(TAG), "Problems reading environment configuration from resources.");
        }

        return raw.toString();
    }
    
	static Bundle getApplicationMetaData(Context context) {
		Bundle b = null;
		Context applicationContext = context.getApplicationContext();
		
		if(applicationContext != null) {
			try {
				// GET_META_DATA is needed for ApplicationInfo.metaData to be filled; it is still
				// null when the manifest declares no meta-data.
				ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
				b = ai.metaData;
			} catch (PackageManager.NameNotFoundException e) {
				// No need to log any messages if the meta-data is missing:
				// callers handle a null result
			}
		}
		
		return b;
	}
}
