/*
 * A frame layout that plays a raw video resource on a TextureView child, with an ImageView
 * placeholder on top. The placeholder can show a first-frame image while the video loads and a
 * last-frame image after it ends or fails. Construction reads the attributes, builds both children
 * and calls start, which creates the MediaPlayer with its data source and registers this view as
 * the surface listener. Once the surface is available, prepareAsync runs, and onPrepared sizes the
 * video, starts playback and posts this Runnable to hide the placeholder. Player callbacks pass
 * through WeakMediaPlayerListener, and release, called on detach, tears the player down.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;

import java.lang.ref.WeakReference;

/**
 * {@link FrameLayout} encapsulating a {@link TextureView} and a {@link MediaPlayer} to display a
 * video.
 * <p/>
 * This view provides an option to show a first frame (and/or a last frame) image while the video is
 * loading/after it ends
 */
public class TextureVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, Runnable {

    // Definitions
    // ---------------------------------------------------------------------------------------------

    public static final String TAG = TextureVideoView.class.getSimpleName();

    /**
     * -1 marks a resource id that was never set, for the video and both frame images.
     */
    public static final int INVALID_RES_ID = -1;

    // Inner Classes
    // ---------------------------------------------------------------------------------------------

    public interface Callback {
        void onVideoComplete();

        void onVideoError();

        void onVideoPrepared();

        /**
         * A no-op implementation, used so mCallback is never null: every constructor starts with
         * it, and setCallback swaps it in for null.
         */
        Callback FALLBACK = new Callback() {
            @Override
            public void onVideoComplete() {
                // No implementation
            }

            @Override
            public void onVideoError() {
                // No implementation
            }

            @Override
            public void onVideoPrepared() {
                // No implementation
            }
        };
    }

    /**
     * Class designed to prevent leaks of the {@link TextureVideoView} from the internal child
     * {@link MediaPlayer} when the video is still preparing
     */
    public static final class WeakMediaPlayerListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

        // Members
        // -----------------------------------------------------------------------------------------

        public final WeakReference<TextureVideoView> mListenerRef;

        // Constructors
        // -----------------------------------------------------------------------------------------

        public WeakMediaPlayerListener(TextureVideoView listener) {
            // Only a weak reference is kept, so once the view is collected every player callback
            // is dropped.
            mListenerRef = new WeakReference<>(listener);
        }

