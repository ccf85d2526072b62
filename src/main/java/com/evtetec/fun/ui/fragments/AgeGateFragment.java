/*
 * Asks the user for their age and hands it to AgeGatePresenter, which validates it and calls back
 * either done or showError. Views and listeners are set up in onViewCreated, but the presenter is
 * injected only in onActivityCreated, so the listeners depend on that step having run before any
 * input. The done button is enabled only while checkAge returns a positive value. On success the
 * keyboard is hidden and the host's FragmentCallback is notified; a no-op callback stands in when
 * the activity does not implement it or the fragment is detached.
 */
package com.evtetec.fun.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.di.components.AgeGateComponent;
import com.evtetec.fun.ui.presenters.AgeGatePresenter;
import com.evtetec.fun.ui.views.AgeGateView;

import javax.inject.Inject;

public class AgeGateFragment extends BaseFragment implements AgeGateView {

    @BindView(R.id.edit_age) EditText editAge;
    @BindView(R.id.done) TextView done;

    @Inject AgeGatePresenter presenter;
    @Inject AndroidApplication application;

    public AgeGateFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_age_gate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DMOTracker.INSTANCE.page("age_gate");
        editAge.setTransformationMethod(new NumericKeyBoardTransformationMethod());
        editAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked on every edit, so done stays disabled until checkAge returns a value
                // above zero for the current text.
                done.setEnabled(presenter.checkAge(s.toString()) > 0);
            }
        });

        editAge.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Uses the same positive check as the button, so the keyboard's done action
                    // cannot submit text that the button would refuse.
                    if (presenter.checkAge(editAge.getText().toString()) > 0) {
                        onDone();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    private void initialize() {
        // The component comes from the host, so injection waits until the activity exists;
        // presenter is null before this call.
        getComponent(AgeGateComponent.class).inject(this);
        presenter.setView(this);
    }

    @OnClick(R.id.done)
    void onDone() {
        // The presenter decides whether to call done() or showError(...) on this view.
        presenter.done(editAge.getText().toString());
    }

    @Override public void done() {
        InputMethodManager imm =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editAge.getWindowToken(), 0);
        // callback is either the host activity or the no-op fallback.
        callback.done();
    }

    @Override public void showError(String errorMessage) {
        editAge.setError(errorMessage);
    }

    @Override public Context getContextCompat() {
        return getActivity();
    }

    public void showKeyboard() {
        // Delayed by 100 ms; the check inside handles the case where the fragment has been
        // detached or its view unbound by then.
        editAge.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && editAge != null) {
                    editAge.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editAge, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 100);
    }

    // region Member classes
    private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            return source;
        }
    }

    public interface FragmentCallback {
        /**
         * Called when age is successfully entered
         */
        void done();
    }

    // endregion

    // region Fields and Constants
    private final FragmentCallback dummyCallback = new FragmentCallback() {
        @Override public void done() {
            // nothing
        }
    };
    /**
     * Never null: starts as the no-op and is reset to it on detach.
     */
    private FragmentCallback callback = dummyCallback;
    // endregion

    @Override public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the interface, the no-op stays in place and a
        // successful entry only hides the keyboard.
        if (activity instanceof FragmentCallback) {
            callback = (FragmentCallback) activity;
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        callback = dummyCallback;
    }
}
