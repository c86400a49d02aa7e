/*
 * Holds a table of named int identifiers as public static final fields, each with a distinct
 * value, rising in declaration order from 2131230870 to 2131231564. The steps vary: most
 * neighbours differ by one, but some jump further. Fields initialized where declared are
 * compile-time constants inlined into callers. Fifteen blank finals get their values in the static
 * block instead, so callers read them from this class at run time, which initializes it first. A
 * new name needs a value not already used here, or two names would resolve to the same identifier.
 */
package app.res;

/**
 * Final and made only of static fields, so code reads the fields through the class name and
 * nothing depends on an instance.
 */
public final class DrawableResources {
    /**
     * The lowest value in the class. From here through abc_vector_test at 2131230948, each field
     * is one above the previous. The two static-block values, 2131230873 and 2131230874, fill the
     * slots right after abc_btn_borderless_material.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230870;
    public static final int abc_action_bar_item_background_material = 2131230871;
    public static final int abc_btn_borderless_material = 2131230872;
    /**
     * Blank final assigned in the static block, so it is not a constant expression. A switch case
     * or annotation cannot use it, and a caller compiled earlier still picks up a changed value
     * without recompiling.
     */
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230875;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230876;
    public static final int abc_btn_colored_material = 2131230877;
    public static final int abc_btn_default_mtrl_shape = 2131230878;
    public static final int abc_btn_radio_material = 2131230879;
    public static final int abc_btn_radio_material_anim = 2131230880;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230881;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230882;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230883;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230884;
    public static final int abc_cab_background_internal_bg = 2131230885;
    public static final int abc_cab_background_top_material = 2131230886;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230887;
    public static final int abc_control_background_material = 2131230888;
    public static final int abc_dialog_material_background = 2131230889;
    public static final int abc_edit_text_material = 2131230890;
    public static final int abc_ic_ab_back_material = 2131230891;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230892;
    public static final int abc_ic_clear_material = 2131230893;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230894;
    public static final int abc_ic_go_search_api_material = 2131230895;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230896;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230897;
    public static final int abc_ic_menu_overflow_material = 2131230898;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230899;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230900;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230901;
    public static final int abc_ic_search_api_material = 2131230902;
    public static final int abc_ic_voice_search_api_material = 2131230903;
    public static final int abc_item_background_holo_dark = 2131230904;
    public static final int abc_item_background_holo_light = 2131230905;
    public static final int abc_list_divider_material = 2131230906;
    public static final int abc_list_divider_mtrl_alpha = 2131230907;
    public static final int abc_list_focused_holo = 2131230908;
    public static final int abc_list_longpressed_holo = 2131230909;
    public static final int abc_list_pressed_holo_dark = 2131230910;
    public static final int abc_list_pressed_holo_light = 2131230911;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230912;
    public static final int abc_list_selector_background_transition_holo_light = 2131230913;
    public static final int abc_list_selector_disabled_holo_dark = 2131230914;
    public static final int abc_list_selector_disabled_holo_light = 2131230915;
    public static final int abc_list_selector_holo_dark = 2131230916;
    public static final int abc_list_selector_holo_light = 2131230917;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230918;
    public static final int abc_popup_background_mtrl_mult = 2131230919;
    public static final int abc_ratingbar_indicator_material = 2131230920;
    public static final int abc_ratingbar_material = 2131230921;
    public static final int abc_ratingbar_small_material = 2131230922;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230923;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230924;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230925;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230926;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230927;
    public static final int abc_seekbar_thumb_material = 2131230928;
    public static final int abc_seekbar_tick_mark_material = 2131230929;
    public static final int abc_seekbar_track_material = 2131230930;
    public static final int abc_spinner_mtrl_am_alpha = 2131230931;
    public static final int abc_spinner_textfield_background_material = 2131230932;
    public static final int abc_star_black_48dp = 2131230933;
    public static final int abc_star_half_black_48dp = 2131230934;
    public static final int abc_switch_thumb_material = 2131230935;
    public static final int abc_switch_track_mtrl_alpha = 2131230936;
    public static final int abc_tab_indicator_material = 2131230937;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230938;
    public static final int abc_text_cursor_material = 2131230939;
    public static final int abc_text_select_handle_left_mtrl = 2131230940;
    public static final int abc_text_select_handle_middle_mtrl = 2131230941;
    public static final int abc_text_select_handle_right_mtrl = 2131230942;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230943;
    public static final int abc_textfield_default_mtrl_alpha = 2131230944;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230945;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230946;
    public static final int abc_textfield_search_material = 2131230947;
    public static final int abc_vector_test = 2131230948;
    /**
     * The step here is twelve, from 2131230948 to 2131230960. A value therefore cannot be derived
     * by adding an offset to another name; read each one from its own field.
     */
    public static final int avd_hide_password = 2131230960;
    public static final int avd_show_password = 2131230961;
    public static final int btn_checkbox_checked_mtrl = 2131230996;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230997;
    public static final int btn_checkbox_unchecked_mtrl = 2131230998;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230999;
    public static final int btn_radio_off_mtrl = 2131231000;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231001;
    public static final int btn_radio_on_mtrl = 2131231002;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231003;
    public static final int design_fab_background = 2131231103;
    public static final int design_ic_visibility = 2131231104;
    public static final int design_ic_visibility_off = 2131231105;
    /**
     * Set in the static block to 2131231106, between design_ic_visibility_off at 2131231105 and
     * design_snackbar_background at 2131231107, so the ascending order holds.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 2131231107;
    /**
     * Its static-block value, 2131231153, lies between 2131231107 above and ic_clear_black_24 at
     * 2131231195 below, so ordering holds even across the wide steps.
     */
    public static final int ic_arrow_back_black_24;
    public static final int ic_clear_black_24 = 2131231195;
    public static final int ic_clock_black_24dp = 2131231198;
    public static final int ic_keyboard_black_24dp = 2131231262;
    public static final int ic_m3_chip_check = 2131231276;
    public static final int ic_m3_chip_checked_circle = 2131231277;
    public static final int ic_m3_chip_close = 2131231278;
    public static final int ic_mtrl_checked_circle = 2131231284;
    public static final int ic_mtrl_chip_checked_black = 2131231285;
    public static final int ic_mtrl_chip_checked_circle = 2131231286;
    public static final int ic_mtrl_chip_close_circle = 2131231287;
    /**
     * Gets 2131231339 from the static block. The next inline field, m3_appbar_background, jumps to
     * 2131231417, a step of 78.
     */
    public static final int ic_search_black_24;
    public static final int m3_appbar_background = 2131231417;
    public static final int m3_avd_hide_password = 2131231418;
    public static final int m3_avd_show_password = 2131231419;
    public static final int m3_password_eye = 2131231420;
    public static final int m3_popupmenu_background_overlay = 2131231421;
    public static final int m3_radiobutton_ripple = 2131231422;
    public static final int m3_selection_control_ripple = 2131231423;
    public static final int m3_tabs_background = 2131231424;
    public static final int m3_tabs_line_indicator = 2131231425;
    public static final int m3_tabs_rounded_line_indicator = 2131231426;
    public static final int m3_tabs_transparent_background = 2131231427;
    public static final int material_cursor_drawable = 2131231431;
    /**
     * One of two blank finals in this run: 2131231432 here and 2131231434 for the edit icon. Each
     * is interleaved with inline neighbours at 2131231431, 2131231433 and 2131231435.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 2131231433;
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231435;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231436;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231437;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231438;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231439;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231440;
    public static final int mtrl_bottomsheet_drag_handle = 2131231445;
    /**
     * The three blank finals starting here take 2131231446, 2131231447 and 2131231448 in the
     * static block. They continue straight on from mtrl_bottomsheet_drag_handle at 2131231445 to
     * the inline 2131231449 below.
     */
    public static final int mtrl_checkbox_button;
    public static final int mtrl_checkbox_button_checked_unchecked;
    public static final int mtrl_checkbox_button_icon;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231449;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231450;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231451;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231452;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231453;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231454;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231455;
    public static final int mtrl_dialog_background = 2131231456;
    /**
     * Two consecutive blank finals, 2131231457 and 2131231458, are followed by an inline
     * 2131231459. The run through mtrl_ic_indeterminate at 2131231465 goes up one step at a time.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 2131231459;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_check_mark = 2131231461;
    public static final int mtrl_ic_checkbox_checked = 2131231462;
    public static final int mtrl_ic_checkbox_unchecked = 2131231463;
    public static final int mtrl_ic_error = 2131231464;
    public static final int mtrl_ic_indeterminate = 2131231465;
    /**
     * Static-block value 2131231466, between 2131231465 above and 2131231467 below.
     */
    public static final int mtrl_navigation_bar_item_background;
    public static final int mtrl_popupmenu_background = 2131231467;
    public static final int mtrl_popupmenu_background_overlay = 2131231468;
    public static final int mtrl_switch_thumb = 2131231469;
    public static final int mtrl_switch_thumb_checked = 2131231470;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231471;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231472;
    public static final int mtrl_switch_thumb_pressed = 2131231473;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231474;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231475;
    public static final int mtrl_switch_thumb_unchecked = 2131231476;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231477;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231478;
    public static final int mtrl_switch_track = 2131231479;
    public static final int mtrl_switch_track_decoration = 2131231480;
    public static final int mtrl_tabs_default_indicator = 2131231481;
    /**
     * Last blank final in declaration order, holding 2131231482 just before
     * notification_action_background at 2131231483.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 2131231483;
    public static final int notification_bg = 2131231484;
    public static final int notification_bg_low = 2131231485;
    public static final int notification_bg_low_normal = 2131231486;
    public static final int notification_bg_low_pressed = 2131231487;
    public static final int notification_bg_normal = 2131231488;
    public static final int notification_bg_normal_pressed = 2131231489;
    public static final int notification_icon_background = 2131231490;
    /**
     * Steps by two from 2131231490 to 2131231492, and again further down from 2131231494 to
     * 2131231496.
     */
    public static final int notification_template_icon_bg = 2131231492;
    public static final int notification_template_icon_low_bg = 2131231493;
    public static final int notification_tile_bg = 2131231494;
    public static final int notify_panel_notification_icon_bg = 2131231496;
    /**
     * Jumps 53, from 2131231496 to 2131231549. The two tooltip frames after it take 2131231563 and
     * 2131231564, the highest value in the class.
     */
    public static final int test_level_drawable = 2131231549;
    public static final int tooltip_frame_dark = 2131231563;
    public static final int tooltip_frame_light = 2131231564;

    // Assigned here rather than inline so these are not compile-time constants.
    static {
        // Each of the fifteen blank finals is assigned exactly once here; leaving one out or
        // assigning it twice stops compilation. The block runs once, when the class initializes,
        // so an outside read of these fields gets the value assigned here.
        abc_btn_check_material = 2131230873;
        abc_btn_check_material_anim = 2131230874;
        design_password_eye = 2131231106;
        ic_arrow_back_black_24 = 2131231153;
        ic_search_black_24 = 2131231339;
        material_ic_calendar_black_24dp = 2131231432;
        material_ic_edit_black_24dp = 2131231434;
        mtrl_checkbox_button = 2131231446;
        mtrl_checkbox_button_checked_unchecked = 2131231447;
        mtrl_checkbox_button_icon = 2131231448;
        mtrl_dropdown_arrow = 2131231457;
        mtrl_ic_arrow_drop_down = 2131231458;
        mtrl_ic_cancel = 2131231460;
        mtrl_navigation_bar_item_background = 2131231466;
        // Every value given here must stay distinct from the inline values above. The compiler
        // rejects a repeated name but not a repeated value.
        navigation_empty_icon = 2131231482;
    }
}
