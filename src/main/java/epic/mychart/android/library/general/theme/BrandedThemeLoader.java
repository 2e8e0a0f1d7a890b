/*
 * Builds BrandedTheme objects from a server. Branded apps POST to the mobile assets endpoint for
 * BrandingPaths JSON and then GET the CSS it names. Other apps GET the CSS from a locale folder,
 * retrying with en-US once. loadThemeAsync runs this on an AsyncTask and reports through
 * ThemeCallback, counting unconfigured themes as errors, and loadThemeForEntry adapts that to a
 * phonebook entry's listener. Branded loads also store a "|||"-joined string of URL, locale, JSON
 * and CSS, so fromSerializedString can rebuild the theme without network calls. One
 * WebRequestClient serves every request in a load.
 */
package epic.mychart.android.library.general.theme;

import android.os.AsyncTask;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.WebRequestClient;

import java.net.MalformedURLException;
import java.net.URL;

public class BrandedThemeLoader {

    /**
     * From loadThemeAsync, onThemeReady gets only a non-null configured theme; every other outcome
     * calls onThemeError.
     */
    public interface ThemeCallback {
        void onThemeReady(BrandedTheme theme);
        void onThemeError();
    }

    // Rebuilds a theme from the string built by loadTheme: server url, locale, assets json and css joined by "|||"
    public static IPETheme fromSerializedString(String serializedTheme) {
        if (serializedTheme == null) {
            return null;
        }

        if (!StringUtils.isBlank(serializedTheme)) {
            String[] serializedTokens = serializedTheme.split("\\|\\|\\|");
            // Exactly four tokens are needed, so JSON or CSS text containing "|||" makes the
            // string unusable and the method returns null.
            if (serializedTokens.length == 4) {
                Gson gson = GsonUtil.createGson();
                // Parse errors here are not caught and reach the caller.
                BrandingPaths paths = gson.fromJson(serializedTokens[2], BrandingPaths.class);
                // The stored URL overrides any serverUrl carried in the JSON.
                paths.setServerUrl(serializedTokens[0]);
                // The image loader is transient, so it is never in the JSON and must be created
                // again.
                paths.initImageLoader();
                // The locale token becomes the theme name, matching what loadTheme passes.
                return new BrandedTheme(serializedTokens[0], serializedTokens[1], paths, serializedTokens[3], serializedTheme);
            }
        }
        return null;
    }

    public static BrandedTheme loadTheme(String url, boolean brandedApp, String localeHint) {
        WebRequestClient client = new WebRequestClient("POST");
        BrandedTheme theme;
        // check if branded
        if (brandedApp) {
            // make endpoint call
            String endpoint = BrandingPaths.buildAssetsUrl(url, localeHint);
            // POSTs an empty body; status and response are then read from the client's logger.
            client.postXmlToUrl(endpoint, "", null);
            WebServiceResult logger = client.getLogger();
            // deserialize brandingPaths
            String response = logger.getResponseBody();
            if (logger.isSuccessful() && !StringUtils.isBlank(response)) {
                Gson gson = GsonUtil.createGson();
                try {
                    BrandingPaths paths = gson.fromJson(response, BrandingPaths.class);
                    paths.setServerUrl(url);
                    paths.initImageLoader();

                    // make endpoint call + GET file
                    String cssFile = fetchThemeContent(
                            url,
                            paths.getBrandingCssPath(),
                            client
                    );
                    // create BrandedTheme
                    String serializedTheme = url + "|||" + localeHint + "|||" + response  + "|||" + cssFile;
                    theme = new BrandedTheme(url, localeHint, paths, cssFile, serializedTheme);
                } catch (JsonIOException | JsonSyntaxException e) {
                    // Null paths and CSS hit the constructor's early return, giving an
                    // unconfigured theme that loadThemeAsync turns into an error.
                    theme = new BrandedTheme(url, localeHint, null, null);
                }
            } else {
                theme = new BrandedTheme(url, localeHint, null, null);
            }
        } else {
            // make endpoint call + GET file
            BrandingPaths paths = new BrandingPaths(localeHint, url);
            String cssFile = fetchThemeContent(
                    url,
                    paths.getBrandingCssPath(),
                    client
            );
            // If we failed to retrieve the branded theme for the locale, fallback to US locale
            if (StringUtils.isBlank(cssFile)
                    && !StringUtils.equalsNullSafe("en-US", localeHint)) {
                paths = new BrandingPaths("en-US", url);
                cssFile = fetchThemeContent(
                        url,
                        paths.getBrandingCssPath(),
                        client
                );
                localeHint = "en-US";
            }
            theme = new BrandedTheme(url, localeHint, paths, cssFile);
        }
        return theme;
    }

