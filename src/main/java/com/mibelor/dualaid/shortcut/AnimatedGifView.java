package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

/**
 * An image view that plays a GIF (android.graphics.Movie) from a raw resource, a file path or a stream.
 * It loops unless {@link #looping} is false; then it stops on the last frame and tells the end
 * listener once.
 */
public class AnimatedGifView extends android.widget.ImageView {
    private static final String TAG = "AnimatedGifView";

    /** Whether the GIF starts over when it reaches its end. */
    public boolean looping = true;

    private Movie movie;
    private long movieStart;
    private boolean paused;
    private boolean ended;
    private OnEndListener onEndListener;

    public interface OnEndListener {
        void onEnd();
    }

    public AnimatedGifView(Context context) {
        super(context);
        init();
    }

    public AnimatedGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie draws only on a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnEndListener(OnEndListener listener) {
        this.onEndListener = listener;
    }

    /** Plays the raw resource resId; 0 (no such resource) clears the view. */
    public void setMovieResource(int resId) {
        if (resId == 0) {
            setMovie(null);
            return;
        }
        setMovie(Movie.decodeStream(getResources().openRawResource(resId)));
    }

    /** Plays the GIF file at path. */
    public void setMovieResource(String path) {
        setMovie(Movie.decodeFile(path));
    }

    /** Plays the GIF read from the stream. */
    public void setMovieResource(InputStream is) {
        setMovie(Movie.decodeStream(is));
    }

    /** Sets the GIF and plays it from its start. */
    public void setMovie(Movie movie) {
        this.movie = movie;
        // A movieStart of 0 means not started; the next onDraw sets it to the current time.
        movieStart = 0;
        ended = false;
        if (movie == null) {
            Log.d(TAG, "setMovie: no movie");
        }
        requestLayout();
        invalidate();
    }

    public Movie getMovie() {
        return movie;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // On resume the start moves so that elapsed time equals the current frame time. When
            // looping, that is less than one duration. With no movie, the start is now.
            movieStart = SystemClock.uptimeMillis() - (movie == null ? 0 : currentTime());
        }
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    private int currentTime() {
        // A GIF that reports no duration is timed as one second, which also keeps the modulo off
        // zero. Example: with 2500 ms elapsed on a 1000 ms GIF, looping gives frame 500, and not
        // looping holds at 1000.
        int duration = movie.duration() <= 0 ? 1000 : movie.duration();
        long elapsed = SystemClock.uptimeMillis() - movieStart;
        if (looping) {
            return (int) (elapsed % duration);
        }
        return (int) Math.min(elapsed, duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a movie, or with a zero-sized one, measuring falls back to the image view's own
        // rules.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Asks for the GIF's pixel size, limited or replaced by what the parent's specs allow.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        if (movieStart == 0) {
            movieStart = SystemClock.uptimeMillis();
        }
        int time = currentTime();
        movie.setTime(time);
        // One scale for both axes keeps the aspect ratio. Example: a 100x50 GIF in a 300x300 view
        // scales by min(3, 6) = 3, drawing 300x150 from the top left.
        float scaleX = movie.width() > 0 ? (float) getWidth() / movie.width() : 1f;
        float scaleY = movie.height() > 0 ? (float) getHeight() / movie.height() : 1f;
        float scale = Math.min(scaleX, scaleY);
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Only a non-looping GIF ends. The ended flag makes the listener fire once, and the return
        // stops redrawing on the last frame.
        if (!looping && !ended && time >= movie.duration()) {
            ended = true;
            if (onEndListener != null) {
                onEndListener.onEnd();
            }
            return;
        }
        // Schedules the next frame only while playing and visible, so a paused or hidden view
        // stops its draw loop. setPaused(false) restarts it through invalidate.
        if (!paused && getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
