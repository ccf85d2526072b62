/*
 * Binds the meme editor screen's views into the activity's fields after the parent binder has done
 * its own binding. It also attaches a debounced click handler to the finish button that calls
 * onFinish. bind looks up each required view by id and casts it where the field has a concrete
 * widget type. It records the finish button in the unbinder so its listener can be removed later.
 * The unbinder from createUnbinder reverses this: it lets the parent unbind first, then drops the
 * click listener and nulls every field this binder set.
 */
package com.evtetec.fun.ui.activities;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class MemeEditorActivity$$ViewBinder<T extends MemeEditorActivity> extends MemeEditorAbsActivity$$ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        // The parent's bind gets its unbinder from createUnbinder, which is overridden below to
        // return this InnerUnbinder, so the cast holds.
        InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.percent_relative_layout, "field 'percentRelativeLayout'");
        target.percentRelativeLayout = finder.castView(view, R.id.percent_relative_layout, "field 'percentRelativeLayout'");
        view = finder.findRequiredView(source, R.id.finishButton, "field 'finishButton' and method 'onFinish'");
        target.finishButton = finder.castView(view, R.id.finishButton, "field 'finishButton'");
        // Stored so that unbind can remove the click listener from this same view.
        unbinder.finishButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFinish();
            }
        });
        // finish, focuthief and badge are plain View fields, so they are assigned directly without
        // castView.
        view = finder.findRequiredView(source, R.id.finish, "field 'finish'");
        target.finish = view;
        view = finder.findRequiredView(source, R.id.make_meme, "field 'makeMeme'");
        target.makeMeme = finder.castView(view, R.id.make_meme, "field 'makeMeme'");
        view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.focus_thief, "field 'focuthief'");
        target.focuthief = view;
        view = finder.findRequiredView(source, R.id.save_message, "field 'saveMessage'");
        target.saveMessage = finder.castView(view, R.id.save_message, "field 'saveMessage'");
        view = finder.findRequiredView(source, R.id.badge, "field 'badge'");
        target.badge = view;
        return unbinder;
    }

    @Override protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends MemeEditorActivity> extends MemeEditorAbsActivity$$ViewBinder.InnerUnbinder<T> {
        View finishButtonView;

        protected InnerUnbinder(T target) {
            super(target);
        }

        @Override protected void unbind(T target) {
            // Parent fields are released first, then the ones this binder assigned.
            super.unbind(target);

            target.percentRelativeLayout = null;
            finishButtonView.setOnClickListener(null);
            target.finishButton = null;
            target.finish = null;
            target.makeMeme = null;
            target.imageView = null;
            target.focuthief = null;
            target.saveMessage = null;
            target.badge = null;
        }
    }
}
