/*
 * Shows one saved selfie and lets the user share or delete it. onPostCreate reads the selfie Asset
 * from the Intent and finds its frame in the app's SelfieStack, using the asset's title as the
 * frame id. It then loads the image file from app storage and hosts a SelfieShareFragment that is
 * given the asset and the frame. Deleting asks for confirmation, removes the matching entries from
 * the JSON list stored under "selfie_data" in preferences, deletes the file named by the id, and
 * finishes.
 */
package com.evtetec.fun.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.ui.fragments.SelfieShareFragment;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.SelfieStack;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelfieEditorActivity extends PureActivity {

    @BindView(R.id.image_view)
    ImageView imageView;

    @BindView(R.id.delete_selfie)
    View deleteSelfie;

    private SelfieStack selfieStack;
    private SelfieFrameCMSItem frameItem;
    private SelfieShareFragment selfieShareFragment;

    private Asset selfieAsset;


    @Override
    protected int getContentViewResId() {
        return R.layout.activity_selfie_editor;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        selfieStack = AndroidApplication.getCurrent().getSelfieStack();


        // The "selfie_asset" extra is required; if it is missing, selfieAsset is null and the next
        // line throws.
        selfieAsset = (Asset) getIntent().getSerializableExtra("selfie_asset");

        // The title holds the frame id. A null or empty title, or no matching frame, leaves
        // frameItem null, and that null is passed to the fragment.
        String frameID = selfieAsset.getTitle();

        if (frameID != null && !frameID.isEmpty()) {
            for (SelfieFrameCMSItem frame : selfieStack.getFrames()) {
                if (frame.getFrameID().equals(frameID)) {
                    frameItem = frame;
                    break;
                }
            }
        }

        // The asset's url is a file name in app-private storage, resolved to a full path by
        // getFileStreamPath.
        final File file = getFileStreamPath(selfieAsset.getUrl());
        AndroidApplication.getPicasso().load(file).into(imageView);

        selfieShareFragment = new SelfieShareFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("selfie_asset", selfieAsset);
        bundle.putSerializable("selfie_frame", frameItem);

        selfieShareFragment.setArguments(bundle);

        addFragment(R.id.content_root, selfieShareFragment);


        deleteSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteSelfie();
            }
        });
    }

    void onDeleteSelfie() {

        final Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.selfie_delete_msg)
                .setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The empty default means nothing is stored; in that case the screen only
                        // finishes.
                        final String selfieString = preferences.getString("selfie_data", "");

                        if (!TextUtils.isEmpty(selfieString)) {

                            Type type = new TypeToken<ArrayList<Asset>>(){}.getType();
                            ArrayList<Asset> assets = gson.fromJson(preferences.getString("selfie_data", ""), type);
                            for (int i = 0; i < assets.size(); i++) {
                                Asset asset = assets.get(i);
                                // Every entry whose id equals this selfie's id is removed, and the
                                // file named by that id is deleted.
                                if(asset.getId().equals(selfieAsset.getId())){
                                    assets.remove(i);
                                    deleteFile(selfieAsset.getId());
                                }
                            }

                            // The list is written back even when nothing matched; apply saves
                            // asynchronously.
                            preferences.edit().putString("selfie_data", gson.toJson(assets)).apply();
                        }
                        finish();
                    }
                })
                .setNegativeButton("Nah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // The window is made non-focusable while it is shown and the immersive fullscreen flags
        // are applied to its decor view. Focus is restored afterwards so the buttons still
        // respond.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
