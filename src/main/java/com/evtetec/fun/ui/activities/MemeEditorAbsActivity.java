/*
 * Base screen that shows a finished meme and lets the user save, share, print or submit it to a
 * contest. onPostCreate reads the asset and source journey from the launching intent, logs a
 * tracking event and decides whether the print button shows. Submit, print and copy first pass
 * through showAdIfRequired, which may start AdActivity with the menu item's ordinal as the request
 * code. onActivityResult maps that code back to the item and runs the action it held back. The
 * bitmap field is what save, share and print write out, and storeTempImage fills it from a capture
 * of the meme content; subclasses supply onMenuClose.
 */
package com.evtetec.fun.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.ScaleImageBuilder;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.MemeStack;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionButton;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;

import java.io.FileOutputStream;

public abstract class MemeEditorAbsActivity extends PureActivity {


    private static final String TAG = MemeEditorAbsActivity.class.getSimpleName ();


    /**
     * Intent extra keys read in onPostCreate: the asset to show and the screen the user came from.
     */
    public static final String MEME_ASSET = "meme_asset";
    public static final String SOURCE_JOURNEY = "source_journey";
    /**
     * Printed width in inches; printBitmap derives the height from the display's aspect ratio.
     */
    public static final int PRINT_WIDTH_INCH = 4;