        // Overridden Methods
        // -----------------------------------------------------------------------------------------

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            final TextureVideoView listener = mListenerRef.get();
            // When the view is gone this returns false. By MediaPlayer's contract, an unhandled
            // error then goes on to call onCompletion, which also finds no view.
            return listener != null && listener.onError(mp, what, extra);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            final TextureVideoView listener = mListenerRef.get();
            if (listener != null) {
                listener.onPrepared(mp);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            final TextureVideoView listener = mListenerRef.get();
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }
    }

    // Members
    // ---------------------------------------------------------------------------------------------

    public Callback mCallback;
    /**
     * Null until start runs with a valid id, and set back to null by release.
     */
    public MediaPlayer mMediaPlayer;
    public TextureView mVideoView;
    public ImageView mPlaceholder;
    /**
     * Bound to the main looper, so the placeholder-hiding run always executes on the UI thread.
     */
    public Handler mHandler;

    /**
     * The two flags are checked together by isPreparingOrPrepared. Both are cleared only in
     * release, which lets a new player be prepared afterwards.
     */
    public boolean mPrepared;
    public boolean mPreparing;

    /**
     * Applied to the player through setLooping in start.
     */
    public boolean mLoop;

    /**
     * setVideoResource can change this, but only start reads it.
     */
    public int mRawResId;
    public int mFirstFrameResId;
    public int mLastFrameResId;

    // Constructors
    // ---------------------------------------------------------------------------------------------

    public TextureVideoView(Context context) {
        super(context);
        this.mMediaPlayer = null;
        this.mCallback = Callback.FALLBACK;
        // These defaults matter when attrs is null: init then skips attribute reading, and its
        // placeholder branches and start see every id as unset.
        this.mRawResId = INVALID_RES_ID;
        this.mFirstFrameResId = INVALID_RES_ID;
        this.mLastFrameResId = INVALID_RES_ID;
        this.mHandler = new Handler(Looper.getMainLooper());
        init(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMediaPlayer = null;
        this.mCallback = Callback.FALLBACK;
        this.mRawResId = INVALID_RES_ID;
        this.mFirstFrameResId = INVALID_RES_ID;
        this.mLastFrameResId = INVALID_RES_ID;
        this.mHandler = new Handler(Looper.getMainLooper());
        init(context, attrs);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mMediaPlayer = null;
        this.mCallback = Callback.FALLBACK;
        this.mRawResId = INVALID_RES_ID;
        this.mFirstFrameResId = INVALID_RES_ID;
        this.mLastFrameResId = INVALID_RES_ID;
        this.mHandler = new Handler(Looper.getMainLooper());
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mMediaPlayer = null;
        this.mCallback = Callback.FALLBACK;
        this.mRawResId = INVALID_RES_ID;
        this.mFirstFrameResId = INVALID_RES_ID;
        this.mLastFrameResId = INVALID_RES_ID;
        this.mHandler = new Handler(Looper.getMainLooper());
        init(context, attrs);
    }

    // Protected Methods
    // ---------------------------------------------------------------------------------------------

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Each attribute that is missing falls back to INVALID_RES_ID, or to false for
            // looping.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextureVideoView, 0, 0);
            mRawResId = ta.getResourceId(3, INVALID_RES_ID);
            mFirstFrameResId = ta.getResourceId(0, INVALID_RES_ID);
            mLastFrameResId = ta.getResourceId(1, INVALID_RES_ID);
            mLoop = ta.getBoolean(2, false);
            ta.recycle();
        }

        mVideoView = new TextureView(context);
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPlaceholder = new ImageView(context);
        // The placeholder is added second, so it draws above the video. It fills the width, wraps
        // its height and is centred horizontally.
        addView(mPlaceholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        // With both a video and a first frame, the first frame covers the video while it loads.
        if (mRawResId != INVALID_RES_ID && mFirstFrameResId != INVALID_RES_ID) {
            mPlaceholder.setImageResource(mFirstFrameResId);
        } else if (mRawResId == INVALID_RES_ID && mLastFrameResId != INVALID_RES_ID) {
            // With no video but a last frame, the texture view is removed from layout and the last
            // frame is shown as a still image.
            mVideoView.setVisibility(View.GONE);
            mPlaceholder.setImageResource(mLastFrameResId);
        } else if (mFirstFrameResId == INVALID_RES_ID) {
            // A video with no first frame hides the placeholder, so the video is seen as soon as
            // it renders.
            mPlaceholder.setVisibility(View.GONE);
        }

        // Loading begins during construction, so a video set in XML starts on its own. An id set
        // later through setVideoResource needs another call to start.
        start();
    }

    private boolean isPreparingOrPrepared() {
        return mPreparing || mPrepared;
    }

    // Overridden Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The callback fires first, and then the last frame, if any, is shown over the final video
        // frame.
        mCallback.onVideoComplete();
        if (mLastFrameResId != INVALID_RES_ID) {
            mPlaceholder.setImageResource(mLastFrameResId);
            mPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The pending placeholder-hiding run is cancelled before the player is released, so
        // nothing touches the view after detach.
        mHandler.removeCallbacks(this);
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, which stops MediaPlayer from also calling
        // onCompletion. INVISIBLE hides the video but keeps its space in the layout.
        mCallback.onVideoError();
        if (mLastFrameResId != INVALID_RES_ID) {
            mPlaceholder.setImageResource(mLastFrameResId);
            mPlaceholder.setVisibility(View.VISIBLE);
        }
        mVideoView.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // mPreparing is not cleared here, but isPreparingOrPrepared covers both states, so a later
        // surface still will not prepare again.
        mPrepared = true;
        // The video is sized to the placeholder's current size; with the placeholder gone it fills
        // this view.
        boolean placeholderGone = mPlaceholder.getVisibility() == View.GONE;
        int videoWidth = placeholderGone ? ViewGroup.LayoutParams.MATCH_PARENT : mPlaceholder.getWidth();
        int videoHeight = placeholderGone ? ViewGroup.LayoutParams.MATCH_PARENT : mPlaceholder.getHeight();
        mVideoView.setLayoutParams(new LayoutParams(videoWidth, videoHeight, Gravity.CENTER_HORIZONTAL));
        // Listeners are notified before playback starts.
        mCallback.onVideoPrepared();

        // Hides the placeholder shortly after playback starts
        mHandler.postDelayed(this, 500);

        // Playback starts right after the 500 ms hide is posted, so the placeholder stays over the
        // first moments of video.
        mMediaPlayer.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // The guard keeps a surface that becomes available again from preparing the same
            // player a second time.
            if (!isPreparingOrPrepared()) {
                mPreparing = true;
                // The texture view is sized to the surface dimensions reported here, until
                // onPrepared resizes it.
                mVideoView.setLayoutParams(new LayoutParams(width, height));
                Surface videoSurface = new Surface(surface);
                mMediaPlayer.setSurface(videoSurface);
                // prepareAsync returns at once, and onPrepared arrives later through the weak
                // listener.
                mMediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // Any failure in setting up the surface is reported, and the callback receives an
            // error.
            CareDroidBugReport.report("Failed to set surface)", e);
            mCallback.onVideoError();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // Public Methods
    // ---------------------------------------------------------------------------------------------

    public void release() {
        // The surface listener is removed first, so a surface that appears later cannot start
        // preparing a released player.
        mVideoView.setSurfaceTextureListener(null);
        // Only a player that has begun preparing is torn down. Its listeners are cleared first, so
        // no callback reaches this view during stop and reset.
        if (mMediaPlayer != null && isPreparingOrPrepared()) {
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Nulling the player and clearing both flags lets a later start create a fresh player
            // and pass the preparing guard.
            mMediaPlayer = null;
            mPreparing = false;
            mPrepared = false;
        }
    }

    @Override
    public void run() {
        // Posted from onPrepared; hiding the placeholder reveals the video beneath it.
        if (mPlaceholder != null) {
            mPlaceholder.setVisibility(View.GONE);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = (callback == null) ? Callback.FALLBACK : callback;
    }

    public void setVideoResource(int rawId) {
        // Only stores the id; it takes effect the next time start is called.
        mRawResId = rawId;
    }

    public void start() {
        // Initialize the Media Player
        try {
            // Without a video id, start does nothing and no player is created.
            if (mRawResId != INVALID_RES_ID) {
                WeakMediaPlayerListener listener = new WeakMediaPlayerListener(this);
                AssetFileDescriptor afd = getResources().openRawResourceFd(mRawResId);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setLooping(mLoop);
                mMediaPlayer.setOnErrorListener(listener);
                mMediaPlayer.setOnPreparedListener(listener);
                mMediaPlayer.setOnCompletionListener(listener);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The surface listener is registered only after the data source is set, so
                // preparation can only begin on a fully configured player.
                mVideoView.setSurfaceTextureListener(this);
                requestLayout();
            }
        } catch (Exception e) {
            // Failures here are reported, but no Callback method is called.
            CareDroidBugReport.report("Failed to prepare video", e);
        }
    }

}
