/*
 * Plays the video whose URI arrives in the newVideoUri intent extra, with a MediaController for
 * playback controls. When playback completes, it opens a share dialog and copies the hashtag text
 * to the clipboard. onClickBtn then replays the video or sends it through an ACTION_SEND chooser,
 * optionally limited to one app. The back key closes the activity through a key listener on API 28
 * and above, and through a MediaController subclass below that.
 */
package com.talrolin.pzpic;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.DebugLog;

public class VideoViewActivity extends AppCompatActivity {

    VideoView videoView;
    Uri videoUri;
    Dialog shareDialog;

    /**
     * Finishes on back key-up and returns true for every key, so the listener reports all
     * unhandled keys as consumed.
     */
    private boolean handleBackKey(View view, KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (ke.getAction() == KeyEvent.ACTION_UP) {
                finish();
            }
        }
        return true;
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        showShareDialog();
        copyHashtagsToClipboard();
    }

    void copyHashtagsToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", AppConstants.shareHashtags);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * A null package leaves the target open to any app that accepts video; a package name
     * restricts the chooser to that app.
     */
    void shareVideo(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Builds a new dialog each time playback completes, replacing the earlier reference.
     */
    void showShareDialog() {
        shareDialog = new Dialog(this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.replay_share);
        shareDialog.show();
    }

    public void onClickBtn(View view) {
        int id = view.getId();
        // Replay needs shareDialog to be set, which happens only after a completed playback; the
        // share choices leave the dialog open.
        if (id == R.id.iv_replay || id == R.id.tv_replay) {
            shareDialog.dismiss();
            videoView.start();
        } else if (id == R.id.iv_instagram || id == R.id.tv_instagram) {
            shareVideo("com.instagram.android");
        } else if (id == R.id.iv_twitter || id == R.id.tv_twitter) {
            shareVideo("com.twitter.android");
        } else if (id == R.id.iv_others || id == R.id.tv_others) {
            shareVideo(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        videoView = findViewById(R.id.vv_videoview);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        // addOnUnhandledKeyEventListener exists only from API 28, so older versions catch back in
        // dispatchKeyEvent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            videoView.setMediaController(mediaController);
            mediaController.addOnUnhandledKeyEventListener((view, ke) -> handleBackKey(view, ke));
        } else {
            videoView.setMediaController(new MediaController(this) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent ke) {
                    // Finishes on both the down and the up back events, and still passes the event
                    // on to the controller.
                    if (ke.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        ((VideoViewActivity) getContext()).finish();
                    }
                    return super.dispatchKeyEvent(ke);

                }
            });
        }
        videoView.setOnCompletionListener(mp -> onPlaybackCompleted(mp));

        try {
            videoUri = getIntent().getParcelableExtra("newVideoUri");
            videoView.setVideoURI(videoUri);
            videoView.start();
        } catch (NullPointerException e) {
            DebugLog.log();
        }
    }
}
