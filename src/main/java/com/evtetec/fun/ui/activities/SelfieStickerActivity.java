/*
 * Lets the user place stickers over a captured selfie, then saves the composed picture and offers
 * to print, save, share or submit it. onCreate reads the frame from the intent, the shared
 * SelfieStack and the static GlobalScreenshot bitmap, adds a StickerTrayFragment, and wires up the
 * finish button and share menu. The tray calls onStickerSelected to add sticker views.
 * dispatchTouchEvent then drags, pinch-scales, rotates or trashes them, using fields that carry
 * gesture state from one event to the next. finishSelfie removes the tray and captures the
 * composed view into combinedBitmap, and the menu actions need that bitmap. Each action may first
 * show an ad, and the ad's result replays the action in onActivityResult.
 */
package com.evtetec.fun.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.AssetHelper;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.SelfieCampaignCMSItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.network.models.SelfieStickerCategoryCMSItem;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.ScaleImageBuilder;
import com.evtetec.fun.ui.fragments.StickerTrayFragment;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.SelfieStack;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionButton;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;
import com.google.gson.reflect.TypeToken;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SelfieStickerActivity extends PureActivity implements StickerTrayFragment.OnStickerSelectedListener {
    public static final String BITMAP = "bitmap";

    /**
     * These fields are filled by the view binder before onCreate's own code runs, so they can be
     * used straight after super.onCreate.
     */
    @BindView(R.id.selfie_root) FrameLayout selfieRoot;
    @BindView(R.id.sticker_root) FrameLayout stickerRoot;
    @BindView(R.id.selfie_view) ImageView selfieView;
    @BindView(R.id.selfie_finish_button) Button finishButton;
    @BindView(R.id.badge) View badge;
    @BindView(R.id.save_message) TextView saveMessage;
    @BindView(R.id.add_stickers_prompt) TextView addStickersPrompt;
    @BindView(R.id.save_meme) View saveMeme;
    @BindView(R.id.scaled_image_view) ImageView scaledImageView;
    @BindView(R.id.submit_msg) TextView submitMessage;
    @BindView(R.id.share_menu) FloatingActionMenu shareMenu;
    @BindView(R.id.submit_meme) FloatingActionButton submitSelfie;
    @BindView(R.id.print) FloatingActionButton print;
    @BindView(R.id.save_asset) FloatingActionButton saveAsset;
    @BindView(R.id.copy) FloatingActionButton copy;
    @BindView(R.id.share) FloatingActionButton share;

    /**
     * Becomes null once finishSelfie removes the tray; dispatchTouchEvent treats null as the end
     * of sticker editing.
     */
    private StickerTrayFragment stickerTrayFragment;
    private SelfieFrameCMSItem frameItem;
    private SelfieCampaignCMSItem campaignItem;
    private SelfieStack selfieStack;
    /**
     * The sticker currently being moved. It is set by a hit on ACTION_DOWN or by a long-press
     * spawn, and cleared on the final finger up and in onResume.
     */
    private ImageView selectedStickerView;
    /**
     * List order matches drawing order: the last entry is the topmost sticker, which is why the
     * hit test scans from the end.
     */
    private List<ImageView> stickerViews = new ArrayList<>();
    /**
     * Stickers dropped on the trash that are still fading out; they leave stickerRoot once their
     * alpha reaches zero or when finishSelfie clears them.
     */
    private List<ImageView> deleteStickerViews = new ArrayList<>();
    private boolean isAnyFingerDown;
    private int screenWidth;
    private int screenHeight;
    /**
     * Finger distance when the second finger went down. New scale = current distance / this span *
     * originalScale. For example, a span that grows from 200 to 300 px turns a scale of 1.2 into
     * 1.8.
     */
    private float originalScaleSpan;
    private float originalScale;
    /**
     * Centroid of the fingers from the previous event; each move shifts the sticker by the
     * difference from it.
     */
    private Point lastAverageTouchPosition;
    private SelfieCreatorActivity.SourceJourney sourceJourney;
    /**
     * Button bounds in parent coordinates, captured on ACTION_DOWN, used to tell when the finger
     * leaves the button.
     */
    private Rect finishTextRect;
    private float originalRotation;
    private boolean isFingerOnTray;
    /**
     * Centroid at the first finger down; used for the touch-slop check and for measuring vertical
     * swipes on release.
     */
    private Point fingerDownPosition;
    /**
     * Stays false until the fingers have moved beyond touch slop; the first time it flips, the
     * trash is shown and an open tray closes.
     */
    private boolean hasTriggeredDrag;
    /**
     * Set once any sticker is added; onBackPressed then asks for confirmation instead of leaving
     * at once.
     */
    private boolean hasPlacedSticker;
    /**
     * Null until finishSelfie's layout callback captures the screen; print, save and share all use
     * it.
     */
    private Bitmap combinedBitmap;
    private String selfieFilename;
    private Asset selfieAsset;
    /**
     * Finger positions saved at the second finger down; the current finger line's angle is
     * measured against the line through these points.
     */
    private float rotationFinger0X;
    private float rotationFinger1X;
    private float rotationFinger0Y;
    private float rotationFinger1Y;
    /**
     * Set when an ad is launched, so at most one ad is shown for each instance of this screen.
     */
    private boolean hasShownAd;
    /**
     * Static bitmap the caller sets before starting this activity; onCreate displays it and
     * onDestroy recycles and clears it.
     */
    public static Bitmap GlobalScreenshot;

    /**
     * Registered only when submit is tapped while logged out. A successful login continues to the
     * submit screen, and both success and close unregister the listener so it does not fire again.
     */
    private OneIDWrapper.OneIDWrapperEventListener oneIdListener = new OneIDWrapper.OneIDWrapperEventListener() {
        @Override
        public void onOneIDClose(OneIDWrapper oneIDWrapper) {
            super.onOneIDClose(oneIDWrapper);
            OneIDWrapper.getInstance().removeEventListener(SelfieStickerActivity.this.oneIdListener);
        }

        @Override
        public void onLoginSuccess(OneIDWrapper oneIDWrapper) {
            super.onLoginSuccess(oneIDWrapper);
            SelfieStickerActivity.this.navigator.navigateToSubmitSelfie(SelfieStickerActivity.this, selfieAsset, campaignItem, frameItem);
            OneIDWrapper.getInstance().removeEventListener(SelfieStickerActivity.this.oneIdListener);
        }

        @Override
        public void onOneIDLogout(OneIDWrapper oneIDWrapper) {
            super.onOneIDLogout(oneIDWrapper);
        }
    };

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_selfie_sticker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frame extra must be present, since its campaign id is read straight away.
        // campaignItem is null when no campaign in the stack matches, and that hides the submit
        // option.
        sourceJourney = (SelfieCreatorActivity.SourceJourney) getIntent().getSerializableExtra(
            "source_journey");
        frameItem = (SelfieFrameCMSItem) getIntent().getSerializableExtra("selfie_frame");
        selfieStack = AndroidApplication.getCurrent().getSelfieStack();
        campaignItem = (SelfieCampaignCMSItem) selfieStack.getCampaignMap().get(frameItem.getFrameCampaignID());

        // The display size, in pixels, is used to centre newly added stickers and to cap how far
        // they can be scaled.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The screenshot must already be set, because it becomes the background the stickers are
        // placed over.
        selfieView.setImageBitmap(GlobalScreenshot);
        badge.setVisibility(View.GONE);

        saveMessage.setVisibility(View.GONE);
        Decorator.selectedTheme.applyBackgroundTo(saveMessage);

        if (selfieStack != null) {
            finishButton.setText(Util.SpanMemeText(selfieStack.getSelfieFinishMessage()));
            addStickersPrompt.setText(Util.SpanMemeText(selfieStack.getSelfieAddStickerMessage()));
        }

        // Dims the button text while it is pressed and restores it on release, on cancel or once
        // the finger leaves the bounds captured on down. It always returns false so the click
        // listener still runs. The event's X and Y are relative to the button, so the button's
        // left and top are added to compare them against the parent-coordinate rectangle.
        finishButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();

                if (action == MotionEvent.ACTION_DOWN) {
                    finishButton.setTextColor(Color.argb(128, 255, 255, 255));
                    finishTextRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                } else if (action == MotionEvent.ACTION_UP ||
                           action == MotionEvent.ACTION_CANCEL ||
                           !finishTextRect.contains(view.getLeft() + (int) motionEvent.getX(),
                                                    view.getTop() + (int) motionEvent.getY())) {
                    finishButton.setTextColor(Color.argb(255, 255, 255, 255));
                    return false;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    Log.d("F84", "Action: " + action);
                }

                return false;
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("F84", "Finish Click");
                finishSelfie();
            }
        });

        // The tray gets the same frame so it can offer that frame's stickers; it reports picks
        // back through onStickerSelected.
        stickerTrayFragment = new StickerTrayFragment();
        Bundle args = new Bundle();
        args.putSerializable("selfie_frame", frameItem);
        stickerTrayFragment.setArguments(args);
        addFragment(R.id.content_root, stickerTrayFragment);
        addStickersPrompt.setVisibility(View.GONE);

        setUpShareMenu();

        DMOTracker.INSTANCE.page("selfie_sticker_select");
        // "nav" when the user arrived from the category screen, otherwise "feed"; the same rule is
        // used in each analytics event on this screen.
        String source = (sourceJourney == SelfieCreatorActivity.SourceJourney.CategoryActivity ? "nav" : "feed");
        DMOTracker.INSTANCE.gameEventWithMessage("selfie_start|" + source, "selfie/" + frameItem.getFrameID(),
            frameItem.getFrameID() + "/unknown", "portrait");
    }

    private void setUpShareMenu() {
        shareMenu.getMenuIconView().setImageResource(R.drawable.icn_share_close);
        Decorator.selectedTheme.applyTo(shareMenu.getMenuIconView());

        // An age below 13, or no stored age (default 0), hides the share and print actions.
        if(preferences.getInt("pref_age", 0) < 13){
            share.setVisibility(View.GONE);
            print.setVisibility(View.GONE);
        }

        Decorator.decorateBold(submitSelfie.getLabelView());
        Decorator.decorateBold(print.getLabelView());
        Decorator.decorateBold(saveAsset.getLabelView());
        Decorator.decorateBold(copy.getLabelView());
        Decorator.decorateBold(share.getLabelView());

        final PureActivity activity = this;

        shareMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {

            }

            @Override
            public void startOpen(boolean clicked) {

            }

            @Override
            public void startClose(boolean clicked) {
                // A close that was not clicked navigates away at once. A clicked close navigates
                // only if no ad was launched; otherwise onActivityResult calls onMenuClose after
                // the ad, and that does the same navigation.
                if (!clicked || !showAdIfRequired(adHelper.SubmitMenuItem.Close)) {
                    if (sourceJourney == SelfieCreatorActivity.SourceJourney.CategoryActivity) {
                        navigator.navigateToCategory(activity);
                    } else {
                        navigator.navigateToMain(activity);
                    }
                }
            }
        });

        // Submitting is offered only when the frame belongs to a campaign.
        if (campaignItem == null) {
            submitMessage.setVisibility(View.GONE);
            submitSelfie.setVisibility(View.GONE);
        } else {
            submitMessage.setText(Util.SpanMemeText(selfieStack.getSelfieSubmitMessage()));

            submitSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClicked();
                }
            });
        }

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When an ad is launched, printing waits until onActivityResult replays it.
                if (!showAdIfRequired(adHelper.SubmitMenuItem.Print)){
                    onPrintClicked();
                }
            }
        });

        saveAsset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   // Save never goes through the ad check.
                   onSaveClicked();
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showAdIfRequired(adHelper.SubmitMenuItem.Copy)) {
                    onShareClicked();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showAdIfRequired(adHelper.SubmitMenuItem.Copy)) {
                    onShareClicked();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the SubmitMenuItem ordinal passed by showAdIfRequired. Any other
        // code is ignored, and resultCode is not read, so the chosen action runs however the ad
        // ended.
        if (requestCode >= 0 && requestCode < adHelper.SubmitMenuItem.values().length) {
            adHelper.SubmitMenuItem value = adHelper.SubmitMenuItem.values()[requestCode];
            // The ad is recorded as seen before the action that was held back is replayed.
            adHelper.getCurrent().setSubmitMenuAdSeen(value);

            switch (value)
            {
                case Submit:
                    onSubmitClicked();
                    break;
                case Print:
                    onPrintClicked();
                    break;
                case Save:
                    onSaveClicked();
                    break;
                case Copy:
                    // The copy and share buttons both request their ad as Copy
                    onShareClicked();
                    break;
                case Share:
                    onShareClicked();
                    break;
                case Close:
                    onMenuClose();
                    break;
            }
        }
    }

    private void onSubmitClicked() {
        // A logged-out user is sent to login with the listener registered, and the listener
        // resumes the submit on success.
        if (!OneIDWrapper.getInstance().isLoggedIn()) {
            OneIDWrapper.getInstance().addEventListener(oneIdListener);
            navigator.navigateToOneIDLogin();
            DMOTracker.INSTANCE.selfieSubmissionEvent("1_contest_login_prompt", campaignItem, frameItem);
        } else {
            navigator.navigateToSubmitSelfie(this, selfieAsset, campaignItem, frameItem);
        }
    }

    private void onPrintClicked() {
        try {

            // The print asset is 4 inches wide, and its height follows the screen's aspect ratio.
            // For example, 1920 * 4 / 1080 gives a 4 x 7.11 inch asset. Any failure is only
            // logged.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            //portrait
            ImageAsset imageAsset = new ImageAsset(this, combinedBitmap, ImageAsset.MeasurementUnits.INCHES, 4.0f, dm.heightPixels*4f / dm.widthPixels);
            // FIT scales the composed bitmap to fit the printable area of the asset size computed
            // above.
            PrintItem printItem = new ImagePrintItem(PrintItem.ScaleType.FIT, imageAsset);
            PrintJobData printJob = new PrintJobData(this, printItem);
            printJob.setJobName("Disney LOL Print"); // what is seen in the printing queue
            PrintUtil.setPrintJobData(printJob);
            PrintUtil.print(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    private void onShareClicked() {
        boolean permission = Util.isStoragePermissionGranted(this, true);

        if (permission) {
            // Create the file ...
            String f_name = frameItem.getFrameID() + ((double) (Math.random() * 10000)) + ".jpg";
            Uri uri = Util.saveBitmapToPictures(this, combinedBitmap, f_name);

            // Nothing is shared if the picture could not be saved; if permission is not granted,
            // nothing happens at all.
            if (uri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }
    }


    private void onSaveClicked(){
        boolean permission = Util.isStoragePermissionGranted(this, true);

        if (permission) {
            // Create the file ...
            String f_name = frameItem.getFrameID() + ((double) (Math.random() * 10000)) + ".jpg";
            // Same naming and save as sharing; only a successful save shows the confirmation
            // toast.
            Uri uri = Util.saveBitmapToPictures(this, combinedBitmap, f_name);

            if (uri != null) {
                showToastMessage(getString(R.string.save_selfie));
            }
        }
    }

    private void onCopyClicked() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        String f_name = frameItem.getFrameID() + ((double) (Math.random() * 10000)) + ".jpg";
        Uri uri = Util.saveBitmapToPictures(this, combinedBitmap, f_name);

        ClipData theClip = ClipData.newUri(getContentResolver(), "Image", uri);
        clipboard.setPrimaryClip(theClip);
        showToastMessage(getString(R.string.copy_image_message));
    }


    /**
     * Returns true when it has launched an ad, in which case the caller must not run the action
     * now; onActivityResult runs it once the ad returns. It returns false when an ad was already
     * shown on this screen or the helper says it is not yet time.
     */
    private boolean showAdIfRequired(adHelper.SubmitMenuItem submitMenuItem)
    {
        if (hasShownAd || !adHelper.getCurrent().isTimeToSubmitMenuAdBasedonMenuClicked(submitMenuItem)) {
            return false;
        }

        // The flag is set before launching so a second tap cannot start another ad.
        hasShownAd = true;
        DMOTracker.INSTANCE.assetEvent("user_ad_action_" + trackingStringForMenuItem(submitMenuItem), selfieAsset);
        Intent intent = new Intent(this, AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The ordinal doubles as the request code so onActivityResult can tell which action to
        // replay.
        startActivityForResult(intent, submitMenuItem.ordinal());
        return true;
    }

    private String trackingStringForMenuItem(adHelper.SubmitMenuItem submitMenuItem) {
        switch (submitMenuItem)
        {
            case Submit:
                return "submit";
            case Print:
                return "print";
            case Save:
                return "save";
            case Close:
                return "close";
            case Copy:
                return "copy";
            default:
                return "unknown";
        }
    }

    private void showAddStickersPrompt() {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimator.setStartDelay(0L);
        alphaAnimator.setDuration(200L);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (addStickersPrompt == null) {
                    valueAnimator.end();
                    return;
                }

                addStickersPrompt.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });

        alphaAnimator.start();
        addStickersPrompt.setVisibility(View.VISIBLE);

        alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        alphaAnimator.setStartDelay(2000L);
        alphaAnimator.setDuration(200L);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (addStickersPrompt == null) {
                    valueAnimator.end();
                    return;
                }

                addStickersPrompt.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });

        alphaAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears gesture state so a touch sequence cut off by leaving the screen does not leave a
        // sticker selected or a finger marked down.
        isAnyFingerDown = false;
        selectedStickerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared screenshot; the next instance needs a new one set before it starts.
        GlobalScreenshot.recycle();
        GlobalScreenshot = null;
    }

    @Override
    public void onBackPressed() {
        DMOTracker.INSTANCE.delayedNav("back", "selfie_sticker_select");

        // Confirmation is asked only when a sticker has been placed and editing is still under way
        // (the tray still exists).
        if (!hasPlacedSticker || stickerTrayFragment == null) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog = builder.setTitle(selfieStack.getSelfieLeaveAlertTitle())
                .setMessage(selfieStack.getSelfieLeaveAlertMessage())
                .setPositiveButton(selfieStack.getSelfieLeaveAlertConfirm(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callSuperOnBackPressed();
                    }
                })
                .setNegativeButton(selfieStack.getSelfieLeaveAlertCancel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
            // The dialog is made non-focusable while it is shown so the immersive flags can be
            // applied to it without the system bars coming back. Focus is restored afterwards so
            // its buttons work.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Lets the dialog's confirm button reach the base back behaviour, bypassing this override's
     * confirmation.
     */
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children such as the tray and buttons get the event first. The result is only used to
        // decide whether a first touch may pick a sticker, and this method always reports the
        // event as handled.
        boolean wasEventConsumedByChild = super.dispatchTouchEvent(event);

        // After finishing, stickers are no longer edited.
        if (stickerTrayFragment == null) {
            return true;
        }

        // get pointer index from the event object
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        int maskedAction = event.getActionMasked();

        if (maskedAction == MotionEvent.ACTION_MOVE) {

            Point pos = getAverageEventPosition(event);
            // The move delta is measured from the centroid of the previous event rather than from
            // the first touch.
            Point posD = new Point(pos.x - lastAverageTouchPosition.x, pos.y - lastAverageTouchPosition.y);

            if (!isAnyFingerDown || selectedStickerView == null) {
                return true;
            } else if (!hasTriggeredDrag) {
                // A drag starts once the centroid moves beyond the system touch slop from where
                // the first finger went down. For example, with a slop of 24 px, a move of (15,
                // 20) is 25 px away and starts the drag.
                int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                Point distanceD = new Point(fingerDownPosition.x - pos.x, fingerDownPosition.y - pos.y);
                float distance = (float) Math.sqrt((distanceD.x * distanceD.x) + (distanceD.y * distanceD.y));

                if (distance > touchSlop) {
                    hasTriggeredDrag = true;
                    stickerTrayFragment.setIsDisplayingTrash(true);

                    if (stickerTrayFragment.getIsStickerTrayOpen()) {
                        stickerTrayFragment.toggleTray();
                    }
                }
            }

            // The sticker follows the fingers on every move, even before the slop is passed.
            selectedStickerView.setX(selectedStickerView.getX() + posD.x);
            selectedStickerView.setY(selectedStickerView.getY() + posD.y);
            lastAverageTouchPosition = pos;

            int indexFinger0 = event.findPointerIndex(0);
            int indexFinger1 = event.findPointerIndex(1);
            // Scaling and rotation run only while pointers with ids 0 and 1 are both down.
            if (indexFinger0 != -1 && indexFinger1 != -1) {
                float finger0X = event.getX(0);
                float finger0Y = event.getY(0);
                float finger1X = event.getX(1);
                float finger1Y = event.getY(1);

                // Scale
                float xsep = finger1X - finger0X;
                float ysep = finger1Y - finger0Y;
                float pinchD = (float) Math.sqrt((xsep * xsep) + (ysep * ysep));
                float pinchQ = pinchD / originalScaleSpan;
                // Example: a baseline span of 200 px, a current span of 300 px and an original
                // scale of 1.2 give 1.8.
                float pinchR = pinchQ * (float) originalScale;

                float selectedW = selectedStickerView.getWidth();
                float selectedH = selectedStickerView.getHeight();

                float maxX = selectedW;

                if (selectedH > selectedW) {
                    maxX = selectedH;
                }

                // Caps the scale so the sticker's longer side is at most 1.5 screen widths. For
                // example, a 1080 px screen and a 400 x 300 view give 1.5 * 1080 / 400 = 4.05.
                float max = 1.5f * (float) (screenWidth / maxX);

                if (pinchR > max) {
                    pinchR = max;
                }

                selectedStickerView.setScaleX(pinchR);
                selectedStickerView.setScaleY(pinchR);

                // Rotation
                float theta = angleBetweenLines(rotationFinger1X, rotationFinger1Y, rotationFinger0X, rotationFinger0Y,
                    finger1X, finger1Y, finger0X, finger0Y);
                selectedStickerView.setRotation(originalRotation - theta);
            }

            // Updates the tray highlight that signals a drop here would delete the sticker.
            checkForStickerDeleteDrag();
            selectedStickerView.invalidate();
        } else if (maskedAction == MotionEvent.ACTION_DOWN) { // First finger down
            Log.d("F84", "DOWN - "+pointerIndex+" - "+pointerId);

            isAnyFingerDown = true;
            lastAverageTouchPosition = getAverageEventPosition(event);
            // -1 marks the span as not yet measured; it is only set when a second finger goes
            // down.
            originalScaleSpan = -1.0f;
            fingerDownPosition = new Point(lastAverageTouchPosition);
            hasTriggeredDrag = false;
            Log.d("F84", "fingerDownPos.y = " + fingerDownPosition.y);

            // Only a touch that no child handled may pick a sticker, so taps on the tray or
            // buttons leave stickers alone.
            if (!wasEventConsumedByChild) {
                // Check each sticker
                int i;

                // Scanning from the topmost sticker down means overlapping stickers resolve to the
                // one drawn on top.
                for (i = stickerViews.size() - 1; i >= 0; i--) {
                    ImageView stickerView = stickerViews.get(i);

                    float scaleX = stickerView.getScaleX();
                    float scaleY = stickerView.getScaleY();

                    float halfWidth = stickerView.getWidth() / 2.0f;
                    float halfHeight = stickerView.getHeight() / 2.0f;

                    // Maps the sticker's local centre through its scale, rotation and translation
                    // to find where that centre sits on screen.
                    Matrix matrix = stickerView.getMatrix();
                    float[] mappedPoints = new float[2];
                    mappedPoints[0] = halfWidth;
                    mappedPoints[1] = halfHeight;
                    matrix.mapPoints(mappedPoints);

                    float rot = (float) -Math.toRadians(stickerView.getRotation());

                    float centerX = mappedPoints[0];
                    float centerY = mappedPoints[1];

                    // Touch point in the sticker's unscaled, unrotated space, relative to its center
                    float touchX = (lastAverageTouchPosition.x - centerX) / scaleX;
                    float touchY = (lastAverageTouchPosition.y - centerY) / scaleY;
                    // Rotating by the negative of the sticker's angle undoes its rotation, so the
                    // touch can be tested against an axis-aligned box.
                    float rotX = (float) Math.cos(rot) * touchX - (float) Math.sin(rot) * touchY;
                    float rotY = (float) Math.sin(rot) * touchX + (float) Math.cos(rot) * touchY;

                    // Only the central 75% counts as a hit; for a 200 x 100 view, that needs
                    // |rotX| < 75 and |rotY| < 37.5.
                    float hitRatio = .75f;
                    if ((rotY > -halfHeight * hitRatio) &&
                        (rotY < halfHeight * hitRatio) &&
                        (rotX > -halfWidth * hitRatio) &&
                        (rotX < halfWidth * hitRatio)) {
                        selectedStickerView = stickerView;
                        // The picked sticker moves to the end of the list and to the front of its
                        // parent, so list order keeps matching drawing order.
                        stickerViews.remove(i);
                        stickerViews.add(selectedStickerView);
                        selectedStickerView.bringToFront();
                        selectedStickerView.invalidate();
                        break;
                    }
                }
            }
        } else if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) { // Second finger down
            // A second finger matters only when a sticker is being held.
            if (!isAnyFingerDown || selectedStickerView == null) {
                return true;
            }

            Log.d("F84", "POINTER DOWN - "+pointerIndex+" - "+pointerId);

            lastAverageTouchPosition = getAverageEventPosition(event);

            int indexFinger0 = event.findPointerIndex(0);
            int indexFinger1 = event.findPointerIndex(1);
            if (indexFinger0 != -1 && indexFinger1 != -1) {
                // Records the baseline span, scale, finger positions and rotation that the move
                // branch measures against.
                if (pointerIndex == indexFinger0 || pointerIndex == indexFinger1) {
                    float finger0X = event.getX(0);
                    float finger0Y = event.getY(0);
                    float finger1X = event.getX(1);
                    float finger1Y = event.getY(1);

                    // Scale
                    float xsep = finger1X - finger0X;
                    float ysep = finger1Y - finger0Y;
                    originalScaleSpan = (float) Math.sqrt((xsep * xsep) + (ysep * ysep));
                    originalScale = selectedStickerView.getScaleX();

                    // Rotation
                    rotationFinger0X = finger0X;
                    rotationFinger0Y = finger0Y;
                    rotationFinger1X = finger1X;
                    rotationFinger1Y = finger1Y;
                    originalRotation = selectedStickerView.getRotation();
                }
            }

            checkForStickerDeleteDrag();
        } else if (maskedAction == MotionEvent.ACTION_POINTER_UP) { // Second finger up
            if (!isAnyFingerDown || selectedStickerView == null) {
                return true;
            }

            Log.d("F84", "POINTER UP - "+pointerIndex+" - "+pointerId);
            // The centroid is recomputed without the lifting finger so the sticker does not jump
            // on the next move.
            lastAverageTouchPosition = getAverageEventPosition(event);
            checkForStickerDeleteDrag();
        } else if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
            Log.d("F84", "UP - "+pointerIndex+" - "+pointerId);

            // Delete any sticker being dragged
            if (selectedStickerView != null &&
                !stickerTrayFragment.getIsStickerTrayOpen() &&
                !stickerTrayFragment.getIsStickerTrayAnimating() &&
                lastAverageTouchPosition.y > stickerTrayFragment.getContentRoot().getY()) {
                stickerViews.remove(selectedStickerView);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(selectedStickerView, "alpha",1.0f, 0.0f);
                alphaAnimator.setDuration(300L);

                ObjectAnimator transformAnimator = ObjectAnimator.ofFloat(selectedStickerView, "X",
                    selectedStickerView.getX(), stickerTrayFragment.getTrayTrashPositionX());
                transformAnimator.setDuration(300L);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setTarget(selectedStickerView);
                animatorSet.play(alphaAnimator).with(transformAnimator);
                animatorSet.start();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        CleanupDeletedStickers();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // Queued so the animation-end callback, or finishSelfie, can remove it from
                // stickerRoot.
                deleteStickerViews.add(selectedStickerView);
            }

            lastAverageTouchPosition = getAverageEventPosition(event);

            // With no sticker held, a vertical swipe of more than 75 px toggles the tray: downward
            // closes it and upward opens it. For example, a touch from y 900 to y 800 gives -100
            // and opens it.
            int swipeD = lastAverageTouchPosition.y - fingerDownPosition.y;

            if (selectedStickerView == null) {
                if (swipeD > 75) {
                    if (stickerTrayFragment.getIsStickerTrayOpen()) {
                        stickerTrayFragment.toggleTray();
                    }
                } else if (swipeD < -75) {
                    if (!stickerTrayFragment.getIsStickerTrayOpen()) {
                        stickerTrayFragment.toggleTray();
                    }
                }
            }

            // Ends the gesture: nothing is selected, and the tray highlight and trash are cleared.
            isAnyFingerDown = false;
            isFingerOnTray = false;
            selectedStickerView = null;
            stickerTrayFragment.setTabBarIsPink(isFingerOnTray);
            stickerTrayFragment.setIsDisplayingTrash(false);
        }

        // The prompt is hidden whenever the tray is open or moving.
        if (stickerTrayFragment.getIsStickerTrayOpen() || stickerTrayFragment.getIsStickerTrayAnimating()) {
            addStickersPrompt.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Removes only stickers that have fully faded, stepping the index back after each removal so
     * the next entry is not skipped; others wait for a later animation end.
     */
    private void CleanupDeletedStickers() {
        for (int i = 0; i < deleteStickerViews.size(); i++) {
            ImageView stickerView = deleteStickerViews.get(i);

            if (stickerView.getAlpha() == 0.0f) {
                stickerRoot.removeView(stickerView);
                deleteStickerViews.remove(stickerView);
                i--;
            }
        }
    }

    /**
     * Removes every queued sticker whatever its animation state, so none can appear in the
     * captured picture.
     */
    private void CleanupDeletedStickersImmediate() {
        while (deleteStickerViews.size() > 0) {
            ImageView stickerView = deleteStickerViews.get(0);
            stickerRoot.removeView(stickerView);
            deleteStickerViews.remove(stickerView);
        }
    }

    @Override
    public void onStickerSelected(SelfieStickerCategoryCMSItem.StickerItem stickerItem, ImageView originalImageView, boolean wasSpawnedOnLongPress) {
        Log.d("F84", "SelfieStickerActivity.onStickerSelected()");

        // Without a drawable there is no size to base the new sticker on, so the pick is ignored.
        if (originalImageView.getDrawable() == null) {
            return;
        }

        hasPlacedSticker = true;
        // The new view is twice the tray image's intrinsic size and pivots on its centre, so
        // scaling and rotation keep it in place.
        int w = originalImageView.getDrawable().getIntrinsicWidth() * 2;
        int h = originalImageView.getDrawable().getIntrinsicHeight() * 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.NO_GRAVITY;

        final ImageView stickerView = new ImageView(getBaseContext());
        stickerView.setScaleType(ImageView.ScaleType.FIT_XY);
        stickerViews.add(stickerView);
        stickerRoot.addView(stickerView, params);
        stickerView.setPivotX(w / 2);
        stickerView.setPivotY(h / 2);

        // A long press places the sticker over the tray image and selects it so the ongoing
        // gesture drags it. For example, a 100 x 80 image gives a 200 x 160 view, shifted 50 px
        // left and 40 px up from the image's screen position.
        if (wasSpawnedOnLongPress) {
            int[] originalPosition = new int[2];
            originalImageView.getLocationOnScreen(originalPosition);
            stickerView.setX(originalPosition[0] - w / 4);
            stickerView.setY(originalPosition[1] - h / 4);
            selectedStickerView = stickerView;
        } else {
            // Otherwise it is centred on the screen; for 1080 x 1920 and a 200 x 160 view, it goes
            // to (440, 880).
            stickerView.setX((screenWidth / 2) - (w / 2));
            stickerView.setY((screenHeight / 2) - (h / 2));
        }

        stickerView.invalidate();

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d("F84", "onBitmapLoaded: loaded");
                stickerView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("F84", "onBitmapFailed: load failed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d("F84", "onPrepareLoad");
            }
        };

        // Picasso keeps only a weak reference to a Target, so storing it as the view's tag keeps
        // it alive until the image arrives.
        stickerView.setTag(target);
        // The full image loads into the view in the background; until then the view is empty.
        AndroidApplication.getPicasso().load(stickerItem.getStickerImage().getImageURLHTTPS()).into(target);

        String source = (sourceJourney == SelfieCreatorActivity.SourceJourney.CategoryActivity ? "nav" : "feed");
        DMOTracker.INSTANCE.gameEventWithMessage("selfie_sticker_" + stickerItem.getStickerID() +
             "_" + source, "selfie/" + frameItem.getFrameID(),
            frameItem.getFrameID() + "/unknown", "portrait");
    }

    protected void onMenuClose() {
        saveMeme.setVisibility(View.GONE);
        // After the close button's ad, navigate away as a close without an ad does.
        if (sourceJourney == SelfieCreatorActivity.SourceJourney.CategoryActivity) {
            navigator.navigateToCategory(this);
        } else {
            navigator.navigateToMain(this);
        }
    }

    /**
     * Marks the finger as over the tray when the tray is closed and still and the centroid is
     * below its top edge, and tints the tab bar to match. The same test decides deletion on
     * release.
     */
    private void checkForStickerDeleteDrag() {
        if (!stickerTrayFragment.getIsStickerTrayOpen() && !stickerTrayFragment.getIsStickerTrayAnimating() &&
            lastAverageTouchPosition.y > stickerTrayFragment.getContentRoot().getY()) {
            isFingerOnTray = true;
        } else if (isFingerOnTray) {
            isFingerOnTray = false;
        }

        stickerTrayFragment.setTabBarIsPink(isFingerOnTray);
    }

    /**
     * Averages all pointers, leaving out the one being lifted on ACTION_POINTER_UP, which the
     * event still reports. Sums are kept in int fields, so each addition is truncated. For
     * example, x values 100.7 and 300.2 give 100, then 400, then 200.
     */
    private static Point getAverageEventPosition(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int pointsUsedCount = pointerCount;

        Point averagePosition = new Point(0, 0);

        int maskedAction = event.getActionMasked();
        int pointerIndex = event.getActionIndex();

        for (int i = 0; i < pointerCount; i++) {
            if ((maskedAction == MotionEvent.ACTION_POINTER_UP) && (i == pointerIndex)) {
                pointsUsedCount--;
            } else {
                averagePosition.x += event.getX(i);
                averagePosition.y += event.getY(i);
            }
        }

        averagePosition.x /= pointsUsedCount;
        averagePosition.y /= pointsUsedCount;

        return averagePosition;
    }

    /**
     * Compares the angle of the line from point s to point f before and now. The difference is
     * returned in degrees, folded into -180 to 180. For example, 170 and -170 give 340, which
     * becomes -20.
     */
    private static float angleBetweenLines (float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
        float angle1 = (float) Math.atan2( (fY - sY), (fX - sX) );
        float angle2 = (float) Math.atan2( (nfY - nsY), (nfX - nsX) );
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;

        if (angle < -180.f) {
            angle += 360.0f;
        }

        if (angle > 180.f) {
            angle -= 360.0f;
        }

        return angle;
    }

    private void finishSelfie() {
        DMOTracker.INSTANCE.delayedNav("selfie_created", "selfie_sticker_select");
        String source = (sourceJourney == SelfieCreatorActivity.SourceJourney.CategoryActivity ? "nav" : "feed");
        DMOTracker.INSTANCE.gameEventWithMessage("selfie_finish|" + source, "selfie/" + frameItem.getFrameID(),
            frameItem.getFrameID() + "/unknown", "portrait");

        saveMessage.setVisibility(View.VISIBLE);
        saveMessage.setText(Util.SpanMemeText(selfieStack.getSelfieSavedMessage()));
        // Slides the message into place; the delayed task at the end slides it back down by its
        // height.
        saveMessage.animate().setDuration(300).translationY(0);
        finishButton.setVisibility(View.GONE);
        addStickersPrompt.setVisibility(View.GONE);

        // Queued stickers are dropped before the tray is removed and the screen is captured.
        CleanupDeletedStickersImmediate();
        FragmentTransaction trans = this.getFragmentManager().beginTransaction();
        trans.remove(stickerTrayFragment);
        trans.commit();
        // Clearing the field stops dispatchTouchEvent from editing stickers and makes back leave
        // without asking.
        stickerTrayFragment = null;
        badge.setVisibility(View.VISIBLE);

        // Capture waits for the next layout so the badge is shown and the tray is gone in the
        // screenshot; the listener removes itself so this runs only once.
        badge.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                badge.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                combinedBitmap = ScaleImageBuilder.getScreenshot(selfieRoot, selfieRoot.getWidth(),selfieRoot.getHeight());
                scaledImageView.setImageBitmap(combinedBitmap);
                selfieFilename = UUID.randomUUID().toString() + ".jpg";

                // A failed write is only logged; the asset is still built with the filename.
                try {
                    FileOutputStream out = openFileOutput(selfieFilename, Context.MODE_PRIVATE);
                    combinedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                selfieAsset = AssetHelper.buildSelfieAsset(frameItem, selfieFilename).build();

                List<Asset> selfieList;
                String json;

                // Saved selfies are kept as one JSON list in preferences; the list is read, the
                // new asset appended and the whole list written back.
                String data = preferences.getString("selfie_data", "");
                if (!TextUtils.isEmpty(data)) {
                    Type collectionType = new TypeToken<ArrayList<Asset>>() {
                    }.getType();
                    selfieList = gson.fromJson(preferences.getString("selfie_data", ""), collectionType);
                } else {
                    selfieList = new ArrayList<>();
                }

                selfieList.add(selfieAsset);
                json = gson.toJson(selfieList);
                preferences.edit().putString("selfie_data", json).apply();

                badge.setVisibility(View.GONE);
                saveMeme.setVisibility(View.VISIBLE);
                shareMenu.setVisibility(View.VISIBLE);
                // The share menu opens only after the bitmap and asset exist, so its actions have
                // something to use.
                shareMenu.open(true);

                Handler handler = new Handler();

                // After two seconds the saved message slides away; the null check covers views
                // already unbound by then.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (saveMessage != null) {
                            saveMessage.animate().setDuration(300).translationY(saveMessage.getHeight());
                        }
                    }
                }, 2000);
            }
        });
    }
}
