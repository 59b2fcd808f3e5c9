/*
 * Checks when InAppReviewHelper asks for a review: the first request needs both five launches and
 * three days since the first launch, and later requests wait ninety days. The times are written
 * into its preferences relative to the current clock, so the tests do not depend on the date.
 */
package com.talrolin.pzpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewHelperTest {
    /**
     * The L suffix keeps the arithmetic in long; 89 days in milliseconds is about 7.7 billion,
     * beyond the int range.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MyInAppReview", Context.MODE_PRIVATE);

    private long launch() {
        // The second argument is null here, and idling the main looper runs whatever the helper
        // posted; the result is 0 while no request has been recorded.
        InAppReviewHelper.maybeShowReview(context, null);
        ShadowLooper.idleMainLooper();
        return prefs.getLong("mostRecentIARShowedTimeMillis", 0);
    }

    @Test
    public void firstRequestNeedsFiveLaunchesAndThreeDays() {
        for (int i = 0; i < 4; i++) {
            assertEquals(0, launch());
        }
        assertEquals(4, prefs.getLong("launchCount", 0));

        prefs.edit().putLong("firstLaunchTimeMillis", System.currentTimeMillis() - 2 * DAY).apply();
        // Five launches but only two days: still no request.
        assertEquals(0, launch());
        prefs.edit().putLong("firstLaunchTimeMillis", System.currentTimeMillis() - 3 * DAY).apply();
        // At three days the sixth launch records a request time within the last day, and the
        // launch count stays at 6.
        assertTrue(launch() > System.currentTimeMillis() - DAY);
        assertEquals(6, prefs.getLong("launchCount", 0));
    }

    @Test
    public void nextRequestComesNinetyDaysLater() {
        long requested = System.currentTimeMillis() - 89 * DAY;
        prefs.edit().putLong("mostRecentIARShowedTimeMillis", requested).apply();
        // 89 days after the last request the stored time is unchanged.
        assertEquals(requested, launch());

        prefs.edit().putLong("mostRecentIARShowedTimeMillis", requested - 2 * DAY).apply();
        // At 91 days a new request is recorded, and the launch count then reads 0.
        assertTrue(launch() > System.currentTimeMillis() - DAY);
        assertEquals(0, prefs.getLong("launchCount", 0));
    }
}
