/*
 * Shows a sticker tray whose categories are filtered by the current frame's id, lists one
 * category's stickers in a two-row horizontal grid, and slides the whole tray up from below the
 * screen and between open and closed positions. onViewCreated reads the "selfie_frame" argument
 * and the application's selfie stack, builds both adapters, prefetches the other categories'
 * images, and installs the entrance animation and the tab's touch handler. isStickerTrayAnimating
 * starts true and is cleared only by animation end listeners, and toggleTray does nothing while it
 * is set. Selections come back through the two adapter callbacks and are passed to the hosting
 * activity, which must implement this class's OnStickerSelectedListener.
 */
package com.evtetec.fun.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.network.models.SelfieStickerCategoryCMSItem;
import com.evtetec.fun.ui.adapters.StickerCategoryCollectionAdapter;
import com.evtetec.fun.ui.adapters.StickerCollectionAdapter;
import com.evtetec.fun.ui.models.SelfieStack;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StickerTrayFragment extends BaseFragment implements StickerCategoryCollectionAdapter.OnCategorySelectedListener, StickerCollectionAdapter.OnStickerSelectedListener
{
    /**
     * Get the content root view
     *
     * @return the view
     */
    public LinearLayout getContentRoot(){ return contentRoot; }
    /**
     * Flips at the start of toggleTray, before the slide finishes, so a true value can mean the
     * tray is still moving; check getIsStickerTrayAnimating as well.
     */
    public boolean getIsStickerTrayOpen () { return isStickerTrayOpen; }
    public boolean getIsStickerTrayAnimating () { return isStickerTrayAnimating; }


    // Variables --------------------------------------------------------------------------------------

    @BindView(R.id.content_root)
    LinearLayout              contentRoot;
    @BindView(R.id.sticker_tab)
    FrameLayout               stickerTab;
    @BindView(R.id.tray_button)
    ImageButton               trayButton;
    @BindView(R.id.tray_arrow)
    ImageView                 trayArrow;
    @BindView(R.id.tray_trash)
    ImageView                 trayTrash;
    @BindView(R.id.category_collection_recycler)
    RecyclerView              categoryCollectionRecycler;
    @BindView(R.id.sticker_collection_recyler)
    RecyclerView              stickerCollectionRecycler;
    /**
     * Hidden while the trash icon shows, and faded out when the tray opens.
     */
    @BindView(R.id.tab_decorations)
    View                      tabDecorationsView;

    @BindView(R.id.tab_bottom)
    View                     tabBottomView;
    @BindView(R.id.tab_circle)
    View                     tabCircleView;
    @BindView(R.id.bottom_blank)
    View                     bottomBlankView;

    /**
     * Display height in pixels, read once in onViewCreated and used only to place the tray below
     * the screen before its entrance.
     */
    private int               screenHeight;
    private boolean           isStickerTrayOpen;
    private boolean           isStickerTrayAnimating;
    /**
     * Set by wiggleTrayArrow; toggleTray ends it and clears it.
     */
    private Animator          wiggleAnimator;

    private List<ImageView>   placedStickers = new ArrayList<>();
    private StickerCategoryCollectionAdapter  categoryCollectionAdapter;
    private StickerCollectionAdapter stickerCollectionAdapter;

    // Public Functions -------------------------------------------------------------------------------

    public interface OnStickerSelectedListener
    {
        /**
         * The host receives the sticker item, the ImageView of the grid cell that showed it, and
         * whether it was spawned by a long press.
         */
        void onStickerSelected(SelfieStickerCategoryCMSItem.StickerItem stickerItem, ImageView itemImage, boolean wasSpawnedOnLongPress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sticker_tray, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //Get the stickers
        SelfieFrameCMSItem frame = (SelfieFrameCMSItem)getArguments().getSerializable("selfie_frame");
        // Lowercased here, but the restriction patterns below are case-insensitive anyway.
        String frameID = frame.getFrameID().toLowerCase();
        SelfieStack selfieStack = AndroidApplication.getCurrent().getSelfieStack();

        // Works on a copy so removing filtered categories leaves the selfie stack's own list
        // unchanged.
        List<SelfieStickerCategoryCMSItem> coppiedCategories = new ArrayList<>(selfieStack.getStickerCategories());
        // Walks backwards so remove(i) only shifts entries that have already been checked.
        for (int i=coppiedCategories.size() - 1; i >= 0; i--)
        {
            SelfieStickerCategoryCMSItem item = coppiedCategories.get(i);
            // A category with no restrictions is kept for every frame; only restricted categories
            // must match the frame id.
            if (item.getFrameIDRestrictions().size() > 0)
            {
                boolean wasFrameMatched = false;
                for (String restriction : item.getFrameIDRestrictions())
                {
                    // Each '*' becomes '.*', and every other character keeps its regex meaning.
                    // For example, "xmas*" becomes "(?i)^xmas.*$", which matches "xmas_2" but not
                    // "my_xmas".
                    String regexpPattern = restriction.replaceAll("\\*", ".*");
                    regexpPattern = "(?i)^" + regexpPattern + "$"; //(?i) specifies case insensitive pattern matching
                    Pattern pattern = Pattern.compile(regexpPattern);
                    Matcher matcher = pattern.matcher(frameID);
                    // One matching restriction is enough to keep the category; later restrictions
                    // cannot unset the flag.
                    if (matcher.matches())
                    {
                        wasFrameMatched = true;
                    }
                }

                if (!wasFrameMatched)
                {
                    coppiedCategories.remove(i);
                }
            }
        }

        //Sort the categories so the more restricted categories are sorted to the front
        Collections.sort(coppiedCategories, new Comparator<SelfieStickerCategoryCMSItem>()
        {
            @Override
            public int compare(SelfieStickerCategoryCMSItem lhs, SelfieStickerCategoryCMSItem rhs)
            {
                // Orders by restriction count, largest first. Equal counts return 0, and
                // Collections.sort is stable, so ties keep their original order. Counts [0, 2, 1]
                // end up as [2, 1, 0], which puts frame-specific categories ahead of unrestricted
                // ones.
                return lhs.getFrameIDRestrictions().size() > rhs.getFrameIDRestrictions().size() ? -1 : (lhs.getFrameIDRestrictions().size() == rhs.getFrameIDRestrictions().size()) ? 0 : 1;
            }
        });


        //Setup the Collection
        categoryCollectionAdapter = new StickerCategoryCollectionAdapter (coppiedCategories, this);
        // Fixed size lets the recycler skip relayout of itself when adapter contents change.
        categoryCollectionRecycler.setHasFixedSize(true);
        categoryCollectionRecycler.setAdapter(categoryCollectionAdapter);
        //Setup this as a horizontal recycler
        RecyclerView.LayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryCollectionRecycler.setLayoutManager(categoryLayoutManager);

        List<SelfieStickerCategoryCMSItem.StickerItem> firstStickers;
        if (coppiedCategories.size() > 0)
        {
            // The first category after sorting supplies the initial grid, in reversed order,
            // matching the reversal in onCategorySelected. An empty list is used when no category
            // remains, so the sticker adapter is always built.
            firstStickers = Lists.reverse(coppiedCategories.get(0).getStickerList());
        }
        else
        {
            firstStickers = new ArrayList<>();
        }
        stickerCollectionAdapter = new StickerCollectionAdapter(firstStickers, this);

        stickerCollectionRecycler.setHasFixedSize(true);
        stickerCollectionRecycler.setAdapter(stickerCollectionAdapter);
        //Setup this as a horizontal recycler
        RecyclerView.LayoutManager stickerLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
        // With a span count of 2 and horizontal orientation, the grid has two rows and scrolls
        // sideways.
        stickerCollectionRecycler.setLayoutManager(stickerLayoutManager);

        //Preload the other stickers
        for (int i = 1; i < coppiedCategories.size(); i++)
        {
            // Starts at index 1 because category 0 is already loaded by the adapter. fetch
            // downloads each image into Picasso's cache without a target view, so switching
            // categories later can show the images sooner.
            List<SelfieStickerCategoryCMSItem.StickerItem> stickerList = Lists.reverse(coppiedCategories.get(i).getStickerList());
            for (int j = 0; j < stickerList.size(); j++)
            {
                Picasso.with(getActivity()).load(stickerList.get(j).getStickerImage().getImageURLHTTPS()).fetch();
            }
        }


        //Get the screen height for animation purposes
        WindowManager wm               = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display       display          = wm.getDefaultDisplay();
        Point         size             = new Point();
        display.getSize(size);
        // Used only for the entrance start position below; the value is not refreshed if the
        // display changes.
        screenHeight = size.y;


        isStickerTrayOpen      = false;
        // Treated as animating until the entrance animation ends, so taps on the tab before the
        // tray has risen are ignored.
        isStickerTrayAnimating = true;
        // Starts in the arrow state: arrow and decorations visible, trash hidden.
        setIsDisplayingTrash(false);


        //Animate in the entire tray after it has laid out
        contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Ensure you call it only once :
                contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //Start below the screen
                contentRoot.setY(screenHeight + 100);

                //Use a hardware layer while animating
                contentRoot.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // setY first parks the tray 100 px below the screen, then the tray rises by the
                // button height plus those 100 px, so only a strip as tall as the tray button
                // shows at the bottom. With a screen of 1920 and a button of 150, y goes from 2020
                // to 1870. The hardware layer is set only for the duration of the animation.
                contentRoot.animate().translationYBy(  -trayButton.getHeight() - 100).setInterpolator(new OvershootInterpolator(1.75f)).setDuration(300).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Drops the hardware layer and unlocks toggling only after the entrance
                        // has finished.
                        contentRoot.setLayerType(View.LAYER_TYPE_NONE, null);
                        isStickerTrayAnimating = false;
                    }
                });
            }
        });


        //Add toggle listener to button
        trayButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE)
                {
                    Log.d("F84", event.getX() + "," + event.getY());
                    // Touch coordinates are relative to the button, so the accepted zone runs from
                    // one button height above its top to two heights below its top. With a height
                    // of 150, any y in (-150, 300) counts. The arrow turns gray inside the zone
                    // and white outside it, as feedback for where a release would toggle.
                    if ((event.getY() > -trayButton.getHeight()) && (event.getY() < trayButton.getHeight() * 2))
                    {
                        trayArrow.setColorFilter(getResources().getColor(R.color.gray));
                    }
                    else
                    {
                        trayArrow.setColorFilter(getResources().getColor(R.color.heart_white));
                    }
                }
                else if (action == MotionEvent.ACTION_DOWN)
                {
                    trayArrow.setColorFilter(getResources().getColor(R.color.gray));
                }
                else if (action == MotionEvent.ACTION_UP ||
                         action == MotionEvent.ACTION_CANCEL)
                {
                    trayArrow.setColorFilter(getResources().getColor(R.color.heart_white));
                    // Only a release inside the same zone toggles the tray; a cancel or a release
                    // outside it just restores the white arrow.
                    if (action == MotionEvent.ACTION_UP && (event.getY() > -trayButton.getHeight()) && (event.getY() < trayButton.getHeight() * 2))
                    {
                        toggleTray();
                    }
                }

                //Pass the touch through this tab
                return false;
            }
        });
    }


    /**
     * The trash icon and the arrow are mutually exclusive, and the decorations are shown or hidden
     * together with the arrow.
     */
    public void setIsDisplayingTrash(boolean isDisplayingTrash)
    {
        trayTrash.setVisibility     (isDisplayingTrash ? View.VISIBLE : View.GONE);
        trayArrow.setVisibility     (isDisplayingTrash ? View.GONE    : View.VISIBLE);
        tabDecorationsView.setVisibility(isDisplayingTrash ? View.GONE    : View.VISIBLE);
    }


    /**
     * getX is the view's left edge in its parent's coordinates plus its translation, not a screen
     * coordinate.
     */
    public float getTrayTrashPositionX ()
    {
        return trayTrash.getX();
    }


    /**
     * Wiggle the tray arrow.
     */
    public void wiggleTrayArrow()
    {
        // A new Handler binds to the calling thread's looper, so call this from the main thread.
        // The returned animator is kept so the next toggleTray can end it.
        wiggleAnimator = Util.wiggleAnimator(trayArrow, new Handler());
    }


    public void setTabBarIsPink (boolean isPink)
    {
        // The bar and the circle always receive the same color. The circle's background must be a
        // GradientDrawable, otherwise the cast throws.
        if (isPink)
        {
            tabBottomView.setBackgroundColor(getResources().getColor(R.color.oyster_pink_translucent));
            ((GradientDrawable) tabCircleView.getBackground()).setColor(ContextCompat.getColor(getActivity(), R.color.oyster_pink_translucent));
        }
        else
        {
            tabBottomView.setBackgroundColor(getResources().getColor(R.color.indigo));
            ((GradientDrawable) tabCircleView.getBackground()).setColor(ContextCompat.getColor(getActivity(), R.color.indigo));
        }
    }


    /**
     * Open or close the tray
     */
    public void toggleTray()
    {
        // The call is ignored while any slide is running, so open and closed states stay paired
        // with the movements that produce them.
        if (!isStickerTrayAnimating)
        {
            //Stop the animation
            if (wiggleAnimator != null)
            {
                wiggleAnimator.end();
                wiggleAnimator = null;
            }



            isStickerTrayAnimating = true;
            // The state is flipped before everything below, so each size, fade and direction is
            // chosen from the new state.
            isStickerTrayOpen      = !isStickerTrayOpen;

            //Figure out the translation of the arrow
            float trayOpenTranslation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            // The arrow sits 20 dp down when the tray is open and 15 dp down when it is closed. A
            // scaleY of -1 mirrors it vertically while the tray is open.
            float trayCloseTranslation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            trayArrow.setTranslationY(isStickerTrayOpen ? trayOpenTranslation : trayCloseTranslation);
            trayArrow.setScaleY(isStickerTrayOpen ? -1 : 1);


            tabDecorationsView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Over 200 ms the decorations fade to 0 when the tray opens and back to 1 when it
            // closes, using a temporary hardware layer.
            tabDecorationsView.animate().alpha(isStickerTrayOpen ? 0 : 1).setDuration(200).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    tabDecorationsView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });


            //Resize the tab
            int tabOpenHeightPx = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics()));
            // The tab height is 52 dp when open and 66 dp when closed. The change applies at once
            // without animation, and the new params replace the old ones with a MATCH_PARENT
            // width.
            int tabOnCloseHeightPx = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isStickerTrayOpen ? tabOpenHeightPx : tabOnCloseHeightPx);
            stickerTab.setLayoutParams(layoutParams);


            //Resize the circular base
            FrameLayout.LayoutParams circleLayoutParams = (FrameLayout.LayoutParams) tabCircleView.getLayoutParams();
            // The circle is 100 dp wide in both states and 85 dp tall when open or 95 dp when
            // closed. Casting to FrameLayout.LayoutParams requires the circle's parent to be a
            // FrameLayout.
            int circleTabWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            int circleTabOpenHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
            int circleTabOnCloseHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, getResources().getDisplayMetrics());
            circleLayoutParams.width  = circleTabWidthPx;
            circleLayoutParams.height = isStickerTrayOpen ? circleTabOpenHeightPx : circleTabOnCloseHeightPx;
            tabCircleView.setLayoutParams(circleLayoutParams);



            //Animate the content
            float translationY = ((contentRoot.getHeight() - bottomBlankView.getHeight()) - tabOnCloseHeightPx);
            // The distance is the content height minus the bottom blank view and the closed tab
            // height, all read from the current layout. Opening moves up by that amount and
            // closing moves down by the same amount. With a content height of 900, a blank height
            // of 100 and a closed tab of 198 px, closing moves 602 down and opening moves 602 up.
            if (isStickerTrayOpen)
            {
                translationY *= -1;
            }

            contentRoot.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // translationYBy is relative, so repeated toggles only return the tray to the same
            // spot if each slide runs to completion; the animating guard above ensures that.
            contentRoot.animate().translationYBy(  translationY).setInterpolator(new OvershootInterpolator(1.75f)).setDuration(200).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    contentRoot.setLayerType(View.LAYER_TYPE_NONE, null);
                    // Only this listener unlocks toggleTray after a slide.
                    isStickerTrayAnimating = false;
                }
            });
        }
    }


    @Override
    public void onCategorySelected(SelfieStickerCategoryCMSItem categoryItem)
    {
        // Replaces the grid contents with the chosen category's stickers, reversed in the same way
        // as the initial list.
        stickerCollectionAdapter.setItems(Lists.reverse(categoryItem.getStickerList()));
    }

    @Override
    public void onStickerSelected(SelfieStickerCategoryCMSItem.StickerItem stickerItem, int stickerPosition, boolean wasSpawnedOnLongPress)
    {
        // Looks up the cell currently laid out at that adapter position so its image view can be
        // passed to the host along with the item.
        StickerCollectionAdapter.ViewHolder viewHolder = (StickerCollectionAdapter.ViewHolder)stickerCollectionRecycler.findViewHolderForAdapterPosition(stickerPosition);
        ((OnStickerSelectedListener)getActivity()).onStickerSelected(stickerItem, viewHolder.itemImage, wasSpawnedOnLongPress);
        // Toggles the tray after the handoff; if a slide is still running, toggleTray ignores this
        // call.
        toggleTray();
    }
}
