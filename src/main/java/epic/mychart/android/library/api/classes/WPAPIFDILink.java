/*
 * Looks up a partner link's address for a patient. getUrlString turns the given id into a
 * CustomFeature and hands it, with the optional context map, to ExtensibleLinkHelper. It then
 * adapts that helper's two callbacks to the caller's listener, which gets either the response's
 * link or a WPAPIError.
 */
package epic.mychart.android.library.api.classes;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Map;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPFDILinkListener;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibleLinkHelper;
import epic.mychart.android.library.springboard.GetExtensibleLinkResponse;

/**
 * Public API for partner (FDI) links: asks the organization's server for the address of an
 * extensible link for a patient, with optional context items.
 */
public final class WPAPIFDILink {

    /**
     * Private because the class only has static methods and is never instantiated.
     */
    private WPAPIFDILink() {
    }

    public static void getUrlString(Context context, IWPPatient patient, String fdiID, IWPFDILinkListener listener) {
        // Passes a null context map, the same as calling the full form with no context items.
        getUrlString(context, patient, fdiID, null, listener);
    }

    public static void getUrlString(Context context, IWPPatient patient, String fdiID,
                                    @Nullable Map<String, String> contextDict, final IWPFDILinkListener listener) {
        CustomFeature feature = CustomFeature.fromPackage(fdiID, false);
        ExtensibleLinkHelper.getExtensibleLinkWithContext(context, patient, feature, contextDict,
                new ExtensibleLinkHelper.ExtensibleLinkListener() {
                    @Override
                    public void onGetExtensibleLink(GetExtensibleLinkResponse response) {
                        listener.didGetUrlString(response.getLink());
                    }

                    @Override
                    public void onFailGetExtensibleLink(WebServiceResult error) {
                        // A null result gives a null cause. A Throwable that is not an Exception,
                        // such as an Error, is dropped, because WPAPIError holds only an
                        // Exception.
                        Throwable cause = error == null ? null : error.getException();
                        listener.didFailToGetUrl(new WPAPIError("Failed to get the link",
                                WPAPIErrorType.GENERIC_FAILURE, cause instanceof Exception ? (Exception) cause : null));
                    }
                }, null);
    }
}
