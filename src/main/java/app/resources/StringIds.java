/*
 * Holds int identifiers for string entries. Fields with in-place values are constant variables
 * copied into reading classes at their compilation, and blank finals get their value from the
 * static block when this class is initialized. Values rise strictly in declaration order.
 */
package app.resources;

public final class StringIds
 {
  public static final int abc_action_bar_home_description = 2131689493;
  /**
   * Blank final; the static block gives it 2131689494, between the in-place 2131689493 and
   * 2131689495.
   */
  public static final int abc_action_bar_up_description;
  public static final int abc_action_menu_overflow_description = 2131689495;
  public static final int abc_action_mode_done = 2131689496;
  public static final int abc_activity_chooser_view_see_all;
  public static final int abc_activitychooserview_choose_application;
  public static final int abc_capital_off = 2131689499;
  public static final int abc_capital_on = 2131689500;
  /**
   * This field and the nine after it form a block of consecutive values, 2131689501 through
   * 2131689510, all assigned in the static block rather than in place.
   */
  public static final int abc_menu_alt_shortcut_label;
  public static final int abc_menu_ctrl_shortcut_label;
  public static final int abc_menu_delete_shortcut_label;
  public static final int abc_menu_enter_shortcut_label;
  public static final int abc_menu_function_shortcut_label;
  public static final int abc_menu_meta_shortcut_label;
  public static final int abc_menu_shift_shortcut_label;
  public static final int abc_menu_space_shortcut_label;
  public static final int abc_menu_sym_shortcut_label;
  public static final int abc_prepend_shortcut_label;
  public static final int abc_search_hint = 2131689511;
  public static final int abc_searchview_description_clear = 2131689512;
  public static final int abc_searchview_description_query = 2131689513;
  public static final int abc_searchview_description_search;
  public static final int abc_searchview_description_submit = 2131689515;
  public static final int abc_searchview_description_voice = 2131689516;
  public static final int abc_shareactionprovider_share_with = 2131689517;
  public static final int abc_shareactionprovider_share_with_application = 2131689518;
  public static final int abc_toolbar_collapse_description = 2131689519;
  /**
   * search_menu_title jumps from 2131689519 to 2131689785, and the last field follows at
   * 2131689794.
   */
  public static final int search_menu_title = 2131689785;
  public static final int status_bar_notification_info_overflow = 2131689794;


  /**
   * Runs once at class initialization and assigns each of the 14 blank finals exactly once.
   */
  static
   {
    abc_action_bar_up_description = 2131689494;
    abc_activity_chooser_view_see_all = 2131689497;
    abc_activitychooserview_choose_application = 2131689498;
    abc_menu_alt_shortcut_label = 2131689501;
    abc_menu_ctrl_shortcut_label = 2131689502;
    abc_menu_delete_shortcut_label = 2131689503;
    abc_menu_enter_shortcut_label = 2131689504;
    abc_menu_function_shortcut_label = 2131689505;
    abc_menu_meta_shortcut_label = 2131689506;
    abc_menu_shift_shortcut_label = 2131689507;
    abc_menu_space_shortcut_label = 2131689508;
    abc_menu_sym_shortcut_label = 2131689509;
    abc_prepend_shortcut_label = 2131689510;
    abc_searchview_description_search = 2131689514;
   }
 }
