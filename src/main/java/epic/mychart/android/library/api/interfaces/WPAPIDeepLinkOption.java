package epic.mychart.android.library.api.interfaces;

/**
 * Options a deep link can carry through the public API. Each name matches a core DeepLinkOption.
 */
public enum WPAPIDeepLinkOption {
    /** Opening the link may switch the current person to the one the link names. */
    SwitchPersonContext
}
