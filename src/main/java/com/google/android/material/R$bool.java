/*
 * Holds three int identifiers as shared static fields, and the private constructor rules out
 * instances.
 */
package com.google.android.material;

public final class R$bool {
    public static int abc_action_bar_embed_tabs = 0x7f050015;
    public static int abc_config_actionMenuItemAllCaps = 0x7f050016;
    public static int mtrl_btn_textappearance_all_caps = 0x7f050018;

    private R$bool() {
    }
}
