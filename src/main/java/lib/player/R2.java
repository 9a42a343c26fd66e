/*
 * Declares integer identifier constants, grouped into nested classes by category: drawables, view
 * ids, layouts and strings. Most are the abc_ widget set; the rest cover playback notification
 * icons, views and layouts, album artwork placeholders and player messages. Each value is a
 * literal in a static final int, so it is a compile-time constant that the compiler copies into
 * every class reading it; callers compiled against an older value keep that old value until they
 * are recompiled. Within each group the values strictly ascend in declaration order, and the four
 * groups' ranges do not overlap. As a result, a number matches at most one name here. No state is
 * held and no call order applies.
 */
package lib.player;

/**
 * Holds no fields or methods of its own, only the four nested constant groups; with no declared
 * constructor Java supplies a default one, but an instance would carry nothing, so members are
 * read statically, e.g. R2.string.UnableToPlay.
 */
public final class R2 {
    /**
     * Drawable identifiers range from 2131165190 to 2131165343, below every value in the id,
     * layout and string groups, so a drawable value cannot collide with any other constant
     * declared here.
     */
    public static final class drawable {
        /**
         * The abc_ entries from here up to abc_vector_test run without a gap, one apart
         * (2131165190, 2131165191, and so on up to 2131165272), which is the only long unbroken
         * run in this group.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
        public static final int abc_action_bar_item_background_material = 2131165191;
        public static final int abc_btn_borderless_material = 2131165192;
        public static final int abc_btn_check_material = 2131165193;
        /**
         * The _000 and _015 pair takes consecutive values 2131165194 and 2131165195; the two are
         * separate constants, and neither can be derived from the other by string or name lookups,
         * only by referencing the field.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
        public static final int abc_btn_colored_material = 2131165196;
        public static final int abc_btn_default_mtrl_shape = 2131165197;
        public static final int abc_btn_radio_material = 2131165198;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
        /**
         * The switch pair sits at 2131165201 and 2131165202, directly after the radio pair,
         * continuing the unbroken abc_ run.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
        public static final int abc_cab_background_internal_bg = 2131165203;
        public static final int abc_cab_background_top_material = 2131165204;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165205;
        public static final int abc_control_background_material = 2131165206;
        public static final int abc_dialog_material_background = 2131165207;
        public static final int abc_edit_text_material = 2131165208;
        public static final int abc_ic_ab_back_material = 2131165209;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
        public static final int abc_ic_clear_material = 2131165211;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;
        public static final int abc_ic_go_search_api_material = 2131165213;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;
        public static final int abc_ic_menu_overflow_material = 2131165216;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;
        public static final int abc_ic_search_api_material = 2131165220;
        public static final int abc_ic_star_black_16dp = 2131165221;
        public static final int abc_ic_star_black_36dp = 2131165222;
        public static final int abc_ic_star_black_48dp = 2131165223;
        public static final int abc_ic_star_half_black_16dp = 2131165224;
        public static final int abc_ic_star_half_black_36dp = 2131165225;
        public static final int abc_ic_star_half_black_48dp = 2131165226;
        public static final int abc_ic_voice_search_api_material = 2131165227;
        public static final int abc_item_background_holo_dark = 2131165228;
        public static final int abc_item_background_holo_light = 2131165229;
        public static final int abc_list_divider_mtrl_alpha = 2131165230;
        public static final int abc_list_focused_holo = 2131165231;
        public static final int abc_list_longpressed_holo = 2131165232;
        public static final int abc_list_pressed_holo_dark = 2131165233;
        public static final int abc_list_pressed_holo_light = 2131165234;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165235;
        public static final int abc_list_selector_background_transition_holo_light = 2131165236;
        public static final int abc_list_selector_disabled_holo_dark = 2131165237;
        public static final int abc_list_selector_disabled_holo_light = 2131165238;
        public static final int abc_list_selector_holo_dark = 2131165239;
        public static final int abc_list_selector_holo_light = 2131165240;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165241;
        public static final int abc_popup_background_mtrl_mult = 2131165242;
        public static final int abc_ratingbar_indicator_material = 2131165243;
        public static final int abc_ratingbar_material = 2131165244;
        public static final int abc_ratingbar_small_material = 2131165245;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165246;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165247;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165248;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165249;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165250;
        public static final int abc_seekbar_thumb_material = 2131165251;
        public static final int abc_seekbar_tick_mark_material = 2131165252;
        public static final int abc_seekbar_track_material = 2131165253;
        public static final int abc_spinner_mtrl_am_alpha = 2131165254;
        public static final int abc_spinner_textfield_background_material = 2131165255;
        public static final int abc_switch_thumb_material = 2131165256;
        public static final int abc_switch_track_mtrl_alpha = 2131165257;
        public static final int abc_tab_indicator_material = 2131165258;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165259;
        public static final int abc_text_cursor_material = 2131165260;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165261;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165262;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165263;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165264;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165265;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165266;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165267;
        public static final int abc_textfield_default_mtrl_alpha = 2131165268;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165269;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165270;
        public static final int abc_textfield_search_material = 2131165271;
        public static final int abc_vector_test = 2131165272;
        /**
         * The values jump here from 2131165272 to 2131165310, so code must not assume drawable ids
         * are contiguous or step from one to the next by adding 1; each name has to be referenced
         * directly.
         */
        public static final int ic_notif_next = 2131165310;
        public static final int ic_notif_pause = 2131165311;
        public static final int ic_notif_play = 2131165312;
        public static final int ic_notif_previous = 2131165313;
        public static final int ic_notif_remove = 2131165314;
        /**
         * Another gap: the notification icons end at 2131165314 and this entry starts at
         * 2131165322; from here to notify_panel_notification_icon_bg the values are again
         * consecutive.
         */
        public static final int notification_action_background = 2131165322;
        public static final int notification_bg = 2131165323;
        public static final int notification_bg_low = 2131165324;
        public static final int notification_bg_low_normal = 2131165325;
        public static final int notification_bg_low_pressed = 2131165326;
        public static final int notification_bg_normal = 2131165327;
        public static final int notification_bg_normal_pressed = 2131165328;
        public static final int notification_icon_background = 2131165329;
        public static final int notification_template_icon_bg = 2131165330;
        public static final int notification_template_icon_low_bg = 2131165331;
        public static final int notification_tile_bg = 2131165332;
        public static final int notify_panel_notification_icon_bg = 2131165333;
        /**
         * The two album artwork placeholders are adjacent (2131165334 and 2131165335),
         * distinguished only by name, so choosing the large variant means referencing the second
         * constant.
         */
        public static final int placeholder_album_artwork = 2131165334;
        public static final int placeholder_album_artwork_large = 2131165335;
        /**
         * The last gap in this group, from 2131165335 to 2131165342; the two tooltip frames close
         * the drawable range at 2131165343.
         */
        public static final int tooltip_frame_dark = 2131165342;
        public static final int tooltip_frame_light = 2131165343;
    }

