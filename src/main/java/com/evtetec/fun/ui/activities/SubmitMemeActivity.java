/*
 * Contest submission screen with three panels in one layout: entry form, sending progress and
 * result, swapped by visibility. It decodes the rendered meme file and collects a trimmed first
 * name and a spinner-chosen state. It uploads through SubmissionUpload on an IO thread and
 * observes the outcome on the main thread. The activity is also the upload's progress listener, so
 * ProgressRequestBody's main-thread callbacks drive the progress bar. The Rx observer chooses
 * between the result panel and going back to the form. The pending upload is held in a
 * CompositeSubscription that is cleared on destroy.
 */
package com.evtetec.fun.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.BuildConfig;
import com.evtetec.fun.Constants;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.ProgressRequestBody;
import com.evtetec.fun.network.SubmissionUpload;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.MemeStack;

import java.io.File;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Contest entry for the meme last rendered by the editor: takes a first name and a US state,
 * uploads the image and shows the result.
 */
public class SubmitMemeActivity extends PureActivity implements ProgressRequestBody.UploadCallbacks {

    /**
     * Intent extra key for the asset that is only passed on to tracking events.
     */
    public static final String ASSET_FOR_TRACKING = "asset_for_tracking";

    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.state)
    Spinner stateSpinner;
    @BindView(R.id.first_name)
    EditText name;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.entry)
    View entry;
    @BindView(R.id.result)
    View result;
    @BindView(R.id.meme_content)
    View memeContent;
    @BindView(R.id.sending)
    View sending;
    @BindView(R.id.sending_animation_layout)
    View sendingAnimationLayout;
    @BindView(R.id.result_image_view)
    ImageView resultImage;
    @BindView(R.id.image_preview_view)
    ImageView imagePreviewView;
    @BindView(R.id.done)
    Button done;
    @BindView(R.id.sending_progress_bar)
    ProgressBar sendingProgressBar;
    @BindView(R.id.upload_result_message)
    TextView uploadResultMessage;
    @BindView(R.id.banner)
    TextView banner;
    @BindView(R.id.percent_relative_layout)
    PercentRelativeLayout percentRelativeLayout;
    @BindView(R.id.createdby)
    TextView createdBy;
    @BindView(R.id.ad_placeholder)
    View adPlaceholder;

    /**
     * Initialized when the activity object is built, so the application's meme stack has to exist
     * before this screen starts.
     */
    private final MemeStack memeStack = AndroidApplication.getCurrent().getMemeStack();
    private CompositeSubscription subscriptions;
    private Asset asset;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_submit_meme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onSubmit adds the upload to it and onDestroy clears it.
        subscriptions = new CompositeSubscription();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the observer from touching the views of a destroyed activity if the
        // upload is still running.
        subscriptions.clear();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Kept only for DMOTracker calls; it is never shown.
        asset = (Asset) getIntent().getSerializableExtra(ASSET_FOR_TRACKING);

        // The editor has just rendered the meme, with its badge, into this file.
        Bitmap meme = BitmapFactory.decodeFile(getMemeFile().getPath());
        // One decoded bitmap is shared by all three image views, so the file is decoded once.
        // BitmapFactory returns null for a missing file, which leaves the views empty.
        imageView.setImageBitmap(meme);
        imagePreviewView.setImageBitmap(meme);
        resultImage.setImageBitmap(meme);

        banner.setText(Util.SpanMemeText(memeStack.getMemeReviewTitle()));

        // The state names come from a string-array resource. The spinner starts on the first
        // entry, so a state is selected even if the user never touches it.
        ArrayAdapter<CharSequence> states = ArrayAdapter.createFromResource(this, R.array.us_states, android.R.layout.simple_spinner_item);
        states.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(states);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DMOTracker.INSTANCE.memeSubmissionEvent("done", asset);
                finish();
            }
        });

        // Starting state: only the form is visible. onSubmit and the upload observer change it
        // later.
        entry.setVisibility(View.VISIBLE);
        sending.setVisibility(View.GONE);
        result.setVisibility(View.GONE);
        DMOTracker.INSTANCE.page(DMOTracker.PageTracking.EVENT_UGC_CONTEST);
    }

    private File getMemeFile() {
        return getFileStreamPath(Constants.MEME_TEMP_IMAGE);
    }

    /**
     * The name is trimmed, so surrounding spaces never reach the upload or the created-by line.
     */
    void onSubmit() {
        final String firstName = name.getText().toString().trim();
        // The selected entry's text is what gets sent, as shown in the spinner.
        final String state = stateSpinner.getSelectedItem().toString();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the form panel disappears, so it isn't left over the
        // sending panel.
        imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

        // The name and state are filled into the created-by string resource for the result screen.
        createdBy.setText(getString(R.string.submit_meme_created_by, firstName, state));
        entry.setVisibility(View.GONE);
        // Reset to 0, so a retry after a failed upload starts from an empty bar.
        sendingProgressBar.setProgress(0);
        sending.setVisibility(View.VISIBLE);
        DMOTracker.INSTANCE.memeSubmissionEvent("submit", asset);

        // No submission id: the meme goes to the default campaign.
        subscriptions.add(new SubmissionUpload(apiAdapter).upload(BuildConfig.VERSION_NAME, getPackageName(),
                getMemeFile().getPath(), firstName, state, OneIDWrapper.getInstance().getUserAccessToken(), null, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        // Called only when the upload stream ends without error; items from onNext
                        // are ignored.
                        showResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Back to the form, so the user can try again.
                        sending.setVisibility(View.GONE);
                        entry.setVisibility(View.VISIBLE);
                        showToastMessage(getString(R.string.submit_meme_failed));
                        // Reported after the form is visible again, so a retry is tracked as a new
                        // submit.
                        DMOTracker.INSTANCE.memeSubmissionEvent("submit_error", asset);
                    }

                    @Override
                    public void onNext(Object response) {
                    }
                }));
    }

    /**
     * Switches to the result panel and logs the submission. If adHelper says it is time, an
     * interstitial opens on top.
     */
    private void showResult() {
        sending.setVisibility(View.GONE);
        uploadResultMessage.setText(Util.SpanMemeText(memeStack.getMemeSubmittedMessage()));
        result.setVisibility(View.VISIBLE);
        DMOTracker.INSTANCE.memeSubmissionEvent("submitted", asset);

        if (adHelper.getCurrent().isTimeToShowPostSubmissionAd()) {
            Intent intent = new Intent(this, AdActivity.class);
            // No animation, so the ad appears directly over the result panel, which stays
            // underneath.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * ProgressRequestBody posts this on the main thread, so the bar can be set directly.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        sendingProgressBar.setProgress(percentage);
    }

    @Override
    public void onError() {
        // Only resets the bar; the Rx observer's onError handles the panels and the message.
        sendingProgressBar.setProgress(0);
    }

    @Override
    public void onFinish() {
        // Fires once all bytes are written to the request, which can be before the server's answer
        // reaches onCompleted.
        sendingProgressBar.setProgress(100);
    }
}
