/*
 * Stages added rows and then animates them, with two lists as shared state: animateAdd moves a
 * view into its start pose and queues it in pendingAdds, runPendingAnimations moves the queue into
 * runningAdds and starts one property animation per view, and each animation's end removes it and
 * reports it. endAnimation and endAnimations flush both lists early, and isRunning counts them on
 * top of the default animator's own work.
 */
package com.evtetec.fun.ui.views;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator that lets added items fall into place from a quarter of their height above while
 * fading in, timed by the given interpolator. Removes, moves and changes keep the default
 * animations.
 */
public class FadeInDownAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();

    public FadeInDownAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Finishing any earlier animation first keeps a re-added holder from sitting in
        // pendingAdds twice or starting from a half-animated pose.
        endAnimation(holder);
        View view = holder.itemView;
        // A 200 px tall row starts 50 px above its slot.
        view.setTranslationY(-view.getHeight() * .25f);
        view.setAlpha(0);
        pendingAdds.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        // Works on a copy and empties the queue first, so every queued holder has left pendingAdds
        // before its animation starts.
        List<RecyclerView.ViewHolder> adds = new ArrayList<>(pendingAdds);
        pendingAdds.clear();
        for (final RecyclerView.ViewHolder holder : adds) {
            runningAdds.add(holder);
            ViewCompat.animate(holder.itemView)
                    .translationY(0)
                    .alpha(1)
                    .setDuration(getAddDuration())
                    .setInterpolator(interpolator)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(View view) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            // A cancelled add is put straight into its final pose instead of being
                            // left mid-fall.
                            reset(view);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // The view's animator is reused by later animations on the same view,
                            // so this listener is cleared before it can fire for them.
                            ViewCompat.animate(view).setListener(null);
                            runningAdds.remove(holder);
                            dispatchAddFinished(holder);
                            // Only the animation that leaves nothing running reports that all
                            // animations are finished.
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    })
                    .start();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        ViewCompat.animate(item.itemView).cancel();
        // A pending add has no listener yet, so it is reset and reported finished here.
        if (pendingAdds.remove(item)) {
            reset(item.itemView);
            dispatchAddFinished(item);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        // Walks backwards, so removing by index does not shift the entries still to be visited.
        for (int i = pendingAdds.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingAdds.remove(i);
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        for (int i = runningAdds.size() - 1; i >= 0; i--) {
            ViewCompat.animate(runningAdds.get(i).itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !runningAdds.isEmpty() || super.isRunning();
    }

    private void reset(View view) {
        view.setTranslationY(0);
        view.setAlpha(1);
    }
}
