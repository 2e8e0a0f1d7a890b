/*
 * Draws the Movie frame that matches the time since playback began, scaled to fit the view, and
 * keeps redrawing while a movie is present. Elapsed time is measured on SystemClock.uptimeMillis
 * from startTime. When playback passes the end, remainingLoops decides whether it restarts or
 * stays on the final frame.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class GifView extends View
{

    private Movie movie;
    private Map cache = new HashMap();

    private int remainingLoops;
    private long startTime;

    public GifView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayer();
    }

    public GifView(
            Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        initLayer();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(movie != null)
        {
            int currentTime = getCurrentFrameTime(true);

            float scaleWidth = ((float) canvas.getWidth()) / movie.width();
            float scaleHeight = ((float) canvas.getHeight()) / movie.height();
            // Taking the smaller ratio fits the whole movie inside the canvas and keeps its aspect
            // ratio; a 200x100 movie on a 400x400 canvas scales by 2.
            float scale = Math.min(scaleWidth, scaleHeight);

            canvas.save();
            canvas.scale(scale, scale);

            movie.setTime(currentTime);
            movie.draw(canvas, 0, 0);
            canvas.restore();

            // Requesting another draw on every frame keeps the animation advancing.
            invalidate();
        }
    }

    /**
     *
     * @return int - the current time within the movie to draw
     */
    private int getCurrentFrameTime(boolean animate)
    {
        long currentMillis = SystemClock.uptimeMillis();
        // A startTime of zero marks playback as not yet started, so the first call starts the
        // clock.
        if (startTime == 0)
            startTime = currentMillis;
        long timeDelta = currentMillis - startTime;

        if ((timeDelta >= movie.duration()))
        {
            // -1 means loop forever
            if ((remainingLoops <= 0) && (remainingLoops != -1))
                return movie.duration();

            if (remainingLoops != -1)
                remainingLoops--;

            // The clock restarts from now, so with duration 1000 and delta 1250 this call returns
            // 250 but the next call measures from the current time.
            startTime = SystemClock.uptimeMillis();

            timeDelta -= movie.duration();
        }

        return (int) timeDelta;

    }

    /**
     * Initiate the custom drawing of the view
     */
    private void initLayer()
    {
        // Use a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifListener(GifListener listener)
    {
    }

    /**
     * Listener for GifView events
     */
    public interface GifListener
    {

    }

}
