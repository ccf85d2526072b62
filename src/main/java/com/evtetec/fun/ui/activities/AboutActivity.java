/*
 * Runs the About screen, reached from the menu. It shows the app version and logs the page view,
 * and it reparses the HTML in several text views. Link views are shown without underlines, and URL
 * spans in the emoji text are turned into click handlers. Every link tap, whether from a tagged
 * view or a span, goes to onLinkClick, which asks for confirmation before opening the URL outside
 * the app. Holding the logo spawns star particles, and the particleSystem field keeps the running
 * emitter from the press until the release.
 */
package com.evtetec.fun.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.ui.particle.ParticleSystem;
import com.evtetec.fun.ui.particle.modifiers.ScaleModifier;
import com.evtetec.fun.ui.wedgits.ClickableSpanNoUnderline;

import java.util.List;

public class AboutActivity extends PureActivity {

    @BindView(R.id.version)
    TextView versionTextView;
    @BindView(R.id.logo)
    ImageView logoImageView;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.emoji)
    TextView emoji;
    /**
     * The same four views are also bound one by one for their click handlers; here their text is
     * treated as HTML in onPostCreate.
     */
    @BindViews({R.id.disneyTextView, R.id.supportTextView, R.id.termsOfUseTextView, R.id.privacyPolicyTextView})
    List<TextView> linkViews;

    /**
     * Holds the continuous emitter started on a logo press; it is null when none is running.
     */
    private ParticleSystem particleSystem;


    @Override
    protected int getContentViewResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showVersionInfo(versionTextView);
        toolbarTitle.setText(getString(R.string.about));
        DMOTracker.INSTANCE.page("menu/about");

        // Each link view's text is parsed as HTML and passed through Util.removeUnderlines. The
        // URL a tap opens comes from the view's tag, not from this markup.
        for (TextView linkTextView : linkViews) {
            Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(linkTextView.getText().toString()));
            Spannable processedText = Util.removeUnderlines(spannedText);
            linkTextView.setText(processedText);
        }
        Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(emoji.getText().toString()));
        // A mutable builder is needed because makeLinkClickable swaps spans in place. getSpans
        // collects every URLSpan across the whole text.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spannedText);
        URLSpan[] urls = strBuilder.getSpans(0, spannedText.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        emoji.setText(strBuilder);
        // ClickableSpan only gets tap events when the TextView uses a LinkMovementMethod.
        emoji.setMovementMethod(new LinkMovementMethod());

        logoImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);
                ParticleSystem psLong;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Any emitter still left from an earlier press is stopped before the field
                        // is replaced.
                        if (particleSystem != null)
                            particleSystem.stopEmitting();
                        // This burst fires once and is not stored, so nothing later stops it.
                        psLong = new ParticleSystem(AboutActivity.this, 500, R.drawable.ic_fab_star, 3000);
                        psLong.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, -0.02f)
                                .setAcceleration(0.00003f, 90)
                                .setInitialRotationRange(0, 360)
                                .setRotationSpeed(120)
                                .setFadeOut(2000)
                                .addModifier(new ScaleModifier(0f, 1.5f, 0, 1500))
                                .oneShot(v, 16);
                        // The continuous emitter is kept in the field so that ACTION_UP can stop
                        // it.
                        particleSystem = new ParticleSystem(AboutActivity.this, 1000, R.drawable.ic_fab_star, 3000);
                        particleSystem.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, -0.02f)
                                .setAcceleration(0.00003f, 90)
                                .setInitialRotationRange(0, 360)
                                .setRotationSpeed(120)
                                .setFadeOut(2000)
                                .addModifier(new ScaleModifier(0f, 1.5f, 0, 1500))
                                .setMaxParticlesPerSecond(50, 5000)
                                .emitWithGravity(v, Gravity.TOP, 8);
                        return true;
                    // Move events are consumed without any effect.
                    case MotionEvent.ACTION_MOVE:
                        if (particleSystem != null)
                            ;
                        return true;
                    // Releasing the press stops emission and clears the field, so the next press
                    // starts fresh.
                    case MotionEvent.ACTION_UP:
                        if (particleSystem != null) {
                            particleSystem.stopEmitting();
                            particleSystem = null;
                        }
                        return true;
                }
                // Every action returns true. Consuming ACTION_DOWN keeps the rest of the gesture
                // coming to this listener.
                return true;
            }
        });
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The span's range and flags are read before removeSpan below, because a span that has
        // been removed no longer reports a position.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        // The replacement span sends the URL to onLinkClick instead of opening it directly, so
        // span links get the same confirmation as the tagged views.
        ClickableSpanNoUnderline clickable = new ClickableSpanNoUnderline() {
            public void onClick(View view) {
                AboutActivity.this.onLinkClick(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Reads versionName from the package manager. If the lookup throws any exception, the text
     * falls back to "Version n/a".
     */
    protected void showVersionInfo(TextView textView) {
        String versionName = "n/a";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // nothing - n/a version name
        }
        textView.setText(String.format("Version %s", versionName));
    }

    @Override
    public void onBackPressed() {
        // Logs the back navigation and closes the screen.
        DMOTracker.INSTANCE.delayedNav("back", "menu/about");
        finish();
    }

    @OnClick(R.id.disneyTextView)
    void onDisney(View v) {
        DMOTracker.INSTANCE.gameEvent("select_publisher", "menu/about", null);
        // The view's tag must hold the URL as a String, and that value is what the dialog offers
        // to open. The three handlers below work the same way.
        onLinkClick((String) v.getTag());
    }

    @OnClick(R.id.supportTextView)
    void onSupport(View v) {
        DMOTracker.INSTANCE.gameEvent("select_support", "menu/about", null);
        onLinkClick((String) v.getTag());
    }

    @OnClick(R.id.termsOfUseTextView)
    void onTermsOfUse(View v) {
        DMOTracker.INSTANCE.gameEvent("select_terms", "menu/about", null);
        onLinkClick((String) v.getTag());
    }

    @OnClick(R.id.privacyPolicyTextView)
    void onPrivacy(View v) {
        DMOTracker.INSTANCE.gameEvent("select_privacy", "menu/about", null);
        onLinkClick((String) v.getTag());
    }


    /**
     * Shows a confirmation dialog naming the URL and logs which button was chosen. On OK,
     * Util.openUrl is tried; if it returns false, a permission dialog is shown instead.
     */
    private void onLinkClick(final String url) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.open_external_link)
                .setMessage(getString(R.string.open_link_msg, url))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DMOTracker.INSTANCE.gameEvent("open_url_external_ok", url, null);
                        if (!Util.openUrl(AboutActivity.this, url)) {
                            Util.showPermissionDialog(AboutActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DMOTracker.INSTANCE.gameEvent("open_url_external_cancel", url, null);
                        dialog.dismiss();
                    }
                }).create();
        // keep the dialog unfocusable while showing so the system bars stay hidden
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.show();
        // The window's decor view exists once show() has run, so the immersive flags are applied
        // at this point.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The focus block is lifted once the immersive flags are in place, so the dialog can take
        // input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Reapplies the activity's system UI setting through the inherited
                // setSystemUiVisibility once the dialog closes.
                setSystemUiVisibility();
            }
        });

    }


}
