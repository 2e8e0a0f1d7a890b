package epic.mychart.android.library.api.interfaces

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier

/**
 * A deep link into the library (an epichttp:// feature URL) as the public API sees it.
 */
interface IWPDeepLink {
    val url: String?

    val options: Set<WPAPIDeepLinkOption>

    /** The activity the link leads to. */
    val apiActivity: WPAPIActivityIdentifier

    /** The person the link names, or null if it names none. */
    val person: IWPPerson?
}
