// A view that plays an animated GIF from res/raw: once plus the given number of repeats, or endlessly for -1.
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.InputStream;

@SuppressWarnings("deprecation")
public class GifView extends View {

    @NonNull
    private int[] m_resources = new int[0];
    @Nullable
    private Movie m_movie;
    private long m_startTime;
    private int m_loops;
    private boolean m_playing;
    /** When set, the frame keeps its aspect ratio at the view's width and sits on the view's bottom. */
    public boolean anchorBottom;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The GIF resources this view may play. */
    public void setGifResources(@Nullable int[] resources) {
        m_resources = resources != null ? resources.clone() : new int[0];
    }

    public void setAnimationResources(@Nullable int[] resources) {
        setGifResources(resources);
    }

    /**
     * Plays the GIF resource (one of those set) from its start.
     *
     * @param loops how many times it repeats after the first play; -1 repeats endlessly
     */
    public void startAnimation(@RawRes int resId, int loops) {
        boolean known = false;
        for (int resource : m_resources) {
            known |= resource == resId;
        }
        if (!known) {
            return;
        }
        try (InputStream stream = getResources().openRawResource(resId)) {
            m_movie = Movie.decodeStream(stream);
        } catch (Exception e) {
            m_movie = null;
        }
        m_loops = loops;
        m_startTime = SystemClock.uptimeMillis();
        m_playing = m_movie != null;
        invalidate();
    }

    /** Stops on the frame shown. */
    public void stopAnimation() {
        m_playing = false;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        Movie movie = m_movie;
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        int duration = Math.max(movie.duration(), 1);
        long elapsed = SystemClock.uptimeMillis() - m_startTime;
        boolean finished = m_loops >= 0 && elapsed >= (long) duration * (m_loops + 1);
        if (m_playing) {
            movie.setTime(finished ? duration - 1 : (int) (elapsed % duration));
        }
        // The frame is scaled to fill the view's width and height (or its width alone, on the bottom).
        canvas.save();
        float scaleX = getWidth() / (float) movie.width();
        if (anchorBottom) {
            canvas.translate(0, getHeight() - movie.height() * scaleX);
            canvas.scale(scaleX, scaleX);
        } else {
            canvas.scale(scaleX, getHeight() / (float) movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (m_playing && !finished) {
            postInvalidateOnAnimation();
        }
    }
}
