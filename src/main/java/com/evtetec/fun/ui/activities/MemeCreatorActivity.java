/*
 * Shows the meme stack's scribable images in a three-column grid. A tap opens that image in the
 * meme editor, marked as coming from the gallery. All setup happens in onPostCreate, which Android
 * calls after onCreate has finished. It reads the meme stack shared through the application. Page
 * views and back presses are reported to DMOTracker.
 */
package com.evtetec.fun.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.ui.GridSpacingItemDecoration;
import com.evtetec.fun.ui.adapters.MyCreationsAdapter;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.MemeStack;

import java.util.List;

/**
 * Gallery of the meme generator's scribable images. A tap opens the image in the meme editor.
 */
public class MemeCreatorActivity extends PureActivity {

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_meme_creator;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        TextView pickerMessage = (TextView) findViewById(R.id.picker_message);

        // The meme stack is the app-wide source of the gallery message and the image list.
        MemeStack memeStack = AndroidApplication.getCurrent().getMemeStack();
        pickerMessage.setText(Util.SpanMemeText(memeStack.getMemeGalleryPickerMessage()));
        List<Asset> images = memeStack.getScribableImages();

        int spanCount = 3;
        int rowCount = 3;
        // The spacing is 10 pixels (unit 0) with edges included. Over three columns, each column's
        // left/right insets are 10/3, 7/6 and 4/10, so every gap, outer edges included, is 10
        // pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, true, 0));
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

        // No badge: every image here is a scribable template.
        MyCreationsAdapter adapter = new MyCreationsAdapter(new MyCreationsAdapter.Callback() {
            @Override
            public void onItemClicked(View view, Asset asset, int index) {
                // Uses the navigator from the base activity.
                navigator.navigateToEditMeme(MemeCreatorActivity.this, asset, MemeEditorAbsActivity.SourceJourney.Gallery);
            }
        }, false, images.size(), spanCount, rowCount);
        // Assets are set after construction, because the adapter was sized from images.size()
        // above.
        adapter.setAssets(images);
        recyclerView.setAdapter(adapter);

        DMOTracker.INSTANCE.page(DMOTracker.PageTracking.EVENT_MEME_CREATOR_GALLERY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after super, so it runs once finishing has already been requested.
        DMOTracker.INSTANCE.delayedNav("back", DMOTracker.PageTracking.EVENT_MEME_CREATOR_GALLERY);
    }
}