    /**
     * View identifiers range from 2131230727 to 2131231039, above every drawable and below every
     * layout value, and they ascend with frequent gaps, e.g. 2131230736 to 2131230738 and
     * 2131230788 to 2131230801.
     */
    public static final class id {
        /**
         * Because each constant is a compile-time constant, it can appear as a case label in a
         * switch on an int view id; a duplicate value in one group would make such a switch fail
         * to compile, and none occurs here.
         */
        public static final int action0 = 2131230727;
        public static final int action_bar = 2131230728;
        public static final int action_bar_activity_content = 2131230729;
        public static final int action_bar_container = 2131230730;
        public static final int action_bar_root = 2131230731;
        public static final int action_bar_spinner = 2131230732;
        public static final int action_bar_subtitle = 2131230733;
        public static final int action_bar_title = 2131230734;
        public static final int action_container = 2131230735;
        public static final int action_context_bar = 2131230736;
        public static final int action_divider = 2131230738;
        public static final int action_image = 2131230740;
        public static final int action_menu_divider = 2131230741;
        public static final int action_menu_presenter = 2131230742;
        public static final int action_mode_bar = 2131230743;
        public static final int action_mode_bar_stub = 2131230744;
        public static final int action_mode_close_button = 2131230745;
        /**
         * A skip from 2131230745 to 2131230750 separates the action mode entries from action_text;
         * code must not rely on neighbouring names having neighbouring values.
         */
        public static final int action_text = 2131230750;
        public static final int actions = 2131230751;
        public static final int activity_chooser_view_content = 2131230752;
        public static final int add = 2131230754;
        public static final int alertTitle = 2131230756;
        public static final int async = 2131230759;
        public static final int blocking = 2131230763;
        public static final int buttonPanel = 2131230766;
        public static final int cancel_action = 2131230768;
        public static final int checkbox = 2131230775;
        public static final int chronometer = 2131230776;
        public static final int contentPanel = 2131230781;
        public static final int custom = 2131230785;
        public static final int customPanel = 2131230786;
        public static final int decor_content_parent = 2131230787;
        public static final int default_activity_button = 2131230788;
        public static final int edit_query = 2131230801;
        public static final int end_padder = 2131230805;
        public static final int expand_activities_button = 2131230811;
        public static final int expanded_menu = 2131230812;
        /**
         * Not every entry names a view: names such as forever, multiply and src_in sit in the same
         * sequence, and only the value, not the meaning of the name, distinguishes them from one
         * another.
         */
        public static final int forever = 2131230817;
        public static final int home = 2131230819;
        public static final int icon = 2131230821;
        public static final int icon_group = 2131230822;
        public static final int image = 2131230824;
        public static final int info = 2131230826;
        public static final int italic = 2131230827;
        public static final int line1 = 2131230836;
        public static final int line3 = 2131230837;
        public static final int listMode = 2131230838;
        public static final int list_item = 2131230839;
        public static final int ll_notification_text = 2131230840;
        public static final int media_actions = 2131230843;
        public static final int message = 2131230846;
        public static final int multiply = 2131230852;
        public static final int none = 2131230881;
        public static final int normal = 2131230882;
        /**
         * The notification views from here through notification_main_column_container take
         * consecutive values 2131230883 to 2131230900, one apart with no gap.
         */
        public static final int notification_background = 2131230883;
        public static final int notification_base = 2131230884;
        public static final int notification_base_collapse = 2131230885;
        public static final int notification_base_image = 2131230886;
        public static final int notification_base_line_one = 2131230887;
        public static final int notification_base_line_two = 2131230888;
        public static final int notification_base_play = 2131230889;
        /**
         * The expanded notification views are kept in alphabetical order by name, so line_three
         * (2131230893) precedes line_two (2131230894); the numeric order follows the names, not
         * the visual order of the lines.
         */
        public static final int notification_expanded_base_collapse = 2131230890;
        public static final int notification_expanded_base_image = 2131230891;
        public static final int notification_expanded_base_line_one = 2131230892;
        public static final int notification_expanded_base_line_three = 2131230893;
        public static final int notification_expanded_base_line_two = 2131230894;
        public static final int notification_expanded_base_next = 2131230895;
        public static final int notification_expanded_base_play = 2131230896;
        public static final int notification_expanded_base_previous = 2131230897;
        public static final int notification_expanded_buttons = 2131230898;
        public static final int notification_main_column = 2131230899;
        public static final int notification_main_column_container = 2131230900;
        public static final int parentPanel = 2131230905;
        /**
         * The two progress entries and radio take 2131230916 to 2131230918, after a gap from
         * 2131230905.
         */
        public static final int progress_circular = 2131230916;
        public static final int progress_horizontal = 2131230917;
        public static final int radio = 2131230918;
        public static final int right_icon = 2131230944;
        public static final int right_side = 2131230945;
        public static final int screen = 2131230950;
        public static final int scrollIndicatorDown = 2131230952;
        public static final int scrollIndicatorUp = 2131230953;
        public static final int scrollView = 2131230954;
        public static final int search_badge = 2131230956;
        public static final int search_bar = 2131230957;
        public static final int search_button = 2131230958;
        /**
         * The search entries from search_badge to search_voice_btn run without a gap from
         * 2131230956 to 2131230965.
         */
        public static final int search_close_btn = 2131230959;
        public static final int search_edit_frame = 2131230960;
        public static final int search_go_btn = 2131230961;
        public static final int search_mag_icon = 2131230962;
        public static final int search_plate = 2131230963;
        public static final int search_src_text = 2131230964;
        public static final int search_voice_btn = 2131230965;
        public static final int select_dialog_listview = 2131230969;
        public static final int shortcut = 2131230970;
        public static final int spacer = 2131230980;
        public static final int split_action_bar = 2131230982;
        public static final int src_atop = 2131230983;
        public static final int src_in = 2131230984;
        public static final int src_over = 2131230985;
        public static final int status_bar_latest_event_content = 2131230987;
        public static final int submenuarrow = 2131230991;
        public static final int submit_area = 2131230992;
        public static final int tabMode = 2131230995;
        public static final int text = 2131230996;
        public static final int text2 = 2131230997;
        public static final int textSpacerNoButtons = 2131230998;
        public static final int textSpacerNoTitle = 2131230999;
        /**
         * After 2131230999 the values skip to 2131231008, another point where a numeric step
         * between neighbours would land on no name.
         */
        public static final int time = 2131231008;
        public static final int title = 2131231009;
        public static final int titleDividerNoCustom = 2131231011;
        public static final int title_template = 2131231012;
        public static final int topPanel = 2131231015;
        public static final int uniform = 2131231028;
        public static final int up = 2131231029;
        /**
         * The highest id value, 2131231039, still stays below the first layout value of
         * 2131361792.
         */
        public static final int wrap_content = 2131231039;
    }

