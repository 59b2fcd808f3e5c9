/*
 * Drives MainActivity under Robolectric: the pick result, touch drags, the ratio, undo and clear
 * buttons, the preview animation, the recorded video and the first-launch intro. The picture is a
 * 40x30 JPEG tagged with EXIF orientation 6, so it decodes as 30x40. The engine is read through
 * the activity's field, and the preview's private source rectangle is read by reflection.
 */
package com.talrolin.pzpic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.opencv.opencv_core.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /** Starts the app as a returning user, past the first launch's intro. */
    private void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Takes the intro intent that a fresh install starts, so that later checks see only the
        // intents they cause.
        shadowOf(activity).getNextStartedActivity();
    }

    private void pick(Uri picture) {
        activity.findViewById(R.id.btn_pick).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertArrayEquals(AppConstants.imageMimeTypes, request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // The chooser's result is fed back as if the user picked the given URI.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private void pickPicture() throws Exception {
        pick(ImageUtilsTest.jpeg(File.createTempFile("pic", ".jpg"), 6));
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN and ACTION_UP are sent, the two events that onPreviewTouch reads.
        activity.previewView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        activity.previewView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A drag between two points given in picture pixels. */
    private void dragInPicture(int x0, int y0, int x1, int y1) {
        float scale = activity.engine.getScale();
        // Multiplying by the scale lets onPreviewTouch's division and rounding return the given
        // picture pixels.
        drag(x0 * scale, y0 * scale, x1 * scale, y1 * scale);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void dragsAddKeyframesOfTheChosenRatio() throws Exception {
        launch();
        pickPicture();
        assertEquals(30, activity.image.cols());
        assertEquals(40, activity.image.rows());
        // A purely vertical drag adds no keyframe.
        drag(10, 10, 10, 80);
        dragInPicture(2, 3, 22, 30);
        // A drag from bottom-right to top-left still gives a keyframe, so three drags give two
        // keyframes.
        dragInPicture(20, 10, 8, 3);
        ArrayList<Keyframe> keyframes = activity.engine.getKeyframes();
        assertEquals(2, keyframes.size());
        Keyframe first = keyframes.get(0);
        assertEquals(2, first.getX());
        assertEquals(3, first.getY());
        assertEquals(20, first.getWidth());
        // Width 20 at the first ratio gives height 15.
        assertEquals(15, first.getHeight());

        click(R.id.btn_ratio);
        assertEquals(AppConstants.aspectRatios[1], first.getAspectRatio(), 0);
        assertEquals(15, first.getHeight());
        assertEquals(27, first.getWidth());
        // The next ratio keeps height 15 and the centre near x 12, so width 27 starts the frame at
        // -1.
        assertEquals(-1, first.getX());

        click(R.id.btn_undo);
        assertEquals(1, activity.engine.getKeyframeCount());
        click(R.id.btn_clear);
        assertEquals(0, activity.engine.getKeyframeCount());
    }

    @Test
    public void makeVideoRecordsEveryFrameAndOpensIt() throws Exception {
        launch();
        pickPicture();
        dragInPicture(2, 2, 22, 2);
        dragInPicture(5, 6, 25, 6);
        click(R.id.btn_make_video);

        Intent opened = null;
        // Waits up to 600 times 50 ms for the worker thread, idling the main looper so that the
        // posted startActivity runs.
        for (int i = 0; i < 600 && opened == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(VideoViewActivity.class.getName(), opened.getComponent().getClassName());
        Uri video = opened.getParcelableExtra("newVideoUri");
        assertEquals("com.talrolin.pzpic.fileprovider", video.getAuthority());
        // The file is found again in the app's Movies folder from the URI's last segment.
        File file = new File(activity.getExternalFilesDir("Movies"), video.getLastPathSegment());

        // One frame for the first keyframe plus the moving segment's frames; the grabber counts
        // them back from the file.
        int expected = 1 + activity.engine.getSegments().get(0).size();
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file)) {
            grabber.start();
            // The first ratio records at 1440x1080.
            assertEquals(1440, grabber.getImageWidth());
            assertEquals(1080, grabber.getImageHeight());
            int frames = 0;
            while (grabber.grabImage() != null) {
                frames++;
            }
            assertEquals(expected, frames);
        }
    }

    @Test
    public void previewStepsFromOneKeyframeToTheNext() throws Exception {
        launch();
        pickPicture();
        dragInPicture(2, 2, 12, 2);
        dragInPicture(12, 20, 28, 20);
        ArrayList<Rect> rects = activity.engine.getPreviewRects();
        Field field = BitmapPreviewView.class.getDeclaredField("sourceRect");
        field.setAccessible(true);
        // The same Rect object taken by reflection is reread after every step.
        android.graphics.Rect source = (android.graphics.Rect) field.get(activity.previewView);

        click(R.id.btn_preview);
        // The first step is shown at once, before any delay.
        assertEquals(rects.get(0).x(), source.left);
        assertEquals(rects.get(0).y(), source.top);
        assertEquals(rects.get(0).width(), source.width());
        android.graphics.Rect last = null;
        // The loop steps 33 ms at a time until showPicture's (0,0) source returns, keeping the
        // step before it.
        while (source.left != 0 || source.top != 0) {
            last = new android.graphics.Rect(source);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 30));
        }
        // The last animated step equals the second keyframe's preview rectangle.
        assertEquals(rects.get(1).x(), last.left);
        assertEquals(rects.get(1).y(), last.top);
        assertEquals(rects.get(1).width(), last.width());
        // At the end the source spans the whole preview bitmap again.
        assertEquals(activity.previewBitmap.getWidth(), source.width());
    }

    @Test
    public void refusesAnUnreadablePictureAndAVideoWithoutKeyframes() throws Exception {
        launch();
        pick(Uri.fromFile(new File("/no/such.jpg")));
        // The missing file shows a toast and leaves image null.
        assertEquals(activity.getString(R.string.picture_unreadable), ShadowToast.getTextOfLatestToast());
        assertNull(activity.image);

        pickPicture();
        // With a picture but no keyframes, make video shows a toast and opens nothing.
        click(R.id.btn_make_video);
        assertEquals(activity.getString(R.string.need_picture_and_keyframe), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void introOpensOnTheFirstLaunchOnly() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // On the first launch the intro opens, and the review helper has counted a launch.
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(activity.getSharedPreferences("MyInAppReview", 0).getLong("launchCount", 0) > 0);

        activity = Robolectric.setupActivity(MainActivity.class);
        // The firstLaunch flag stays stored, so a second activity starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