    public static String getSerializedTheme(IPETheme theme) {
        if(theme == null) {
            return null;
        }

        // Only BrandedTheme carries a serialized form; other themes give null.
        if (theme instanceof BrandedTheme) {
            return ((BrandedTheme) theme).serializedTheme;
        }
        return null;
    }

    // suppresses exceptions from building the URL
    private static String fetchThemeContent(String url, String path, WebRequestClient client) {
        String response = null;
        // The shared client still holds the previous request's result. Resetting it means a
        // malformed URL, which skips the GET, returns null instead of that earlier response body.
        client.getLogger().reset();
        URL resource = null;
        try {
            resource = new URL(url + path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (resource != null) {
            client.sendGet(resource, true);
        }
        WebServiceResult logger = client.getLogger();
        response = logger.getResponseBody();
        if (logger.isSuccessful() && !StringUtils.isBlank(response)) {
            return response;
        }
        return null;
    }

    public static void loadThemeForEntry(IPEPhonebookEntry phonebookEntry,
                                         boolean brandedApp,
                                         String localeHint,
                                         IAuthenticationComponentHostingApplication.IThemeListener themeListener) {
        // The entry's region serves as the server URL, and loading always uses the WebService
        // executor.
        loadThemeAsync(phonebookEntry.getRegion(), brandedApp, localeHint, true, new ThemeCallback() {
            @Override
            public void onThemeReady(BrandedTheme theme) {
                if (theme == null) {
                    themeListener.onThemeFailed();
                } else {
                    // WebServer entries get the theme stored on them before the listener is told.
                    if (phonebookEntry instanceof WebServer) {
                        ((WebServer) phonebookEntry).setThemeInternal(theme, false);
                    }
                    themeListener.onThemeLoaded(theme);
                }
            }

            @Override
            public void onThemeError() {
                themeListener.onThemeFailed();
            }
        });
    }

    public static void loadThemeAsync(final String url,
                                       final boolean brandedApp,
                                       final String localeHint,
                                       boolean runOnMainThread,
                                       final ThemeCallback callback) {
        // In both branches doInBackground runs off the main thread; the flag only chooses between
        // the WebService executor and the default AsyncTask executor.
        AsyncTask<String, Void, BrandedTheme> task = new AsyncTask<String, Void, BrandedTheme>() {
            @Override
            protected BrandedTheme doInBackground(String... strings) {
                return loadThemeInBackground(strings);
            }

            @Override
            protected void onPostExecute(BrandedTheme brandedTheme) {
                handleResult(brandedTheme);
            }

            private BrandedTheme loadThemeInBackground(String... strings) {
                BrandedTheme theme = BrandedThemeLoader.loadTheme(url, brandedApp, localeHint);

                // An unconfigured theme is mapped to null, so callers see onThemeError rather than
                // a half-filled theme.
                if (theme != null && theme.isConfigured()) {
                    return theme;
                } else {
                    return null;
                }
            }

            private void handleResult(BrandedTheme theme) {
                super.onPostExecute(theme);
                if (theme == null) {
                    callback.onThemeError();
                } else {
                    callback.onThemeReady(theme);
                }
            }
        };
        if (runOnMainThread) {
            task.executeOnExecutor(WebService.getExecutor());
        } else {
            task.execute();
        }
    }
}
