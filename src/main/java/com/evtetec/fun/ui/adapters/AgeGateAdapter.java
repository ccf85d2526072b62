package com.evtetec.fun.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evtetec.fun.ui.fragments.AgeGateFragment;
import com.evtetec.fun.ui.fragments.FakeSwipeFragment;
import com.evtetec.fun.ui.fragments.SplashFragment;

/**
 * The two start-up pages: the splash, then the age entry on a first run, or a loading page when an
 * age is already stored (reaching it opens the feed).
 */
public class AgeGateAdapter extends FragmentStatePagerAdapter {

    private final boolean ageSaved;

    /**
     * The fragments alive at each position; destroyItem drops them.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public AgeGateAdapter(FragmentManager fm, boolean ageSaved) {
        super(fm);
        this.ageSaved = ageSaved;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new SplashFragment();
        }
        return ageSaved ? new FakeSwipeFragment() : new AgeGateFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
