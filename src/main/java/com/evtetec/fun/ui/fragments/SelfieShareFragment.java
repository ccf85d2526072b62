/*
 * Shows a saved selfie and offers a floating menu to submit it to a campaign, save it, share it or
 * print it. onViewCreated reads the asset and frame from the arguments, looks up the campaign
 * through the shared SelfieStack, loads the bitmap asynchronously into selfieBitmap and wires the
 * buttons. Copy, share and print clicks first go through showAdIfRequired, which may launch
 * AdActivity with the menu item's ordinal as request code; onActivityResult maps that code back
 * and resumes the action. Submit requires login and registers oneIdListener until login succeeds
 * or the login screen closes.
 */
package com.evtetec.fun.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.SelfieCampaignCMSItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.Navigator;
import com.evtetec.fun.ui.activities.AdActivity;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.SelfieStack;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionButton;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Fragment that lets the user submit, save, share or print a selfie
 */
public class SelfieShareFragment extends BaseFragment {
    @BindView(R.id.save_meme)
    View saveMeme;
    @BindView(R.id.scaled_image_view)
    ImageView scaledImageView;
    @BindView(R.id.submit_msg)
    TextView submitMessage;
    @BindView(R.id.share_menu)
    FloatingActionMenu shareMenu;
    @BindView(R.id.submit_meme)
    FloatingActionButton submitSelfie;
    @BindView(R.id.save_asset)
    FloatingActionButton saveAsset;
    @BindView(R.id.copy)
    FloatingActionButton copy;
    @BindView(R.id.share)
    FloatingActionButton share;
    @BindView(R.id.print)
    FloatingActionButton print;

    /**
     * This is the application-wide store; its campaign map is keyed by a frame's campaign id.
     */
    private SelfieStack selfieStack;
    private SelfieCampaignCMSItem campaignItem;
    private SelfieFrameCMSItem frameItem;
    private Asset selfieAsset;
    /**
     * This stays null until onBitmapLoaded runs, and save, share and print all pass this field on
     * as the image.
     */
    private Bitmap selfieBitmap;
    /**
     * This is set true only in showAdIfRequired and never cleared here, so each fragment instance
     * launches at most one ad.
     */
    private boolean hasShownAd = false;

    /**
     * Only onSubmitClicked registers this listener. It removes itself on close or on login
     * success, so it serves a single login attempt. On success it continues to submission with the
     * asset, campaign and frame held at that moment.
     */
    private OneIDWrapper.OneIDWrapperEventListener oneIdListener = new OneIDWrapper.OneIDWrapperEventListener() {

        @Override
        public void onOneIDClose(OneIDWrapper oneIDWrapper) {
            super.onOneIDClose(oneIDWrapper);
            OneIDWrapper.getInstance().removeEventListener(oneIdListener);
        }

        @Override
        public void onLoginSuccess(OneIDWrapper oneIDWrapper) {
            super.onLoginSuccess(oneIDWrapper);
            new Navigator().navigateToSubmitSelfie(getActivity(), selfieAsset, campaignItem, frameItem);
            OneIDWrapper.getInstance().removeEventListener(oneIdListener);
        }

        @Override
        public void onOneIDLogout(OneIDWrapper oneIDWrapper) {
            super.onOneIDLogout(oneIDWrapper);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selfie_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stack must be read before the campaign lookup below.
        selfieStack = AndroidApplication.getCurrent().getSelfieStack();

        // Both arguments are required keys. With no "selfie_frame", campaignItem stays null,
        // which hides submit.
        selfieAsset = (Asset) getArguments().getSerializable("selfie_asset");
        frameItem = (SelfieFrameCMSItem) getArguments().getSerializable("selfie_frame");
        if (null != frameItem) {
            // If the map has no entry for the frame's campaign id, the lookup gives null, and
            // submit is hidden just as when no frame was passed.
            campaignItem = (SelfieCampaignCMSItem) selfieStack.getCampaignMap().get(frameItem.getFrameCampaignID());
        }
            // Only onBitmapLoaded stores anything. On failure selfieBitmap stays null and the
            // image view is left unchanged.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Log.d("F84", "onBitmapLoaded: loaded");
                    selfieBitmap = bitmap;
                    scaledImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    Log.d("F84", "onBitmapFailed: load failed");
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    Log.d("F84", "onPrepareLoad");
                }
            };

