/*
 * A FrameLayout that holds one SurfaceView and a MediaPlayer for the given url. play discards any
 * old player and starts an asynchronous prepare, and playback starts on prepare unless pause came
 * in between. The SurfaceHolder callbacks attach the surface whenever it becomes valid. The
 * listener hears the video size once per view, from prepare or the first non-zero size change, and
 * hears when playback ends. The prepared and paused flags keep pause and resume off an unprepared
 * player, and detaching from the window releases the player.
 */
package com.jalrelia.ads.olosdk.adview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Plays one video url with a MediaPlayer drawn on a SurfaceView. The player prepares without a
 * surface, so the size is known (and reported) before the view is attached to a window.
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "VideoView";
    private final String url;
    private final SurfaceView surfaceView;
    private MediaPlayer player;
    private onPlayListener listener;
    /**
     * Set in onPrepared and cleared by release; pause and resume touch the player only while it is
     * true.
     */
    private boolean prepared;
    /**
     * Records that playback should stay stopped; onPrepared reads it, so a pause during prepare
     * keeps playback from starting.
     */
    private boolean paused;
    /**
     * Never reset, so even after several play() calls the size is reported at most once.
     */
    private boolean reported;

    public interface onPlayListener {
        void onPlayer(int width, int height);

        void onEndPlayer();
    }

    public VideoView(Context context, String url) {
        super(context);
        this.url = url;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPlayListener(onPlayListener listener) {
        this.listener = listener;
    }

    public void play() {
        // Frees the previous player first, so a repeated play() restarts from the beginning with a
        // single player.
        release();
        paused = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The size may still be 0 here (e.g. no video track known yet): report anyway.
                report(mp.getVideoWidth(), mp.getVideoHeight());
                if (!paused) mp.start();
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Skips 0x0 sizes; once a size has been reported, report returns at once.
                if (width > 0 && height > 0) report(width, height);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) listener.onEndPlayer();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "play error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // onCompletion, and onEndPlayer is not called on errors.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            // Without a valid surface the player prepares with no display; surfaceCreated attaches
            // one later.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + url, e);
            // After a bad url or a setDataSource failure there is no player, so pause and resume
            // only change the flag.
            release();
        }
    }

    /** Pauses; the player keeps its position. */
    public void pause() {
        paused = true;
        // Before prepare only the flag is set, and onPrepared then skips start.
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    /** Continues from the kept position. */
    public void resume() {
        // Only undoes an earlier pause; a view that was never paused is left alone.
        if (!paused) return;
        paused = false;
        // If the player is not prepared yet, clearing the flag is enough: onPrepared starts
        // playback.
        if (player != null && prepared && !player.isPlaying()) player.start();
    }

    private void report(int width, int height) {
        if (reported) return;
        reported = true;
        if (listener != null) listener.onPlayer(width, height);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player does not outlive the view; after re-attaching, nothing plays until play() is
        // called again.
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface arriving after the player was created is attached here.
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display before the surface goes away.
        if (player != null) player.setDisplay(null);
    }
}
