/*
 * Pages assets through a ViewPager with one fragment per asset, followed by two blank pages.
 * instantiateItem and destroyItem add, reattach or remove fragments inside a single
 * FragmentTransaction that they open lazily, and finishUpdate commits it and runs it at once. Each
 * page is tagged by class name, position and assetId, so a fragment already in the manager is
 * reused. Pages that are currently live are tracked by position in registeredFragments.
 */
package com.evtetec.fun.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.fun.ui.fragments.BlankFragment;
import com.evtetec.fun.ui.fragments.ContentFragment;
import com.evtetec.fun.ui.fragments.ImageFragment;
import com.evtetec.fun.ui.fragments.ScribableImageFragment;
import com.evtetec.fun.ui.fragments.VideoPlayFragment;
import com.evtetec.fun.ui.models.Asset;

import java.util.List;

public class SwipeUpAdapter extends PagerAdapter {

    /**
     * Holds a page only between its instantiateItem and destroyItem, so getRegisteredFragment
     * returns null for any other position.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    private String categoryKeyName;
    private String assetId;
    private List<Asset> assetList;

    private FragmentTransaction mCurrentTransaction;
    private final FragmentManager mFragmentManager;
    private boolean displayPageNumber;
    private int adPosition;

    public SwipeUpAdapter(
            FragmentManager fragmentManager,
            String categoryKeyName,
            String assetId,
            List<Asset> assetList,
            boolean displayPageNumber,
            int adPosition) {
        mFragmentManager = fragmentManager;
        this.categoryKeyName = categoryKeyName;
        this.assetId = assetId;
        this.assetList = assetList;
        this.displayPageNumber = displayPageNumber;
        this.adPosition = adPosition;
    }

    @Override
    public int getCount() {
        // Adds two extra pages after the assets; with 3 assets the count is 5, and positions 3 and
        // 4 are blank pages.
        return assetList.size() + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is a fragment, so a view belongs to a page when it is that fragment's root
        // view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Only affects fragments built afterwards; existing pages keep their current isAdPlaceHolder
     * value.
     */
    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        if (mCurrentTransaction == null) {
            mCurrentTransaction = mFragmentManager.beginTransaction();
        }

        // Position 2 with assetId "a" gives "SwipeUpAdapter2a"; adding assetId keeps pages of
        // different asset sets apart within the same manager.
        final String tag = this.getClass().getSimpleName() + position + assetId;
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f != null) {
            // A fragment found by tag is reattached instead of being rebuilt.
            mCurrentTransaction.attach(f);
        } else {
            f = getChildFragment(position);
            mCurrentTransaction.add(container.getId(), f, tag);
        }

        registeredFragments.put(position, f);

        return f;
    }

    private Fragment getChildFragment(int position) {
        Fragment fragment;

        if (position < assetList.size()) {
            Asset asset = assetList.get(position);
            Bundle b = new Bundle();
            b.putSerializable("extra_asset", asset);
            b.putString("extra_category", categoryKeyName);
            b.putInt("extra_swipe_up_position", position);
            b.putBoolean("extra_within_swipeup", true);
            b.putBoolean("extra_display_page_number", displayPageNumber);
            // A video type takes precedence, then a "scribable" video type, and any other asset
            // gets a plain image page.
            if (Asset.VIDEO.equals(asset.getType())) {
                fragment = new VideoPlayFragment();
            } else if ("scribable".equals(asset.getVideoType())) {
                fragment = new ScribableImageFragment();
            } else {
                fragment = new ImageFragment();
            }

            fragment.setArguments(b);
            ContentFragment contentFragment = (ContentFragment) fragment;
            if (contentFragment != null) {
                // Only the page whose position equals adPosition is flagged as the ad placeholder.
                contentFragment.isAdPlaceHolder = position == adPosition;
            }
        } else {
            // Positions at or beyond the asset count, which are the two extra pages, get a blank
            // fragment.
            fragment = new BlankFragment();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        if (mCurrentTransaction == null) {
            mCurrentTransaction = mFragmentManager.beginTransaction();
        }
        registeredFragments.remove(position);
        // The fragment is removed rather than detached, so a page that scrolls away is rebuilt by
        // getChildFragment when it comes back.
        mCurrentTransaction.remove(f);
    }
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurrentTransaction != null) {
            // commitAllowingStateLoss still commits after the host has saved its state, where
            // commit would throw; executePendingTransactions then applies the changes right away.
            mCurrentTransaction.commitAllowingStateLoss();
            mCurrentTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }
}
