/*
 * Shows one image asset. Picasso loads its URL into imageView, and onImageViewLoaded is called
 * once the load succeeds. onImageViewLoaded and onImageClick are empty hooks here. The fragment
 * logs views and prints to DMOTracker and builds a like payload for the asset. While an ad
 * placeholder is shown, it swaps a progress view with the image frame. Printing decodes a file
 * into a bitmap and sends a job 4 inches wide to the HP print utility, with its height taken from
 * the screen's aspect ratio. Becoming visible turns all controls on.
 */
package com.evtetec.fun.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.LikeData;
import com.evtetec.fun.network.models.LikeImageData;
import com.evtetec.fun.ui.activities.AdActivity;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.squareup.picasso.Callback;

import java.util.UUID;

public class ImageFragment extends ContentFragment {

    private static final String TAG = ImageFragment.class.getSimpleName();

    @BindView(R.id.image_view)
    protected ImageView imageView;

    protected boolean showAllControls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If asset is null, nothing is loaded and the image view keeps whatever its layout gives
        // it.
        if (asset != null) {
            // fit() sizes the request to imageView's measured bounds, and centerCrop then fills
            // those bounds by trimming the overflow.
            AndroidApplication.getPicasso().load(asset.getUrl()).fit().centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                    onImageViewLoaded();
                }

                // Load failures are ignored, so onImageViewLoaded is not called for them.
                @Override
                public void onError() {

                }
            });
        }
        // Within the swipe-up view no click listener is attached, so tapping the image there does
        // not reach onImageClick.
        if (!withinSwipeUp) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClick();
                }
            });
        }
        showAllControls = true;
    }

    /**
     * The ad is started through the activity rather than the fragment, so the result for request
     * code 2 goes to the activity's onActivityResult.
     */
    public void initAds(){
        Intent adIntent = new Intent(getActivity(), AdActivity.class);
        getActivity().startActivityForResult(adIntent, 2);
    }

    protected void onImageViewLoaded(){}

    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.frame)
    View frame;

    /**
     * Progress and frame change as a pair, and INVISIBLE rather than GONE keeps the hidden view's
     * layout space.
     */
    @Override
    public void showProgressForAdPlaceholder() {
        super.showProgressForAdPlaceholder();
        progress.setVisibility(View.VISIBLE);
        frame.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideProgressForAdPlaceholder() {
        super.hideProgressForAdPlaceholder();
        progress.setVisibility(View.INVISIBLE);
        frame.setVisibility(View.VISIBLE);
    }

    protected void onImageClick(){}


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The check reads the stored screenWidth and screenHeight fields, not newConfig.
        if(Util.isPortrait(screenWidth, screenHeight)){
            swipeUpPosterTitle.setVisibility(View.VISIBLE);
        }else{
            swipeUpPosterTitle.setVisibility(View.GONE);
        }
    }


    /**
     * playAds is not used here; showing the fragment only logs a photo view.
     */
    @Override
    public void showingFragment(boolean playAds) {
        viewImage();
    }

    @Override
    public void onDestroyView() {
        // Stops a pending image load from delivering to the views unbound below.
        AndroidApplication.getPicasso().cancelRequest(imageView);
        super.onDestroyView();
    }


    @Override
    public void viewImage() {
        Log.d(TAG, "viewImage");
        if (this.asset != null) {
            Log.d(TAG, "viewImage asset");
            DMOTracker.INSTANCE.gameEvent("photo_view", DMOTracker.EventTracking.generateAssetContext("image",
                    asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()));
        }
    }

    @Override
    public void applyTheme(boolean fromThemePicker) {
        super.applyTheme(fromThemePicker);

        themeApplied();

    }

    @Override
    public LikeData buildLikeData() {
        // A null title becomes an empty string, so the message reads " was liked" rather than
        // "null was liked". Each call also makes a fresh random UUID.
        String imageTitle = asset.getTitle() != null ? asset.getTitle() : "";
        LikeData likeData = new LikeImageData(UUID.randomUUID().toString(), "ANDROID", "en-US", asset.getId(),
                imageTitle, asset.getUrl(), imageTitle + " was liked");
        return likeData;
    }

    /**
     * The print width in inches; printBitmap derives the print height from it.
     */
    private static final int PRINT_WIDTH_INCH = 4;

    @Override
    protected void print(String imageFile) {
        // decodeFile returns null for a file it cannot decode, and then both the print job and its
        // tracking event are skipped.
        Bitmap printBitmap = BitmapFactory.decodeFile(imageFile);
        if (printBitmap != null) {
            printBitmap(printBitmap);
            DMOTracker.INSTANCE.gameEventWithMessage("share/print", DMOTracker.EventTracking.generateAssetContext(asset.getType(), asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), "portrait");
        }
    }

    protected void printBitmap(Bitmap printBitmap) {
        try {
            Activity activity = getActivity();
            // getActivity() returns null once the fragment is detached, and in that case nothing
            // is printed.
            if (activity != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Height follows the screen's shape at a 4-inch width. For 1080x1920,
                // 4*1920/1080 = 7.11, and for 1920x1080 it is 2.25.
                float printHeight = (PRINT_WIDTH_INCH * displayMetrics.heightPixels) / (float) displayMetrics.widthPixels;
                ImageAsset imageAsset = new ImageAsset(activity, printBitmap,
                        ImageAsset.MeasurementUnits.INCHES, PRINT_WIDTH_INCH, printHeight);
                PrintItem printItem = new ImagePrintItem(PrintItem.ScaleType.FIT, imageAsset);
                // Construct the data for the print job
                PrintJobData printJobData = new PrintJobData(activity, printItem);
                printJobData.setJobName("Example Print");
                PrintUtil.setPrintJobData(printJobData);
                PrintUtil.print(activity);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible changes anything here, and hiding leaves the controls as they
        // were. The fun icon is skipped when there is no content activity.
        if(isVisibleToUser){
            showAllControls = true;
            setHeartVisibility(showAllControls);
            setBestOfVisibility(showAllControls);
            setShareMenuVisibility(showAllControls);
            if(getContentActivity()!=null) {
                getContentActivity().setFunIconVisibility(showAllControls);
            }
        }
    }
}
