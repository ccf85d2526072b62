/*
 * Shows a saved meme creation without editing it. The template image is loaded into an ImageView,
 * and each saved text area is laid over it as an auto-sizing text view, placed by percentages
 * inside a PercentRelativeLayout. Setup runs in onPostCreate after the parent's own. A share-menu
 * listener renders the composed bitmap when the menu opens, and it swaps the edit and delete
 * buttons for the save button while the menu is open. Edit passes the asset to the meme editor and
 * finishes. Delete asks for confirmation, removes matching entries from the JSON list stored under
 * "meme_data" in preferences, and finishes. Each share action first renders the bitmap if that has
 * not happened yet.
 */
package com.evtetec.fun.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.Country;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.LayoutFrameItem;
import com.evtetec.fun.network.models.TextArea;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.MemeStack;
import com.evtetec.fun.ui.wedgits.AutoResizeTextView;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyCreationEditorActivity extends MemeEditorAbsActivity {

    @BindView(R.id.percent_relative_layout)
    PercentRelativeLayout percentRelativeLayout;
    @BindView(R.id.image_view)
    ImageView imageView;

    @BindView(R.id.delete_meme)
    View deleteMeme;

    @BindView(R.id.edit_meme)
    View editMeme;

    /**
     * Read from the application when the activity object is constructed. When it is null,
     * setupMemeView shows the image without any text overlays.
     */
    private final MemeStack memeStack = AndroidApplication.getCurrent().getMemeStack();

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_my_creation_editor;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setupMemeView();
        shareMenu.setVisibility(View.VISIBLE);

        // The submit option stays visible only when the current country is US.
        if (AndroidApplication.getCurrentCountry() != Country.US) {
            submitMeme.setVisibility(View.GONE);
        }

        shareMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Edit and delete come back only once the menu has fully closed; startOpen hides
                // them.
                if(!opened) {
                    editMeme.setVisibility(View.VISIBLE);
                    deleteMeme.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void startOpen(boolean fromClick) {
                saveMeme.setVisibility(View.VISIBLE);

                // Renders the composed meme, which the preview then shows from bitmap.
                storeTempImage();
                scaledImageView.setImageBitmap(bitmap);

                if (asset.getPromoMessage() != null && promoMessage != null) {
                    promoMessage.setText(asset.getPromoMessage());
                    promoMessage.setVisibility(View.VISIBLE);
                }

                editMeme.setVisibility(View.GONE);
                deleteMeme.setVisibility(View.GONE);

                setOpenShareMenuIcon();

                DMOTracker.INSTANCE.gameEventWithMessage("ugc_share_open",
                        DMOTracker.EventTracking.generateAssetContext(asset.getType(), asset.getTitle()),
                        DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), "portrait");
            }

            @Override
            public void startClose(boolean fromClick) {
                // A close that did not come from a click resets the menu at once. A close by click
                // may show an ad first, and onMenuClose runs here only when showAdIfRequired
                // returns false.
                if(!fromClick) {
                    onMenuClose();
                } else {
                    if (!showAdIfRequired(adHelper.SubmitMenuItem.Close)) {
                        onMenuClose();
                    }
                }
            }
        });

        DMOTracker.INSTANCE.page("my_creations" + "/" + asset.getId());
    }

    @Override
    protected void onMenuClose() {
        saveMeme.setVisibility(View.GONE);
        setClosedShareMenuIcon();
    }

    /**
     * Setup the Meme view.
     */
    private void setupMemeView() {
        // With no asset nothing is loaded, and with no meme stack only the image is shown.
        if (asset != null) {
            AndroidApplication.getPicasso().load(asset.getUrl()).fit().into(imageView);

            if (memeStack != null) {
                // add text to the percent rl
                for (TextArea textArea : asset.getTextAreas()) {

                    // create the text view from the template text area
                    AutoResizeTextView textView = new AutoResizeTextView(this);

                    // The text area's frame index picks its box from the meme stack; a null result
                    // falls back to the default box below.
                    LayoutFrameItem memeDef = memeStack.getMeme(textArea.getFrameIndex());

                    PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
                    if (memeDef != null) {
                        info.heightPercent = memeDef.getHeight();
                        info.widthPercent = memeDef.getWidth();
                        info.leftMarginPercent = memeDef.getOriginX();
                        info.topMarginPercent = memeDef.getOriginY();
                    } else {
                        // Fallback box as fractions of the layout. A left margin of 0.05 plus a
                        // width of 0.85 leaves 0.10 on the right, and a top margin of 0.375 plus a
                        // height of 0.25 ends at 0.625, so the box sits centred vertically.
                        info.heightPercent = 0.250f;
                        info.widthPercent = 0.850f;
                        info.leftMarginPercent = 0.50f / 10f;
                        info.topMarginPercent = 3f / 8f;
                    }
                    textView.setLayoutParams(params);

                    textView.setText(textArea.getText());
                    textView.setTextColor(Util.parseColor(textArea.getColor()));
                    // Text starts at the same size, 120, that is set as the maximum.
                    textView.setTextSize(120f);
                    textView.setMaxTextSize(120f);

                    Decorator.decorate(textView, memeStack.getMemeDefaultFont());

                    final int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin_half);
                    textView.setPadding(padding, padding, padding, padding);

                    // CENTER already includes horizontal centring, so the text is centred on both
                    // axes.
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

                    textView.setFocusable(true);
                    textView.setFocusableInTouchMode(true);

                    // add to layout
                    percentRelativeLayout.addView(textView);
                    // Asks for a new layout pass so that the percentage params take effect on the
                    // view just added.
                    textView.requestLayout();
                }
            }
        }
    }

    @OnClick(R.id.edit_meme)
    void onEditMeme() {
        // Logs the navigation, opens the editor on this asset, then finishes so this viewer does
        // not stay behind it.
        DMOTracker.INSTANCE.delayedNav("my_creations_edit", String.format("%s/%s", "my_creations", asset.getId()));
        navigator.navigateToEditMeme(this, asset, SourceJourney.MyCreations);
        finish();
    }

    @OnClick(R.id.delete_meme)
    void onDeleteMeme() {
        DMOTracker.INSTANCE.memeCreationEvent("meme_discard_select", asset);
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.meme_delete_msg)
                .setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the stored list is empty or missing, storage is left unchanged, but
                        // the confirm event is still logged and the activity still closes.
                        String memeString = preferences.getString("meme_data", "");
                        if (!TextUtils.isEmpty(memeString)) {
                            Type listType = new TypeToken<ArrayList<Asset>>() {
                            }.getType();
                            ArrayList<Asset> memeList = gson.fromJson(preferences.getString("meme_data", ""), listType);
                            for (int i = 0; i < memeList.size(); i++) {
                                Asset listItem = memeList.get(i);
                                // Entries are matched by meme id rather than by object, since the
                                // list is a fresh copy parsed from JSON.
                                if (listItem.getMemeId().equals(asset.getMemeId())) {
                                    memeList.remove(i);
                                }
                            }
                            // The remaining list is written back as JSON under the same key; apply
                            // saves it asynchronously.
                            preferences.edit()
                                    .putString("meme_data", gson.toJson(memeList))
                                    .apply();
                        }
                        DMOTracker.INSTANCE.memeCreationEvent("meme_discard_confirm", asset);
                        finish();
                    }
                })
                .setNegativeButton("Nah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DMOTracker.INSTANCE.memeCreationEvent("meme_discard_cancel", asset);
                        dialog.dismiss();
                    }
                }).create();

        // The window is made non-focusable before show, so the dialog does not take focus while
        // the immersive flags are set on its decor view. Clearing the flag afterwards lets the
        // dialog take focus again.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();

        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    void onSaveImage() {
        // The bitmap is otherwise rendered only when the share menu starts opening, so each share
        // action renders it on demand if that has not happened.
        if(bitmap == null) {
            storeTempImage();
        }
        super.onSaveImage();
    }

    @Override
    void onPrint() {
        // Same on-demand render as in onSaveImage before printing.
        if(bitmap == null) {
            storeTempImage();
        }
        super.onPrint();
    }

    @Override
    void onShare() {
        // Same on-demand render before sharing.
        if(bitmap == null) {
            storeTempImage();
        }
        super.onShare();
    }

    @Override
    void onCopy() {
        // Same on-demand render before copying.
        if(bitmap == null) {
            storeTempImage();
        }
        super.onCopy();
    }
}
