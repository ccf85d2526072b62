/*
 * RecyclerView adapter showing categories as a name and an icon. Categories are added one at a
 * time through addCategory, and each insertion is notified. Every row shares the click listener
 * passed in. Each holder's image view is collected in animatedViews for callers to animate. Text
 * and image overrides from Decorator.selectedTheme replace the category's own title and icon URL
 * when they are non-empty.
 */
package com.evtetec.fun.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.models.Category;
import com.evtetec.fun.ui.models.SelectedTheme;
import com.disneymobile.mocha.support.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    Context context;
    List<Category> categories;
    View.OnClickListener itemClickListener;
    /**
     * Each created view holder adds its image view here, and nothing in this class removes
     * entries, so the list grows with the number of holders created.
     */
    List<View> animatedViews;

    public List<View> getAnimatedViews() {
        return animatedViews;
    }

    public void addCategory(Category category, int index) {
        // index must be between 0 and the current size.
        categories.add(index, category);
        notifyItemInserted(index);
    }

    public CategoryAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.categories = new ArrayList<>();
        animatedViews = new ArrayList<>();
        // categories was just assigned, so the listener is always stored.
        if (categories != null) {
            this.itemClickListener = clickListener;
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        if (view instanceof ViewGroup) {
            ViewGroup mainContent = (ViewGroup) view;
            // Styling is applied once, at inflation; rebinding does not redo it.
            Decorator.decorateChildViews(mainContent);
        }

        view.setOnClickListener(itemClickListener);

        // Passing false means the holder is always bound by ButterKnife.
        return new CategoryViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        if (position < categories.size()) {
            holder.bind(categories.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private Category category;
        private SelectedTheme.CategoryOverride override;

        @BindView(R.id.category_name)
        TextView categoryName;

        @BindView(R.id.category_image)
        ImageView categoryImage;

        public CategoryViewHolder(View itemView, boolean isFooter) {
            super(itemView);
            if (!isFooter) {
                ButterKnife.bind(this, itemView);
            }

            // When isFooter is true the fields stay unbound, so a null image view is added.
            animatedViews.add(categoryImage);
        }

        public void bind(Category category, int index) {
            // A null category leaves the holder showing whatever it showed before.
            if (category != null) {
                this.category = category;

                categoryName.setText(category.getCategoryName());

                override = Decorator.selectedTheme.getCategoryOverride(category.getKey());
                if (override != null) {
                    // The theme title replaces the category name only when it is non-empty.
                    if (!StringUtil.isNullOrEmpty(override.title)) {
                        categoryName.setText(override.title);
                    }
                }

                // With no icon, the built-in heart drawable is shown and any override image is
                // ignored.
                if (TextUtils.isEmpty(category.getIcon())) {
                    AndroidApplication.getPicasso().load(R.drawable.icn_heart_src)
                            .fit()
                            .centerInside()
                            .into(categoryImage);
                } else {
                    String url = category.getIcon();
                    // The override image is used only when the category has an icon of its own.
                    // Example: icon "a.png" with override image "b.png" loads "b.png", while an
                    // empty icon always shows the built-in drawable.
                    if (override != null) {
                        if (!StringUtil.isNullOrEmpty(override.image)) {
                            url = override.image;
                        }
                    }
                    AndroidApplication.getPicasso().load(url)
                            .placeholder(R.drawable.icn_heart_bg)
                            .fit()
                            .centerInside()
                            .into(categoryImage);
                }
            }
        }

        public Category getCategory() {
            return category;
        }

    }
}
