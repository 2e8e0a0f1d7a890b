// A card that offers a how-to video by its title; a tap plays it in an EmbeddedVideoFragment.
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * The card holds a URL and a host; a tap does nothing until setComponentHost and a successful
 * setVideoResponse have both been called.
 */
public class VideoCardView extends LinearLayout {

    /**
     * The only child, full width in a vertical layout.
     */
    private final TextView titleView;
    @Nullable
    private IComponentHost componentHost;
    @Nullable
    private String videoUrl;

    public VideoCardView(Context context) {
        this(context, null);
    }

    public VideoCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The whole card takes the tap, not only the title.
        setOnClickListener(v -> playVideo());
    }

    public void setComponentHost(@Nullable IComponentHost componentHost) {
        this.componentHost = componentHost;
    }

    /**
     * Shows the video on the card.
     *
     * @return whether the response holds a video the card can play
     */
    public boolean setVideoResponse(@Nullable VideoResponse videoResponse) {
        // A null response or a blank URL clears the stored URL so an earlier video can no longer
        // play; the title shown before is left unchanged.
        if (videoResponse == null || StringUtils.isBlank(videoResponse.getVideoUrl())) {
            videoUrl = null;
            return false;
        }
        videoUrl = videoResponse.getVideoUrl();
        titleView.setText(videoResponse.getTitle());
        return true;
    }

    private void playVideo() {
        // Checked again here because a tap can come before the card is set up.
        if (componentHost != null && !StringUtils.isBlank(videoUrl)) {
            EmbeddedVideoFragment fragment = EmbeddedVideoFragment.newInstance(videoUrl);
            // STYLE_NO_TITLE with theme 0 shows the dialog without a title bar and with the
            // default theme for that style.
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            componentHost.navigateTo(fragment, NavigationType.ALERT);
        }
    }
}