    /**
     * Layout identifiers range from 2131361792 to 2131361884, above every drawable and id and
     * below every string, so a layout value can be told apart by range alone among the constants
     * declared here.
     */
    public static final class layout {
        /**
         * The abc_ layouts run consecutively from 2131361792 to 2131361818 with no gap.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_bar_view_list_nav_layout = 2131361794;
        public static final int abc_action_menu_item_layout = 2131361795;
        public static final int abc_action_menu_layout = 2131361796;
        public static final int abc_action_mode_bar = 2131361797;
        public static final int abc_action_mode_close_item_material = 2131361798;
        public static final int abc_activity_chooser_view = 2131361799;
        public static final int abc_activity_chooser_view_list_item = 2131361800;
        public static final int abc_alert_dialog_button_bar_material = 2131361801;
        public static final int abc_alert_dialog_material = 2131361802;
        public static final int abc_alert_dialog_title_material = 2131361803;
        public static final int abc_dialog_title_material = 2131361804;
        public static final int abc_expanded_menu_layout = 2131361805;
        public static final int abc_list_menu_item_checkbox = 2131361806;
        public static final int abc_list_menu_item_icon = 2131361807;
        public static final int abc_list_menu_item_layout = 2131361808;
        public static final int abc_list_menu_item_radio = 2131361809;
        public static final int abc_popup_menu_header_item_layout = 2131361810;
        public static final int abc_popup_menu_item_layout = 2131361811;
        public static final int abc_screen_content_include = 2131361812;
        public static final int abc_screen_simple = 2131361813;
        public static final int abc_screen_simple_overlay_action_mode = 2131361814;
        public static final int abc_screen_toolbar = 2131361815;
        public static final int abc_search_dropdown_item_icons_2line = 2131361816;
        public static final int abc_search_view = 2131361817;
        public static final int abc_select_dialog_material = 2131361818;
        /**
         * The values skip from 2131361818 to 2131361857; the notification layouts then run
         * consecutively to notification_template_v404 at 2131361874.
         */
        public static final int notification_action = 2131361857;
        public static final int notification_action_tombstone = 2131361858;
        public static final int notification_media_action = 2131361859;
        public static final int notification_media_cancel_action = 2131361860;
        public static final int notification_template_base = 2131361861;
        public static final int notification_template_big_media = 2131361862;
        public static final int notification_template_big_media_custom = 2131361863;
        public static final int notification_template_big_media_narrow = 2131361864;
        public static final int notification_template_big_media_narrow_custom = 2131361865;
        public static final int notification_template_custom_big = 2131361866;
        public static final int notification_template_expanded_base = 2131361867;
        public static final int notification_template_icon_group = 2131361868;
        public static final int notification_template_lines_media = 2131361869;
        public static final int notification_template_media = 2131361870;
        public static final int notification_template_media_custom = 2131361871;
        public static final int notification_template_part_chronometer = 2131361872;
        public static final int notification_template_part_time = 2131361873;
        public static final int notification_template_v404 = 2131361874;
        /**
         * The skip from 2131361874 to 2131361876 and the later ones to 2131361880 and 2131361884
         * mean that the trailing layouts are not contiguous.
         */
        public static final int select_dialog_item_material = 2131361876;
        public static final int select_dialog_multichoice_material = 2131361877;
        public static final int select_dialog_singlechoice_material = 2131361878;
        public static final int support_simple_spinner_dropdown_item = 2131361880;
        public static final int tooltip = 2131361884;
    }

