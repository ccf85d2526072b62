/*
 * Shows a meme image with editable caption boxes laid over it, one AutoResizeEditText per text
 * area of the asset, placed by percentages inside a PercentRelativeLayout. Tapping make-meme
 * focuses the first box, and focusing any box swaps that button for the finish panel and raises
 * the keyboard. A keyboard action or the finish button sends every box's text to the moderation
 * endpoint and replaces each box's text with the returned text. After a finish, the text is copied
 * into the asset's text areas and the meme editor opens. Page callbacks reset the text and the
 * state, and pending requests live in one CompositeSubscription that is cleared when the page is
 * left or destroyed.
 */
package com.evtetec.fun.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.models.LayoutFrameItem;
import com.evtetec.fun.network.models.MemeRequest;
import com.evtetec.fun.network.models.Moderation;
import com.evtetec.fun.network.models.TextArea;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.Navigator;
import com.evtetec.fun.ui.activities.BaseActivity;
import com.evtetec.fun.ui.activities.MemeEditorAbsActivity;
import com.evtetec.fun.ui.models.MemeStack;
import com.evtetec.fun.ui.wedgits.AutoResizeEditText;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ScribableImageFragment extends ImageFragment {

    @BindView(R.id.make_meme)
    Button makeMeme;
    @BindView(R.id.percent_relative_layout)
    PercentRelativeLayout percentRelativeLayout;

    @BindView(R.id.finishButton)
    Button finishButton;
    @BindView(R.id.finish)
    View finish;

    @BindView(R.id.focus_thief)
    View focusThief;

    /**
     * Set to the first box setupEdits creates. It stays null until setupEdits runs, and it stays
     * null when the asset has no text areas.
     */
    EditText firstTextBox;

    /**
     * Becomes true only when onFinish's moderation completes. pageUnselected reads it to decide
     * whether to wipe the text, then resets it.
     */
    private boolean finished;
    /**
     * Created in onCreate rather than with the view, so it outlives view recreation. Because
     * clear() is used instead of unsubscribe(), it keeps accepting new subscriptions.
     */
    private CompositeSubscription subscriptions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This inherited flag is turned off for this fragment before the layout is inflated.
        showShareAndHeart = false;
        return inflater.inflate(R.layout.fragment_scribable_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupMemeView returns early if makeMeme is still unbound or there is no meme stack.
        setupMemeView();
    }

    @Override
    public void pageSelected(int pagePositionDelta) {
        // Selecting a page only resets the finish flag. Text is reset when the fragment is shown.
        finished = false;
    }

    @Override
    public void showingFragment(boolean playAds) {
        super.showingFragment(playAds);
        // Each time the fragment is shown, every box goes back to its default text and stored text
        // is dropped.
        clearText();
    }

    @Override
    public void pageUnselected(int pageChangingTo) {
        // Without a view, the bound fields and the window token are unavailable, so there is
        // nothing to reset.
        if(getView() == null) {
            return;
        }

        // clearText also nulls the asset's stored text. Skipping it after a finish keeps the
        // moderated text that was handed to the editor.
        if(!finished) {
            clearText();
        }
        finished = false;
        finish.setVisibility(View.GONE);
        makeMeme.setVisibility(View.VISIBLE);
        // Cancels moderation still in flight, so late results do not rewrite boxes on a page that
        // is no longer shown.
        subscriptions.clear();
        // An editor action disables the button until moderation ends, and clearing the
        // subscriptions stops that callback from arriving, so the button is re-enabled here.
        finishButton.setEnabled(true);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Casts every child and uses index i for text area i. This relies on setupEdits having added
     * exactly one box per text area, in order.
     */
    private void clearText() {
        for(int i = 0; i < percentRelativeLayout.getChildCount(); i ++) {
            AutoResizeEditText e = (AutoResizeEditText)percentRelativeLayout.getChildAt(i);
            asset.getTextAreas().get(i).setText(null);
            e.setText(asset.getTextAreas().get(i).getDefaultText());
        }
    }

    /**
     * Rebuilds the caption boxes from scratch, so calling it again leaves no stale views behind.
     */
    private void setupEdits() {
        MemeStack memeStack = AndroidApplication.getCurrent().getMemeStack();
        percentRelativeLayout.removeAllViews();
        firstTextBox = null;

        for(final TextArea textArea : asset.getTextAreas()) {
            final AutoResizeEditText editText = new AutoResizeEditText(getActivity());
            if(firstTextBox == null) {
                firstTextBox = editText;
            }
            // The box's placement comes from the frame matching the text area's frame index.
            LayoutFrameItem memeDef = memeStack.getMeme(textArea.getFrameIndex());

            PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
            // Frame values are applied directly as fractions of the parent, in the same units as
            // the fallback below.
            if (memeDef != null) {
                info.heightPercent = memeDef.getHeight();
                info.widthPercent = memeDef.getWidth();
                info.leftMarginPercent = memeDef.getOriginX();
                info.topMarginPercent = memeDef.getOriginY();
            } else {
                // The fallback box is 85% wide and 25% tall, 5% from the left and 37.5% from the
                // top. That centres it vertically (37.5 + 25 + 37.5 = 100) and leaves 10% on the
                // right.
                info.heightPercent = 0.25f;
                info.widthPercent = 0.85f;
                info.leftMarginPercent = 0.05f;
                info.topMarginPercent = 0.375f;
            }

            editText.setLayoutParams(params);
            // Stored text takes priority. A null or empty stored text shows the area's default
            // text as a placeholder.
            if(TextUtils.isEmpty(textArea.getText())) {
                editText.setText(textArea.getDefaultText());
            }
            else {
                editText.setText(textArea.getText());
            }
            editText.setBackgroundResource(R.drawable.dashed_rounded_corner);
            editText.setTextColor(Util.parseColor(textArea.getColor()));
            editText.setScrollContainer(false);
            // Sets up the keyboard done action, whose listener starts moderation of all boxes.
            showDoneAction(editText);
            editText.setTextSize(120);
            editText.setMaxLines(4);

            Decorator.decorate(editText, memeStack.getMemeDefaultFont());

            // Half the default margin is used as padding on all four sides.
            int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin_half);
            editText.setPadding(padding, padding, padding, padding);

            editText.setGravity(Gravity.CENTER);

            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            percentRelativeLayout.addView(editText);

            // Clears the placeholder on a tap. The focus listener below does the same, because
            // with focusableInTouchMode the first tap only gives focus, and only later taps
            // produce clicks.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(textArea.getDefaultText() != null && textArea.getDefaultText().equals(editText.getText().toString())) {
                        editText.setText("");
                    }
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        if(textArea.getDefaultText() != null && textArea.getDefaultText().equals(editText.getText().toString())) {
                            editText.setText("");
                        }
                        // Entering edit mode hides the make-meme button and shows the finish
                        // panel.
                        makeMeme.setVisibility(View.GONE);
                        finish.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        // When a box loses focus, the host activity reapplies its system UI
                        // visibility. The cast requires the host to be a BaseActivity.
                        BaseActivity base = (BaseActivity)getActivity();
                        base.setSystemUiVisibility();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending moderation so callbacks cannot touch the fragment after destruction.
        subscriptions.clear();
    }

    /**
     * The override skips Fragment's default handling of this hint. Visibility is driven by the
     * page callbacks instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Intentionally left empty.
    }

    private void setupMemeView() {
        // A null makeMeme means binding did not set the views, so the screen is left untouched.
        if(makeMeme == null) {
            return;
        }

        Decorator.selectedTheme.applyTo(finishButton);
        Decorator.selectedTheme.applyBackgroundTo(finish);

        MemeStack memeStack = AndroidApplication.getCurrent().getMemeStack();
        // With no meme stack there is no text to show, so neither the image nor the edit boxes are
        // set up.
        if(memeStack == null) {
            return;
        }

        makeMeme.setText(Util.SpanMemeText(memeStack.getMemeStreamCta()));
        // Picasso's fit() resizes the image to imageView's measured size.
        AndroidApplication.getPicasso().load(asset.getUrl()).fit().into(imageView);
        finishButton.setText(Util.SpanMemeText(memeStack.getMemeFinishMessage()));
        finish.setVisibility(View.GONE);
        makeMeme.setVisibility(View.VISIBLE);
        setupEdits();
    }

    /**
     * Collects only the AutoResizeEditText children. Each box's text is read and sent to the
     * moderate endpoint when that box is emitted after subscription. zip pairs each box with its
     * own response, so onNext knows which box to update. Because of flatMap, responses may arrive
     * in any order. The stream completes once every request completes, and the first error ends
     * it. With no boxes it completes at once without any onNext.
     */
    private Observable<Pair<AutoResizeEditText, Moderation>> getModerationObservable() {
        List<AutoResizeEditText> memeTextList = new ArrayList<>();
        for(int i = 0; i < percentRelativeLayout.getChildCount(); i ++) {
            View view = percentRelativeLayout.getChildAt(i);
            if(view instanceof AutoResizeEditText) {
                memeTextList.add((AutoResizeEditText)view);
            }
        }

        Observable<Pair<AutoResizeEditText, Moderation>> memeTextUpdateObservable = Observable.from(memeTextList)
                .flatMap(new Func1<AutoResizeEditText, Observable<Pair<AutoResizeEditText, Moderation>>>() {
                    @Override
                    public Observable<Pair<AutoResizeEditText, Moderation>> call(final AutoResizeEditText editText) {
                        return Observable.zip(Observable.just(editText),
                            apiAdapter.moderate(AndroidApplication.getCellophaneHeader(), new MemeRequest(editText.getText().toString())),
                            new Func2<AutoResizeEditText, Moderation, Pair<AutoResizeEditText, Moderation>>() {
                                @Override
                                public Pair<AutoResizeEditText, Moderation> call(AutoResizeEditText editText, Moderation text) {
                                    return new Pair<>(editText, text);
                                }
                            });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return memeTextUpdateObservable;
    }

    @Override
    public void onImageClick() {
        // NOOP... disable to allow user to enter text.
    }

    /**
     * Makes the keyboard show a done action labelled with the go string. Any editor action from
     * the box starts a moderation pass before the action is examined.
     */
    private void showDoneAction(final AutoResizeEditText editText) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeActionLabel(getResources().getString(R.string.go), EditorInfo.IME_ACTION_DONE);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // Stays disabled until the moderation pass below completes or fails.
                finishButton.setEnabled(false);
                // This subscribe happens on every call, including the key events and actions that
                // the checks below return false for.
                subscriptions.add(getModerationObservable()
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Pair<AutoResizeEditText, Moderation>>() {
                            @Override
                            public void onCompleted() {
                                finishButton.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure, only the box that fired the action is emptied. Other
                                // boxes keep any moderated text already set by onNext.
                                v.setText("");
                                finishButton.setEnabled(true);
                            }

                            @Override
                            public void onNext(Pair<AutoResizeEditText, Moderation> autoResizeEditTextModerationPair) {
                                // Replaces the box's text with the text the moderation response
                                // returned.
                                autoResizeEditTextModerationPair.first.setText(autoResizeEditTextModerationPair.second.getText());
                            }
                        }));
                // A null event means the action came from the soft keyboard. Done drops focus and
                // hides the keyboard, Next and Go are consumed with no further step, and any other
                // action returns false so default handling applies.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT ||
                            actionId == EditorInfo.IME_ACTION_GO) {
                    } else {
                        return false;
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    // A hardware Enter arrives as IME_NULL with an event. Both the down and up
                    // events are consumed.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                } else {
                    // Any other action that comes with a key event is left unconsumed.
                    return false;
                }

                return true;
            }
        });
    }

    @OnClick(R.id.make_meme)
    void onMakeMeme() {
        // Focusing the first box triggers its focus listener, which swaps in the finish panel and
        // shows the keyboard.
        firstTextBox.requestFocus();
    }

    @OnClick(R.id.finishButton)
    void onFinish() {
        // Moving focus to this view takes focus away from whichever box had it, which runs that
        // box's focus-lost branch.
        focusThief.requestFocus();
        subscriptions.add(getModerationObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<AutoResizeEditText, Moderation>>() {
                    @Override
                    public void onCompleted() {
                        // Marked finished first so pageUnselected keeps the text. Each box's text
                        // is then copied into the text area at the same index, and the editor
                        // opens for this asset with the Feed source journey.
                        finished = true;
                        for (int i = 0; i < percentRelativeLayout.getChildCount(); i++) {
                            AutoResizeEditText textView = (AutoResizeEditText) percentRelativeLayout.getChildAt(i);
                            TextArea textArea = asset.getTextAreas().get(i);
                            textArea.setText(textView.getText().toString());
                        }

                        new Navigator().navigateToEditMeme(getActivity(), asset, MemeEditorAbsActivity.SourceJourney.Feed);

                        // Zero enter and exit animations make the switch to the editor instant.
                        getActivity().overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If moderation fails, every box is emptied and onCompleted still runs.
                        // Each text area is then stored as an empty string and the editor opens
                        // anyway.
                        for (int i = 0; i < percentRelativeLayout.getChildCount(); i++) {
                            View child = percentRelativeLayout.getChildAt(i);
                            if(child instanceof AutoResizeEditText) {
                                AutoResizeEditText textView = (AutoResizeEditText) child;
                                textView.setText("");
                            }
                        }
                        onCompleted();
                    }

                    @Override
                    public void onNext(Pair<AutoResizeEditText, Moderation> autoResizeEditTextModerationPair) {
                        // Shows the moderated text, which onCompleted later copies into the asset.
                        autoResizeEditTextModerationPair.first.setText(autoResizeEditTextModerationPair.second.getText());
                    }
                }));


    }
}
