/*
 * Shows sticker category icons and tracks which one is selected, starting with the first. Each
 * row's tap handler compares its bound position with currentCategoryIndex. On a change it rebinds
 * the old row so that it dims, stores the new index, brightens its own icon at once and reports
 * the category to the listener. The dataset list is held by reference, not copied.
 */
package com.evtetec.fun.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.network.models.SelfieStickerCategoryCMSItem;

import java.util.List;

public class StickerCategoryCollectionAdapter extends RecyclerView.Adapter<StickerCategoryCollectionAdapter.ViewHolder> {

    private List<SelfieStickerCategoryCMSItem> categoryItems;
    private final OnCategorySelectedListener onCategorySelectedListener;
    /**
     * Position of the selected category. It is 0 before any tap, even when the list is empty.
     */
    private int currentCategoryIndex;

    public StickerCategoryCollectionAdapter(List<SelfieStickerCategoryCMSItem> dataset, OnCategorySelectedListener onCategorySelectedListener) {
        categoryItems = dataset;
        this.onCategorySelectedListener = onCategorySelectedListener;
        currentCategoryIndex = 0;
    }

    @Override
    public StickerCategoryCollectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_stickertray, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(categoryItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return categoryItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tray_item_image)
        ImageView itemImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(SelfieStickerCategoryCMSItem item, final int position){
            Log.d("F84", "Category.bind() - " + position);

            // A null item leaves the recycled row's old click handler, alpha and image in place.
            if(item != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row that is already selected does nothing, so the listener
                        // fires only on a change.
                        if (position != currentCategoryIndex) {
                            // The old row's rebind runs after the index below is updated, so it
                            // gets alpha 128. Example: with 0 selected, tapping 2 dims row 0 on
                            // rebind and sets row 2 to 255 directly.
                            notifyItemChanged(currentCategoryIndex);
                            currentCategoryIndex = position;
                            itemImage.setImageAlpha(255);
                            onCategorySelectedListener.onCategorySelected(categoryItems.get(position));
                        }
                    }
                });
                // Alpha 255 marks the selected icon and 128, about half, marks the others.
                itemImage.setImageAlpha(position == currentCategoryIndex ? 255 : 128);
                AndroidApplication.getPicasso()
                        .load(item.getCategoryIcon().getIconURLHTTPS())
                        .fit()
                        .centerInside()
                        .into(itemImage);
            }
        }
    }

    /**
     * The host implements this to react when the user picks a different category.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(SelfieStickerCategoryCMSItem categoryItem);
    }

}
