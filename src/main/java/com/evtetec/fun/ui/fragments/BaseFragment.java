package com.evtetec.fun.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.Utils.RatingsHelper;
import com.evtetec.fun.di.HasComponent;
import com.evtetec.fun.network.ApiAdapter;
import com.evtetec.fun.ui.Decorator;
import com.google.gson.Gson;

import javax.inject.Inject;

/**
 * Base for the app's fragments. It injects the shared services through the application
 * component when attached, binds the views after creation and keeps the theme in step with the
 * application.
 */
public abstract class BaseFragment extends Fragment {

    @Inject
    SharedPreferences preferences;
    @Inject
    Gson gson;
    @Inject
    ApiAdapter apiAdapter;

    protected RatingsHelper ratingsHelper;

    private Unbinder unbinder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Nothing else injects the fragments, so each one fills its own fields here.
        AndroidApplication.getApplicationComponent().inject(this);
        ratingsHelper = new RatingsHelper(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Returns true when the fragment consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Applies the application's theme to this fragment's views; the background image only when
     * themeBackground is true.
     */
    public void applyTheme(boolean themeBackground) {
        Decorator.selectedTheme = AndroidApplication.getCurrent().getSelectedTheme();

        View root = getView();
        if (root != null) {
            if (themeBackground) {
                Decorator.selectedTheme.applyBackgroundImageTo(root);
            }
            if (root instanceof ViewGroup) {
                Decorator.decorateChildViews((ViewGroup) root);
            }
        }
    }

    public void themeApplied() {
    }

    /**
     * A null message or a detached fragment shows nothing.
     */
    protected void showToastMessage(String toastMessage) {
        if (toastMessage != null && getActivity() != null) {
            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The component of the host activity, which must implement HasComponent.
     */
    @SuppressWarnings("unchecked")
    protected <C> C getComponent(Class<C> componentType) {
        return componentType.cast(((HasComponent<C>) getActivity()).getComponent());
    }
}
