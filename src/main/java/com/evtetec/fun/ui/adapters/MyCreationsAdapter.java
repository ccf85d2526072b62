/*
 * Grid adapter for saved creations that always shows a fixed number of cells, set when the adapter
 * is built. A cell with no asset, or with a null asset, shows its placeholder with the content
 * hidden. A non-null asset is drawn according to its type: a selfie loads from a local file, a
 * video loads its preview image, and anything else is treated as a meme. A meme gets its image
 * plus text views placed by percentages from the current meme stack's frame definitions. Taps on
 * filled cells go to the Callback with the asset and its index.
 */
package com.evtetec.fun.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.models.LayoutFrameItem;
import com.evtetec.fun.network.models.TextArea;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.MemeStack;
import com.evtetec.fun.ui.wedgits.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyCreationsAdapter extends RecyclerView.Adapter<MyCreationsAdapter.ViewHolder> {

    private final Callback callback;
    private List<Asset> assets;
    private int placeholderCount;
    private boolean showBadge;

    public MyCreationsAdapter(Callback callback, boolean showBadge, int dataCount, int width, int height) {
        this.showBadge = showBadge;
        // Rounds dataCount up to whole rows of width cells, then raises the result to at least
        // width*height. Example with width 3 and height 4: dataCount 7 gives 3 rows, so 9 cells,
        // which is raised to 12. dataCount 14 gives 5 rows, so 15 cells, which stays 15.
        placeholderCount = (int)(width*Math.ceil((double) dataCount/(double) width));
        if(placeholderCount < width*height){
            placeholderCount = width*height;
        }
        assets = new ArrayList<>();
        this.callback = callback;
    }
    /**
     * Sets the asset at row, padding placeholder rows before it with nulls, and notifies row.
     */
    public void replaceAsset(Asset asset, int row){
        if(row < assets.size()) {
            assets.set(row, asset);
        } else {
            // Example: with 2 assets and row 5, nulls are added at 2, 3 and 4, then the asset goes
            // at 5.
            while(assets.size() < row) {
                assets.add(null);
            }
            assets.add(asset);
        }
        notifyItemChanged(row);
    }
    public void setAssets(List<Asset> assets) {
        // Keeps the caller's list itself, so replaceAsset later writes into that list.
        this.assets = assets;
        notifyDataSetChanged();
    }

    @Override
    public MyCreationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_creation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyCreationsAdapter.ViewHolder holder, int position) {
        Asset asset = null;
        // Positions past the list bind a null asset, which shows an empty placeholder cell.
        if(position < assets.size()) {
            asset = assets.get(position);
        }
        holder.bind(asset, position);
    }

    @Override
    public int getItemCount() {
        if(assets.size() > 0){
        }
        // Always the count fixed in the constructor; assets beyond it are never shown.
        return placeholderCount;
    }

    public void clear() {
        // Every cell falls back to a placeholder; the cell count stays the same.
        assets = new ArrayList<>();
        notifyDataSetChanged();
    }

    public interface Callback {
        void onItemClicked(View view, Asset asset, int index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        @BindView(R.id.image)
        ImageView favoriteImage;
        @BindView(R.id.badge)
        View badge;

        @BindView(R.id.percent_relative_layout)
        PercentRelativeLayout layout;

        @BindView(R.id.content)
        View content;

        @BindView(R.id.placeholder)
        View placeholder;

        /**
         * Text views this holder created for meme text areas, reused across binds.
         */
        List<AutoResizeTextView> dynamicViews;


        public ViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            ButterKnife.bind(this, itemView);
        }

        public void bind(final Asset asset, final int index) {
            if(asset == null){
                content.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                // Removes any meme text views, so a recycled holder shows no old text.
                layout.removeAllViews();
                favoriteImage.setImageDrawable(null);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Foreground is only available on views from API 23, hence the version checks.
                    itemView.setForeground(null);
                }
            }
            else {
                content.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onItemClicked(v, asset, index);
                    }
                });
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    itemView.setForeground(Util.getAttrDrawable(R.attr.selectableItemBackgroundBorderless,
                            itemView.getContext()));
                }
                // Any type other than SELFIE or VIDEO is drawn as a meme.
                if (asset.getType().equals(Asset.SELFIE)) {
                    setupSelfieView(asset);
                } else if(asset.getType().equals(Asset.VIDEO)) {
                    setupVideoView(asset);
                } else {
                    setupMemeView(asset);
                }
            }

        }

        private void setupMemeView(Asset meme) {
            AndroidApplication.getPicasso().load(meme.getUrl())
                    .fit()
                    .centerInside()
                    .into(favoriteImage);

            MemeStack memeStack = AndroidApplication.getCurrent().getMemeStack();

            // An empty layout means the text views were removed by a null, selfie or video bind,
            // so the old references are dropped rather than reused.
            if(dynamicViews == null || layout.getChildCount() == 0){
                dynamicViews = new ArrayList<>();
            }
            // Text views beyond this meme's text areas are removed from the layout.
            int areaCount = meme.getTextAreas() == null ? 0 : meme.getTextAreas().size();
            // Removes the extra views from the end. Example: 3 existing views and a meme with 1
            // text area leaves 1 view.
            while(dynamicViews.size() > areaCount) {
                layout.removeView(dynamicViews.remove(dynamicViews.size() - 1));
            }
            // getVideoType must not be null. The badge shows only when badges are enabled and the
            // type is "scribable".
            if(showBadge && meme.getVideoType().equals("scribable")) {
                badge.setVisibility(View.VISIBLE);
            }
            else{
                badge.setVisibility(View.GONE);
            }
            if(meme.getTextAreas() != null) {
                int i = 0;
                for (TextArea textArea : meme.getTextAreas()) {
                    AutoResizeTextView textView;
                    // Reuses the view at index i when there is one, and creates and attaches a new
                    // one otherwise.
                    if(dynamicViews.size() == 0 || i >= dynamicViews.size()) {
                        textView = new AutoResizeTextView(context);
                        dynamicViews.add(i, textView);
                        layout.addView(textView);
                    }
                    else{
                        textView = dynamicViews.get(i);
                    }
                    i++;
                    // Without a meme stack the method returns here, leaving the remaining areas
                    // unstyled and skipping the visibility call at the end. bind has already made
                    // the content visible.
                    if(AndroidApplication.getCurrent().getMemeStack() == null )
                        return;
                    LayoutFrameItem memeDef = AndroidApplication.getCurrent().getMemeStack().getMeme(textArea.getFrameIndex());
                    // New params for each area; the percent values are fractions of the parent
                    // layout.
                    PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams
                            .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();

                    if (memeDef != null) {
                        info.heightPercent = memeDef.getHeight();
                        info.widthPercent = memeDef.getWidth();
                        info.leftMarginPercent = memeDef.getOriginX();
                        info.topMarginPercent = memeDef.getOriginY();
                    } else {
                        // Fallback box when the frame is unknown: 85% wide and 25% tall, placed 5%
                        // from the left and 37.5% from the top. Since 37.5 + 25 + 37.5 = 100, the
                        // box is centered vertically.
                        info.heightPercent = 0.25f;
                        info.widthPercent = 0.85f;
                        info.leftMarginPercent = 0.05f;
                        info.topMarginPercent = 0.375f;
                    }

                    textView.setLayoutParams(params);
                    textView.setText(textArea.getText());
                    textView.setTextColor(Util.parseColor(textArea.getColor()));
                    textView.setMaxTextSize(120);
                    Decorator.decorate(textView, memeStack.getMemeDefaultFont());
                    int padding = context.getResources().getDimensionPixelOffset(R.dimen.default_margin_half);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setGravity(Gravity.CENTER);
                    textView.setFocusable(true);
                    textView.setFocusableInTouchMode(true);
                }
            }
            content.setVisibility(View.VISIBLE);
        }

        private void setupSelfieView(Asset selfie) {
            // The asset URL is treated as a file name in the app's private files directory.
            Picasso.with(context).load(context.getFileStreamPath(selfie.getUrl())).into(favoriteImage);
            badge.setVisibility(View.GONE);
            // Clears meme text views, so the next meme bind rebuilds dynamicViews.
            layout.removeAllViews();
        }
        private void setupVideoView(Asset video) {
            AndroidApplication.getPicasso().load(video.getRepresentativeImageURL())
                    .fit()
                    .centerInside()
                    .into(favoriteImage);
            badge.setVisibility(View.GONE);
            // Clears meme text views left by an earlier meme bind on this holder.
            layout.removeAllViews();
        }
    }
}
