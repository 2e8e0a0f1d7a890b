// Loads the custom features' icons and polls on a timer until all are in (or time runs out), then tells its listener.
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;

import java.util.ArrayList;

import epic.mychart.android.library.springboard.CustomFeature;

public class TimedPollingHelper {

    public interface PollingListener {
        void onPollingComplete();

        boolean isActivityFinishing();
    }

    private static final long POLL_INTERVAL_MS = 250;
    private static final long TIMEOUT_MS = 5000;

    private final PollingListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The flag starts true, so isPollingComplete reads true before the first startPolling.
     */
    private boolean pollingComplete = true;
    /**
     * Loader callbacks count this down, and the poll runnable reads it to decide whether to keep
     * waiting.
     */
    private int pendingCount;
    private long startTime;

    public TimedPollingHelper(PollingListener listener) {
        this.listener = listener;
    }

    public boolean isPollingComplete() {
        return pollingComplete;
    }

    public void startPolling(Context context, ArrayList<CustomFeature> features) {
        pollingComplete = false;
        pendingCount = 0;
        startTime = SystemClock.elapsedRealtime();
        for (final CustomFeature feature : features) {
            // Features that already have a bitmap, or whose image cannot be loaded, are not
            // counted, so they are not waited for.
            if (feature.getBitmap() != null || !ImageLoader.canLoadImage(feature)) {
                continue;
            }
            pendingCount++;
            ImageLoader.loadImage(context, feature, new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                    if (image != null) {
                        feature.setBitmap(image.getBitmap());
                    }
                    // A null image or a failed load still counts down, so it never keeps the poll
                    // waiting.
                    pendingCount--;
                }

                @Override
                public void onImageLoadFailed(IImageDataSource source) {
                    pendingCount--;
                }
            });
        }
        // The first poll runs on the main thread's next pass. If nothing is pending, it completes
        // right away.
        handler.post(pollRunnable);
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // When the activity is finishing, polling stops without calling onPollingComplete.
            if (listener.isActivityFinishing()) {
                pollingComplete = true;
                return;
            }
            // The poll is re-posted every 250 ms while loads are pending and less than 5000 ms
            // have passed. If one icon never answers, completion fires at the first poll at or
            // after 5 seconds.
            if (pendingCount > 0 && SystemClock.elapsedRealtime() - startTime < TIMEOUT_MS) {
                handler.postDelayed(this, POLL_INTERVAL_MS);
                return;
            }
            pollingComplete = true;
            listener.onPollingComplete();
        }
    };
}
