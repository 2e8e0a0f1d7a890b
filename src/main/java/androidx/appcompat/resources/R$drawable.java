/*
 * Holds one drawable resource ID as a static int.
 */
package androidx.appcompat.resources;

public final class R$drawable {
    /**
     * Private, so the class is never instantiated.
     */
    private R$drawable() {
    }

    public static int abc_vector_test = 2131230856;
}
