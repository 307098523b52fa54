package com.obvinia.hxz;

/**
 * Color IDs use type 0x08. Layouts and themes reference them by name, and Java code resolves them
 * at runtime, so any stored copy of one of these ints goes stale on a rebuild.
 */
public final class R$color {
    public static final int abs__background_holo_dark=0x7f080000;
    public static final int abs__background_holo_light=0x7f080001;
    public static final int abs__bright_foreground_disabled_holo_dark=0x7f080002;
    public static final int abs__bright_foreground_disabled_holo_light=0x7f080003;
    public static final int abs__bright_foreground_holo_dark=0x7f080004;
    public static final int abs__bright_foreground_holo_light=0x7f080005;
    public static final int article_title=0x7f080006;
    public static final int associate_text_day=0x7f080007;
    public static final int associate_text_night=0x7f080008;
    public static final int backgroud_color=0x7f080009;
    public static final int background_day=0x7f08000a;
    public static final int background_night=0x7f08000b;
    public static final int background_red=0x7f08000c;
    public static final int black=0x7f08000d;
    public static final int blue=0x7f08000e;
    public static final int bright_foreground_light=0x7f08000f;
    public static final int btn_goto_douban=0x7f080010;
    public static final int btn_goto_douban_border=0x7f080011;
    public static final int btn_goto_douban_select=0x7f080012;
    public static final int bubbler_avatar_border=0x7f080013;
    public static final int bubbler_normal_font=0x7f080014;
    public static final int button_selected_bg_color=0x7f080015;
    public static final int button_text_day=0x7f080016;
    public static final int button_text_night=0x7f080017;
    public static final int button_unable_day=0x7f080018;
    public static final int button_unable_night=0x7f080019;
    public static final int button_unselected_bg_color=0x7f08001a;
    public static final int change_page_button_selector_color_day=0x7f08001b;
    public static final int change_page_button_selector_color_night=0x7f08001c;
    public static final int change_page_color_day=0x7f08001d;
    public static final int change_page_color_night=0x7f08001e;
    public static final int chat_header_divider=0x7f08001f;
    public static final int comment_content_day=0x7f080020;
    public static final int comment_content_night=0x7f080021;
    public static final int content_day=0x7f080022;
    public static final int content_night=0x7f080023;
    public static final int current_tab_bg=0x7f080024;
    public static final int current_tab_font=0x7f080025;
    public static final int dark_black=0x7f080026;
    public static final int dark_gray=0x7f080027;
    public static final int dark_gray_tab=0x7f080028;
    public static final int dark_green=0x7f080029;
    public static final int default_circle_indicator_fill_color=0x7f08002a;
    public static final int default_circle_indicator_page_color=0x7f08002b;
    public static final int default_circle_indicator_stroke_color=0x7f08002c;
    public static final int default_line_indicator_selected_color=0x7f08002d;
    public static final int default_line_indicator_unselected_color=0x7f08002e;
    public static final int default_title_indicator_footer_color=0x7f08002f;
    public static final int default_title_indicator_selected_color=0x7f080030;
    public static final int default_title_indicator_text_color=0x7f080031;
    public static final int default_underline_indicator_selected_color=0x7f080032;
    public static final int dialog_button_divider=0x7f080033;
    public static final int divider_day=0x7f080034;
    public static final int divider_night=0x7f080035;
    public static final int endless_text_primary=0x7f080036;
    public static final int endless_text_secondary=0x7f080037;
    public static final int gray=0x7f080038;
    public static final int gray_dark=0x7f080039;
    public static final int gray_light=0x7f08003a;
    public static final int green=0x7f08003b;
    public static final int green_focused=0x7f08003c;
    public static final int grid_day=0x7f08003d;
    public static final int grid_night=0x7f08003e;
    public static final int group_background=0x7f08003f;
    public static final int group_title_des_divier_day=0x7f080040;
    public static final int group_title_des_divier_night=0x7f080041;
    public static final int light_gray=0x7f080042;
    public static final int line_color_day=0x7f080043;
    public static final int line_color_night=0x7f080044;
    public static final int link=0x7f080045;
    /**
     * These two light list item entries take 0x89 and 0x8a, after white (0x88), even though they
     * sort much earlier by name. An ID's position by value therefore says nothing about where it
     * appears in this list.
     */
    public static final int list_item_bg_light_highlight=0x7f080089;
    public static final int list_item_bg_light_normal=0x7f08008a;
    public static final int list_item_select_bg_color=0x7f080046;
    public static final int list_item_select_bg_color_dark=0x7f080047;
    public static final int list_item_select_bg_night=0x7f080048;
    public static final int ll_border_day=0x7f080049;
    public static final int ll_border_night=0x7f08004a;
    public static final int mail_divider_color=0x7f08004b;
    public static final int mail_divider_color_night=0x7f08004c;
    public static final int mail_published_time_color=0x7f08004d;
    public static final int mail_send_bar=0x7f08004e;
    public static final int mail_send_text=0x7f08004f;
    public static final int menu_bg=0x7f080050;
    public static final int menu_gray=0x7f080051;
    public static final int menu_top_bg=0x7f080052;
    public static final int photo_overlay_enabled=0x7f080053;
    public static final int photo_overlay_pressed=0x7f080054;
    public static final int photo_place_holder_bg=0x7f080055;
    public static final int photo_stub_background=0x7f080056;
    public static final int receive_mail_content_color_day=0x7f080057;
    public static final int receive_mail_content_color_night=0x7f080058;
    public static final int semitransparent_gray=0x7f080059;
    public static final int send_mail_content_color_day=0x7f08005a;
    public static final int send_mail_content_color_night=0x7f08005b;
    public static final int slidemenu_background=0x7f08005c;
    public static final int slidemenu_button_color=0x7f08005d;
    public static final int slidemenu_button_press_color=0x7f08005e;
    public static final int slidemenu_divider=0x7f08005f;
    public static final int slidemenu_night_pattern_background=0x7f080060;
    public static final int slidemenu_scrollview_background=0x7f080061;
    public static final int slidemenu_text_color1=0x7f080062;
    public static final int slidemenu_text_color2=0x7f080063;
    public static final int soft_white=0x7f080064;
    public static final int splash_bg=0x7f080065;
    public static final int splash_bg_new_year=0x7f080066;
    public static final int splash_text=0x7f080067;
    public static final int splash_text_new_year=0x7f080068;
    public static final int tab_act_day=0x7f080069;
    public static final int tab_act_night=0x7f08006a;
    public static final int text_blue=0x7f08006b;
    public static final int text_day=0x7f08006c;
    public static final int text_night=0x7f08006d;
    public static final int text_normal=0x7f08006e;
    public static final int text_orange=0x7f08006f;
    public static final int text_primary=0x7f080070;
    public static final int text_secondary=0x7f080071;
    public static final int text_tab_day=0x7f080072;
    public static final int text_tab_night=0x7f080073;
    public static final int text_tertiary=0x7f080074;
    public static final int topic_comment_divider_day=0x7f080075;
    public static final int topic_comment_divider_night=0x7f080076;
    public static final int topic_comment_header=0x7f080077;
    public static final int topic_comment_header_divider=0x7f080078;
    public static final int topic_comment_header_select=0x7f080079;
    public static final int topic_ref_comment_divider_day=0x7f08007a;
    public static final int topic_ref_comment_divider_night=0x7f08007b;
    public static final int topic_title_divider_day=0x7f08007c;
    public static final int topic_title_divider_night=0x7f08007d;
    public static final int transparent=0x7f08007e;
    public static final int uncurrent_tab_font=0x7f08007f;
    /**
     * The vpi colors occupy 0x80 to 0x87. They are ordinary app colors under package 0x7f, not
     * platform colors.
     */
    public static final int vpi__background_holo_dark=0x7f080080;
    public static final int vpi__background_holo_light=0x7f080081;
    public static final int vpi__bright_foreground_disabled_holo_dark=0x7f080082;
    public static final int vpi__bright_foreground_disabled_holo_light=0x7f080083;
    public static final int vpi__bright_foreground_holo_dark=0x7f080084;
    public static final int vpi__bright_foreground_holo_light=0x7f080085;
    public static final int vpi__bright_foreground_inverse_holo_dark=0x7f080086;
    public static final int vpi__bright_foreground_inverse_holo_light=0x7f080087;
    public static final int white=0x7f080088;
    /**
     * The last two entries, 0x8b and 0x8c, come after the rest, so they are the highest IDs in the
     * color type. They are declared after every other color, which is why they sit out of
     * alphabetical order.
     */
    public static final int umeng_fb_color_btn_pressed=0x7f08008b;
    public static final int umeng_fb_color_btn_normal=0x7f08008c;
}
