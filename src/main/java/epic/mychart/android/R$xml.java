/*
 * Names four XML resource IDs, consecutive from 2132148224 to 2132148227, in a class that cannot
 * be instantiated.
 */
package epic.mychart.android;

@SuppressWarnings({"ALL"})
public final class R$xml
{

    public static int image_share_filepaths = 2132148224;

    public static int locales_config = 2132148225;

    public static int wp_network_security_config = 2132148226;

    public static int wp_provider_paths = 2132148227;

    private R$xml() { }
}
