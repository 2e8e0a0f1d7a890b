// The banner over lists that hold information from linked organizations: it offers a refresh of that information, shows it running and tells how it ended.
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;

public class CommunityDataSourceRefreshView extends TextView {

    /** Told when the user taps the banner to refresh. */
    public interface IOnRefreshBannerTappedDelegate {
        void onRefreshBannerTapped();
    }

    public enum CommunityDataRefreshStatus {
        LOADING,
        SUCCESS,
        FAILURE
    }

    /** The state of a refresh, as the library broadcasts it to the banners. */
    public static class CommunityDataRefreshInfo implements Parcelable {
        @NonNull
        private final CommunityDataRefreshStatus status;

        public CommunityDataRefreshInfo(@NonNull CommunityDataRefreshStatus status) {
            this.status = status;
        }

        protected CommunityDataRefreshInfo(Parcel in) {
            status = CommunityDataRefreshStatus.values()[in.readInt()];
        }

        @NonNull
        public CommunityDataRefreshStatus getStatus() {
            return status;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status.ordinal());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CommunityDataRefreshInfo> CREATOR = new Creator<CommunityDataRefreshInfo>() {
            @Override
            public CommunityDataRefreshInfo createFromParcel(Parcel in) {
                return new CommunityDataRefreshInfo(in);
            }

            @Override
            public CommunityDataRefreshInfo[] newArray(int size) {
                return new CommunityDataRefreshInfo[size];
            }
        };
    }

    @Nullable
    private IOnRefreshBannerTappedDelegate m_delegate;
    private boolean m_refreshing;

    public CommunityDataSourceRefreshView(Context context) {
        this(context, null);
    }

    public CommunityDataSourceRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(view -> {
            // A tap while a refresh runs starts no second one.
            if (m_delegate != null && !m_refreshing) {
                m_delegate.onRefreshBannerTapped();
            }
        });
    }

    /** Sets who refreshes on a tap, and shows the prompt. */
    public void setupBanner(@NonNull IOnRefreshBannerTappedDelegate delegate) {
        m_delegate = delegate;
        showRefreshPrompt();
    }

    public boolean isBannerSetUp() {
        return m_delegate != null;
    }

    public boolean isSetUp() {
        return isBannerSetUp();
    }

    public void showRefreshPrompt() {
        m_refreshing = false;
        setText(R.string.wp_core_community_refresh_prompt);
    }

    public void startRefresh() {
        m_refreshing = true;
        setText(R.string.wp_core_community_refreshing);
    }

    public void showRefreshing() {
        startRefresh();
    }

    /** Shows the state of a refresh; null leaves the banner as it is. */
    public void updateRefreshInfo(@Nullable CommunityDataRefreshInfo info) {
        if (info == null) {
            return;
        }
        switch (info.getStatus()) {
            case LOADING:
                startRefresh();
                break;
            case SUCCESS:
                m_refreshing = false;
                setText(R.string.wp_core_community_refresh_done);
                break;
            case FAILURE:
                m_refreshing = false;
                setText(R.string.wp_core_community_refresh_failed);
                break;
        }
    }

    public void showRefreshInfo(@Nullable CommunityDataRefreshInfo info) {
        updateRefreshInfo(info);
    }

    /** Back to the prompt, as before any refresh. */
    public void resetRefreshState() {
        showRefreshPrompt();
    }

    public void clearRefreshInfo() {
        resetRefreshState();
    }

    public void reset() {
        resetRefreshState();
    }
}
