/*
 * Drives IntroActivity's slides through its buttons and checks the titles, the indicator dot
 * colours and that Skip or Done finishes the activity. Buttons are found by their visible text in
 * the decor view, and the title is read from the current fragment's view.
 */
package com.talrolin.pzpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private static void click(IntroActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text contained in a view, so the first match is taken as
        // the button.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String slideTitle(IntroActivity activity) {
        View slide = activity.getSupportFragmentManager().getFragments().get(0).getView();
        // Takes the first child of the slide's root view to be the title TextView.
        return ((TextView) ((ViewGroup) slide).getChildAt(0)).getText().toString();
    }

    @Test
    public void fiveSlidesInOrderThenDone() {
        IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
        int[] titles = {R.string.app_name, R.string.aspect_ratio, R.string.pan_zoom, R.string.keyframe, R.string.delay};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), slideTitle(activity));
            if (i < titles.length - 1) {
                // Clicks the next-slide button after every slide except the last.
                click(activity, "\u2192");
            }
        }
        // Reaching the last slide does not finish the activity; only Done does.
        assertFalse(activity.isFinishing());
        click(activity, "Done");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void indicatorDotsUseTheIndicatorColours() {
        IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
        ArrayList<View> dots = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(dots, "\u25CF", View.FIND_VIEWS_WITH_TEXT);
        // The first dot takes the default text colour and the second view_gray, with the first
        // slide showing.
        assertEquals(activity.getColor(R.color.default_text), ((TextView) dots.get(0)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.view_gray), ((TextView) dots.get(1)).getCurrentTextColor());
    }

    @Test
    public void skipFinishes() {
        IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
        click(activity, "Skip");
        assertTrue(activity.isFinishing());
    }
}
