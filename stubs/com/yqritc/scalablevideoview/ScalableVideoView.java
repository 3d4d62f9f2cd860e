// Stand-in for the ScalableVideoView library (not served): a TextureView playing a file through
// android.media.MediaPlayer, the picture scaled to cover the view (ScalableType). Calls the player
// would refuse in its current state (start, pause or seek before it is prepared or after stop) are
// skipped.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * The MediaPlayer is made on first use by setDataSource, prepare or setLooping, and is handed the
 * texture's Surface whenever both exist, whichever comes first. The prepared flag, set only when
 * preparation finishes and cleared by setDataSource, stop and release, gates playback calls and
 * scaling. The cover transform is recomputed when the view, texture or video size changes and once
 * preparation completes. After release or detaching from the window, a later setDataSource builds
 * a fresh player.
 */
public class ScalableVideoView extends TextureView {

    private MediaPlayer mediaPlayer;
    private ScalableType scalableType = ScalableType.CENTER_CROP;
    private boolean prepared = false;
    private Surface surface;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                scaleVideo();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
        });
    }

    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    scaleVideo();
                }
            });
        }
        return mediaPlayer;
    }

    public void setDataSource(String path) throws IOException {
        prepared = false;
        MediaPlayer player = player();
        player.reset();
        player.setDataSource(path);
    }

    /** Prepares the player without blocking; the listener hears onPrepared once it is ready. */
    public void prepare(final MediaPlayer.OnPreparedListener listener) throws IOException {
        MediaPlayer player = player();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                scaleVideo();
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            throw new IOException("The video cannot be prepared", e);
        }
    }

    public void setLooping(boolean looping) {
        player().setLooping(looping);
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        scaleVideo();
    }

    public void start() {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /** Once stopped, the video must be prepared again before it can play. */
    public void stop() {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.stop();
        }
        prepared = false;
    }

    public void seekTo(int msec) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scaleVideo();
    }

    /**
     * The texture is stretched to the view; the transform scales it back to the video's aspect
     * ratio, enlarged to cover the view, about the centre (CENTER_CROP) or the top centre
     * (CENTER_TOP_CROP).
     */
    private void scaleVideo() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float cover = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        float scaleX = videoWidth * cover / viewWidth;
        float scaleY = videoHeight * cover / viewHeight;
        float pivotY = scalableType == ScalableType.CENTER_TOP_CROP ? 0 : viewHeight / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, pivotY);
        setTransform(matrix);
    }
}