    /**
     * Read once from the application when the activity is constructed; it supplies the contest
     * submit message.
     */
    protected final MemeStack memeStack = AndroidApplication.getCurrent ().getMemeStack ();
    @BindView ( R.id.scaled_image_view )
    protected ImageView scaledImageView;
    /**
     * Image that save, share and print write out; storeTempImage replaces it with a capture of
     * memeContent.
     */
    protected Bitmap bitmap;
    /**
     * Set to true whenever submitMeme runs.
     */
    protected boolean haveSubmitted;
    @BindView ( R.id.promo_message )
    protected TextView promoMessage;
    @BindView ( R.id.submit_msg )
    protected TextView submitMsg;
    @BindView ( R.id.save_meme )
    protected View saveMeme;
    @BindView ( R.id.share_menu )
    FloatingActionMenu shareMenu;
    @BindView ( R.id.save_asset )
    FloatingActionButton saveAsset;
    @BindView ( R.id.print )
    FloatingActionButton print;
    @BindView ( R.id.copy )
    FloatingActionButton copy;
    @BindView ( R.id.submit_meme )
    FloatingActionButton submitMeme;
    @BindView ( R.id.share )
    FloatingActionButton share;
    @BindView ( R.id.meme_content )
    View memeContent;
    protected Asset asset;
    protected SourceJourney sourceJourney;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        asset = ( Asset ) getIntent ().getSerializableExtra ( MEME_ASSET );
        sourceJourney = ( SourceJourney ) getIntent ().getSerializableExtra(SOURCE_JOURNEY);
        // When no source journey is present, no creation event is sent, but the remaining setup
        // still runs.
        if (sourceJourney != null)
        {
            switch (sourceJourney)
            {
                case Gallery:
                    DMOTracker.INSTANCE.memeCreationEvent ( "meme_creator_create",asset );
                    break;
                case Feed:
                    DMOTracker.INSTANCE.memeCreationEvent ( "meme_creator_edit",asset );
                    break;
                case MyCreations:
                    DMOTracker.INSTANCE.memeCreationEvent ( "meme_view",asset );
                    break;
            }
        }
        // Print stays hidden in three cases: the stored age is under 13, the asset is not a JPEG,
        // or the API level is below 19, where the platform print framework is absent. An absent
        // age preference reads as 0, so it also hides print.
        if(preferences.getInt("pref_age",0) < 13 || !asset.getType().equals(Asset.JPEG) || Build.VERSION.SDK_INT < 19) {
            print.setVisibility(View.GONE);
        }else{
            print.setVisibility(View.VISIBLE);
        }
        submitMsg.setText ( Util.SpanMemeText ( memeStack.getMemeSubmitMessage () ) );
        // Starts with the closed icon, which depends on the same age preference.
        setClosedShareMenuIcon ();
        DMOTracker.INSTANCE.page ( "meme_creator" );
        makeLabelFontBold();
    }

    /**
     * Users under 13 see a save icon instead of the share icon. The color filter is cleared to
     * undo the theme tint that setOpenShareMenuIcon applies.
     */
    protected void setClosedShareMenuIcon() {
        if ( shareMenu != null ) {
            if (preferences.getInt("pref_age",0) < 13 )
                shareMenu.getMenuIconView ().setImageResource ( R.drawable.icn_save );
            else
                shareMenu.getMenuIconView ().setImageResource ( R.drawable.ic_share );
            shareMenu.getMenuIconView ().setColorFilter ( null );
        }
    }

    protected void setOpenShareMenuIcon() {
        if ( shareMenu != null ) {
            shareMenu.getMenuIconView ().setImageResource ( R.drawable.icn_share_close );
            Decorator.selectedTheme.applyTo ( shareMenu.getMenuIconView () );
        }
    }

    @OnClick ( R.id.submit_meme )
    void onSubmitMeme() {
        // When an ad is launched, the submit waits until onActivityResult runs it after the ad
        // returns.
        if (!showAdIfRequired ( adHelper.SubmitMenuItem.Submit )) {
            submitMeme ();
        }
    }

    void submitMeme() {
        haveSubmitted = true;
        DMOTracker.INSTANCE.delayedNav ( "submit_to_contest", "meme_creator" );
        DMOTracker.INSTANCE.gameEventWithMessage ( "share/submit_to_contest", DMOTracker.EventTracking.generateAssetContext ( asset.getType (), asset.getTitle () ),DMOTracker.generateAssetPage(asset.getId(),asset.getCategory()),"portrait" );
        // The listener is registered before the login screen opens, so a successful login
        // continues to the submit screen; it removes itself on success or on close.
        if (!OneIDWrapper.getInstance().isLoggedIn()) {
            OneIDWrapper.getInstance().addEventListener(oneIdListener);
            navigator.navigateToOneIDLogin();
            DMOTracker.INSTANCE.gameEventWithMessage ( "1_contest_login_prompt", DMOTracker.EventTracking.generateAssetContext ( asset.getType (), asset.getTitle () ),DMOTracker.generateAssetPage(asset.getId(),asset.getCategory()),"portrait" );
        } else {
            navigator.navigateToSubmitMeme ( this,asset );
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request codes within the enum's ordinal range are treated as ad returns, and the
        // code indexes values() to find the item that launched the ad.
        if(requestCode >=0 && requestCode<adHelper.SubmitMenuItem.values().length) {
            adHelper.SubmitMenuItem menuItem = adHelper.SubmitMenuItem.values()[requestCode];
            // Records the ad as seen for this item before running the action that showAdIfRequired
            // held back.
            adHelper.getCurrent().setSubmitMenuAdSeen(menuItem);
            switch (menuItem) {
                case Submit:
                    submitMeme ();
                    break;
                case Print:
                    print ();
                    break;
                case Save:
                    closeAfterSaveImage ();
                    break;
                // Copy resumes with share, as onCopy does.
                case Copy:
                    share ();
                    break;
                case Close:
                    onMenuClose ();
                    break;
            }
        }

    }
    /**
     * Returns true only when the ad screen was started, which tells the caller to hold off. The
     * event is logged as user_ad_action_ plus the item's tracking string, for example
     * user_ad_action_print.
     */
    protected boolean showAdIfRequired(adHelper.SubmitMenuItem menuItem) {
        boolean didShow = false;
        if ( adHelper.getCurrent ().isTimeToSubmitMenuAdBasedonMenuClicked ( menuItem ) ) {
            DMOTracker.INSTANCE.assetEvent ( "user_ad_action_" + trackingStringForMenuItem ( menuItem ), asset );

            Intent intent = new Intent ( this, AdActivity.class );
            intent.addFlags ( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            // the request code carries the menu item so onActivityResult can resume it
            startActivityForResult ( intent, menuItem.ordinal () );
            didShow = true;
        }
        return didShow;
    }

    /**
     * Maps each item to its lowercase tracking name; unknown remains only for a constant not
     * listed below.
     */
    private String trackingStringForMenuItem(adHelper.SubmitMenuItem submitMenuItem) {
        String result = "unknown";
        switch ( submitMenuItem ) {
            case Submit:
                result = "submit";
                break;
            case Print:
                result = "print";
                break;
            case Save:
                result = "save";
                break;
            case Close:
                result = "close";
                break;
            case Copy:
                result = "copy";
                break;
        }
        return result;
    }

    @OnClick ( R.id.save_asset )
    void onSaveImage() {
        // Saving runs without an ad check, unlike submit, print and copy.
        saveImage();
        DMOTracker.INSTANCE.gameEventWithMessage ( "share/save", DMOTracker.EventTracking.generateAssetContext ( asset.getType (), asset.getTitle () ),DMOTracker.generateAssetPage(asset.getId(),asset.getCategory()),"portrait" );
    }

    @OnClick ( R.id.print )
    void onPrint() {
        if (!showAdIfRequired ( adHelper.SubmitMenuItem.Print )) {
            print ();
        }

    }
    /**
     * Called either directly from onPrint or from onActivityResult after an ad.
     */
    void print() {
        printBitmap();
        DMOTracker.INSTANCE.gameEventWithMessage ( "share/print", DMOTracker.EventTracking.generateAssetContext ( asset.getType (), asset.getTitle () ),DMOTracker.generateAssetPage(asset.getId(),asset.getCategory()),"portrait" );
    }

    @OnClick ( R.id.copy )
    void onCopy() {
        if (!showAdIfRequired ( adHelper.SubmitMenuItem.Copy )) {
            share();
        }
    }

    @OnClick ( R.id.share )
    void onShare() {
        share ();
    }

    void copy() {
    }

    void share() {
        // Nothing happens without storage permission, or when saving returns no Uri.
        if ( Util.isStoragePermissionGranted ( this, true ) ) {
            // The random suffix keeps file names apart: a title of Cat with Math.random()
            // returning 0.25 gives Cat2500.0.jpg.
            Uri imageUri = Util.saveBitmapToPictures ( this, bitmap, asset.getTitle () + ( Math.random () * 10000 ) + ".jpg" );
            if ( imageUri != null ) {
                // Offers the saved file through the system chooser to any app that accepts a JPEG
                // stream.
                Intent sendIntent = new Intent ( android.content.Intent.ACTION_SEND );
                sendIntent.putExtra ( Intent.EXTRA_STREAM, imageUri );
                sendIntent.setType ( "image/jpeg" );
                startActivity ( Intent.createChooser ( sendIntent, "Share Meme" ) );
            }
        }
    }

    /**
     * Uses the same file naming as share; the toast is shown without checking the save's result.
     */
    private void saveImage() {
        if ( Util.isStoragePermissionGranted ( this, true ) ) {
            Util.saveBitmapToPictures ( this, bitmap, asset.getTitle () + ( Math.random () * 10000 ) + ".jpg" );
            showToastMessage ( getString ( R.string.save_meme ) );
        }
    }

    /**
     * Only closes the share menu with animation; it is reached as the held-back Save action in
     * onActivityResult.
     */
    void closeAfterSaveImage() {
        if ( shareMenu != null )
            shareMenu.close ( true );
    }

    /**
     * Subclass hook that runs when the ad for the Close item returns.
     */
    protected abstract void onMenuClose();

    protected void printBitmap() {
        try {
            ImageAsset imageAsset;
            DisplayMetrics displayMetrics = new DisplayMetrics ();
            getWindowManager ().getDefaultDisplay ().getMetrics ( displayMetrics );


            // The height keeps the display's aspect ratio: a 1080x1920 display gives 4 * 1920 /
            // 1080 = 7.11 inches.
            imageAsset = new ImageAsset ( this, bitmap, ImageAsset.MeasurementUnits.INCHES, PRINT_WIDTH_INCH, PRINT_WIDTH_INCH * displayMetrics.heightPixels / (float) displayMetrics.widthPixels );

            // FIT asks the print library to scale the image to fit the page.
            PrintItem printItem = new ImagePrintItem ( PrintItem.ScaleType.FIT, imageAsset );
            PrintJobData printJobData = new PrintJobData ( this, printItem );
            printJobData.setJobName ( "Disney LOL Print" );

            // The job data must be set before PrintUtil.print starts the print flow from this
            // activity.
            PrintUtil.setPrintJobData ( printJobData );
            PrintUtil.print ( this );
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Records where the editor was opened from, which selects the tracking event in onPostCreate.
     */
    public enum SourceJourney {
        MyCreations,
        Gallery,
        Feed
    }
    /**
     * Continues a submit that needed a login and removes itself on login success or close; a
     * logout only calls the parent handler.
     */
    private OneIDWrapper.OneIDWrapperEventListener oneIdListener = new OneIDWrapper.OneIDWrapperEventListener() {
        @Override
        public void onOneIDClose ( OneIDWrapper oneIDWrapper ) {
            super.onOneIDClose ( oneIDWrapper );
            OneIDWrapper.getInstance ( ).removeEventListener ( this );
        }
        @Override
        public void onLoginSuccess(OneIDWrapper oneIDWrapper) {
            super.onLoginSuccess(oneIDWrapper);
            navigator.navigateToSubmitMeme ( MemeEditorAbsActivity.this, asset );
            OneIDWrapper.getInstance ().removeEventListener ( this );
        }

        @Override
        public void onOneIDLogout(OneIDWrapper oneIDWrapper) {
            super.onOneIDLogout(oneIDWrapper);
        }

    };

    private void makeLabelFontBold(){
        Decorator.decorateBold(submitMeme.getLabelView());
        Decorator.decorateBold(saveAsset.getLabelView());
        Decorator.decorateBold(print.getLabelView());
        Decorator.decorateBold(copy.getLabelView());
        Decorator.decorateBold(share.getLabelView());
    }

    /**
     * Captures memeContent at its current size and writes it at JPEG quality 100 to a private app
     * file that each call overwrites. Only after that succeeds does the capture become the shared
     * bitmap.
     */
    protected void storeTempImage() {
        try {
            Bitmap screenshot = ScaleImageBuilder.getScreenshot(memeContent,memeContent.getWidth(), memeContent.getHeight());
            FileOutputStream fos = openFileOutput("submissionwithbadge.jpg", MODE_PRIVATE);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close ();
            bitmap = screenshot;
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }
}
