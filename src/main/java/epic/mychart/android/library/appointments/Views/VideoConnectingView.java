// The overlay shown while the app checks whether the provider is ready before a video visit starts.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class VideoConnectingView extends LinearLayout {

    public VideoConnectingView(Context context) {
        this(context, null);
    }

    public VideoConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        addView(new ProgressBar(context));
        TextView label = new TextView(context);
        label.setText(R.string.wp_apt_detail_video_connecting);
        addView(label);
    }
}
