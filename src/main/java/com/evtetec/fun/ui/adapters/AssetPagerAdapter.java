/*
 * Feeds a ViewPager with one fragment per Asset and picks the fragment class from the asset's
 * type. Fragments that are alive are tracked by position in registeredFragments, from
 * instantiateItem until destroyItem, so callers can reach them. The first fragment this adapter
 * ever instantiates is reported to the hosting MainActivity as page 0, so the context must be a
 * MainActivity. Tap-here entries are inserted on demand. They report POSITION_NONE, so the pager
 * drops and rebuilds them on each notifyDataSetChanged, while other pages stay in place.
 */
package com.evtetec.fun.ui.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.activities.MainActivity;
import com.evtetec.fun.ui.fragments.ContentFragment;
import com.evtetec.fun.ui.fragments.SwipeUpFragment;
import com.evtetec.fun.ui.fragments.TapHereOverlayFragment;
import com.evtetec.fun.ui.fragments.VideoPlayFragment;
import com.evtetec.fun.ui.models.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * This provides a simple swipeable interface between the stack of {@link com.evtetec.fun.ui.models.Asset} items.
 * This is paired with {@link MainActivity} and {@link com.evtetec.fun.ui.fragments.ContentFragment}
 */
public class AssetPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = AssetPagerAdapter.class.getSimpleName();
    /**
     * Holds only the fragments that currently exist; other positions return null from
     * getRegisteredFragment.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private final Activity context;

    private String categoryKeyName;

    private List<Asset> assetList;

    /**
     * Flips once for the life of the adapter; setAssetList does not reset it.
     */
    private boolean firstFragment = true;

    public AssetPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        context = activity;
        assetList = new ArrayList<>();
        // Default category key passed to new fragments until setCategoryKeyName replaces it.
        categoryKeyName = activity.getString(R.string.category_mainstream);
    }

    public void setAssetList(List<Asset> assets) {
        // Copies the given assets into the adapter's own list, so the caller's list is not kept.
        assetList.clear();
        assetList.addAll(assets);
        this.notifyDataSetChanged();
    }

    public void addAssetList(List<Asset> assets) {
        assetList.addAll(assets);
        this.notifyDataSetChanged();
    }

    public List<Asset> getAssetList() {
        // Returns the live internal list, not a copy.
        return assetList;
    }

    /**
     * Searches from currentPos to the end for an existing tap-here asset. Example: with [A,B,T,C]
     * and currentPos 1, the T at index 2 is found and nothing is added. With currentPos 3, none is
     * found, so the tap entry goes in at index 3 and pushes C to index 4. currentPos must be
     * between 0 and the list size.
     */
    public void addTapFragment(int currentPos, final Asset tapHere) {
        boolean hasTapFragment = false;
        for (int i = currentPos; i < assetList.size(); i++) {
            if (assetList.get(i).getType().equals(Asset.TAPHERE)) {
                hasTapFragment = true;
                break;
            }
        }
        Log.d(TAG, "addTapFragment " + currentPos + " , total " + assetList.size());
        // Only add one tap if there hasn't been a Tap already since the current pos
        if (!hasTapFragment) {
            assetList.add(currentPos, tapHere);
            notifyDataSetChanged();
        }

    }

    /**
     * Counts the non-tap entries before currentPosition, which gives that page's index once the
     * tap entries are removed. Example: in [A,T,B,C], currentPosition 3 counts A and B, giving 2,
     * which is C's index without T. The list itself is not changed.
     */
    public int newPosAfterRemoveTapHere(int currentPosition) {

        int actualPos = 0;
        for (int i = 0; i < currentPosition && i < assetList.size(); i++) {
            if (!assetList.get(i).getType().equals(Asset.TAPHERE)) {
                actualPos++;
            }
        }

        return actualPos;
    }

    @Override
    public int getCount() {
        return assetList.size();
    }

    @Override
    public Fragment getItem(int pos) {
        Asset asset = assetList.get(pos);
        // Tap-here assets get a fresh overlay, LIST assets get a swipe-up fragment, and every
        // other type gets a ContentFragment. getType must not be null.
        return asset.getType().equals(Asset.TAPHERE) ? new TapHereOverlayFragment() :
                asset.getType().equals(Asset.LIST) ? SwipeUpFragment.newInstance(asset, categoryKeyName) :
                        ContentFragment.newInstance(asset, categoryKeyName);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a restored fragment instead of calling getItem.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        if (firstFragment) {
            Log.d(TAG, "##############instantiateItem: first fragment");
            firstFragment = false;
            // Reports page 0 no matter which position was instantiated first.
            if (f instanceof ContentFragment) {
                ((MainActivity) context).pageSelected(f, 0);
                ((ContentFragment) f).setIsFirst(true);
            }
            // Checked separately from the ContentFragment case, so a fragment that is both types
            // gets both steps.
            if (f instanceof VideoPlayFragment) {
                ((VideoPlayFragment) f).play(false);
            }
        }
        registeredFragments.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super, so the map never holds a destroyed fragment.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /**
     * TapHere fragments are reported as gone on data changes so they get removed;
     * all other fragments keep their position.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof TapHereOverlayFragment) {
            return PagerAdapter.POSITION_NONE;
        } else {
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }

    /**
     * Only affects fragments created by later getItem calls.
     */
    public void setCategoryKeyName(String categoryKeyName) {
        this.categoryKeyName = categoryKeyName;
    }
}
