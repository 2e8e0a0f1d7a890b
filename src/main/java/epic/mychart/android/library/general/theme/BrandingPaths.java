/*
 * Holds the server-relative paths to branding files plus the server URL, and acts as the theme's
 * image and asset provider. Instances come from Gson parsing of the assets endpoint JSON, which
 * accepts camelCase or PascalCase keys, or from a locale folder name. Image URLs are the server
 * URL joined to a relative path. The image loader is created lazily and is transient, so a parsed
 * or deserialized instance needs initImageLoader or an image call to rebuild it.
 */
package epic.mychart.android.library.general.theme;

import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider;
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Relative paths to the branding resources on the server, with a lazily created image loader for them
 */
public class BrandingPaths implements Serializable, IBrandedAssetsProvider {
    @SerializedName(alternate = {"BrandingSettings"}, value = "brandingSettings")
    private String brandingCssRelativePath;

    @SerializedName(alternate = {"BackgroundImage"}, value = "backgroundImage")
    private String headerBackgroundImageRelativePath;

    @SerializedName(alternate = {"BaseImageDirectory"}, value = "baseImageDirectory")
    private String baseImageDirectory;

    @SerializedName(alternate = {"HasAcordexLicense"}, value = "hasAcordexLicense")
    private boolean hasAcordexLicense;

    /**
     * Not in the JSON mapping; callers set it after parsing.
     */
    private String serverUrl;

    /**
     * Transient, so Java serialization and Gson's defaults both skip it, and it is null again
     * after either.
     */
    private transient ThemeImageLoader imageLoader = null;

    // two path constructor that also sets up the image loader
    public BrandingPaths(String resourcePath, String resourceUrl) {
        this(resourcePath, resourceUrl, true);
    }

    /**
     * A resourcePath of "en-US" gives "en-US/styles/brandingsettings.css",
     * "en-US/images/background_mobile.png" and "en-US/images/".
     */
    public BrandingPaths(String resourcePath, String resourceUrl, boolean loadImages) {
        brandingCssRelativePath = resourcePath + "/styles/brandingsettings.css";
        headerBackgroundImageRelativePath = resourcePath + "/images/background_mobile.png";
        baseImageDirectory = resourcePath + "/images/";
        serverUrl = resourceUrl;

        if(loadImages) {
            initImageLoader();
        }
    }

    public String getBrandingCssPath() {
        return brandingCssRelativePath;
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    @Override
    public String getAssetBaseUrl() {
        return baseImageDirectory;
    }

    /**
     * Returns the server URL, which BrandedTheme prefixes onto every relative path.
     */
    @Override
    public String getLogoImageKey() {
        return serverUrl;
    }

    @Override
    public String getLibraryFileName() {
        return headerBackgroundImageRelativePath;
    }

    @Override
    public void getImageForKey(String key, ImageLoader.ILoadingListener loadingListener) {
        ThemeImageLoader loader = getOrCreateImageLoader();
        if (loader == null) {
            loadingListener.onFailure();
            return;
        }
        loader.requestImage(key, loadingListener);
    }

    @Override
    public Bitmap getImageForKeyFromLocal(String key) {
        ThemeImageLoader loader = getOrCreateImageLoader();
        return loader != null ? loader.getCachedImage(key) : null;
    }

    @Override
    public boolean hasBrandedAssets() {
        return hasAcordexLicense;
    }

    /**
     * Returns null without caching when either part is null or blank. Once created, the loader
     * keeps the base URL from that moment, even if setServerUrl changes it later.
     */
    private ThemeImageLoader getOrCreateImageLoader() {
        if (getAssetBaseUrl() == null || getLogoImageKey() == null ||
                getAssetBaseUrl().isBlank() || getLogoImageKey().isBlank()) {
            return null;
        }

        if (imageLoader == null) {
            imageLoader = new ThemeImageLoader(getLogoImageKey() + getAssetBaseUrl());
        }

        return imageLoader;
    }

    /**
     * Null until getOrCreateImageLoader has succeeded once.
     */
    public ThemeImageLoader getImageLoader() {
        return imageLoader;
    }

    public void initImageLoader() {
        getOrCreateImageLoader();
    }

    /**
     * The server URL is joined with no added separator, and the locale hint is appended as given.
     */
    public static String buildAssetsUrl(String serverUrl, String localeHint) {
        String url = serverUrl + "api/MobileAssets/LoadMobileAssets?lang=";
        url += localeHint;
        return url;
    }

}
