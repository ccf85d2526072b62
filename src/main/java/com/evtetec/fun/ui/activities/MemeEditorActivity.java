/*
 * Runs the meme editing screen. It loads the asset image, lays an editable text box over it for
 * each text area, sends the texts to a moderation service, and saves the asset into a JSON list
 * kept in shared preferences. setupMemeView builds the boxes in onPostCreate, and their edits
 * write straight back into the asset's TextArea objects. Both the keyboard action and finish run
 * getModerationObservable, which replaces each box's text with the moderated text. saveMeme then
 * stores or replaces the asset in the list and moves on to the share menu or the creations editor.
 * The finished and textEdited flags decide whether leaving the screen asks for confirmation.
 */
package com.evtetec.fun.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.Country;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.LayoutFrameItem;
import com.evtetec.fun.network.models.MemeRequest;
import com.evtetec.fun.network.models.Moderation;
import com.evtetec.fun.network.models.TextArea;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.wedgits.AutoResizeEditText;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MemeEditorActivity extends MemeEditorAbsActivity {

    private static final String TAG = MemeEditorActivity.class.getSimpleName();

    /**
     * Holds the generated AutoResizeEditText boxes; several methods find the boxes by scanning its
     * children for that type rather than keeping a list.
     */
    @BindView(R.id.percent_relative_layout)
    PercentRelativeLayout percentRelativeLayout;

    @BindView(R.id.finishButton)
    Button finishButton;
    @BindView(R.id.finish)
    View finish;
    @BindView(R.id.make_meme)
    TextView makeMeme;
    @BindView(R.id.image_view)
    ImageView imageView;

    /**
     * finish requests focus on this view so that no text box keeps focus while the meme is saved.
     */
    @BindView(R.id.focus_thief)
    View focuthief;

    @BindView(R.id.save_message)
    protected TextView saveMessage;

    /**
     * Made visible when a save starts moderating and hidden again once the save completes.
     */
    @BindView(R.id.badge)
    View badge;

    /**
     * Collects the moderation subscriptions; created in onCreate and cleared in onDestroy so their
     * callbacks stop once the activity is gone.
     */
    private CompositeSubscription subscriptions;

    /**
     * Set when any text box gains focus; while finished is still false, this makes close ask
     * before leaving.
     */
    private boolean textEdited;
    /**
     * Set once a save completes; after that, back uses the default behaviour instead of close.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the dashed outline back on every text box, because finish makes them transparent.
        // The loop only runs when the layout has more than one child.
        if (percentRelativeLayout != null && percentRelativeLayout.getChildCount() > 1) {
            for (int i = 0; i < percentRelativeLayout.getChildCount(); i++) {
                View tv = percentRelativeLayout.getChildAt(i);
                if (tv instanceof AutoResizeEditText) {
                    tv.setBackgroundResource(R.drawable.dashed_rounded_corner);
                }
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // setupMemeView reads the inherited asset, memeStack and sourceJourney fields, so it runs
        // after the parent's onPostCreate.
        setupMemeView();
        badge.setVisibility(View.GONE);
        saveMessage.setVisibility(View.GONE);
        submitMeme.setLabelText(memeStack.getMemeSubmitButton());
        // The submit button and its message stay visible only for the US country with a non-empty
        // label from memeStack; any other country or an empty label hides both.
        if (AndroidApplication.getCurrentCountry() != Country.US || submitMeme.getLabelText().isEmpty()) {
            submitMeme.setVisibility(View.GONE);
            submitMsg.setVisibility(View.GONE);
        }

        finish.setVisibility(View.GONE);

        submitMsg.setText(memeStack.getMemeSubmitMessage());

        Decorator.selectedTheme.applyTo(finishButton);
        Decorator.selectedTheme.applyBackgroundTo(saveMessage);
        Decorator.selectedTheme.applyBackgroundTo(makeMeme);
        Decorator.selectedTheme.applyBackgroundTo(finish);

        shareMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {

            }

            @Override
            public void startOpen(boolean fromClick) {
                DMOTracker.INSTANCE.gameEventWithMessage("ugc_share_open",
                        DMOTracker.EventTracking.generateAssetContext(asset.getType(), asset.getTitle()),
                        DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()),
                        "portrait");
            }

            @Override
            public void startClose(boolean fromClick) {
                // A close not caused by a click goes straight to onMenuClose. A clicked close
                // first offers an ad, and onMenuClose runs here only when showAdIfRequired returns
                // false.
                if (!fromClick) {
                    onMenuClose();
                } else if (!showAdIfRequired(adHelper.SubmitMenuItem.Close)) {
                    onMenuClose();
                }
            }
        });

        // Feed journeys save automatically once the image loads (see setupMemeView), so the
        // editing hint is hidden for them.
        if (sourceJourney.equals(MemeEditorAbsActivity.SourceJourney.Feed)) {
            makeMeme.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the screen to its editing look: the save button is hidden, finish is shown and the
     * dashed outlines come back.
     */
    @Override
    protected void onMenuClose() {
        saveMeme.setVisibility(View.GONE);
        finish.setVisibility(View.VISIBLE);

        for (int i = 0; i < percentRelativeLayout.getChildCount(); i++) {
            View tv = percentRelativeLayout.getChildAt(i);
            if (tv instanceof AutoResizeEditText) {
                tv.setBackgroundResource(R.drawable.dashed_rounded_corner);
            }
        }
        if (shareMenu != null) {
            // This is the no-argument Activity.finish, which ends the screen, not the save method
            // finish(boolean).
            finish();
        }
    }

    private void setupMemeView() {
        badge.setVisibility(View.GONE);
        if (asset != null) {
            // On a successful load, a Feed journey calls finish(false), which saves straight away
            // without the new-or-update dialog.
            AndroidApplication.getPicasso().load(asset.getUrl())
                    .fit().noFade()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (sourceJourney.equals(SourceJourney.Feed)) {
                                finish(false); //open the editor but then automatically save the image.
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
            // Text boxes, button texts and the hint are only set up when memeStack is present; it
            // supplies the frame layout, the messages and the default font.
            if (memeStack != null){
                finishButton.setText(Util.SpanMemeText(memeStack.getMemeFinishMessage()));
                makeMeme.setText(Util.SpanMemeText(memeStack.getMemeEditingMessage()));

                for (final TextArea textArea : asset.getTextAreas()) {
                    final AutoResizeEditText editText = new AutoResizeEditText(this);
                    LayoutFrameItem memeDef = memeStack.getMeme(textArea.getFrameIndex());
                    PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
                    // memeDef gives the box's size and origin as fractions of the layout. Without
                    // a definition, the box is 85% wide, 25% high, 5% from the left and 37.5% from
                    // the top, which centres it vertically since 37.5 + 25 + 37.5 = 100.
                    if (memeDef != null){
                        info.heightPercent = memeDef.getHeight();
                        info.widthPercent = memeDef.getWidth();
                        info.leftMarginPercent = memeDef.getOriginX();
                        info.topMarginPercent = memeDef.getOriginY();
                    } else {
                        info.heightPercent = .25f;
                        info.widthPercent = .85f;
                        info.leftMarginPercent = .05f;
                        info.topMarginPercent = .375f;
                    }
                    editText.setLayoutParams(layoutParams);

                    // Earlier entered text wins over the default text, so a reopened meme shows
                    // its edits.
                    if (!TextUtils.isEmpty(textArea.getText())) {
                        editText.setText(textArea.getText());
                    } else {
                        editText.setText(textArea.getDefaultText());
                    }
                    editText.setBackgroundResource(R.drawable.dashed_rounded_corner);
                    Log.d(TAG, "textArea.getColor(): " + textArea.getColor());
                    editText.setTextColor(Util.parseColor(textArea.getColor()));
                    editText.setScrollContainer(false);
                    // Sets up the keyboard done action, which also triggers moderation of every
                    // box.
                    showDoneAction(editText);
                    editText.setTextSize(120);
                    editText.setMaxLines(4);
                    Decorator.decorate(editText, memeStack.getMemeDefaultFont());
                    int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin_half);
                    editText.setPadding(padding, padding, padding, padding);
                    editText.setGravity(Gravity.CENTER);

                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);

                    percentRelativeLayout.addView(editText);

                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Each edit is copied into the TextArea, so the asset already carries
                            // the current text when saveMeme serializes it.
                            textArea.setText(editable.toString());
                        }
                    });

                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean focused) {
                            if (focused) {
                                // On focus, a box still showing its default text is cleared so
                                // typing replaces the prompt; text the user typed that equals the
                                // default is cleared the same way.
                                if (textArea.getDefaultText() != null && textArea.getDefaultText().equals(editText.getText().toString())) {
                                    editText.setText("");
                                }
                                // The editing hint slides down by its own height and fades out,
                                // and is only set to GONE when the animation ends.
                                if (makeMeme.getVisibility() == View.VISIBLE) {
                                    makeMeme.animate().translationY(makeMeme.getHeight()).alpha(0F).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            makeMeme.setVisibility(View.GONE);
                                        }
                                    });
                                }
                                hideSaveMsg();
                                // Marks the meme as edited so that leaving before a save asks for
                                // confirmation.
                                textEdited = true;
                                finish.setVisibility(View.VISIBLE);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            } else {
                                // Losing focus reapplies the system UI visibility through
                                // setSystemUiVisibility.
                                setSystemUiVisibility();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Gathers every text box and sends each box's text to apiAdapter.moderate. zip pairs each box
     * with its own Moderation result, so subscribers know which box to update. flatMap merges the
     * per-box streams, so pairs need not arrive in box order. With no boxes, the stream completes
     * at once without items, and subscribers go straight to onCompleted.
     */
    private Observable<Pair<AutoResizeEditText, Moderation>> getModerationObservable() {
        List<AutoResizeEditText> memeTextList = new ArrayList<>();
        for (int i = 0; i < percentRelativeLayout.getChildCount(); i++) {
            View tv = percentRelativeLayout.getChildAt(i);
            if (tv instanceof AutoResizeEditText) {
                memeTextList.add((AutoResizeEditText) tv);
            }
        }

        return Observable.from(memeTextList)
                .flatMap(new Func1<AutoResizeEditText, Observable<Pair<AutoResizeEditText, Moderation>>>() {
                    @Override
                    public Observable<Pair<AutoResizeEditText, Moderation>> call(final AutoResizeEditText memeText) {
                        Observable<AutoResizeEditText> obs1 = Observable.just(memeText);
                        Observable<Moderation> obs2 = apiAdapter.moderate(AndroidApplication.getCellophaneHeader(), new MemeRequest(memeText.getText().toString()));
                        // obs1 holds a single item, so zip emits at most one pair per box.
                        Observable<Pair<AutoResizeEditText, Moderation>> obs3 = Observable.zip(obs1, obs2, new Func2<AutoResizeEditText, Moderation, Pair<AutoResizeEditText, Moderation>>() {
                            @Override
                            public Pair<AutoResizeEditText, Moderation> call(AutoResizeEditText memeEditText, Moderation moderation) {
                                return new Pair<>(memeEditText, moderation);
                            }
                        });

                        return obs3;
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets up each box's keyboard so its action key is a done action labelled with the go string.
     * Any editor action on the box starts moderation of all boxes.
     */
    private void showDoneAction(final AutoResizeEditText editText) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeActionLabel(getResources().getString(R.string.go), EditorInfo.IME_ACTION_DONE);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, int actionId, KeyEvent event) {
                // Stays disabled until moderation completes or fails, so finish cannot start a
                // save while texts are being replaced.
                finishButton.setEnabled(false);
                // Moderation starts before the action is classified below, so it runs even for
                // actions that return false.
                subscriptions.add(getModerationObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Pair<AutoResizeEditText, Moderation>>() {

                            @Override
                            public void onCompleted() {
                                finishButton.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only the box whose action fired is emptied, and the
                                // finish button is enabled again.
                                view.setText(""); //clear the text and move on
                                finishButton.setEnabled(true);
                            }

                            @Override
                            public void onNext(Pair<AutoResizeEditText, Moderation> autoResizeEditTextModerationPair) {
                                // Replaces the box's text with the text the moderation result
                                // returns.
                                autoResizeEditTextModerationPair.first.setText(autoResizeEditTextModerationPair.second.getText());
                            }
                        }));

                // Without a key event (a soft keyboard action), done clears focus and hides the
                // keyboard, next and go are consumed, and any other action goes back to the
                // system. With a key event, only IME_NULL, the enter key case, is consumed.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } else if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO) {

                        // Let the system handle all other null KeyEvents
                        return false;
                    }
                } else if (actionId != EditorInfo.IME_NULL) {

                    // Let the system handle all events other than IME_NULL
                    return false;
                } else {
                    // Both the down event and every other action of the enter key end up returning
                    // true.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                }

                return true;
            }
        });
    }

    /**
     * The view binder calls this from the finish button's debounced click; passing true lets
     * finish ask whether to overwrite an existing meme.
     */
    @OnClick(R.id.finishButton)
    void onFinish() {
        finish(true);
    }

    /**
     * Makes the text box outlines transparent and takes focus off the boxes. It then loads the
     * saved meme list and chooses between saving as new and updating in place.
     */
    void finish(final boolean showNewDialog) {
        DMOTracker.INSTANCE.memeCreationEvent("meme_finish", asset);
        List<AutoResizeEditText> memeTextList = new ArrayList<>();
        for (int i = 0; i < percentRelativeLayout.getChildCount(); i++) {
            View tv = percentRelativeLayout.getChildAt(i);
            if (tv instanceof AutoResizeEditText) {
                memeTextList.add((AutoResizeEditText) tv);
                // Outlines become transparent for the saved result; onResume and onMenuClose put
                // them back.
                tv.setBackgroundResource(R.color.transparent);
            }
        }
        //grab focus after making an edit.
        focuthief.requestFocus();

        final List<Asset> memeList;
        // meme_data holds a JSON array of saved Asset objects; a missing or empty value starts an
        // empty list.
        String memeString = preferences.getString("meme_data", "");
        if (!TextUtils.isEmpty(memeString)) {
            Type collectionType = new TypeToken<ArrayList<Asset>>(){}.getType();
            memeList = gson.fromJson(preferences.getString("meme_data", ""), collectionType);
        } else {
            memeList = new ArrayList<>();
        }
        // x ends as the index of the first entry whose memeId equals the asset's, or as the list
        // size when none matches. With three entries and a match at index 1, x is 1 and
        // existingMeme is true; with no match, x is 3 and existingMeme is false. A null memeId on
        // the asset never matches.
        int x = 0;
        for (Asset meme : memeList) {
            if (meme.getMemeId() != null && meme.getMemeId().equals(asset.getMemeId())) {
                break;
            } else {
                x++;
            }
        }
        final int position = x;
        boolean existingMeme = position < memeList.size();

        // The dialog only appears for an existing meme when asked for. The Feed auto-save passes
        // false, so it always saves as new.
        if (existingMeme && showNewDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog = builder.setTitle(R.string.meme_new_update_title)
                    .setMessage(R.string.meme_new_update_message)
                    .setPositiveButton(R.string.meme_new_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // New saves append to the list, so the position argument is unused and
                            // 0 is passed.
                            saveMeme(true, memeList, 0);
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.meme_update_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            saveMeme(false, memeList, position);
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            Util.showDialog(dialog);
        } else {
            saveMeme(true, memeList, 0);
        }
    }

    /**
     * Shows the saving state and moderates every box. The save itself is applied in onCompleted,
     * after each moderated text has been written back.
     */
    private void saveMeme(final boolean saveAsNew, final List<Asset> memeList, final int position) {
        if (saveAsNew) {
            showSaveMsg();
        }
        badge.setVisibility(View.VISIBLE);
        subscriptions.add(getModerationObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<AutoResizeEditText, Moderation>>() {
                    @Override
                    public void onCompleted() {
                        // Set before storing, so back no longer routes through close once the save
                        // has run.
                        finished = true;
                        if (saveAsNew) {
                            hideSaveMsg();
                            // A new random id is set even when the asset already had one, so
                            // saving an existing meme as new leaves the old entry in place and
                            // adds a separate copy.
                            asset.setMemeId(UUID.randomUUID().toString()); //fresh unique id.
                            memeList.add(asset);
                        } else {
                            // Removing and re-adding at the same index keeps the updated entry in
                            // its place in the list.
                            memeList.remove(position);
                            memeList.add(position, asset);
                        }
                        // The list holds this same asset object, so the date set after adding
                        // still reaches toJson below.
                        asset.setEditDate(new Date());

                        final String memeListString = gson.toJson(memeList);
                        preferences.edit().putString("meme_data", memeListString).apply();

                        storeTempImage();
                        badge.setVisibility(View.GONE);
                        scaledImageView.setImageBitmap(bitmap);
                        DMOTracker.INSTANCE.memeCreationEvent("meme_saved", asset);

                        // Saves from My Creations open the creations editor with the saved asset
                        // and end this screen; other journeys open the share menu.
                        if (sourceJourney.equals(SourceJourney.MyCreations)) {
                            Intent intent = new Intent(MemeEditorActivity.this, MyCreationEditorActivity.class);
                            intent.putExtra("meme_asset", asset);
                            startActivity(intent);
                            finish();
                        } else {
                            openShareMenu();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a moderation failure every box is emptied; the watchers copy the
                        // empty text into the TextAreas, and the save still completes through
                        // onCompleted.
                        for (int i = 0; i < percentRelativeLayout.getChildCount(); i++) {
                            View tv = percentRelativeLayout.getChildAt(i);
                            if (tv instanceof AutoResizeEditText) {
                                ((AutoResizeEditText) tv).setText(""); //clear the text and move on
                            }
                        }
                        onCompleted();
                    }

                    @Override
                    public void onNext(Pair<AutoResizeEditText, Moderation> autoResizeEditTextModerationPair) {
                        // Each moderated text replaces its box's text, and the box's watcher then
                        // updates its TextArea.
                        autoResizeEditTextModerationPair.first.setText(autoResizeEditTextModerationPair.second.getText());
                    }
                }));
    }

    /**
     * Switches the screen to sharing: the save and share controls are shown, finish is hidden and
     * the menu opens animated.
     */
    private void openShareMenu() {

        saveMeme.setVisibility(View.VISIBLE);
        shareMenu.setVisibility(View.VISIBLE);
        finish.setVisibility(View.GONE);
        shareMenu.open(true);
        // The promo text is shown only when the asset has one and the promoMessage view exists.
        if (asset.getPromoMessage() != null && promoMessage != null) {
            promoMessage.setText(asset.getPromoMessage());
            promoMessage.setVisibility(View.VISIBLE);
        }
        setOpenShareMenuIcon();

    }

    /**
     * Asks before leaving only when text was edited and not yet saved. Otherwise it records the
     * close and ends the activity straight away.
     */
    private void close(){
        if (!finished && textEdited) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog = builder.setTitle(R.string.meme_leave_title)
                    .setMessage(R.string.meme_leave_msg)
                    .setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DMOTracker.INSTANCE.memeCreationEvent("meme_exitprompt_yes", asset);
                            DMOTracker.INSTANCE.delayedNav("my_creations_edit", "close");
                            finish();
                        }
                    })
                    .setNegativeButton("Nah", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DMOTracker.INSTANCE.memeCreationEvent("meme_exitprompt_no", asset);
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            Util.showDialog(dialog);

        } else {
            DMOTracker.INSTANCE.delayedNav("my_creations_edit", "close");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Both tracking calls fire on every back press, even when close then shows the dialog and
        // the user chooses to stay.
        DMOTracker.INSTANCE.delayedNav("my_creations_edit", "back");
        DMOTracker.INSTANCE.memeCreationEvent("meme_back", asset);
        if (!finished) {
            close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides finish and slides the saved message back to its resting offset over 300 ms.
     */
    protected void showSaveMsg(){

        finish.setVisibility(View.GONE);
        saveMessage.setVisibility(View.VISIBLE);
        saveMessage.setText(Util.SpanMemeText(memeStack.getMemeSavedMessage()));
        saveMessage.animate().setDuration(300).translationY(0);
    }

    protected void hideSaveMsg(){
        // Slides the message down by its own height over 300 ms; its visibility stays VISIBLE.
        saveMessage.animate().setDuration(300).translationY(saveMessage.getHeight());
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_meme_editor;
    }
}