            // Need to hold the reference
            scaledImageView.setTag(target);
            // getFileStreamPath resolves the asset's url as a name inside the app's private files
            // directory, so it must be a plain file name.
            AndroidApplication.getPicasso()
                    .load(getActivity().getFileStreamPath(selfieAsset.getUrl()))
                    .into(target);

        // Both hints start hidden and appear only when the menu starts opening.
        saveMeme.setVisibility(View.GONE);
        submitMessage.setVisibility(View.GONE);

        shareMenu.setVisibility(View.VISIBLE);
        // The closed menu's container is not clickable, so it does not take taps; onMenuToggle
        // makes it clickable only while it is open.
        shareMenu.setClickable(false);
        Decorator.selectedTheme.applyTo(shareMenu.getMenuIconView());

        Decorator.decorateBold(submitSelfie.getLabelView());
        Decorator.decorateBold(saveAsset.getLabelView());
        Decorator.decorateBold(copy.getLabelView());
        Decorator.decorateBold(share.getLabelView());
        Decorator.decorateBold(print.getLabelView());

        shareMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opening) {
                shareMenu.setClickable(opening);
                // Closing hides both hints again, and startOpen shows them again; the submit hint
                // appears only when there is a campaign.
                if (!opening) {
                    saveMeme.setVisibility(View.GONE);
                    submitMessage.setVisibility(View.GONE);
                }
            }

            @Override
            public void startOpen(boolean animate) {
                saveMeme.setVisibility(View.VISIBLE);
                if (null != campaignItem) {
                    submitMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void startClose(boolean animate) {
            }
        });

        // Hide the submit button if we don't have a campaign
        if (null == campaignItem) {
            submitMessage.setVisibility(View.GONE);
            submitSelfie.setVisibility(View.GONE);
        } else {
            // A submit listener is attached only when a campaign exists. Unlike copy, share and
            // print, a submit tap does not go through showAdIfRequired.
            submitMessage.setText(Util.SpanMemeText(selfieStack.getSelfieSubmitMessage()));
            submitSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClicked();
                }
            });
        }

        saveAsset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means an ad was launched, and this action resumes later from
                // onActivityResult instead.
                if (showAdIfRequired(adHelper.SubmitMenuItem.Copy)) return;
                onShareClicked();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showAdIfRequired(adHelper.SubmitMenuItem.Copy)) return;
                onShareClicked();
            }
        });

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showAdIfRequired(adHelper.SubmitMenuItem.Print)) return;
                onPrintClicked();
            }
        });

        //hide if below 13
        int selectedAge = preferences.getInt("pref_age", 0);
        // The default of 0 makes an unset age count as under 13. For example, age 12 hides share
        // and print, while age 13 shows them.
        if (selectedAge < 13) {
            share.setVisibility(View.GONE);
            print.setVisibility(View.GONE);
        }
    }


    /**
     * User completed viewing an ad
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the ordinal sent by showAdIfRequired, and codes outside the enum's
        // range are ignored. resultCode and data are not read, so the action resumes whatever the
        // ad screen returned.
        if (requestCode >= 0 && requestCode < adHelper.SubmitMenuItem.values().length) {
            // Indexing values() relies on the same enum order that ordinal() used when the ad was
            // launched.
            adHelper.SubmitMenuItem menuItem = adHelper.SubmitMenuItem.values()[requestCode];
            // Update the current instance that the ad has been viewed
            adHelper.getCurrent().setSubmitMenuAdSeen(menuItem);

            // The handlers are called directly, bypassing showAdIfRequired. With hasShownAd
            // already true, no second ad is launched.
            switch (menuItem) {
                case Submit:
                    onSubmitClicked();
                    break;
                case Print:
                    onPrintClicked();
                    break;
                case Save:
                    onSaveClicked();
                    break;
                case Close:
                    onMenuClose();
                    break;
                case Copy:
                case Share:
                    onShareClicked();
                    break;
            }
        }
    }


    // User clicked on submit
    private void onSubmitClicked() {
        // If user is not logged in, launch login
        if (!OneIDWrapper.getInstance().isLoggedIn()) {
            // Set up a listener that gets notified when the user logs in
            OneIDWrapper.getInstance().addEventListener(oneIdListener);
            // Login happens on another screen, and its outcome returns through oneIdListener,
            // whose onLoginSuccess repeats the navigation in the else branch.
            new Navigator().navigateToOneIDLogin();

            // Tracking for login prompt
            DMOTracker.INSTANCE.selfieSubmissionEvent("1_contest_login_prompt", campaignItem, frameItem);

        } else {
            // User already logged in, continue with submission
            new Navigator().navigateToSubmitSelfie(getActivity(), selfieAsset, campaignItem, frameItem);
        }
    }

    // User clicked on print. Initiate print
    private void onPrintClicked() {
        // Any failure while building or starting the print job is only printed as a stack trace,
        // and the user sees nothing.
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float frameWidthInches = 4.0f;
            // Float math with a 4-inch width, so the height keeps the screen's aspect ratio.
            float aspect = displaymetrics.heightPixels * frameWidthInches / displaymetrics.widthPixels;
            ImageAsset imageAsset = new ImageAsset(getActivity(), selfieBitmap,
                    ImageAsset.MeasurementUnits.INCHES, frameWidthInches, aspect);
            PrintItem printItem = new ImagePrintItem(PrintItem.ScaleType.FIT, imageAsset);
            PrintJobData printJob = new PrintJobData(getActivity(), printItem);
            printJob.setJobName("Disney LOL Print");

            // PrintUtil.print uses the job data stored just before, so this order is required.
            PrintUtil.setPrintJobData(printJob);
            PrintUtil.print(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // User clicked on share. Save image and show Android system share menu
    private void onShareClicked() {
        // If permission is not yet granted, nothing is shared on this tap.
        if (Util.isStoragePermissionGranted(getActivity(), true)) {
            // The name is the title plus a random double in [0, 10000) plus ".jpg", e.g. "cat"
            // becomes "cat1234.5678…jpg". This makes repeated shares unlikely to reuse a name, but
            // does not guarantee it.
            String filename = selfieAsset.getTitle() + (Math.random() * 10000) + ".jpg";
            Uri uri = Util.saveBitmapToPictures(getActivity(), selfieBitmap, filename);
            // A null uri means the save did not produce a file, so no chooser opens.
            if (null != uri) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }
    }

    // User clicked on save. Save to image
    private void onSaveClicked() {
        if (Util.isStoragePermissionGranted(getActivity(), true)) {
            // This uses the same naming as share, so saving and sharing one selfie write two
            // separate files.
            String filename = selfieAsset.getTitle() + (Math.random() * 10000) + ".jpg";
            Uri uri = Util.saveBitmapToPictures(getActivity(), selfieBitmap, filename);
            if (null != uri) {
                // The toast appears only when a uri comes back.
                showToastMessage(getString(R.string.save_selfie));
            }
        }
    }

    // User closed the share menu
    private void onMenuClose() {
    }

    /**
     * This returns true only when an ad is launched, and the caller must then return and let
     * onActivityResult continue. It needs both that no ad has been shown by this fragment and that
     * adHelper says it is time for this menu item.
     */
    private boolean showAdIfRequired(adHelper.SubmitMenuItem menuItem) {
        if (!hasShownAd && adHelper.getCurrent().isTimeToSubmitMenuAdBasedonMenuClicked(menuItem)) {
            hasShownAd = true;
            DMOTracker.INSTANCE.assetEvent("user_ad_action_" + trackingStringForMenuItem(menuItem), selfieAsset);
            Intent i = new Intent(getActivity(), AdActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // onActivityResult decodes this ordinal back into the menu item.
            startActivityForResult(i, menuItem.ordinal());
            return true;
        } else {
            return false;
        }
    }

    /**
     * This builds the tracking suffix, e.g. Print becomes "user_ad_action_print" in
     * showAdIfRequired. Any value without a case keeps "unknown".
     */
    private String trackingStringForMenuItem(adHelper.SubmitMenuItem menuItem) {
        String trackingString = "unknown";
        switch (menuItem) {
            case Submit:
                trackingString = "submit";
                break;
            case Print:
                trackingString = "print";
                break;
            case Save:
                trackingString = "save";
                break;
            case Close:
                trackingString = "close";
                break;
            case Copy:
                trackingString = "copy";
                break;
        }
        return trackingString;
    }
}
