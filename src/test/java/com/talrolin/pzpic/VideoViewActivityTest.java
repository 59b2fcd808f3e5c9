/*
 * Tests the screen that plays a finished video: the end dialog, replay, the hashtags copied to the
 * clipboard and sharing. Before each test the video is paused and its completion listener is fired
 * by hand, and the dialog it shows is kept for the test.
 */
package com.talrolin.pzpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    private final Uri uri = Uri.parse("content://com.talrolin.pzpic.fileprovider/movies/PZPIC_test.mp4");
    private VideoViewActivity activity;
    private Dialog dialog;

    @Before
    public void playToTheEnd() {
        Intent intent = new Intent().putExtra("newVideoUri", uri);
        // The video URI arrives as the newVideoUri extra, as MainActivity sends it.
        activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(uri.toString(), video.getVideoURIString());
        // Completion is simulated by calling the listener directly, so playback never really has
        // to end.
        activity.videoView.pause();
        video.getOnCompletionListener().onCompletion(null);
        dialog = ShadowDialog.getLatestDialog();
    }

    private Intent sharedBy(int id) {
        dialog.findViewById(id).performClick();
        // Each share button starts a chooser; the intent that is really sent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void completionOffersReplayAndCopiesHashtags() {
        assertTrue(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Completion has already put AppConstants.shareHashtags on the clipboard by the time the
        // dialog shows.
        assertEquals(AppConstants.shareHashtags, clipboard.getPrimaryClip().getItemAt(0).getText());

        dialog.findViewById(R.id.tv_replay).performClick();
        assertFalse(dialog.isShowing());
        // Replay closes the dialog and starts the video again.
        assertEquals(ShadowVideoView.START, shadowOf(activity.videoView).getCurrentVideoState());
    }

    @Test
    public void sharesTheVideoToOneAppOrAny() {
        Intent send = sharedBy(R.id.iv_instagram);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // This icon sends to one app's package, with a video type and the content URI as the
        // stream.
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Others leaves the package unset, so any app can receive the video.
        assertNull(sharedBy(R.id.tv_others).getPackage());
    }
}
