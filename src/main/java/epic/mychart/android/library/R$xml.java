/*
 * Names three XML resource IDs, equal to the app's, without 2132148225.
 */
package epic.mychart.android.library;

@SuppressWarnings({"ALL"})
public final class R$xml
{

    public static int image_share_filepaths = 2132148224;

    public static int wp_network_security_config = 2132148226;

    public static int wp_provider_paths = 2132148227;

    private R$xml() { }
}
