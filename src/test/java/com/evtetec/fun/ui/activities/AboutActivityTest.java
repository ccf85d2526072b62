/*
 * Robolectric tests of the about screen: each test builds the activity through its full setup,
 * drains pending work, then drives its views with clicks, span taps and touch events and checks
 * what gets started or added to the window. Every link check runs through one helper, which
 * expects nothing to start until the confirmation dialog's positive button is pressed. The star
 * test moves the main looper's virtual clock by hand, so its timings follow that clock rather than
 * real time.
 */
package com.evtetec.fun.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.fun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MenuTestSupport.nextStarted;
import static com.evtetec.fun.ui.activities.MenuTestSupport.pressDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Built fresh in setUp for each test, so no test sees another's activity state.
     */
    private AboutActivity activity;

    @Before
    public void setUp() {
        // The shared menu setup runs before the activity is built, so the activity starts under
        // it.
        MenuTestSupport.setUp();
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
    }

    /**
     * Precondition: the link's confirmation dialog is already showing. Fails if anything was
     * started before the confirm, then presses the positive button and expects a view intent whose
     * data equals the parsed address.
     */
    private void assertOpensAfterConfirm(String url) {
        assertNull(nextStarted(activity));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent link = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(url), link.getData());
    }

    @Test
    public void showsTheVersionAndOpensLinksAfterAConfirm() {
        assertEquals("Version 2.1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(activity.getString(R.string.about), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // Each text link keeps its target address in its view tag, so one loop checks them all;
        // the idle after the click lets the dialog appear before the helper presses its button.
        for (int id : new int[]{R.id.disneyTextView, R.id.supportTextView, R.id.termsOfUseTextView, R.id.privacyPolicyTextView}) {
            View link = activity.findViewById(id);
            link.performClick();
            idle();
            assertOpensAfterConfirm((String) link.getTag());
        }

        TextView emoji = activity.findViewById(R.id.emoji);
        Spanned text = (Spanned) emoji.getText();
        // The emoji text carries exactly two clickable spans; the first one's onClick is called
        // directly rather than reached through a touch.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(emoji);
        idle();
        assertOpensAfterConfirm("https://www.example.com/emoji-licence");
    }

    @Test
    public void holdingTheLogoEmitsStarsUntilReleased() {
        View logo = activity.findViewById(R.id.logo);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        long now = SystemClock.uptimeMillis();

        // Down and up use the same point inside the logo, and the press is held for two virtual
        // seconds by advancing the looper, not by sleeping.
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A burst and a stream of stars, each drawn on its own layer over the screen.
        assertEquals(before + 2, content.getChildCount());

        // The up event is stamped 2000 ms after the down to match that clock advance; four more
        // virtual seconds let the star layers finish and be removed.
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(before, content.getChildCount());
        // The content view starts with at least one child, so returning to the starting count
        // shows that only the star layers went away.
        assertTrue(before >= 1);
    }
}
