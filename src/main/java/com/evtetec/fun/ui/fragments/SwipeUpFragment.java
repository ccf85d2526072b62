/*
 * Hosts a vertical pager over a list asset's first poster and items, or over a single non-list
 * asset. Positions past the data mark an end card and a wrap-around back to the start. showPage
 * drives everything from page selection. It smooths over two-page jumps, launches AdActivity at
 * the ad index until the ad has been seen, and updates the indicators and hints. After a short
 * delay it hands the shared menu, heart, like and caption controls to the selected page's
 * ContentFragment. Playback, favourite and lifecycle calls are mostly forwarded to the current
 * page's ContentFragment. The current item and seenAd survive a saved-state restore.
 */
package com.evtetec.fun.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.LikeData;
import com.evtetec.fun.network.models.LikeSwipeData;
import com.evtetec.fun.ui.activities.AdActivity;
import com.evtetec.fun.ui.adapters.SwipeUpAdapter;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.wedgits.AssetVerticalViewPager;
import com.evtetec.fun.ui.wedgits.PageIndicatorView;
import com.evtetec.fun.ui.wedgits.SwitchWithStyle;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SwipeUpFragment extends ContentFragment {
	private static final String TAG = SwipeUpFragment.class.getSimpleName();

	private static final String CURRENT_ITEM = "current_item";
	private static final String SEEN_AD = "seen_ad";
	/**
	 * Fallback ad position when neither the asset nor adHelper provides a positive index.
	 */
	private static final int AD_INDEX_DEFAULT = 3;

	private View mRootView;
	private ShimmerFrameLayout mSwipeUp, mSwipeSeeAgain, mSwipeToExit;
	private View mBottomSwipeLayout;
	private AssetVerticalViewPager mViewPager;
	private PageIndicatorView mPageIndicator;
	protected List<Asset> mData;
	private SwipeUpAdapter mAdapter;
	private int currentPosition;
	/**
	 * isPaused and isShowingAd together decide whether pageUnselected sends the pager back to the
	 * first page.
	 */
	private boolean isPaused;
	private boolean isShowingAd;
	/**
	 * Once true, the adapter is built with -1 instead of an ad index and showPage no longer calls
	 * showAd. It is set by onAdCompleted and restored from saved state.
	 */
	private boolean seenAd;
	@BindView(R.id.cc_setting) View closedCaptionSetting;
	@BindView(R.id.cc_icon) ImageView closedCaption;
	@BindView(R.id.cc_setting_panel) View closedCaptionSettingPanel;
	@BindView(R.id.closed_caption_switch) SwitchWithStyle closedCaptionSwitch;
	@BindView(R.id.cc_done) View closedCaptionDone;

	/**
	 * The page fragment that last received the shared controls; it is paused and unselected when
	 * the next page takes over.
	 */
	@SuppressWarnings("hiding")
	ContentFragment lastFragment;

	public static SwipeUpFragment newInstance(Asset data, String categoryKeyName) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_asset", data);
		bundle.putString("extra_category", categoryKeyName);
		SwipeUpFragment swipeUpFragment = new SwipeUpFragment();
		swipeUpFragment.setArguments(bundle);
		return swipeUpFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			asset = (Asset) getArguments().getSerializable("extra_asset");
			categoryKeyName = getArguments().getString("extra_category");
		}

		// Example: a list asset with posters [P1, P2] and items [A, B] gives [P1, A, B]. A
		// non-list asset gives just [asset], and a null asset leaves the list empty.
		mData = new ArrayList<>();

		if (asset != null){
			if (asset.getType().equals(Asset.LIST)) {
				if (asset.getPosters() != null && asset.getPosters().size() > 0){
					mData.add(asset.getPosters().get(0));
				}
				if (asset.getItems() != null) {
					mData.addAll(asset.getItems());
				}
			} else {
				mData.add(asset);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and returned again on later calls, so the pager, adapter
		// and listener are not rebuilt.
		if (mRootView == null){
			mRootView = inflater.inflate(R.layout.fragment_swipe_up, container, false);

			int pagedIndex = 0;
			if (savedInstanceState != null){
				pagedIndex = savedInstanceState.getInt(CURRENT_ITEM, 0);
				currentPosition = pagedIndex;
				seenAd = savedInstanceState.getBoolean(SEEN_AD, false);
			}

			// Once the ad has been seen, -1 is passed in place of the ad index. This is the same
			// value showAd later hands to setAdPosition.
			mAdapter = new SwipeUpAdapter(getChildFragmentManager(),
					categoryKeyName,
					asset.getId(),
					mData,
					asset.getDisplayPageNumber(),
					seenAd ? -1 : getAdIndex()
			);

			mViewPager = (AssetVerticalViewPager) mRootView.findViewById(R.id.vertical_view_pager);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(pagedIndex);

			mSwipeUp = (ShimmerFrameLayout) mRootView.findViewById(R.id.swipe_up_indicator);
			mSwipeSeeAgain = (ShimmerFrameLayout) mRootView.findViewById(R.id.swipe_see_again_indicator);
			mSwipeToExit = (ShimmerFrameLayout) mRootView.findViewById(R.id.swipe_to_exit_indicator);
			mBottomSwipeLayout = mRootView.findViewById(R.id.bottom_swipes);

			mViewPager.setClipToPadding(false);
			// Pages up to two positions away on either side stay created.
			mViewPager.setOffscreenPageLimit(2);
			setViewPagerPadding(false);

			ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener(){
				@Override
				public void onPageSelected(int position) {
					Log.d("scroll", "page selected");
					super.onPageSelected(position);
					showPage(position);
				}
			};

			mPageIndicator = (PageIndicatorView) mRootView.findViewById(R.id.page_indicator);
			mPageIndicator.setSize(mData.size());
			mViewPager.addOnPageChangeListener(listener);

			// The listener is added after setCurrentItem, so the starting page gets no
			// onPageSelected. This posted call shows it once the view is ready, and it is skipped
			// if the view is already gone.
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					if (getView() != null ){
						showingFragment(false);
						showPage(mViewPager.getCurrentItem());
					}
				}
			});
		}

		return mRootView;
	}

	private void showAd() {
		// Makes the next pageUnselected skip its returnToStart, so leaving for the ad does not
		// reset the pager.
		isShowingAd = true;

		hideEverything();

		Intent intent = new Intent(getActivity(), AdActivity.class);
		intent.putExtra("EXTRA_FROM_SWIPE_UP", true);
		getActivity().startActivityForResult(intent, 2);
		getActivity().overridePendingTransition(0,0);

		final Fragment currentFragment = mAdapter.getRegisteredFragment(currentPosition);

		if (currentFragment instanceof ContentFragment && getView() != null) {
			// After 500 ms, if the current page still has a view, the adapter's ad position is
			// cleared and the page leaves placeholder mode.
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					// unset ad position number
					if (currentFragment.getView() != null) {
						mAdapter.setAdPosition(-1);
						((ContentFragment) currentFragment).isAdPlaceHolder = false;
						((ContentFragment) currentFragment).hideProgressForAdPlaceholder();
					}
				}
			}, 500);
		}
	}

	@Override
	public void showingFragment(boolean playAds) {
		ContentFragment contentFragment = getCurrentContentFragment();
		if (contentFragment != null) {
			contentFragment.showingFragment(playAds);
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape mode follows the inherited screen size, and the padding is recomputed for a
		// non-final page.
		mViewPager.setLandscapeMode( !Util.isPortrait(screenWidth, screenHeight) );
		setViewPagerPadding(false);
	}

	/**
	 * In portrait, 60 dp is converted to pixels for the top and bottom padding; at density 2.0
	 * that is 120 px. Because clipping to padding is off, neighbouring pages show in that space.
	 * Landscape and the end card get no padding.
	 */
	private void setViewPagerPadding(boolean isLastPage) {
		if (isLastPage) {
			// reset pager padding for last page
			mViewPager.setPadding(0,0,0,0);
		} else {
			boolean isPortrait = Util.isPortrait(screenWidth, screenHeight);

			if (isPortrait) {
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				mViewPager.setPadding(0, padding, 0, padding);
			} else {
				mViewPager.setPadding(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Example with adapterSize 5: position 6 logs a restart, position 5 logs the end card, and
	 * position 2 logs "swipe_up/2".
	 */
	private void logAnalytics(int adapterSize, int position) {
		if (position == adapterSize + 1) {
			DMOTracker.INSTANCE.assetEvent("swipe_up/restart", asset);
		}
		else if (position == adapterSize)
		{
			DMOTracker.INSTANCE.assetEvent("end_card_reached", asset);
		}
		else
		{
			DMOTracker.INSTANCE.assetEvent("swipe_up/" + position, asset);
		}
	}

	private void returnToStart() {
		// currentPosition is reset before moving so that the resulting onPageSelected(0) computes
		// a delta of 0 and is shown normally, not treated as a two-page jump.
		currentPosition = 0;
		mViewPager.setCurrentItem(0, false);
	}

	private int getAdIndex() {
		// The asset's positive index wins, then adHelper's positive default, then 3. Example:
		// asset 0 and helper 0 give 3.
		return asset.getAdIndex() > 0
				? asset.getAdIndex()
				: adHelper.getCurrent().getAdSwipeListDefaultAdIndex() > 0
					? adHelper.getCurrent().getAdSwipeListDefaultAdIndex()
					: AD_INDEX_DEFAULT;
	}

	public void showPage(int position){
		// Example: from currentPosition 2, selecting 4 gives delta 2. The pager is moved to 3
		// without animation and the method returns. The selection of 3 that this triggers runs
		// showPage again with delta 1.
		int delta = position - currentPosition;

		if (delta == 2){
			// skipped an ad fragment
			mViewPager.setCurrentItem(currentPosition + 1, false);
			return;
		}
		else if (delta == -2){
			// skipped an ad fragment
			mViewPager.setCurrentItem(currentPosition - 1, false);
			return;
		}

		currentPosition = position;

		// Example with 3 data items: positions 0 to 2 are content, 3 is the end card, and 4 wraps
		// back to 0.
		if (position == mData.size() + 1){
			returnToStart();
		} else if (position == getAdIndex() && !seenAd) {
			showAd();
		} else {
			mPageIndicator.setCurrentPage(position);
			mPageIndicator.setVisibility(View.VISIBLE);

			if (position == 0){
				mSwipeUp.setVisibility(View.VISIBLE);
			} else {
				mSwipeUp.setVisibility(View.GONE);
			}

			// On the end card the bottom swipe hints replace the page indicator, and the padding
			// is removed.
			if (position == mData.size()){
				mBottomSwipeLayout.setVisibility(View.VISIBLE);
				mPageIndicator.setVisibility(View.GONE);

				// increase bottom height so it's easier to swipe to exit
				setViewPagerPadding(true);
			} else {
				mBottomSwipeLayout.setVisibility(View.GONE);

				setViewPagerPadding(false);
			}

			// show animated shimmering text
			if (getView() != null) {
				if (position == 0){
					mSwipeUp.startShimmerAnimation();
				} else {
					mSwipeUp.stopShimmerAnimation();
				}

				if (position == mData.size()){
					mSwipeSeeAgain.startShimmerAnimation();
					mSwipeToExit.startShimmerAnimation();
				} else {
					mSwipeSeeAgain.stopShimmerAnimation();
					mSwipeToExit.stopShimmerAnimation();
				}
			}

			if (getView() != null) {
				// After 250 ms the previous page is paused and unselected. If this fragment still
				// has a view, the selection is logged and the shared controls are handed to the
				// page at the captured position.
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						// pause previous fragment
						if (lastFragment != null && lastFragment.getView() != null){
							lastFragment.leavingFragment();
							lastFragment.pageUnselected(position);
						}

						if (getView() != null) {
							logAnalytics(mData.size(), position);

							Fragment fragment = mAdapter.getRegisteredFragment(position);
							if (fragment instanceof ContentFragment) {
								ContentFragment contentFragment = (ContentFragment) fragment;

								if (contentFragment.getView() != null) {
									contentFragment.overrideMenuControls(
											shareMenu,
											share,
											copy,
											saveAsset,
											print,
											promoMessage,
											heart,
											likes,
											heartBackground,
											heartInside,
											unfavoriteInside);
									contentFragment.overrideCloseCaptionControls(
											closedCaption,
											closedCaptionSetting,
											closedCaptionSettingPanel,
											closedCaptionSwitch,
											closedCaptionDone
									);
									// The page is always told it is at position 0, whatever its
									// place in this pager.
									contentFragment.pageSelected(0);

									contentFragment.setupMenus();
									// On the first page, or when the asset is a favourite, heart
									// taps go to this fragment's onHeart.
									if (position == 0 || isWithinFavourites()) {
										// make sure heart state changes are applied to
										// all fragments so visually it looks correct when
										// swiping between pages (last remembered state)
										heart.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												onHeart();
											}
										});
									}

									// The first page's like count and heart state are driven by
									// this fragment, which also sets the poster title there. Other
									// pages refresh their own likes.
									if (position == 0) {
										refreshLikes();
										setHeartAndLikesState(isWithinFavourites());
										contentFragment.setPosterTitle(asset.getTitle());
									} else {
										contentFragment.refreshLikes();
									}
									lastFragment = contentFragment;
									lastFragment.applyTheme(false);
									lastFragment.themeApplied();
									showingFragment(false);
								}
							} else {
								// A page that is not a ContentFragment gets no share menu, heart
								// or likes.
								shareMenu.setVisibility(View.GONE);
								heart.setVisibility(View.GONE);
								likes.setVisibility(View.GONE);
							}
						}
					}
				}, 250);
			}
		}
	}

	private void hideEverything() {
		shareMenu.setVisibility(View.GONE);
		heart.setVisibility(View.GONE);
		likes.setVisibility(View.GONE);
		mPageIndicator.setVisibility(View.GONE);
	}

	@Override
	public void applyTheme(boolean force) {
		// The force argument is ignored, and the theme is always forced.
		super.applyTheme(true);
		themeApplied();
	}

	private ContentFragment getCurrentContentFragment() {
		// Returns null before the adapter exists, when no fragment is registered for the current
		// item, or when that fragment is not a ContentFragment.
		if (mAdapter == null) {
			return null;
		}
		Fragment fragment = mAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
		return fragment instanceof ContentFragment ? (ContentFragment) fragment : null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mViewPager != null) {
			// onCreateView reads these values back to restore the page and to choose whether to
			// pass an ad index.
			outState.putInt(CURRENT_ITEM, mViewPager.getCurrentItem());
		}
		outState.putBoolean(SEEN_AD, seenAd);
	}

	@Override
	public boolean checkFavorite() {
		// On the first page this fragment's own favourite logic applies. Elsewhere the current
		// page decides, and the result is false when there is none.
		if (mViewPager.getCurrentItem() == 0)
		{
			// this fragment is responsible for the core logic for favoriting
			return super.checkFavorite();
		}
		else
		{
			ContentFragment fragment = getCurrentContentFragment();
			return fragment != null && fragment.checkFavorite();
		}
	}

	@Override
	public void onAdCompleted() {
		// Marking the ad as seen before rerunning showPage means the same position now takes the
		// normal path instead of launching the ad again.
		seenAd = true;
		showPage(currentPosition);
	}

	@Override
	public boolean isShareMenuIsOpen() {
		ContentFragment fragment = getCurrentContentFragment();
		return fragment != null && fragment.isShareMenuIsOpen();
	}

	@Override
	public void onResume() {
		isPaused = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	public void pageUnselected(int position) {
		super.pageUnselected(position);

		// Leaving the end card in either direction resets the pager and logs which way it went; a
		// position of 0 does neither.
		if (currentPosition == mData.size()) {
			if (position > 0) {
				returnToStart();
				DMOTracker.INSTANCE.assetEvent("end_card_right",asset);
			} else if (position < 0) {
				returnToStart();
				DMOTracker.INSTANCE.assetEvent("end_card_left",asset);
			}
		}

		// Unless the ad was just launched or the fragment is paused, leaving always resets to the
		// first page. Clearing isShowingAd afterwards means the ad spares only one such call.
		if (!isShowingAd && !isPaused) {
			returnToStart();
		}
		isShowingAd = false;

		ContentFragment fragment = getCurrentContentFragment();
		if (fragment != null) {
			fragment.pageUnselected(position);
		}
	}

	@Override
	public void leavingFragment() {
		ContentFragment fragment = getCurrentContentFragment();
		if (fragment != null) {
			fragment.leavingFragment();
		}
	}

	@Override
	public void unmute() {
		ContentFragment fragment = getCurrentContentFragment();
		if (fragment != null) {
			fragment.unmute();
		}
	}

	@Override
	public void mute() {
		ContentFragment fragment = getCurrentContentFragment();
		if (fragment != null) {
			fragment.mute();
		}
	}

	@Override
	public void pageSelected(int position) {
		// The base handling runs first, then the same position is forwarded to the current page.
		super.pageSelected(position);
		ContentFragment fragment = getCurrentContentFragment();
		if (fragment != null) {
			fragment.pageSelected(position);
		}
	}

	@Override
	protected LikeData buildLikeData() {
		// A null title becomes empty. Example: title "X" gives the message "X was liked". Each
		// call generates a new random id.
		String title = "";

		if(asset.getTitle() != null)
		{
			title = asset.getTitle();
		}

		return new LikeSwipeData(UUID.randomUUID().toString(),
				"ANDROID",
				"en-US",
				asset.getId(),
				title,
				title + " was liked");
	}
}
