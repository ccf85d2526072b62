package com.evtetec.fun.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.ui.adapters.SelfieAdapter;
import com.evtetec.fun.ui.models.SelfieStack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame picker: every frame of the selfie stack in a two-column grid, each tile with a live camera
 * preview. A tap opens the camera screen with that frame. The "source_journey" extra tells where
 * the selfie flow started and is handed on unchanged.
 */
public class SelfieCreatorActivity extends PureActivity {

    public enum SourceJourney {
        MainActivity, CategoryActivity
    }

    private static final int CAMERA_PERMISSION_REQUEST = 1;
    private static final int COLUMN_COUNT = 2;
    private static final int ROW_COUNT = 2;

    private SourceJourney sourceJourney;
    private SelfieAdapter adapter;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_selfie_creator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sourceJourney = (SourceJourney) getIntent().getSerializableExtra("source_journey");
        SelfieStack selfieStack = AndroidApplication.getCurrent().getSelfieStack();
        List<SelfieFrameCMSItem> frames = selfieStack.getFrames();

        TextView pickerMessage = (TextView) findViewById(R.id.frame_picker_message);
        pickerMessage.setText(Util.SpanMemeText(selfieStack.getSelfieFramePickerMessage()));

        adapter = new SelfieAdapter(this, new SelfieAdapter.Callback() {
            @Override
            public void onItemClicked(View view, SelfieFrameCMSItem item, int position) {
                DMOTracker.INSTANCE.selfieEvent("select_frame", item, sourceJourney == SourceJourney.CategoryActivity);
                navigator.navigateToSelfiePhoto(SelfieCreatorActivity.this, item, sourceJourney);
            }
        }, selfieStack, frames.size(), COLUMN_COUNT, ROW_COUNT);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMN_COUNT));
        recyclerView.setAdapter(adapter);
        for (int i = 0; i < frames.size(); i++) {
            adapter.replaceFrame(frames.get(i), i);
        }

        markFramesSeen(frames);
        seekCameraPermission();

        DMOTracker.INSTANCE.page("selfie_frame_select");
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the camera, so the camera screen opened from a tile can take it.
        adapter.onPause();
        super.onPause();
    }

    /**
     * Adds the shown frame IDs to the "seen_selfie_frames" list that the category menu reads for
     * its unseen dot.
     */
    private void markFramesSeen(List<SelfieFrameCMSItem> frames) {
        ArrayList<String> seenFrames = new ArrayList<>();
        String seenFramesString = preferences.getString("seen_selfie_frames", "");
        if (!TextUtils.isEmpty(seenFramesString)) {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            seenFrames = gson.fromJson(seenFramesString, listType);
        }
        for (SelfieFrameCMSItem frame : frames) {
            if (!seenFrames.contains(frame.getFrameID())) {
                seenFrames.add(frame.getFrameID());
            }
        }
        preferences.edit().putString("seen_selfie_frames", gson.toJson(seenFrames)).apply();
    }

    /**
     * Asks for the camera unless it is held or the user chose not to be asked again.
     */
    private void seekCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && !preferences.getBoolean("CameraDoNotShowPermission", false)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The next onResume opens the camera for the new renderer.
            adapter.rebuildAndRefresh();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Denied for good: don't ask again on later visits.
            preferences.edit().putBoolean("CameraDoNotShowPermission", true).apply();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DMOTracker.INSTANCE.delayedNav("back", "selfie_frame_select");
    }
}
