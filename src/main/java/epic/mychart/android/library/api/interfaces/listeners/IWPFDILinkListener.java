package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Told the address of a partner (FDI) link made by WPAPIFDILink, or why it could not be made.
 */
public interface IWPFDILinkListener {
    void didGetUrlString(@Nullable String url);

    void didFailToGetUrl(@Nullable WPAPIError error);
}
