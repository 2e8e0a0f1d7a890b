// Loads the how-to videos named by video keys and keeps them for every screen that observes one.
package com.brivitra.patientengagement.core.model;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VideoResponseViewModel extends ViewModel {

    /** One response holder a video key, shared by all view models, so a video loads once. */
    private static final Map<String, MutableLiveData<VideoResponse>> responses = new HashMap<>();
    /** Keys whose video the user has watched; they are not offered again. */
    private static final Set<String> watchedKeys = new HashSet<>();
    @Nullable
    private static String videoKey;

    /**
     * The video of the key, loaded from the context's organization the first time it is asked for.
     */
    @NonNull
    public LiveData<VideoResponse> getVideoResponse(@Nullable OrganizationContext context, @Nullable String key) {
        MutableLiveData<VideoResponse> data = liveData(key);
        if (data.getValue() == null) {
            load(context, key);
        }
        return data;
    }

    /** The key of the video that a later {@code EmbeddedVideoFragment.createWithTitle} plays. */
    public static void setVideoKey(@Nullable String key) {
        videoKey = key;
    }

    /** The video of the key set last. */
    @NonNull
    public static LiveData<VideoResponse> getCurrentVideoResponse() {
        return liveData(videoKey);
    }

    /** Loads the video of the key for the current session. */
    public static void loadVideo(@Nullable String key) {
        load(ContextProvider.getCurrentContext(), key);
    }

    public static void markVideoWatched(@Nullable String key) {
        synchronized (responses) {
            watchedKeys.add(String.valueOf(key));
        }
    }

    public static void clearVideoResponse(@Nullable String key) {
        liveData(key).postValue(null);
    }

    @NonNull
    private static MutableLiveData<VideoResponse> liveData(@Nullable String key) {
        synchronized (responses) {
            MutableLiveData<VideoResponse> data = responses.get(String.valueOf(key));
            if (data == null) {
                data = new MutableLiveData<>();
                responses.put(String.valueOf(key), data);
            }
            return data;
        }
    }

    private static void load(@Nullable OrganizationContext context, @Nullable String key) {
        synchronized (responses) {
            if (StringUtils.isBlank(key) || watchedKeys.contains(key)) {
                return;
            }
        }
        UserContext userContext = context instanceof UserContext ? (UserContext) context : null;
        WebService<VideoResponse> service = new WebService<>(true);
        String baseUrl = null;
        if (userContext != null && userContext.getUser() != null) {
            baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect);
        }
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(baseUrl);
        builder.appendEncodedPath("Videos/GetVideo");
        service.setUrl(builder.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        if (userContext != null && userContext.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        }
        if (context != null && context.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, userContext));
        service.addParameter("VideoKey", key);
        MutableLiveData<VideoResponse> data = liveData(key);
        service.setCompleteListener(data::postValue);
        // A failed load leaves the holder empty, so the screens keep the video hidden.
        service.setErrorListener(e -> { });
        service.run();
    }
}
