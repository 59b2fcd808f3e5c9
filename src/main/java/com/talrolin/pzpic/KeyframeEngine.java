/*
 * Holds the app-wide keyframe list and turns it into camera rectangles. buildSegments interpolates
 * each adjacent pair of keyframes into a segment of intermediate rectangles. getPreviewRects maps
 * every keyframe into preview coordinates through scale and clamps it to the frame size.
 * blendOverlay alpha-blends a four-channel overlay onto a frame, and computeTransition plans a
 * straight move between two rectangles. setBaseSize, updateScale and setFrameSize must run before
 * preview rectangles are requested.
 */
package com.talrolin.pzpic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.bytedeco.javacpp.indexer.UByteIndexer;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Point;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.javacv.Parallel;

class KeyframeEngine {
    /**
     * Eager single instance; every caller shares the same lists and settings, and no method
     * synchronizes access.
     */
    private static final KeyframeEngine instance = new KeyframeEngine();

    private float scale;
    private int baseSize;
    private float timeScale;
    private int frameWidth;
    private int frameHeight;

    private final ArrayList<Keyframe> keyframes = new ArrayList<>();
    private final ArrayList<ArrayList<Keyframe>> segments = new ArrayList<>();
    private final ArrayList<Rect> previewRects = new ArrayList<>();

    private KeyframeEngine() {
    }

    static KeyframeEngine getInstance() {
        return instance;
    }

    private float euclideanDistance(int x0, int y0, int x1, int y1) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float pointDistance(Point p, Point q) {
        return euclideanDistance(p.x(), p.y(), q.x(), q.y());
    }

    /**
     * Largest movement of any of the four corners, or change in width or height, used as the step
     * count so no corner moves much more than one pixel per frame. Example: (0,0,400,300) to
     * (100,0,400,300) moves every corner 100, so the result is 100.
     */
    private float maxDifference(Keyframe start, Keyframe end) {
        float[] differences = {
                euclideanDistance(start.getX(), start.getY(), end.getX(), end.getY()),
                euclideanDistance(start.getX(), start.getBottom(), end.getX(), end.getBottom()),
                euclideanDistance(start.getRight(), start.getBottom(), end.getRight(), end.getBottom()),
                euclideanDistance(start.getRight(), start.getY(), end.getRight(), end.getY()),
                Math.abs(end.getWidth() - start.getWidth()),
                Math.abs(end.getHeight() - start.getHeight())
        };
        float max = -1.0f;
        for (int i = 0; i < 6; i++) {
            if (differences[i] > max) {
                max = differences[i];
            }
        }
        return max;
    }

    /**
     * Returns the intermediate rectangles after keyframe0, excluding keyframe0 itself; identical
     * keyframes give an empty segment.
     */
    private ArrayList<Keyframe> interpolate(Keyframe keyframe0, Keyframe keyframe1) {
        int topLeftX0 = keyframe0.getX();
        int topLeftY0 = keyframe0.getY();
        int width0 = keyframe0.getWidth();
        int topLeftX1 = keyframe1.getX();
        int topLeftY1 = keyframe1.getY();
        int width1 = keyframe1.getWidth();

        ArrayList<Keyframe> segment = new ArrayList<>();
        float maxDiff = maxDifference(keyframe0, keyframe1);
        if (maxDiff == 0) {
            return segment;
        }

        float dx = (topLeftX1 - topLeftX0) / maxDiff;
        float dy = (topLeftY1 - topLeftY0) / maxDiff;
        float dWidth = (width1 - width0) / maxDiff;

        // Example: x goes 0 to 100 with the size unchanged. maxDiff is 100, dx is 1, and i runs
        // 1..100, giving 100 frames ending at x=100. A fractional maxDiff is truncated, so the last
        // frame stops short by less than one step. A maxDiff below 1 gives no frames.
        int steps = (int) maxDiff;
        // The last step reaches keyframe1.
        for (int i = 1; i <= steps; i++) {
            int topLeftX = Math.round(topLeftX0 + i * dx);
            int topLeftY = Math.round(topLeftY0 + i * dy);
            int width = Math.round(width0 + i * dWidth);
            // Height comes from the interpolated width and keyframe0's ratio, so every rectangle
            // in the segment keeps the starting shape.
            int height = Math.round(width * keyframe0.getAspectRatio());
            segment.add(new Keyframe(topLeftX, topLeftY, width, height));
        }
        return segment;
    }

    /**
     * Moves a negative origin to 0, then shrinks width and height so the rect ends at the frame
     * edge. Example: with frame width 1080, x 900 and w 300 give w 180, while x -10 with w 500
     * becomes x 0 with w 500.
     */
    private Rect clampRect(int x, int y, int w, int h) {
        x = (x >= 0) ? x : 0;
        y = (y >= 0) ? y : 0;
        w = (x + w <= frameWidth) ? w : frameWidth - x;
        h = (y + h <= frameHeight) ? h : frameHeight - y;
        return new Rect(x, y, w, h);
    }