    /**
     * String identifiers range from 2131558401 to 2131558485, the highest of the four groups, with
     * no overlap with drawable, id or layout values.
     */
    public static final class string {
        /**
         * UnableToPlay takes the lowest string value, 2131558401, because it sorts ahead of the
         * lowercase abc_ names in this ordering; it is the one player message among the strings.
         */
        public static final int UnableToPlay = 2131558401;
        public static final int abc_action_bar_home_description = 2131558402;
        public static final int abc_action_bar_home_description_format = 2131558403;
        public static final int abc_action_bar_home_subtitle_description_format = 2131558404;
        public static final int abc_action_bar_up_description = 2131558405;
        public static final int abc_action_menu_overflow_description = 2131558406;
        public static final int abc_action_mode_done = 2131558407;
        public static final int abc_activity_chooser_view_see_all = 2131558408;
        public static final int abc_activitychooserview_choose_application = 2131558409;
        public static final int abc_capital_off = 2131558410;
        public static final int abc_capital_on = 2131558411;
        public static final int abc_font_family_body_1_material = 2131558412;
        public static final int abc_font_family_body_2_material = 2131558413;
        public static final int abc_font_family_button_material = 2131558414;
        public static final int abc_font_family_caption_material = 2131558415;
        public static final int abc_font_family_display_1_material = 2131558416;
        public static final int abc_font_family_display_2_material = 2131558417;
        public static final int abc_font_family_display_3_material = 2131558418;
        public static final int abc_font_family_display_4_material = 2131558419;
        public static final int abc_font_family_headline_material = 2131558420;
        public static final int abc_font_family_menu_material = 2131558421;
        public static final int abc_font_family_subhead_material = 2131558422;
        public static final int abc_font_family_title_material = 2131558423;
        public static final int abc_search_hint = 2131558424;
        public static final int abc_searchview_description_clear = 2131558425;
        public static final int abc_searchview_description_query = 2131558426;
        public static final int abc_searchview_description_search = 2131558427;
        public static final int abc_searchview_description_submit = 2131558428;
        public static final int abc_searchview_description_voice = 2131558429;
        public static final int abc_shareactionprovider_share_with = 2131558430;
        public static final int abc_shareactionprovider_share_with_application = 2131558431;
        public static final int abc_toolbar_collapse_description = 2131558432;
        /**
         * The four accessibility strings are consecutive, 2131558433 to 2131558436, directly after
         * abc_toolbar_collapse_description at 2131558432.
         */
        public static final int accessibility_next = 2131558433;
        public static final int accessibility_pause = 2131558434;
        public static final int accessibility_play = 2131558435;
        public static final int accessibility_prev = 2131558436;
        /**
         * The values jump here from 2131558436 to 2131558448, and again to 2131558483 for
         * search_menu_title, so the string values are sparse in this part of the group.
         */
        public static final int app_name = 2131558448;
        public static final int search_menu_title = 2131558483;
        /**
         * The last and highest constant in R2 is 2131558485; any value above it, or any value
         * falling in a gap, matches no name declared here.
         */
        public static final int status_bar_notification_info_overflow = 2131558485;
    }
}
