/*
 * Decides when to ask the user for a Play in-app review and starts that flow. Counters and
 * timestamps live in the private preferences file MyInAppReview. Before the first prompt, every
 * call counts one launch, and the prompt waits for both five launches and three days since the
 * first call. After that, the prompt repeats at most once every 90 days. requestReviewFlow fetches
 * the ReviewInfo asynchronously and launches the flow only when that fetch succeeds.
 */
package com.talrolin.pzpic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import unnamed.DebugLog;

public class InAppReviewHelper {

    // Don't ask again until after 90 days.
    private static final long DAYS_UNTIL_SHOW_AGAIN = 90;
    private static final long DAYS_UNTIL_SHOW_FIRST_TIME = 3;
    private static final long LAUNCHES_UNTIL_SHOW_FIRST_TIME = 5;

    /**
     * Each call counts as one launch, and all preference writes are batched in one editor and
     * applied at the end.
     */
    static void maybeShowReview(Context context, Activity activity) {
        SharedPreferences prefs = context.getSharedPreferences("MyInAppReview", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long mostRecentIARShowedTimeMillis =
                prefs.getLong("mostRecentIARShowedTimeMillis", 0);
        DebugLog.log();

        if (mostRecentIARShowedTimeMillis == 0) {
            // The review has not been shown yet.
            long launchCount = prefs.getLong("launchCount", 0);
            launchCount++;
            editor.putLong("launchCount", launchCount);

            Long firstLaunchTimeMillis =
                    prefs.getLong("firstLaunchTimeMillis", 0);
            if (firstLaunchTimeMillis == 0) {
                firstLaunchTimeMillis = System.currentTimeMillis();
                editor.putLong("firstLaunchTimeMillis",
                        firstLaunchTimeMillis);
            }

            // The day constants are long, so the product is computed in long; 90 days is
            // 7,776,000,000 ms, past the int range.
            long showFirstTimeAppLaunchMillis = firstLaunchTimeMillis +
                    DAYS_UNTIL_SHOW_FIRST_TIME * 24 * 60 * 60 * 1000;

            // Example: first call at time T; the fifth call at T plus one day meets the count but
            // not the date, so the first call after T plus three days shows the prompt.
            if (launchCount >= LAUNCHES_UNTIL_SHOW_FIRST_TIME) {
                if (System.currentTimeMillis() >= showFirstTimeAppLaunchMillis) {
                    // The show time is stored before the asynchronous request, so a failed or
                    // declined flow still starts the 90-day wait.
                    editor.putLong("mostRecentIARShowedTimeMillis",
                            System.currentTimeMillis());
                    requestReviewFlow(context, activity);
                }
            }
        } else {
            long showAgainAppLaunchMillis = mostRecentIARShowedTimeMillis +
                    DAYS_UNTIL_SHOW_AGAIN * 24 * 60 * 60 * 1000;
            if (System.currentTimeMillis() >= showAgainAppLaunchMillis) {
                editor.putLong("mostRecentIARShowedTimeMillis",
                        System.currentTimeMillis());
                requestReviewFlow(context, activity);
            }
        }
        editor.apply();
    }

    static void requestReviewFlow(Context context, Activity activity) {
        ReviewManager reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    DebugLog.log();
                    flow.addOnCompleteListener(flowTask -> {
                        // The flow has finished.
                        DebugLog.log();
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    DebugLog.log();
                }
            } catch (Exception e) {
                DebugLog.log();
            }
        });
    }
}
