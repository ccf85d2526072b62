/*
 * Plays short sounds through one SoundPool that allows five streams at a time. The constructor
 * loads the theme sounds into soundMap, where two theme keys share one sample, and playDefault
 * picks a sound by the application's selected theme. play loads an arbitrary raw resource or file
 * on first use, caches the returned sample id, and plays it once loading completes; later calls
 * play the cached id directly. Every playback uses volume 0.5 on both channels.
 */
package com.evtetec.fun.Utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;

import java.util.HashMap;

public class SoundProvider {

    public static final int DEFAULT_LIKE = 1;
    private final SoundPool soundPool;
    private HashMap<String, Integer> soundMap;
    private final HashMap<Integer, Integer> resSampleMap = new HashMap<>();
    private final HashMap<String, Integer> pathSampleMap = new HashMap<>();
    private float volume = 0.5f;

    public SoundProvider(Context context) {
        // SoundPool.Builder and AudioAttributes need API 21, so older devices use the legacy
        // constructor on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }else{
            soundPool=new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        soundMap = new HashMap<>();
        soundMap.put("no_theme", soundPool.load(context, R.raw.default_like, 1));

        int spooky_asset=soundPool.load(context,R.raw.lol_doorcreak_4_c93393e8,1);
        soundMap.put("spooky_def", spooky_asset);
        soundMap.put("spooky", spooky_asset);


    }

    public void playDefault() {
        Integer tmpInt=soundMap.get(AndroidApplication.getCurrent().getSelectedThemeKey());

        // A null or unmapped theme key falls back to the no_theme sample.
        Integer res=(tmpInt==null)?soundMap.get("no_theme") :tmpInt;
        try {
            // The arguments are left and right volume, priority 0, no looping and normal playback
            // rate.
            soundPool.play(res, volume, volume, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(int res) {
        // A resource is loaded once and its sample is reused on later calls. The first playback
        // waits for the load callback because a sample cannot play before loading finishes.
        Integer loadedSample = resSampleMap.get(res);
        if (loadedSample != null) {
            soundPool.play(loadedSample, volume, volume, 0, 0, 1);
            return;
        }
        // The sample id is stored before loading finishes, so any later call for the same resource
        // takes the direct path above.
        resSampleMap.put(res, soundPool.load(AndroidApplication.getCurrent().getBaseContext(), res, 1));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays the sample id passed to the callback, which is the one that just finished
                // loading.
                soundPool.play(sampleId, volume, volume, 0, 0, 1);
            }
        });
    }

    public void play(String path) {
        // A file is loaded once, like a resource in play(int).
        Integer loadedSample = pathSampleMap.get(path);
        if (loadedSample != null) {
            soundPool.play(loadedSample, volume, volume, 0, 0, 1);
            return;
        }
        pathSampleMap.put(path, soundPool.load(path, 1));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, volume, volume, 0, 0, 1);
            }
        });
    }
}
