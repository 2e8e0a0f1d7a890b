/*
 * Gathers integer identifiers for drawable entries as 188 public static int fields, read through
 * the class name because nothing can construct it. Names are declared in ascending character order
 * and the values rise with them, all sharing the high part 0x7f08, from 0x7f08003a at
 * abc_ab_share_pack_mtrl_alpha to 0x7f080318 at tooltip_frame_light. The fields are not final, so
 * they are not compile-time constants: the compiler does not copy them into classes that use them,
 * each read sees the field's current value, and an assignment anywhere changes it for every
 * reader. No field depends on another, and no call order is needed.
 */
package com.google.android.material;

public final class R$drawable {
    /**
     * Starts the longest unbroken run in the class: this field and the next 78 take every low
     * value from 0x3a through 0x88, one each.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f08003a;
    public static int abc_action_bar_item_background_material = 0x7f08003b;
    public static int abc_btn_borderless_material = 0x7f08003c;
    public static int abc_btn_check_material = 0x7f08003d;
    /**
     * A name that extends a shorter one sorts just after it, so abc_btn_check_material_anim takes
     * 0x7f08003e, one past abc_btn_check_material at 0x7f08003d.
     */
    public static int abc_btn_check_material_anim = 0x7f08003e;
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f08003f;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f080040;
    public static int abc_btn_colored_material = 0x7f080041;
    public static int abc_btn_default_mtrl_shape = 0x7f080042;
    public static int abc_btn_radio_material = 0x7f080043;
    public static int abc_btn_radio_material_anim = 0x7f080044;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080045;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080046;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080047;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080048;
    public static int abc_cab_background_internal_bg = 0x7f080049;
    public static int abc_cab_background_top_material = 0x7f08004a;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f08004b;
    public static int abc_control_background_material = 0x7f08004c;
    public static int abc_dialog_material_background = 0x7f08004d;
    public static int abc_edit_text_material = 0x7f08004e;
    public static int abc_ic_ab_back_material = 0x7f08004f;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080050;
    public static int abc_ic_clear_material = 0x7f080051;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080052;
    public static int abc_ic_go_search_api_material = 0x7f080053;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080054;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080055;
    public static int abc_ic_menu_overflow_material = 0x7f080056;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080057;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080058;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f080059;
    public static int abc_ic_search_api_material = 0x7f08005a;
    public static int abc_ic_voice_search_api_material = 0x7f08005b;
    public static int abc_item_background_holo_dark = 0x7f08005c;
    public static int abc_item_background_holo_light = 0x7f08005d;
    public static int abc_list_divider_material = 0x7f08005e;
    public static int abc_list_divider_mtrl_alpha = 0x7f08005f;
    public static int abc_list_focused_holo = 0x7f080060;
    public static int abc_list_longpressed_holo = 0x7f080061;
    public static int abc_list_pressed_holo_dark = 0x7f080062;
    public static int abc_list_pressed_holo_light = 0x7f080063;
    public static int abc_list_selector_background_transition_holo_dark = 0x7f080064;
    public static int abc_list_selector_background_transition_holo_light = 0x7f080065;
    public static int abc_list_selector_disabled_holo_dark = 0x7f080066;
    public static int abc_list_selector_disabled_holo_light = 0x7f080067;
    public static int abc_list_selector_holo_dark = 0x7f080068;
    public static int abc_list_selector_holo_light = 0x7f080069;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f08006a;
    public static int abc_popup_background_mtrl_mult = 0x7f08006b;
    public static int abc_ratingbar_indicator_material = 0x7f08006c;
    public static int abc_ratingbar_material = 0x7f08006d;
    public static int abc_ratingbar_small_material = 0x7f08006e;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08006f;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080070;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080071;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f080072;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f080073;
    public static int abc_seekbar_thumb_material = 0x7f080074;
    public static int abc_seekbar_tick_mark_material = 0x7f080075;
    public static int abc_seekbar_track_material = 0x7f080076;
    public static int abc_spinner_mtrl_am_alpha = 0x7f080077;
    public static int abc_spinner_textfield_background_material = 0x7f080078;
    public static int abc_star_black_48dp = 0x7f080079;
    public static int abc_star_half_black_48dp = 0x7f08007a;
    public static int abc_switch_thumb_material = 0x7f08007b;
    public static int abc_switch_track_mtrl_alpha = 0x7f08007c;
    public static int abc_tab_indicator_material = 0x7f08007d;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f08007e;
    public static int abc_text_cursor_material = 0x7f08007f;
    public static int abc_text_select_handle_left_mtrl = 0x7f080080;
    public static int abc_text_select_handle_middle_mtrl = 0x7f080081;
    public static int abc_text_select_handle_right_mtrl = 0x7f080082;
    public static int abc_textfield_activated_mtrl_alpha = 0x7f080083;
    public static int abc_textfield_default_mtrl_alpha = 0x7f080084;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080085;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f080086;
    public static int abc_textfield_search_material = 0x7f080087;
    /**
     * Closes the run that began at abc_ab_share_pack_mtrl_alpha: 0x88 minus 0x3a is 78, and adding
     * one for the first entry gives 79 fields, one per value.
     */
    public static int abc_vector_test = 0x7f080088;
    /**
     * The low value jumps from 0x88 to 0x96 here, leaving 13 numbers that no field of this class
     * holds, so adding 1 to one field's value does not reliably give the next field's value.
     */
    public static int avd_hide_password = 0x7f080096;
    public static int avd_show_password = 0x7f080097;
    /**
     * A gap of 40 unused numbers comes before this field, between 0x97 and 0xc0.
     */
    public static int btn_checkbox_checked_mtrl = 0x7f0800c0;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800c1;
    public static int btn_checkbox_unchecked_mtrl = 0x7f0800c2;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800c3;
    /**
     * 0x7f0800c4 is skipped between btn_checkbox_unchecked_to_checked_mtrl_animation and this
     * field, so even neighbours that share a prefix can sit two apart.
     */
    public static int btn_radio_off_mtrl = 0x7f0800c5;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800c6;
    public static int btn_radio_on_mtrl = 0x7f0800c7;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800c8;
    /**
     * The values jump from 0xc8 to 0x11a, skipping 81 numbers, and the five design_ entries then
     * run without gaps to 0x11e.
     */
    public static int design_fab_background = 0x7f08011a;
    public static int design_ic_visibility = 0x7f08011b;
    public static int design_ic_visibility_off = 0x7f08011c;
    public static int design_password_eye = 0x7f08011d;
    public static int design_snackbar_background = 0x7f08011e;
    /**
     * The largest gap in the class, 166 unused numbers after 0x11e, comes first, and from here the
     * ic_ entries are spaced unevenly: 0x1c6, 0x1cd, 0x1d0, 0x1d2, 0x1d3 and 0x1db to 0x1dd belong
     * to no field.
     */
    public static int ic_arrow_back_black_24 = 0x7f0801c5;
    public static int ic_call_answer = 0x7f0801c7;
    public static int ic_call_answer_low = 0x7f0801c8;
    public static int ic_call_answer_video = 0x7f0801c9;
    public static int ic_call_answer_video_low = 0x7f0801ca;
    public static int ic_call_decline = 0x7f0801cb;
    public static int ic_call_decline_low = 0x7f0801cc;
    public static int ic_clear_black_24 = 0x7f0801ce;
    public static int ic_clock_black_24dp = 0x7f0801cf;
    public static int ic_keyboard_black_24dp = 0x7f0801d1;
    /**
     * From ic_m3_chip_check to ic_mtrl_chip_close_circle, seven fields fill 0x1d4 to 0x1da with no
     * gaps.
     */
    public static int ic_m3_chip_check = 0x7f0801d4;
    public static int ic_m3_chip_checked_circle = 0x7f0801d5;
    public static int ic_m3_chip_close = 0x7f0801d6;
    public static int ic_mtrl_checked_circle = 0x7f0801d7;
    public static int ic_mtrl_chip_checked_black = 0x7f0801d8;
    public static int ic_mtrl_chip_checked_circle = 0x7f0801d9;
    public static int ic_mtrl_chip_close_circle = 0x7f0801da;
    public static int ic_search_black_24 = 0x7f0801de;
    /**
     * Sits alone between ic_search_black_24 at 0x1de and m3_avd_hide_password at 0x1ed, with 8
     * unused numbers below it and 5 above it.
     */
    public static int indeterminate_static = 0x7f0801e7;
    /**
     * The eleven m3_ entries fill 0x1ed through 0x1f7 with no gaps, and 0x1f8 then goes unused
     * before material_cursor_drawable.
     */
    public static int m3_avd_hide_password = 0x7f0801ed;
    public static int m3_avd_show_password = 0x7f0801ee;
    public static int m3_bottom_sheet_drag_handle = 0x7f0801ef;
    public static int m3_password_eye = 0x7f0801f0;
    public static int m3_popupmenu_background_overlay = 0x7f0801f1;
    public static int m3_radiobutton_ripple = 0x7f0801f2;
    public static int m3_selection_control_ripple = 0x7f0801f3;
    public static int m3_tabs_background = 0x7f0801f4;
    public static int m3_tabs_line_indicator = 0x7f0801f5;
    public static int m3_tabs_rounded_line_indicator = 0x7f0801f6;
    public static int m3_tabs_transparent_background = 0x7f0801f7;
    /**
     * The material_ entries run from 0x1f9 to 0x202 with no gaps, ten fields in all.
     */
    public static int material_cursor_drawable = 0x7f0801f9;
    public static int material_ic_calendar_black_24dp = 0x7f0801fa;
    public static int material_ic_clear_black_24dp = 0x7f0801fb;
    public static int material_ic_edit_black_24dp = 0x7f0801fc;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801fd;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801fe;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801ff;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f080200;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7f080201;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7f080202;
    /**
     * After a jump from 0x202 to 0x279 that skips 118 numbers, the mtrl_ entries form the
     * second-longest unbroken run: 37 fields from 0x279 through 0x29d.
     */
    public static int mtrl_bottomsheet_drag_handle = 0x7f080279;
    public static int mtrl_checkbox_button = 0x7f08027a;
    public static int mtrl_checkbox_button_checked_unchecked = 0x7f08027b;
    public static int mtrl_checkbox_button_icon = 0x7f08027c;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f08027d;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08027e;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08027f;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080280;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080281;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080282;
    public static int mtrl_checkbox_button_unchecked_checked = 0x7f080283;
    public static int mtrl_dialog_background = 0x7f080284;
    public static int mtrl_dropdown_arrow = 0x7f080285;
    public static int mtrl_ic_arrow_drop_down = 0x7f080286;
    public static int mtrl_ic_arrow_drop_up = 0x7f080287;
    public static int mtrl_ic_cancel = 0x7f080288;
    public static int mtrl_ic_check_mark = 0x7f080289;
    public static int mtrl_ic_checkbox_checked = 0x7f08028a;
    public static int mtrl_ic_checkbox_unchecked = 0x7f08028b;
    public static int mtrl_ic_error = 0x7f08028c;
    public static int mtrl_ic_indeterminate = 0x7f08028d;
    public static int mtrl_navigation_bar_item_background = 0x7f08028e;
    public static int mtrl_popupmenu_background = 0x7f08028f;
    public static int mtrl_popupmenu_background_overlay = 0x7f080290;
    /**
     * The mtrl_switch_thumb entries take ten consecutive values, 0x291 to 0x29a, in name order.
     */
    public static int mtrl_switch_thumb = 0x7f080291;
    public static int mtrl_switch_thumb_checked = 0x7f080292;
    public static int mtrl_switch_thumb_checked_pressed = 0x7f080293;
    public static int mtrl_switch_thumb_checked_unchecked = 0x7f080294;
    public static int mtrl_switch_thumb_pressed = 0x7f080295;
    public static int mtrl_switch_thumb_pressed_checked = 0x7f080296;
    public static int mtrl_switch_thumb_pressed_unchecked = 0x7f080297;
    public static int mtrl_switch_thumb_unchecked = 0x7f080298;
    public static int mtrl_switch_thumb_unchecked_checked = 0x7f080299;
    public static int mtrl_switch_thumb_unchecked_pressed = 0x7f08029a;
    public static int mtrl_switch_track = 0x7f08029b;
    public static int mtrl_switch_track_decoration = 0x7f08029c;
    /**
     * Ends the mtrl_ run at 0x29d, and the next field, navigation_empty_icon, sits 7 further on at
     * 0x2a4.
     */
    public static int mtrl_tabs_default_indicator = 0x7f08029d;
    public static int navigation_empty_icon = 0x7f0802a4;
    /**
     * The notification_ and notify_ entries run without gaps from 0x2a7 to 0x2b3, thirteen fields
     * in all, after 0x2a5 and 0x2a6 go unused.
     */
    public static int notification_action_background = 0x7f0802a7;
    public static int notification_bg = 0x7f0802a8;
    public static int notification_bg_low = 0x7f0802a9;
    public static int notification_bg_low_normal = 0x7f0802aa;
    public static int notification_bg_low_pressed = 0x7f0802ab;
    public static int notification_bg_normal = 0x7f0802ac;
    public static int notification_bg_normal_pressed = 0x7f0802ad;
    public static int notification_icon_background = 0x7f0802ae;
    public static int notification_oversize_large_icon_bg = 0x7f0802af;
    public static int notification_template_icon_bg = 0x7f0802b0;
    public static int notification_template_icon_low_bg = 0x7f0802b1;
    public static int notification_tile_bg = 0x7f0802b2;
    public static int notify_panel_notification_icon_bg = 0x7f0802b3;
    /**
     * A gap of 95 unused numbers comes before this field, because 0x313 minus 0x2b3 is 96.
     */
    public static int test_level_drawable = 0x7f080313;
    /**
     * tooltip_frame_dark at 0x317 and tooltip_frame_light at 0x318, the highest value in the
     * class, follow three unused numbers after 0x313.
     */
    public static int tooltip_frame_dark = 0x7f080317;
    public static int tooltip_frame_light = 0x7f080318;

    /**
     * Being private and empty, the constructor blocks instances, so the fields are reached only
     * through the class name. None of them is a compile-time constant, so the first read of any
     * one initializes the class and sets all 188 values at once.
     */
    private R$drawable() {
    }
}
