/*
 * Tests the KeyframeEngine operations that MainActivity relies on: segment interpolation, scaled
 * and clamped preview rectangles, transition steps, the watermark blend and the output file name.
 * The engine comes from getInstance, so keyframes are cleared before each test.
 */
package com.talrolin.pzpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.bytedeco.javacpp.indexer.UByteIndexer;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.Scalar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric, so that JavaCV's natives load in the one sandbox class loader. */
@RunWith(RobolectricTestRunner.class)
public class KeyframeEngineTest {
    private final KeyframeEngine engine = KeyframeEngine.getInstance();

    @Before
    public void clear() {
        engine.clearKeyframes();
    }

    @Test
    public void buildSegmentsInterpolatesEachConsecutivePair() {
        // Keyframe(x, y, width, height): a 100-pixel move to the right followed by a keyframe
        // identical to the one before it.
        engine.addKeyframe(new Keyframe(0, 0, 100, 75));
        engine.addKeyframe(new Keyframe(100, 0, 100, 75));
        engine.addKeyframe(new Keyframe(100, 0, 100, 75));
        engine.buildSegments();

        // One segment per consecutive pair. The moving one has 100 frames, and its last frame is
        // exactly the second keyframe.
        assertEquals(2, engine.getSegments().size());
        ArrayList<Keyframe> moving = engine.getSegments().get(0);
        assertEquals(100, moving.size());
        Keyframe last = moving.get(99);
        assertEquals(100, last.getX());
        assertEquals(100, last.getWidth());
        assertEquals(75, last.getHeight());
        // Two identical keyframes give an empty segment.
        assertTrue(engine.getSegments().get(1).isEmpty());
    }

    @Test
    public void previewRectsAreScaledAndClampedToTheFrame() {
        // Base width 1000 shown 500 wide gives a scale of 0.5.
        engine.setBaseSize(1000);
        engine.updateScale(500);
        engine.setFrameSize(300, 300);
        engine.addKeyframe(new Keyframe(100, 100, 400, 300));
        engine.addKeyframe(new Keyframe(400, 400, 400, 300));

        ArrayList<Rect> rects = engine.getPreviewRects();
        // The first keyframe halves to 50,50 and 200x150. The second would start at 200,200 and
        // reach 300,350, so it is clipped to 100x100 inside the 300x300 frame.
        assertRect(rects.get(0), 50, 50, 200, 150);
        assertRect(rects.get(1), 200, 200, 100, 100);
    }

    @Test
    public void computeTransitionStepsWithDistanceOverSpeed() {
        // The top-left corner moves 240 by 180, 300 pixels, which is 3 seconds at 100 pixels a
        // second, or 90 steps. Each step adds 240/90 to x, 2 to y and -40/90 to the width.
        TransitionParams tp = engine.computeTransition(new Rect(0, 0, 100, 100), new Rect(240, 180, 60, 100), 100);
        assertEquals(90, tp.steps);
        assertEquals(240f / 90, tp.dx, 1e-4);
        assertEquals(2, tp.dy, 1e-4);
        assertEquals(-40f / 90, tp.dWidth, 1e-4);
    }

    @Test
    public void blendOverlayDrawsOpaquePixelsAtTheBottomWithChannelsSwapped() {
        // A 3x4 background and a 2x6 overlay that is transparent except for opaque columns 2 and
        // 3.
        Mat background = new Mat(3, 4, opencv_core.CV_8UC3, new Scalar(10, 20, 30, 0));
        Mat overlay = new Mat(2, 6, opencv_core.CV_8UC4, new Scalar(0, 0, 0, 0));
        overlay.colRange(2, 4).put(new Scalar(200, 100, 50, 255));

        engine.blendOverlay(background, overlay);
        UByteIndexer idx = background.createIndexer();
        // The overlay covers the bottom two rows, and its opaque columns land on background
        // columns 0 and 1 with channels 0 and 2 swapped; the top row and column 2 keep their
        // colour.
        assertPixel(idx, 1, 0, 50, 100, 200);
        assertPixel(idx, 2, 1, 50, 100, 200);
        assertPixel(idx, 2, 2, 10, 20, 30);
        assertPixel(idx, 0, 0, 10, 20, 30);

        Mat narrow = new Mat(2, 3, opencv_core.CV_8UC4, new Scalar(200, 100, 50, 255));
        Mat untouched = new Mat(3, 4, opencv_core.CV_8UC3, new Scalar(10, 20, 30, 0));
        engine.blendOverlay(untouched, narrow);
        // A fully opaque overlay 3 columns wide leaves the bottom-left pixel as it was.
        assertPixel(untouched.createIndexer(), 2, 0, 10, 20, 30);
    }

    @Test
    public void outputFileNameCarriesTheTime() {
        // The name is PZPIC_ followed by groups of 8, 6 and 3 digits and the .mp4 extension.
        assertTrue(engine.createOutputFileName().matches("PZPIC_\\d{8}_\\d{6}_\\d{3}\\.mp4"));
    }

    private static void assertRect(Rect rect, int x, int y, int width, int height) {
        assertEquals(x, rect.x());
        assertEquals(y, rect.y());
        assertEquals(width, rect.width());
        assertEquals(height, rect.height());
    }

    /**
     * Compares the three channels of the pixel at the given row and column.
     */
    private static void assertPixel(UByteIndexer idx, int row, int col, int c0, int c1, int c2) {
        assertEquals(c0, idx.get(row, col, 0));
        assertEquals(c1, idx.get(row, col, 1));
        assertEquals(c2, idx.get(row, col, 2));
    }
}
