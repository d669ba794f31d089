/*
 * Holds int identifiers for layout entries, using the same split: some fields are constant
 * variables set in their declarations, and the others are blank finals filled by the static block
 * at class initialization. Values rise strictly with declaration order, from 2131492864 to
 * 2131492973.
 */
package app.resources;

public final class LayoutIds
 {
  /**
   * Blank final set to 2131492864 in the static block, the smallest value here. As a blank final
   * it cannot be a switch case label, unlike the in-place constants.
   */
  public static final int abc_action_bar_title_item;
  public static final int abc_action_bar_up_container = 2131492865;
  public static final int abc_action_menu_item_layout;
  public static final int abc_action_menu_layout;
  public static final int abc_action_mode_bar = 2131492868;
  public static final int abc_action_mode_close_item_material;
  public static final int abc_activity_chooser_view;
  public static final int abc_activity_chooser_view_list_item;
  public static final int abc_alert_dialog_button_bar_material = 2131492872;
  public static final int abc_alert_dialog_material = 2131492873;
  public static final int abc_alert_dialog_title_material = 2131492874;
  public static final int abc_cascading_menu_item_layout;
  public static final int abc_dialog_title_material;
  public static final int abc_expanded_menu_layout;
  public static final int abc_list_menu_item_checkbox;
  public static final int abc_list_menu_item_icon;
  public static final int abc_list_menu_item_layout;
  public static final int abc_list_menu_item_radio;
  public static final int abc_popup_menu_header_item_layout;
  public static final int abc_popup_menu_item_layout;
  public static final int abc_screen_content_include = 2131492884;
  public static final int abc_screen_simple;
  public static final int abc_screen_simple_overlay_action_mode;
  public static final int abc_screen_toolbar;
  public static final int abc_search_dropdown_item_icons_2line;
  public static final int abc_search_view;
  public static final int abc_select_dialog_material = 2131492890;
  public static final int abc_tooltip;
  /**
   * custom_dialog jumps from the 2131492891 of abc_tooltip to 2131492907, leaving 15 values unused
   * by this class. The select_dialog_ fields below skip 3 more values after 2131492961.
   */
  public static final int custom_dialog = 2131492907;
  public static final int notification_action = 2131492956;
  public static final int notification_action_tombstone = 2131492957;
  public static final int notification_template_custom_big = 2131492958;
  public static final int notification_template_icon_group = 2131492959;
  public static final int notification_template_part_chronometer = 2131492960;
  public static final int notification_template_part_time = 2131492961;
  public static final int select_dialog_item_material = 2131492965;
  public static final int select_dialog_multichoice_material = 2131492966;
  public static final int select_dialog_singlechoice_material = 2131492967;
  /**
   * Assigned 2131492973 in the static block, the largest value here. It sits five values past
   * select_dialog_singlechoice_material's 2131492967.
   */
  public static final int support_simple_spinner_dropdown_item;


  /**
   * Runs once at class initialization and assigns each of the 22 blank finals exactly once. A
   * field added without an assignment here fails to compile.
   */
  static
   {
    abc_action_bar_title_item = 2131492864;
    abc_action_menu_item_layout = 2131492866;
    abc_action_menu_layout = 2131492867;
    abc_action_mode_close_item_material = 2131492869;
    abc_activity_chooser_view = 2131492870;
    abc_activity_chooser_view_list_item = 2131492871;
    abc_cascading_menu_item_layout = 2131492875;
    abc_dialog_title_material = 2131492876;
    abc_expanded_menu_layout = 2131492877;
    abc_list_menu_item_checkbox = 2131492878;
    abc_list_menu_item_icon = 2131492879;
    abc_list_menu_item_layout = 2131492880;
    abc_list_menu_item_radio = 2131492881;
    abc_popup_menu_header_item_layout = 2131492882;
    abc_popup_menu_item_layout = 2131492883;
    abc_screen_simple = 2131492885;
    abc_screen_simple_overlay_action_mode = 2131492886;
    abc_screen_toolbar = 2131492887;
    abc_search_dropdown_item_icons_2line = 2131492888;
    abc_search_view = 2131492889;
    abc_tooltip = 2131492891;
    support_simple_spinner_dropdown_item = 2131492973;
   }
 }
