/*
 * A video player view that extends y and changes its behaviour in three ways. It hides several
 * controls after the parent updates them. It removes the fullscreen and tiny player views from the
 * activity's content view. After s() runs, it sends a "Test" event to a PlayerListener. Its t()
 * override tears playback down: it stores the position, detaches the views, abandons audio focus,
 * clears keep-screen-on, and releases the surface and texture.
 */
package com.talrolin.pzpic;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import b.a.o;
import b.a.s;
import b.a.u;
import b.a.v;
import b.a.y;

public class MyJZVideoStd extends y {
    PlayerListener listener;

    public MyJZVideoStd(Context context) {
        super(context);
    }

    public MyJZVideoStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void X() {
        // The hiding runs only when m is not 0, 6 or 7. post queues the Runnable on the view's
        // message queue, so the views change after this call returns, on the UI thread.
        if (!(m == 0 || m == 7 || m == 6)) {
            post(new Runnable() {
                public void run() {
                    // These views stay hidden but keep their layout space.
                    MyJZVideoStd.this.w.setVisibility(View.INVISIBLE);
                    MyJZVideoStd.this.v_2.setVisibility(View.INVISIBLE);
                    MyJZVideoStd.this.p.setVisibility(View.INVISIBLE);
                    // The popup field may be null, so it is dismissed only when set.
                    PopupWindow popupWindow = MyJZVideoStd.this.ja;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void a(int state, int successNum, int failNum, int seekEndOrComplete, int duration, int currentTs, int bufferedPercentage) {
        // the sixth control is always kept hidden
        super.a(state, successNum, failNum, seekEndOrComplete, duration, 4, bufferedPercentage);
        // These calls come after super.a, so they override whatever visibility the parent gave fa,
        // ga and r.
        fa.setVisibility(View.INVISIBLE);
            ga.setVisibility(View.INVISIBLE);

        r.setVisibility(View.INVISIBLE);
    }

    @Override
    public void k() {
        s.a(getContext(), u.d);
        // Both lookups search the activity's content view, and either view may be absent. Each
        // view that is found is removed and has o.a taken out of its u_2 container.
        ViewGroup vp = (ViewGroup) s.d(getContext()).findViewById(android.R.id.content);
        u jZVideoPlayer = (u) vp.findViewById(R.id.jz_fullscreen_id);
        u jZVideoPlayer2 = (u) vp.findViewById(R.id.jz_tiny_id);
        if (jZVideoPlayer != null) {
            vp.removeView(jZVideoPlayer);
            ViewGroup viewGroup = jZVideoPlayer.u_2;
            if (viewGroup != null) {
                viewGroup.removeView(o.a);
            }
        }

        if (jZVideoPlayer2 != null) {
            vp.removeView(jZVideoPlayer2);
            ViewGroup viewGroup2 = jZVideoPlayer2.u_2;
            if (viewGroup2 != null) {
                viewGroup2.removeView(o.a);
            }
        }

        v.b(null);
    }

    @Override
    public void l() {
        // Unlike k, this only detaches the fullscreen and tiny views and leaves o.a where it is.
        ViewGroup vp = (ViewGroup) s.d(getContext()).findViewById(android.R.id.content);
        View full = vp.findViewById(R.id.jz_fullscreen_id);
        View tiny = vp.findViewById(R.id.jz_tiny_id);
        if (full != null) {
            vp.removeView(full);
        }
        if (tiny != null) {
            vp.removeView(tiny);
        }
    }

    void setUpListener(PlayerListener listener){
        this.listener=listener;
    }

    @Override
    public void s() {
        super.s();
        // listener is used without a null check, so setUpListener has to run before s is called.
        listener.onPlayerEvent(this, "Test");
    }

    @Override
    public void t() {
        // The position is read first, while m is still 3 or 5, and passed to s.a with z_2.b()
        // before the teardown calls below run.
        if (m == 3 || m == 5) {
            long position = getCurrentPositionWhenPlaying();
            s.a(getContext(), z_2.b(), position);
        }
        j();
        m();
        n();
        o();
        y();
        // o.a is removed from u_2 here, before it is set to null further down.
        this.u_2.removeView(o.a);
        o.e().g = 0;
        o.e().h = 0;
        ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(u.i);
        s.d(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        l();
        // The surface and texture are each released only if present; afterwards o.a and o.b_4 are
        // cleared.
        Surface surface = o.c;
        if (surface != null) {
            surface.release();
        }
        SurfaceTexture surfaceTexture = o.b_4;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        o.a = null;
        o.b_4 = null;
        O();
        PopupWindow popupWindow = this.ja;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