    /**
     * Requires the overlay to be at least as wide as the background and no taller, otherwise it
     * returns without changes. The overlay's rightmost background-width columns are blended onto
     * the bottom overlayHeight rows of the background.
     */
    void blendOverlay(Mat background, Mat overlay) {
        if (background == null || overlay == null) {
            return;
        }

        int overlayWidth = overlay.cols();
        int overlayHeight = overlay.rows();
        int x = overlayWidth - background.cols();
        int y = background.rows() - overlayHeight;
        if (x < 0 || x + background.cols() > overlayWidth || y < 0 || y + overlayHeight > background.rows()) {
            return;
        }

        UByteIndexer backIndexer = background.createIndexer();
        UByteIndexer overIndexer = overlay.createIndexer();

        // Overlay channels 0 and 2 are in the opposite order to the background's.
        Parallel.loop(0, overlayHeight, (index, end, looperId) -> {
            for (int row = index; row < end; row++) {
                for (int col = 0; col < background.cols(); col++) {
                    // Channel 3 is alpha; multiplying by 1/255 maps 0..255 to 0..1, and pixels
                    // with alpha 0 are left untouched.
                    float alpha = overIndexer.get(row, x + col, 3) * 0.003921569f;
                    if (alpha > 0) {
                        float alphaInv = 1 - alpha;

                        float newLeftB = overIndexer.get(row, x + col, 2);
                        float newLeftG = overIndexer.get(row, x + col, 1);
                        float newLeftR = overIndexer.get(row, x + col, 0);
                        float backLeftB = backIndexer.get(y + row, col, 0);
                        float backLeftG = backIndexer.get(y + row, col, 1);
                        float backLeftR = backIndexer.get(y + row, col, 2);
                        // Example: an overlay value of 200 at alpha 0.5 over a background value of
                        // 100 gives 150; the byte casts drop any fraction.
                        float blendLeftB = newLeftB * alpha + backLeftB * alphaInv;
                        float blendLeftG = newLeftG * alpha + backLeftG * alphaInv;
                        float blendLeftR = newLeftR * alpha + backLeftR * alphaInv;

                        backIndexer.put(y + row, col, 0, (byte) blendLeftB);
                        backIndexer.put(y + row, col, 1, (byte) blendLeftG);
                        backIndexer.put(y + row, col, 2, (byte) blendLeftR);
                    }
                } // for
            } // for
        });

        backIndexer.release();
        overIndexer.release();
    }

    /**
     * setBaseSize must run first; with baseSize 0, the float division gives Infinity (or NaN for
     * size 0) instead of throwing.
     */
    void updateScale(int size) {
        scale = (float) size / baseSize;
    }

    /**
     * Takes the largest travel among the four corners, using br() as the exclusive bottom-right,
     * and scales it by 30 over speed. Example: src (0,0,100,100) to dst (60,80,100,100) moves each
     * corner 100; speed 300 gives 10 steps with dx 6, dy 8 and dWidth 0. The deltas are only
     * meaningful when steps is above 0.
     */
    TransitionParams computeTransition(Rect src, Rect dst, int speed) {
        Point[] p = new Point[4];
        Point[] q = new Point[4];
        p[0] = new Point(src.x(), src.y());
        q[0] = new Point(dst.x(), dst.y());
        p[1] = new Point(src.br().x(), src.y());
        q[1] = new Point(dst.br().x(), dst.y());
        p[2] = new Point(src.x(), src.br().y());
        q[2] = new Point(dst.x(), dst.br().y());
        p[3] = new Point(src.br().x(), src.br().y());
        q[3] = new Point(dst.br().x(), dst.br().y());

        float maxDiff = -1.0f;
        for (int i = 0; i < 4; i++) {
            float d = pointDistance(p[i], q[i]);
            if (d > maxDiff) {
                maxDiff = d;
            }
        }

        TransitionParams tp = new TransitionParams();
        tp.steps = opencv_core.cvRound(maxDiff * 30 / speed);
        tp.dx = (float) (dst.x() - src.x()) / tp.steps;
        tp.dy = (float) (dst.y() - src.y()) / tp.steps;
        tp.dWidth = (float) (dst.width() - src.width()) / tp.steps;
        return tp;
    }

    float getTimeScale() {
        return timeScale;
    }

    float getScale() {
        return scale;
    }

    ArrayList<ArrayList<Keyframe>> getSegments() {
        return segments;
    }

    int getKeyframeCount() {
        return keyframes.size();
    }

    ArrayList<Keyframe> getKeyframes() {
        return keyframes;
    }

    /**
     * Rebuilt from the current keyframes on each call and returned as the same shared list, so
     * earlier references see the new contents.
     */
    ArrayList<Rect> getPreviewRects() {
        updatePreviewRects();
        return previewRects;
    }

    /**
     * Names go down to the millisecond in the default locale; two calls within the same
     * millisecond give the same name.
     */
    String createOutputFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());
        return "PZPIC_" + sdf.format(new Date()) + ".mp4";
    }

    /**
     * Also clears the old inner lists, so lists handed out earlier by getSegments become empty. n
     * keyframes give n-1 segments; with fewer than two keyframes there are none.
     */
    void buildSegments() {
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).clear();
        }
        segments.clear();
        segments.ensureCapacity(keyframes.size() - 1);

        for (int i = 0; i < keyframes.size() - 1; i++) {
            ArrayList<Keyframe> segment = interpolate(keyframes.get(i), keyframes.get(i + 1));
            segments.add(segment);
        }
    }

    void addKeyframe(Keyframe kf) {
        keyframes.add(kf);
    }

    /**
     * Example: scale 0.5 and keyframe (100,40,400,300) at ratio 0.75 give (50,20,200,150) before
     * clamping; height is rederived from the rounded width, not scaled.
     */
    private void updatePreviewRects() {
        previewRects.clear();
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe kf = keyframes.get(i);
            int x = Math.round(kf.getLeft() * scale);
            int y = Math.round(kf.getTop() * scale);
            int width = Math.round(kf.getWidth() * scale);
            int height = Math.round(width * kf.getAspectRatio());
            Rect rect = clampRect(x, y, width, height);
            previewRects.add(rect);
        }
    }

    void clearKeyframes() {
        keyframes.clear();
    }

    void removeLastKeyframe() {
        if (keyframes.size() > 0) {
            keyframes.remove(keyframes.size() - 1);
        }
    }

    void setTimeScale(float ts) {
        timeScale = ts;
    }

    void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    void setBaseSize(int size) {
        baseSize = size;
    }
}
