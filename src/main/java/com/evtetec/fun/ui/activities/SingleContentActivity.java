/*
 * Shows a single asset, passed in the Intent under MAIN_ASSET, in the pager and layout inherited
 * from MainActivity. The heart control starts in its "unfavorite" look. Tapping it asks for
 * confirmation, then deletes the asset's row from the favorites content provider and goes back.
 * loadData always builds a one-item list from that asset, paging does nothing, and several
 * inherited hooks are left empty.
 */
package com.evtetec.fun.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.ui.models.Asset;

public class SingleContentActivity extends MainActivity {

    /**
     * Intent extra key; the value must be a Serializable Asset, because onPostCreate casts it.
     */
    public static final String MAIN_ASSET = "main_asset";

    @BindView(R.id.heart)
    View heartInActivity;

    @BindView(R.id.heart_background)
    ImageView heartBackground;

    @BindView(R.id.heart_inside)
    ImageView heartInside;

    @BindView(R.id.unfavorite_inside)
    ImageView unfavoriteInside;

    private Asset mainAsset;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {

        // Read before super.onPostCreate, so the asset is already set if the parent's setup calls
        // loadData.
        mainAsset = (Asset) getIntent().getSerializableExtra(MAIN_ASSET);
        super.onPostCreate(savedInstanceState);


        heartBackground.setVisibility(View.GONE);
        heartInside.setVisibility(View.GONE);
        unfavoriteInside.setVisibility(View.VISIBLE);

        heartInActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog alertDialog = new AlertDialog.Builder(
                        SingleContentActivity.this).setMessage("Are you sure you want to remove this" +
                        " from your favorites?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes every favorites row whose id column matches this asset's id.
                        getContentResolver().delete(FunContract.FavoriteEntry.CONTENT_URI, "id = ?",
                                new String[]{mainAsset.getId()});
                        // Calls through the helper because inside the listener the outer class's
                        // super call cannot be reached directly.
                        callOnBackPressed();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();

                // The dialog is shown while its window is not focusable, and the fullscreen flags
                // are applied to its decor view before that flag is cleared. This keeps the dialog
                // from bringing the status bar back, and clearing the flag afterwards lets the
                // dialog take input.
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.show();

                alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);  // hide status bar

                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_filteredcontent;
    }

    @Override
    protected void loadData() {
        // Clearing first keeps the pager at exactly one item, even when loadData runs again
        // through reloadData.
        assetList.clear();
        assetList.add(mainAsset);
        initViewPager(assetList);
    }

    @Override
    protected void loadData(int mod, int offset) {
        // No paging on this screen; the offset request is only logged.
        Log.d("F84", "SingleContentActivity.loadData(mod, offset)");
    }

    @Override
    protected void reloadData() {
        loadData();

    }

    @Override
    protected void pauseParentAdapter() {
        // Pauses the adapter of the screen underneath. The filtered-content activity is preferred,
        // and the main activity is used only when there is no filtered-content activity.
        Log.d("F84", "SingleContentActivity.pauseParentAdapter()");
        if (AndroidApplication.getFilteredContentActivity() != null) {
            AndroidApplication.getFilteredContentActivity().pauseAdapter();
        } else if (AndroidApplication.getMainActivity() != null) {
            AndroidApplication.getMainActivity().pauseAdapter();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void callOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * This hook and the ones below it do nothing here, so MainActivity's versions of them are not
     * run for this screen.
     */
    @Override
    protected void clearActivity() {
    }

    @Override
    protected void clearAllActivityStack() {
    }

    @Override
    protected void startLocalNotificationTimer() {
    }

    @Override
    protected void DMOTrackLoading() {
    }

    @Override
    protected void registerScreenActionReceiver() {
    }

    @Override
    protected void unregisterScreenActionReceiver() {
    }

    @Override
    protected void showTapHere(int position) {
    }

}
