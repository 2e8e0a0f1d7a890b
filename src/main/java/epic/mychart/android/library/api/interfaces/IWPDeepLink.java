package epic.mychart.android.library.api.interfaces;

import androidx.annotation.Nullable;

import java.util.Set;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;

/**
 * A deep link into the library (an epichttp:// feature URL) as the public API sees it.
 */
public interface IWPDeepLink {
    String getUrl();

    Set<WPAPIDeepLinkOption> getOptions();

    /** @return the activity the link leads to. */
    WPAPIActivityIdentifier getApiActivity();

    /** @return the person the link names, or null if it names none. */
    @Nullable
    IWPPerson getPerson();
}
