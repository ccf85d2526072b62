/*
 * This activity is the category menu screen. It shows a three-column grid of categories from the
 * CMS, plus buttons for the selfie and meme creators, the user's creations, about, settings,
 * search and two external links, and a three-step tutorial on first run. One Handler drives all
 * timed behaviour, using the message codes defined below. On resume, it adds the categories to a
 * new adapter one at a time on staggered delays. It also runs a loop that applies a random
 * animation to a random animated item. The tutorial advances on a timer or on any touch, and a
 * preference records when it has been completed. onPause clears the `visible` flag, which stops
 * the animation loop from restarting, and cancels the running animator.
 */
package com.evtetec.fun.ui.activities;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.adapters.CategoryAdapter;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.Category;
import com.evtetec.fun.ui.views.FadeInDownAnimator;
import com.evtetec.fun.ui.views.MySearchView;
import com.evtetec.fun.ui.views.TutorialView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CategoryActivity extends PureActivity {

    private static final String TAG = CategoryActivity.class.getSimpleName();

    /**
     * This equals the number of cases in the animation switch, so nextInt(ANIMATION_COUNT) yields
     * a value from 0 to 4.
     */
    private static final int ANIMATION_COUNT = 5;
    /**
     * These codes are used as msg.what values in the handler below.
     */
    public static final int BEGIN_ITEM_ANIMATION = 0;
    public static final int END_ITEM_ANIMATION = 1;
    public static final int BEGIN_FIRST_BOUNCE_ANIMATION = 2;
    public static final int BEGIN_NEXT_BOUNCE_ANIMATION = 3;
    public static final int INCREMENT_TUTORIAL = 4;

    /**
     * Filled once in onPostCreate. The index carried in arg1 of each BEGIN_NEXT_BOUNCE_ANIMATION
     * message points into this list.
     */
    List<Category> categories;
    /**
     * A new adapter is created on every onResume and set to null in onDestroy, so delayed messages
     * must check it for null before use.
     */
    private CategoryAdapter adapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.search_view)
    MySearchView searchView;

    @BindView(R.id.close_category)
    ImageView closeCategory;

    @BindView(R.id.meme_layout)
    View memeLayout;

    @BindView(R.id.fun_icon)
    View funIcon;

    @BindView(R.id.unseen_selfie_dot)
    View unseenSelfieDot;

    @BindView(R.id.selfie_creator)
    View lolSelfiesButton;

    @BindView(R.id.meme_creator)
    View lolMemesButton;

    @BindView(R.id.my_creations)
    View myLOLsButton;

    @BindView(R.id.tutorial_root)
    View tutorialRoot;

    @BindView(R.id.tutorial_view)
    TutorialView tutorialView;

    @BindView(R.id.tutorial_textview)
    TextView tutorialTextView;

    @BindView(R.id.arrow_left)
    View arrowLeft;

    @BindView(R.id.arrow_center)
    View arrowCenter;

    @BindView(R.id.arrow_right)
    View arrowRight;

    /**
     * True from onResume until onPause. It decides whether a finished item animation starts the
     * next one.
     */
    private boolean visible;
    /**
     * The last item index and animation chosen. They are kept so the same item or the same
     * animation is not picked twice in a row.
     */
    private int previous_index = -1;
    private int previous_anim = -1;
    /**
     * The item animation currently running. It is cancelled and cleared in onPause.
     */
    private Animator animator;
    /**
     * -1 means no tutorial is running. Values 0, 1 and 2 are the tutorial steps, and while the
     * value is 0 or above, dispatchTouchEvent swallows every touch.
     */
    private int tutorialIndex = -1;

    /**
     * The handler is created along with the activity, so its messages run on the thread that
     * constructs the activity. All timing in this screen goes through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case BEGIN_ITEM_ANIMATION:
                    // Delayed messages can arrive after the activity has finished, so no animation
                    // is started in that case.
                    if(!isFinishing() && !isDestroyed()) {
                        // Removing any queued start or end messages keeps a single animation loop
                        // running.
                        handler.removeMessages(BEGIN_ITEM_ANIMATION);
                        handler.removeMessages(END_ITEM_ANIMATION);

                        List<View> animatedViews = adapter.getAnimatedViews();
                        // Until the adapter reports animated views, the loop retries every 2
                        // seconds.
                        if (animatedViews == null || animatedViews.isEmpty()) {
                            handler.sendEmptyMessageDelayed(BEGIN_ITEM_ANIMATION, 2000);
                            return true;
                        }
                        Random random = new Random();
                        random.setSeed(new Date().getTime());
                        int index = random.nextInt(animatedViews.size());
                        // This rule avoids repeating the previous item. With 5 views, a previous
                        // index of 3 and a new draw of 3, the result is 3+2=5, then 5%5=0. With 2
                        // views and a previous index of 1, the result is 1+1=2, then 2%2=0. With
                        // only 1 view the result is always 0.
                        if (previous_index == index) {
                            index += animatedViews.size() == 2 ? 1 : 2;
                            index %= animatedViews.size();
                        }
                        previous_index = index;
                        int anim = random.nextInt(ANIMATION_COUNT);
                        // A repeated animation is shifted by two. For example, a previous value of
                        // 4 and a new draw of 4 gives 6%5=1.
                        if (previous_anim == anim) {
                            anim += 2;
                            anim %= ANIMATION_COUNT;
                        }
                        previous_anim = anim;
                        // anim is always 0 to 4 here, so the default branch only duplicates case
                        // 0. The handler is passed to each animator factory.
                        switch (anim) {
                            case 0:
                                animator = Util.fadeAnimator(animatedViews.get(index), handler);
                                break;
                            case 1:
                                animator = Util.bounceAnimator(animatedViews.get(index), handler);
                                break;
                            case 2:
                                animator = Util.flipAnimator(animatedViews.get(index), handler);
                                break;
                            case 3:
                                animator = Util.spinAnimator(animatedViews.get(index), handler);
                                break;
                            case 4:
                                animator = Util.wiggleAnimator(animatedViews.get(index), handler);
                                break;
                            default:
                                animator = Util.fadeAnimator(animatedViews.get(index), handler);
                                break;
                        }
                    }

                    break;
                case END_ITEM_ANIMATION:
                    // While the screen is visible, the next random animation starts right away.
                    // After onPause the loop waits for onResume to schedule it again.
                    if(visible)
                        handler.sendEmptyMessage(BEGIN_ITEM_ANIMATION);
                    break;
                case BEGIN_FIRST_BOUNCE_ANIMATION:
                    // Each category is added in its own message, 70 ms apart. For 4 categories the
                    // messages fire at 0, 70, 140 and 210 ms, so the item animator brings the
                    // items in one after another.
                    for (int i = 0; i < categories.size(); i++) {
                        Message message = handler.obtainMessage(BEGIN_NEXT_BOUNCE_ANIMATION, i, 0);
                        handler.sendMessageDelayed(message, i * 70);
                    }
                    break;
                case BEGIN_NEXT_BOUNCE_ANIMATION:
                    int position = msg.arg1;
                    // The adapter may have been set to null in onDestroy by the time a delayed
                    // message arrives.
                    if (null != adapter)
                        adapter.addCategory(categories.get(position), position);

                    break;
                case INCREMENT_TUTORIAL:

                    // Step 0 is set up in the global layout callback. Each increment moves the
                    // arrow, the text and the oval to the next button, and the increment after
                    // step 2 ends the tutorial.
                    tutorialIndex++;
                    if (tutorialIndex == 1) {
                        arrowLeft.setVisibility(View.GONE);
                        arrowCenter.setVisibility(View.VISIBLE);
                        tutorialTextView.setText(getText(R.string.tutorial_meme));
                        int[] selfieButtonPosition = new int[2];
                        lolMemesButton.getLocationOnScreen(selfieButtonPosition);
                        // This centres the oval on the button. For example, a button at (100, 800)
                        // with size 200x120 gives a centre of (200, 860).
                        float x = selfieButtonPosition[0] + 0.5f * lolMemesButton.getWidth();
                        float y = selfieButtonPosition[1] + 0.5f * lolMemesButton.getHeight();
                        tutorialView.setOvalCenter(x, y);

                        // The next step runs after 3 seconds unless a touch advances the tutorial
                        // first.
                        handler.sendEmptyMessageDelayed(INCREMENT_TUTORIAL, 3000);
                    } else if (tutorialIndex == 2) {
                        arrowCenter.setVisibility(View.GONE);
                        arrowRight.setVisibility(View.VISIBLE);
                        tutorialTextView.setText(getText(R.string.tutorial_my_creations));
                        int[] selfieButtonPosition = new int[2];
                        myLOLsButton.getLocationOnScreen(selfieButtonPosition);
                        float x = selfieButtonPosition[0] + 0.5f * myLOLsButton.getWidth();
                        float y = selfieButtonPosition[1] + 0.5f * myLOLsButton.getHeight();
                        tutorialView.setOvalCenter(x, y);

                        handler.sendEmptyMessageDelayed(INCREMENT_TUTORIAL, 3000);
                    } else {
                        // done with tutorial, save in shared preferences and hide
                        tutorialIndex = -1;
                        // tutorialIndex has been reset to -1, so touches reach the views again,
                        // and the preference stops the tutorial from showing on later launches.
                        tutorialRoot.setVisibility(View.GONE);
                        preferences.edit().putBoolean("seen_tutorial", true).apply();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Finds the tapped item's category through its view holder and its index through the adapter
     * position. It then records the selection and opens that category's filtered content.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
            Category category = ((CategoryAdapter.CategoryViewHolder) viewHolder).getCategory();
            int index = recyclerView.getChildAdapterPosition(v);

            Log.d(TAG, "Selected: " + category.getCategoryName() + " , index " + index);

            DMOTracker.INSTANCE.delayedNav(DMOTracker.PageTracking.generateEvent(category.getCategoryName(), index),
                    "menu/categories");
            // The category name and key are passed to the filtered content screen.
            navigator.navigateToFilteredContent(CategoryActivity.this, category.getCategoryName(), category.getKey());
        }
    };

    /**
     * Sets up the three-column grid and loads the categories. It also records that the content
     * page was viewed and, unless the tutorial has been seen, prepares its first step.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        recyclerView.setHasFixedSize(true);
        GridLayoutManager glm = new GridLayoutManager(this, 3);

        recyclerView.setLayoutManager(glm);
        categories = AndroidApplication.getCMS().getCategories();

        preferences.edit().putBoolean("content_page_viewed", true).apply();

        DMOTracker.INSTANCE.page("menu/categories");

        // The tutorial overlay stays hidden until layout is known, so the oval is never drawn at
        // positions measured before layout.
        tutorialRoot.setVisibility(View.INVISIBLE);
        // Setting tutorialIndex to 0 starts swallowing touches right away, even before the overlay
        // becomes visible.
        if (!preferences.getBoolean("seen_tutorial", false)) {
            tutorialIndex = 0;
            // remove on global layout listener after first call back and wait for layout callback
            lolSelfiesButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    lolSelfiesButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    tutorialRoot.setVisibility(View.VISIBLE);
                    arrowCenter.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);

                    int[] selfieButtonPosition = new int[2];
                    lolSelfiesButton.getLocationOnScreen(selfieButtonPosition);

                    float x = selfieButtonPosition[0] + 0.5f * lolSelfiesButton.getWidth();
                    float y = selfieButtonPosition[1] + 0.5f * lolSelfiesButton.getHeight();
                    tutorialView.setOvalCenter(x, y);
                    tutorialTextView.setText(getText(R.string.tutorial_selfie));

                    // Starts the 3-second timer that advances the tutorial to step 1.
                    handler.sendEmptyMessageDelayed(INCREMENT_TUTORIAL, 3000);
                }
            });
        }
    }

    /**
     * While the tutorial is active, every touch event is consumed and never reaches the views.
     * Only ACTION_DOWN advances the tutorial, and it replaces any pending timer, so each tap moves
     * exactly one step forward.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        if (tutorialIndex >= 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                handler.removeMessages(INCREMENT_TUTORIAL);
                handler.sendEmptyMessage(INCREMENT_TUTORIAL);
            }
            consumed = true;
        } else {
            consumed = super.dispatchTouchEvent(ev);
        }
        return consumed;
    }

    /**
     * Shows memeLayout only when the "meme_data" preference holds a non-empty string. That string
     * is parsed as a JSON list of Asset.
     */
    private void checkMeme() {
        String memeString = preferences.getString("meme_data", "");
        if (!TextUtils.isEmpty(memeString)) {
            memeLayout.setVisibility(View.VISIBLE);
            Type listType = new TypeToken<ArrayList<Asset>>() {
            }.getType();
            List<Asset> memeList = gson.fromJson(preferences.getString("meme_data", ""), listType);

        } else {
            memeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * visible is cleared so a finishing animation does not restart the loop. INCREMENT_TUTORIAL is
     * not removed here, so the tutorial timer keeps running.
     */
    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        if (handler != null) {
            handler.removeMessages(BEGIN_ITEM_ANIMATION);
            handler.removeMessages(END_ITEM_ANIMATION);
            handler.removeMessages(BEGIN_FIRST_BOUNCE_ANIMATION);
            handler.removeMessages(BEGIN_NEXT_BOUNCE_ANIMATION);
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Each resume rebuilds the grid. The category items start appearing after 500 ms, on the 70 ms
     * stagger, and the random item animations begin after 2 seconds.
     */
    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        if (handler != null)
            handler.sendEmptyMessageDelayed(BEGIN_ITEM_ANIMATION, 2000);
        // A new adapter is attached on each resume, and the categories are added to it through the
        // BEGIN_FIRST_BOUNCE_ANIMATION messages.
        adapter = new CategoryAdapter(this, itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new FadeInDownAnimator(new BounceInterpolator()));
        handler.sendEmptyMessageDelayed(BEGIN_FIRST_BOUNCE_ANIMATION, 500);

        Decorator.selectedTheme.applyTo(closeCategory);
        // Focusing the search field opens the search screen, the same as clicking it.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) onSearchClick();
            }
        });

        // The unseen dot is hidden only when a stored list of seen frame IDs exists and contains
        // the ID of every current frame. For example, seen [a, b] with current [a, b] hides the
        // dot, while current [a, b, c] leaves it as it is. If no list is stored, the dot is left
        // unchanged.
        String seenFramesString = preferences.getString("seen_selfie_frames", "");
        if (!TextUtils.isEmpty(seenFramesString)) {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> seenSelfieFrames = gson.fromJson(seenFramesString, listType);
            boolean hasUnseenFrames = false;
            List<SelfieFrameCMSItem> currentSelfieFrames = AndroidApplication.getCurrent().getSelfieStack().getFrames();
            for (SelfieFrameCMSItem frame : currentSelfieFrames) {
                if (!seenSelfieFrames.contains(frame.getFrameID())) {
                    hasUnseenFrames = true;
                    break;
                }
            }
            if (!hasUnseenFrames) {
                unseenSelfieDot.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.close_category)
    void onCloseCategoryClick() {
        DMOTracker.INSTANCE.delayedNav("close", "menu/categories");
        // overridePendingTransition applies to the transition just started, so the main screen
        // slides up while this one fades out.
        navigator.navigateToMain(this);
        overridePendingTransition(R.anim.enter_slide_up, R.anim.exit_fade_out);
    }

    @OnClick(R.id.fun_icon)
    void onLogoClick() {
        // The logo pulses and then leads to the same main-screen transition as the close button.
        Util.pulseFunIcon(funIcon);
        navigator.navigateToMain(this);
        overridePendingTransition(R.anim.enter_slide_up, R.anim.exit_fade_out);
    }


    @OnClick(R.id.btn_about)
    void onAboutClick() {
        DMOTracker.INSTANCE.delayedNav("select_about", "menu/categories");
        navigator.navigateToAbout(this);
    }

    @OnClick(R.id.btn_settings)
    void onSettingClick() {
        DMOTracker.INSTANCE.delayedNav("select_settings", "menu/categories");
        navigator.navigateToSettings(this);
    }

    @OnClick(R.id.search_view)
    void onSearchClick() {
        navigator.navigateToSearch(this);
    }


    /**
     * The view's tag must be a String holding the URL, or the cast fails.
     */
    @OnClick(R.id.termsOfUseTextView)
    void onTermsOfUse(View button) {
        DMOTracker.INSTANCE
                .gameEvent("select_terms",
                        "menu/categories", null);
        onLinkClick((String) button.getTag());
    }

    @OnClick(R.id.privacyPolicyTextView)
    void onPrivacyPolicy(View button) {
        DMOTracker.INSTANCE
                .gameEvent("select_privacy",
                        "menu/categories", null);
        onLinkClick((String) button.getTag());
    }

    /**
     * Asks before opening an external link, and both choices are tracked. Choosing OK opens the
     * URL, and if Util.openUrl reports failure, a permission dialog is shown.
     */
    private void onLinkClick(final String url) {
        android.app.AlertDialog aboutDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.open_external_link)
                .setMessage(getString(R.string.open_link_msg, url) ).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DMOTracker.INSTANCE
                                .gameEvent("open_url_external_ok",
                                        url, null);
                        if (!Util.openUrl(CategoryActivity.this, url)) {
                            Util.showPermissionDialog(CategoryActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DMOTracker.INSTANCE
                                .gameEvent("open_url_external_cancel",
                                        url, null);
                        dialog.dismiss();
                    }
                })
                .create();
        // The dialog window is made non-focusable while it is shown and the immersive fullscreen
        // flags are applied, then focus is restored. Because the window takes no focus at show
        // time, the system bars stay hidden when the dialog appears.
        aboutDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        aboutDialog.show();
        aboutDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        aboutDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // When the dialog closes, the activity's own system UI visibility is applied again.
        aboutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setSystemUiVisibility();
            }
        });
    }

    @OnClick(R.id.selfie_creator)
    void onSelfieCreator() {
        DMOTracker.INSTANCE.gameEventWithMessage("selfie_menu_button|nav",
                "menu/categories", "", "portrait");
        DMOTracker.INSTANCE.delayedNav("my_selfies", "menu/categories");
        // The source journey tells the selfie creator that it was opened from this screen.
        navigator.navigateToSelfieCreator(this, SelfieCreatorActivity.SourceJourney.CategoryActivity);
    }

    @OnClick(R.id.meme_creator)
    void onMemeCreator() {
        DMOTracker.INSTANCE.delayedNav("meme_creator", "menu/categories");
        navigator.navigateToMemeCreator(this);
    }

    @OnClick(R.id.my_creations)
    void onMemeCreations() {
        DMOTracker.INSTANCE.delayedNav("my_creations", "menu/categories");
        navigator.navigateToMyCreations(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_category;
    }

    /**
     * A result for request code 0 closes this screen whatever the result code, and other request
     * codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the adapter to null makes any still-queued BEGIN_NEXT_BOUNCE_ANIMATION messages
        // skip adding categories.
        adapter = null;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        if (hasThemeChanged && adapter != null)
            adapter.notifyDataSetChanged();
        Decorator.selectedTheme.applyTo(closeCategory);
        themeApplied();

    }


}
