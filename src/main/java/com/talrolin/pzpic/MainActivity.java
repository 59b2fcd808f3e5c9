/*
 * Lets the user pick a picture, mark keyframe rectangles by dragging over a scaled preview, play
 * the movement between them and record it as a video. onActivityResult decodes the full picture,
 * builds the preview bitmap and resets the shared engine's scale and frame size. onPreviewTouch
 * turns drags into keyframes in picture pixels, and showPicture outlines them through
 * getPreviewRects. playPreview and showStep animate the preview through the same engine's
 * transitions. makeVideo crops every interpolated keyframe from the full picture on a worker
 * thread and then opens the result.
 */
package com.talrolin.pzpic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.global.opencv_imgcodecs;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;

import unnamed.DebugLog;

/**
 * The launcher: pick a picture, drag keyframes on its preview, preview the movement and make the
 * video, which then opens in VideoViewActivity.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_PICK_IMAGE = 1;
    // Preview pixels per second that the fastest corner moves.
    private static final int PREVIEW_SPEED = 100;

    /**
     * Holds the keyframes, the preview-to-picture scale and the frame size; touch, outlining,
     * preview and recording all read this one object.
     */
    KeyframeEngine engine = KeyframeEngine.getInstance();
    BitmapPreviewView previewView;
    FrameLayout previewFrame;
    /**
     * Full-size decoded picture; video frames are cropped from it, never from the preview. It
     * stays null until a readable picture is picked.
     */
    Mat image;
    /**
     * Preview-sized bitmap with no outlines; showPicture draws on a copy so that playPreview can
     * still pan over clean pixels.
     */
    Bitmap previewBitmap;
    /**
     * Index into AppConstants.aspectRatios and AppConstants.highResolutions, so one value picks
     * both the keyframe shape and the video size.
     */
    int ratio;
    private float downX;
    private float downY;
    /**
     * Bound to the main looper so that showStep's delayed steps run where the view may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        previewFrame = findViewById(R.id.fl_preview);
        previewView = new BitmapPreviewView(this);
        // The listener returns onPreviewTouch's result, which decides whether the view keeps
        // receiving the rest of the gesture.
        previewView.setOnTouchListener((view, event) -> onPreviewTouch(event));
        previewFrame.addView(previewView);

        InAppReviewHelper.maybeShowReview(this, this);
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The flag is cleared before the intro starts, so the intro opens on the first launch
        // only, as MainActivityTest checks.
        if (prefs.getBoolean("firstLaunch", true)) {
            prefs.edit().putBoolean("firstLaunch", false).apply();
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    /**
     * Dispatches on the clicked view's id; an id that matches no branch is ignored.
     */
    public void onClickBtn(View view) {
        int id = view.getId();
        if (id == R.id.btn_pick) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, AppConstants.imageMimeTypes);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else if (id == R.id.btn_ratio) {
            // The modulo wraps the index back to 0 after the last ratio.
            ratio = (ratio + 1) % AppConstants.aspectRatios.length;
            for (Keyframe kf : engine.getKeyframes()) {
                kf.setAspectRatio(AppConstants.aspectRatios[ratio]);
                // Each keyframe keeps its height and centre and takes a new width; in
                // MainActivityTest a 20x15 frame at x 2 becomes 27 wide at x -1.
                kf.refitCentered();
            }
            showPicture();
        } else if (id == R.id.btn_undo) {
            engine.removeLastKeyframe();
            showPicture();
        } else if (id == R.id.btn_clear) {
            engine.clearKeyframes();
            showPicture();
        } else if (id == R.id.btn_preview) {
            playPreview();
        } else if (id == R.id.btn_make_video) {
            makeVideo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, cancelled picks and results without data are ignored.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        Size size = ImageUtils.getOrientedSize(this, uri);
        // getOrientedSize reports 0x0 for a picture it cannot read, so the picture is refused
        // before decoding.
        if (size.getWidth() == 0 || size.getHeight() == 0) {
            Toast.makeText(this, R.string.picture_unreadable, Toast.LENGTH_SHORT).show();
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // IMREAD_COLOR turns the picture as its EXIF orientation says, as getOrientedSize does.
            image = opencv_imgcodecs.imdecode(new Mat(readAll(in)), opencv_imgcodecs.IMREAD_COLOR);
        } catch (IOException e) {
            DebugLog.log();
            return;
        }

        // The smaller of the two ratios fits the whole picture inside the frame with its shape
        // kept; a 30x40 picture in a 300x600 frame gives fit 10 and a 300x400 preview.
        float fit = Math.min((float) previewFrame.getWidth() / image.cols(),
                (float) previewFrame.getHeight() / image.rows());
        int width = Math.round(image.cols() * fit);
        int height = Math.round(image.rows() * fit);
        Mat resized = new Mat();
        opencv_imgproc.resize(image, resized, new org.bytedeco.opencv.opencv_core.Size(width, height));
        previewBitmap = new AndroidFrameConverter().convert(new OpenCVFrameConverter.ToMat().convert(resized));

        // Old keyframes are in the previous picture's pixels, so they are dropped. setBaseSize
        // comes before updateScale, which gives preview pixels per picture pixel: a base of 1000
        // and a width of 500 give 0.5 in KeyframeEngineTest.
        engine.clearKeyframes();
        engine.setBaseSize(image.cols());
        engine.updateScale(width);
        engine.setFrameSize(width, height);
        showPicture();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; the whole stream is held in
        // memory for imdecode.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A drag from ACTION_DOWN to ACTION_UP adds a keyframe with the drag's top-left and right edge
     * in picture pixels; its height follows from the chosen ratio. A drag with no width adds none.
     */
    private boolean onPreviewTouch(MotionEvent event) {
        // Returning false before a picture exists leaves the touch unconsumed.
        if (previewBitmap == null) {
            return false;
        }
        // Only the start and end points matter; moves in between are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float scale = engine.getScale();
            // Taking min and max lets a drag go in any direction; dividing by the scale turns
            // preview pixels into picture pixels.
            int left = Math.round(Math.min(downX, event.getX()) / scale);
            int right = Math.round(Math.max(downX, event.getX()) / scale);
            // A purely vertical drag gives equal edges and adds nothing, because the height comes
            // from the ratio, not from the drag's bottom.
            if (right > left) {
                Keyframe kf = new Keyframe();
                kf.setAspectRatio(AppConstants.aspectRatios[ratio]);
                kf.setPosition(left, Math.round(Math.min(downY, event.getY()) / scale));
                kf.setRight(right);
                engine.addKeyframe(kf);
                showPicture();
            }
        }
        // Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP to this view.
        return true;
    }

    /**
     * Shows the whole preview bitmap with every keyframe outlined.
     */
    private void showPicture() {
        if (previewBitmap == null) {
            return;
        }
        // Drawing on a mutable copy keeps outlines from piling up on previewBitmap across calls.
        Bitmap outlined = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(outlined);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.YELLOW);
        for (Rect r : engine.getPreviewRects()) {
            canvas.drawRect(r.x(), r.y(), r.x() + r.width(), r.y() + r.height(), paint);
        }
        // Canvas and source are both the full bitmap, so the picture is shown unscaled and
        // uncropped.
        android.graphics.Rect whole = new android.graphics.Rect(0, 0, outlined.getWidth(), outlined.getHeight());
        previewView.setCanvasRect(whole);
        previewView.setResizedBitmap(outlined);
        previewView.setSourceRect(whole.left, whole.top, whole.right, whole.bottom);
        previewView.invalidate();
    }

    /**
     * Moves the view's source rectangle from each preview rectangle to the next, 30 steps a
     * second, drawn into a canvas of the chosen ratio; then shows the whole picture again.
     */
    private void playPreview() {
        ArrayList<Rect> rects = engine.getPreviewRects();
        // A transition needs at least two rectangles; with fewer the preview does nothing.
        if (previewBitmap == null || rects.size() < 2) {
            return;
        }
        float aspectRatio = AppConstants.aspectRatios[ratio];
        ArrayList<android.graphics.Rect> steps = new ArrayList<>();
        for (int i = 0; i < rects.size() - 1; i++) {
            Rect src = rects.get(i);
            TransitionParams tp = engine.computeTransition(src, rects.get(i + 1), PREVIEW_SPEED);
            // Every segment after the first starts at step 1, because its step 0 is the previous
            // segment's last step; each keyframe is shown once.
            for (int step = (i == 0) ? 0 : 1; step <= tp.steps; step++) {
                // In KeyframeEngineTest, moving (0,0,100,100) to (240,180,60,100) at speed 100
                // gives 90 steps: the top-left corner moves 300 pixels, which is 3 seconds at 30
                // steps a second.
                int x = Math.round(src.x() + step * tp.dx);
                int y = Math.round(src.y() + step * tp.dy);
                int width = Math.round(src.width() + step * tp.dWidth);
                // The height is derived from the interpolated width, so every step keeps the
                // chosen ratio.
                steps.add(new android.graphics.Rect(x, y, x + width, y + Math.round(width * aspectRatio)));
            }
        }
        // The widest rectangle of the ratio that fits the frame; with ratio 0.75 in a 300x600
        // frame, min(300, 800) gives 300x225.
        int canvasWidth = Math.min(previewFrame.getWidth(), Math.round(previewFrame.getHeight() / aspectRatio));
        previewView.setCanvasRect(new android.graphics.Rect(0, 0, canvasWidth, Math.round(canvasWidth * aspectRatio)));
        // The clean bitmap is used here, so the outlines do not show during playback.
        previewView.setResizedBitmap(previewBitmap);
        showStep(steps, 0);
    }

    private void showStep(ArrayList<android.graphics.Rect> steps, int index) {
        // After the last step the outlined whole picture returns; MainActivityTest waits for the
        // source to return to (0,0) to detect this.
        if (index == steps.size()) {
            showPicture();
            return;
        }
        android.graphics.Rect r = steps.get(index);
        previewView.setSourceRect(r.left, r.top, r.right, r.bottom);
        previewView.invalidate();
        // Integer division gives a 33 ms delay; each step schedules the next, so the chain stops
        // only at the end of the list.
        handler.postDelayed(() -> showStep(steps, index + 1), 1000 / 30);
    }

    /**
     * Records the first keyframe and then every segment's frames, each cropped from the full
     * picture, resized to the ratio's resolution and watermarked, off the main thread; then opens
     * the video in VideoViewActivity.
     */
    private void makeVideo() {
        // Recording needs the decoded picture and at least one keyframe; otherwise only a toast
        // appears.
        if (image == null || engine.getKeyframeCount() == 0) {
            Toast.makeText(this, R.string.need_picture_and_keyframe, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each segment holds the interpolated frames up to and including the next keyframe, so the
        // first keyframe is added by hand and no frame is doubled.
        engine.buildSegments();
        ArrayList<Keyframe> frames = new ArrayList<>();
        frames.add(engine.getKeyframes().get(0));
        for (ArrayList<Keyframe> segment : engine.getSegments()) {
            frames.addAll(segment);
        }
        // The resolution, the picture and the file are fixed here on the main thread, so a later
        // ratio tap or picture pick does not change a recording already running.
        int[] resolution = AppConstants.highResolutions[ratio];
        Mat picture = image;
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), engine.createOutputFileName());

        // Encoding runs off the main thread; any view work afterwards goes back through
        // runOnUiThread.
        new Thread(() -> {
            try (InputStream in = getResources().openRawResource(R.raw.watermark)) {
                // blendOverlay takes the overlay's channels in RGBA order.
                Mat watermark = opencv_imgcodecs.imdecode(new Mat(readAll(in)), opencv_imgcodecs.IMREAD_UNCHANGED);
                opencv_imgproc.cvtColor(watermark, watermark, opencv_imgproc.COLOR_BGRA2RGBA);

                // The recorder writes frames of exactly the chosen resolution, so every crop is
                // resized to it.
                FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, resolution[0], resolution[1]);
                recorder.setFormat("mp4");
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
                // 30 frames per second matches the preview's 30 steps per second, so both move at
                // the same pace.
                recorder.setFrameRate(30);
                recorder.start();
                OpenCVFrameConverter.ToMat converter = new OpenCVFrameConverter.ToMat();
                Mat frame = new Mat();
                for (Keyframe kf : frames) {
                    // Keyframes may reach past the picture, as refitCentered can leave x at -1, so
                    // the crop is clamped to the picture's edges.
                    int x = Math.max(kf.getX(), 0);
                    int y = Math.max(kf.getY(), 0);
                    Rect crop = new Rect(x, y, Math.min(kf.getRight(), picture.cols()) - x,
                            Math.min(kf.getBottom(), picture.rows()) - y);
                    // new Mat(picture, crop) shares the picture's pixels; resize writes into the
                    // one reused frame Mat.
                    opencv_imgproc.resize(new Mat(picture, crop), frame,
                            new org.bytedeco.opencv.opencv_core.Size(resolution[0], resolution[1]));
                    // blendOverlay writes the overlay's channels 2, 1 and 0 into the frame's
                    // channels 0, 1 and 2, as KeyframeEngineTest shows.
                    engine.blendOverlay(frame, watermark);
                    recorder.record(converter.convert(frame));
                }
                recorder.stop();
                recorder.release();
            } catch (IOException e) {
                DebugLog.log();
                return;
            }
            // The file is shared through a content URI from FileProvider instead of a file path.
            Uri videoUri = FileProvider.getUriForFile(this, "com.talrolin.pzpic.fileprovider", file);
            // startActivity runs on the UI thread because this code is still on the worker thread.
            runOnUiThread(() -> startActivity(
                    new Intent(this, VideoViewActivity.class).putExtra("newVideoUri", videoUri)));
        }).start();
    }
}
