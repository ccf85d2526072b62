/*
 * Drives a three-panel flow for a selfie entry. onCreate reads the selfie asset, campaign and
 * frame from the intent extras, shows the selfie file in three image views and opens on the entry
 * form. A click on submit runs onSubmit, which swaps the form for the sending panel and starts a
 * SubmissionUpload. The upload's Observer, running on the main thread, moves to the result panel
 * on completion or back to the form on error. The activity is also passed to the upload as its
 * UploadCallbacks, and its onProgressUpdate, onError and onFinish set the progress bar; onDestroy
 * cancels the upload through the kept Subscription.
 */
package com.evtetec.fun.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.BuildConfig;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.ProgressRequestBody;
import com.evtetec.fun.network.SubmissionUpload;
import com.evtetec.fun.network.models.SelfieCampaignCMSItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.SelfieStack;

import java.io.File;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Campaign entry for a saved selfie: takes a first name and a US state, uploads the selfie file to
 * the campaign's submission id and shows the result. It uses the meme submission's layout, with the
 * selfie in place of the meme.
 */
public class SubmitSelfieActivity extends PureActivity implements ProgressRequestBody.UploadCallbacks {

    private Spinner stateSpinner;
    private EditText name;
    /**
     * The three panels. onCreate, onSubmit and the upload Observer keep exactly one of them
     * visible: entry, then sending, then result on success or entry again on error.
     */
    private View entry;
    private View sending;
    private View result;
    private ProgressBar sendingProgressBar;
    private TextView uploadResultMessage;

    private SelfieStack selfieStack;
    private Asset selfieAsset;
    private SelfieCampaignCMSItem campaignItem;
    private SelfieFrameCMSItem frameItem;
    /**
     * The running upload, set in onSubmit; onDestroy unsubscribes it so the Observer no longer
     * runs against the views of a finished activity.
     */
    private Subscription subscription;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_submit_meme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // selfie_asset and selfie_campaign must be in the intent, because both are dereferenced
        // later in onCreate: one in getSelfieFile, the other in the page name.
        selfieStack = AndroidApplication.getCurrent().getSelfieStack();
        selfieAsset = (Asset) getIntent().getSerializableExtra("selfie_asset");
        campaignItem = (SelfieCampaignCMSItem) getIntent().getSerializableExtra("selfie_campaign");
        frameItem = (SelfieFrameCMSItem) getIntent().getSerializableExtra("selfie_frame");

        stateSpinner = (Spinner) findViewById(R.id.state);
        name = (EditText) findViewById(R.id.first_name);
        entry = findViewById(R.id.entry);
        sending = findViewById(R.id.sending);
        result = findViewById(R.id.result);
        sendingProgressBar = (ProgressBar) findViewById(R.id.sending_progress_bar);
        uploadResultMessage = (TextView) findViewById(R.id.upload_result_message);
        Button submit = (Button) findViewById(R.id.submit);
        Button done = (Button) findViewById(R.id.done);

        File selfieFile = getSelfieFile();
        // The one file is loaded into three image views; fit() waits until each view is measured,
        // then scales the image to lie wholly inside it.
        AndroidApplication.getPicasso().load(selfieFile).fit().centerInside().into((ImageView) findViewById(R.id.image_view));
        AndroidApplication.getPicasso().load(selfieFile).fit().centerInside().into((ImageView) findViewById(R.id.image_preview_view));
        AndroidApplication.getPicasso().load(selfieFile).fit().centerInside().into((ImageView) findViewById(R.id.result_image_view));

        ((TextView) findViewById(R.id.banner)).setText(Util.SpanMemeText(selfieStack.getSelfieReviewTitle()));
        submit.setText(Util.SpanMemeText(selfieStack.getSelfieSubmitButton()));

        // The spinner lists the us_states array; the text of the chosen row is what onSubmit sends
        // as the state.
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
                DMOTracker.INSTANCE.selfieSubmissionEvent("done", campaignItem, frameItem);
                finish();
            }
        });

        entry.setVisibility(View.VISIBLE);
        sending.setVisibility(View.GONE);
        result.setVisibility(View.GONE);
        // The page name carries the campaign id, so an id of 42 gives ugc_selfie_42.
        DMOTracker.INSTANCE.page("ugc_selfie_" + campaignItem.getCampaignID());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private File getSelfieFile() {
        // The selfie asset's url is the file name in the app's private files directory.
        return getFileStreamPath(selfieAsset.getUrl());
    }

    void onSubmit() {
        // Surrounding spaces are dropped, so "  Ann " is sent as "Ann".
        final String firstName = name.getText().toString().trim();
        final String state = stateSpinner.getSelectedItem().toString();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed before the form it belongs to is hidden.
        imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

        entry.setVisibility(View.GONE);
        // Reset to 0 so that a retry after a failed upload does not start from the old percentage.
        sendingProgressBar.setProgress(0);
        sending.setVisibility(View.VISIBLE);
        DMOTracker.INSTANCE.selfieSubmissionEvent("submit", campaignItem, frameItem);

        // The access token is read at submit time. The upload runs on an io thread and reports to
        // the Observer on the main thread, which the view changes below need.
        subscription = new SubmissionUpload(apiAdapter).upload(BuildConfig.VERSION_NAME, getPackageName(),
                getSelfieFile().getPath(), firstName, state, OneIDWrapper.getInstance().getUserAccessToken(),
                campaignItem.getSubmissionID(), this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        sending.setVisibility(View.GONE);
                        uploadResultMessage.setText(Util.SpanMemeText(selfieStack.getSelfieSubmittedMessage()));
                        result.setVisibility(View.VISIBLE);
                        DMOTracker.INSTANCE.selfieSubmissionEvent("submitted", campaignItem, frameItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Back to the form, so the user can try again.
                        sending.setVisibility(View.GONE);
                        entry.setVisibility(View.VISIBLE);
                        showToastMessage(getString(R.string.submit_meme_failed));
                        DMOTracker.INSTANCE.selfieSubmissionEvent("submit_error", campaignItem, frameItem);
                    }

                    @Override
                    public void onNext(Object response) {
                    }
                });
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // Called through the UploadCallbacks passed to the upload in onSubmit.
        sendingProgressBar.setProgress(percentage);
    }

    @Override
    public void onError() {
        // This only resets the bar; the panels go back to the form in the Observer's onError.
        sendingProgressBar.setProgress(0);
    }

    @Override
    public void onFinish() {
        // Fills the bar; the switch to the result panel waits for the Observer's onCompleted.
        sendingProgressBar.setProgress(100);
    }
}
