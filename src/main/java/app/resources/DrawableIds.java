/*
 * Holds int identifiers for drawable entries as public static final fields of a final class, so
 * other code can name an entry by field instead of by raw number. Some fields get their value in
 * the declaration, which makes them constant variables whose numbers are copied into each reading
 * class when that class is compiled. The rest are blank finals that the static block at the end
 * assigns when this class is initialized, so reads of those fields load the value stored here at
 * run time. Across the whole class the values rise with declaration order, so no two fields are
 * equal.
 */
package app.resources;

/**
 * Declares no methods; all its state is the static fields below, and none of them can change once
 * class initialization is done.
 */
public final class DrawableIds
 {
  /**
   * Blank final: with no initializer here, the static block must assign it exactly once
   * (2131230726) or the class does not compile. Because it is not a constant variable, it cannot
   * serve as a switch case label.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;
  /**
   * Initialized in place with a constant expression, so this is a constant variable usable in
   * switch labels. Other classes hold a copy of the number, so a change here reaches them only
   * once they are recompiled.
   */
  public static final int abc_action_bar_item_background_material = 2131230727;
  public static final int abc_btn_borderless_material;
  public static final int abc_btn_check_material;
  public static final int abc_btn_check_material_anim;
  /**
   * The _000 and _015 pair takes the consecutive values 2131230731 and 2131230732. The static
   * block gives its neighbours 2131230730 and 2131230733, so initialized and blank fields
   * interleave in one unbroken sequence.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
  public static final int abc_btn_colored_material;
  public static final int abc_btn_default_mtrl_shape;
  public static final int abc_btn_radio_material;
  public static final int abc_btn_radio_material_anim;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
  public static final int abc_cab_background_internal_bg;
  public static final int abc_cab_background_top_material;
  public static final int abc_cab_background_top_mtrl_alpha;
  /**
   * 2131230744 fills the slot between abc_cab_background_top_mtrl_alpha (2131230743, set in the
   * static block) and abc_dialog_material_background (2131230745). The ascending order holds only
   * if each value stays in its matching position.
   */
  public static final int abc_control_background_material = 2131230744;
  public static final int abc_dialog_material_background;
  public static final int abc_edit_text_material;
  public static final int abc_ic_ab_back_material = 2131230747;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230748;
  public static final int abc_ic_clear_material = 2131230749;
  public static final int abc_ic_commit_search_api_mtrl_alpha;
  public static final int abc_ic_go_search_api_material = 2131230751;
  public static final int abc_ic_menu_copy_mtrl_am_alpha;
  public static final int abc_ic_menu_cut_mtrl_alpha;
  public static final int abc_ic_menu_overflow_material = 2131230754;
  public static final int abc_ic_menu_paste_mtrl_am_alpha;
  public static final int abc_ic_menu_selectall_mtrl_alpha;
  public static final int abc_ic_menu_share_mtrl_alpha;
  public static final int abc_ic_search_api_material = 2131230758;
  public static final int abc_ic_star_black_16dp = 2131230759;
  public static final int abc_ic_star_black_36dp = 2131230760;
  public static final int abc_ic_star_black_48dp = 2131230761;
  public static final int abc_ic_star_half_black_16dp = 2131230762;
  public static final int abc_ic_star_half_black_36dp = 2131230763;
  public static final int abc_ic_star_half_black_48dp = 2131230764;
  public static final int abc_ic_voice_search_api_material = 2131230765;
  public static final int abc_item_background_holo_dark = 2131230766;
  public static final int abc_item_background_holo_light = 2131230767;
  public static final int abc_list_divider_material = 2131230768;
  public static final int abc_list_divider_mtrl_alpha;
  public static final int abc_list_focused_holo = 2131230770;
  public static final int abc_list_longpressed_holo = 2131230771;
  public static final int abc_list_pressed_holo_dark = 2131230772;
  public static final int abc_list_pressed_holo_light = 2131230773;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230774;
  public static final int abc_list_selector_background_transition_holo_light = 2131230775;
  public static final int abc_list_selector_disabled_holo_dark = 2131230776;
  public static final int abc_list_selector_disabled_holo_light = 2131230777;
  public static final int abc_list_selector_holo_dark = 2131230778;
  public static final int abc_list_selector_holo_light = 2131230779;
  public static final int abc_menu_hardkey_panel_mtrl_mult;
  public static final int abc_popup_background_mtrl_mult;
  public static final int abc_ratingbar_indicator_material;
  public static final int abc_ratingbar_material;
  public static final int abc_ratingbar_small_material;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230785;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230788;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230789;
  public static final int abc_seekbar_thumb_material;
  public static final int abc_seekbar_tick_mark_material;
  public static final int abc_seekbar_track_material;
  public static final int abc_spinner_mtrl_am_alpha;
  public static final int abc_spinner_textfield_background_material;
  public static final int abc_switch_thumb_material;
  public static final int abc_switch_track_mtrl_alpha;
  public static final int abc_tab_indicator_material;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230798;
  public static final int abc_text_cursor_material;
  public static final int abc_text_select_handle_left_mtrl_dark;
  public static final int abc_text_select_handle_left_mtrl_light;
  public static final int abc_text_select_handle_middle_mtrl_dark;
  public static final int abc_text_select_handle_middle_mtrl_light;
  public static final int abc_text_select_handle_right_mtrl_dark;
  public static final int abc_text_select_handle_right_mtrl_light;
  public static final int abc_textfield_activated_mtrl_alpha;
  public static final int abc_textfield_default_mtrl_alpha;
  public static final int abc_textfield_search_activated_mtrl_alpha;
  public static final int abc_textfield_search_default_mtrl_alpha;
  public static final int abc_textfield_search_material;
  /**
   * abc_vector_test ends the abc_ run at 2131230811. The next field jumps to 2131230840, so no
   * field of this class uses the 28 values from 2131230812 through 2131230839.
   */
  public static final int abc_vector_test = 2131230811;
  public static final int btn_checkbox_checked_mtrl = 2131230840;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230841;
  public static final int btn_checkbox_unchecked_mtrl = 2131230842;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230843;
  public static final int btn_radio_off_mtrl = 2131230844;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230845;
  public static final int btn_radio_on_mtrl = 2131230846;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230847;
  /**
   * Another jump follows, from 2131230847 straight to 2131231029. After it the notification_ and
   * notify_ fields run without gaps up to 2131231040, twelve values for twelve fields.
   */
  public static final int notification_action_background = 2131231029;
  public static final int notification_bg = 2131231030;
  public static final int notification_bg_low = 2131231031;
  public static final int notification_bg_low_normal = 2131231032;
  public static final int notification_bg_low_pressed = 2131231033;
  public static final int notification_bg_normal = 2131231034;
  public static final int notification_bg_normal_pressed = 2131231035;
  public static final int notification_icon_background = 2131231036;
  public static final int notification_template_icon_bg = 2131231037;
  public static final int notification_template_icon_low_bg = 2131231038;
  public static final int notification_tile_bg = 2131231039;
  public static final int notify_panel_notification_icon_bg = 2131231040;
  /**
   * The two tooltip values, 2131231067 and 2131231068, are the largest in the class. They follow
   * 26 unused values after 2131231040.
   */
  public static final int tooltip_frame_dark = 2131231067;
  public static final int tooltip_frame_light = 2131231068;


  /**
   * Runs once, when the class is initialized, and assigns each blank final declared above exactly
   * once. The 45 assignments follow declaration order, so each line can be checked against the
   * neighbouring values of its field.
   */
  static
   {
    // First assignment in the block: 2131230726 is the smallest value in the class, one below the
    // in-place abc_action_bar_item_background_material.
    abc_ab_share_pack_mtrl_alpha = 2131230726;
    abc_btn_borderless_material = 2131230728;
    abc_btn_check_material = 2131230729;
    abc_btn_check_material_anim = 2131230730;
    abc_btn_colored_material = 2131230733;
    abc_btn_default_mtrl_shape = 2131230734;
    abc_btn_radio_material = 2131230735;
    abc_btn_radio_material_anim = 2131230736;
    abc_cab_background_internal_bg = 2131230741;
    abc_cab_background_top_material = 2131230742;
    abc_cab_background_top_mtrl_alpha = 2131230743;
    abc_dialog_material_background = 2131230745;
    abc_edit_text_material = 2131230746;
    abc_ic_commit_search_api_mtrl_alpha = 2131230750;
    abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
    abc_ic_menu_cut_mtrl_alpha = 2131230753;
    abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
    abc_ic_menu_selectall_mtrl_alpha = 2131230756;
    abc_ic_menu_share_mtrl_alpha = 2131230757;
    // 2131230769 closes the gap between abc_list_divider_material (2131230768) and
    // abc_list_focused_holo (2131230770).
    abc_list_divider_mtrl_alpha = 2131230769;
    abc_menu_hardkey_panel_mtrl_mult = 2131230780;
    abc_popup_background_mtrl_mult = 2131230781;
    abc_ratingbar_indicator_material = 2131230782;
    abc_ratingbar_material = 2131230783;
    abc_ratingbar_small_material = 2131230784;
    // The three seekbar fields take 2131230790 to 2131230792, directly after the in-place
    // 2131230789 of abc_scrubber_track_mtrl_alpha.
    abc_seekbar_thumb_material = 2131230790;
    abc_seekbar_tick_mark_material = 2131230791;
    abc_seekbar_track_material = 2131230792;
    abc_spinner_mtrl_am_alpha = 2131230793;
    abc_spinner_textfield_background_material = 2131230794;
    abc_switch_thumb_material = 2131230795;
    abc_switch_track_mtrl_alpha = 2131230796;
    abc_tab_indicator_material = 2131230797;
    abc_text_cursor_material = 2131230799;
    abc_text_select_handle_left_mtrl_dark = 2131230800;
    abc_text_select_handle_left_mtrl_light = 2131230801;
    abc_text_select_handle_middle_mtrl_dark = 2131230802;
    abc_text_select_handle_middle_mtrl_light = 2131230803;
    abc_text_select_handle_right_mtrl_dark = 2131230804;
    abc_text_select_handle_right_mtrl_light = 2131230805;
    abc_textfield_activated_mtrl_alpha = 2131230806;
    abc_textfield_default_mtrl_alpha = 2131230807;
    abc_textfield_search_activated_mtrl_alpha = 2131230808;
    abc_textfield_search_default_mtrl_alpha = 2131230809;
    // Last assignment: 2131230810 sits one below abc_vector_test's 2131230811, so this block
    // assigns no value above that point.
    abc_textfield_search_material = 2131230810;
   }
 }
