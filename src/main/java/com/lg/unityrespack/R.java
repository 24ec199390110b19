package com.lg.unityrespack;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int lilith_sdk_abroad_show_protocol_before_register = 2130968581;
        public static int lilith_sdk_is_debug = 2130968582;
        public static int lilith_sdk_is_foreign = 2130968583;
        public static int lilith_sdk_show_lilith = 2130968585;
        public static int lilith_sdk_switcher_login_auto = 2130968586;
        public static int lilith_sdk_switcher_login_fb = 2130968587;
        public static int lilith_sdk_switcher_login_google = 2130968588;
        public static int lilith_sdk_switcher_login_google_plus = 2130968589;
        public static int lilith_sdk_switcher_login_lilith = 2130968590;
        public static int lilith_sdk_switcher_login_mobile = 2130968591;
        public static int lilith_sdk_switcher_login_qq = 2130968592;
        public static int lilith_sdk_switcher_login_quick = 2130968593;
        public static int lilith_sdk_switcher_login_wechat = 2130968594;
        public static int lilith_sdk_switcher_pay_ali = 2130968595;
        public static int lilith_sdk_switcher_pay_google = 2130968596;
        public static int lilith_sdk_switcher_pay_my_card = 2130968597;
        public static int lilith_sdk_switcher_pay_play_phone = 2130968598;
        public static int lilith_sdk_switcher_pay_union = 2130968599;
        public static int lilith_sdk_switcher_pay_wechat = 2130968600;

        private bool() {
        }
    }

    public static final class color {
        public static int app_icon_background = 2131034141;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131165271;
        public static int app_icon_foreground = 2131165272;
        public static int app_icon_round = 2131165273;
        public static int edit_box = 2131165340;
        public static int fvdfb = 2131165342;
        public static int fvdfb_int = 2131165343;
        public static int jpush_ic_richpush_actionbar_back = 2131165365;
        public static int jpush_ic_richpush_actionbar_divider = 2131165366;
        public static int jpush_notification_icon = 2131165367;
        public static int jpush_richpush_btn_selector = 2131165368;
        public static int jpush_richpush_progressbar = 2131165369;
        public static int lilith_sdk_domestic_logo_title = 2131165423;
        public static int lilith_sdk_domestic_logo_title_int = 2131165424;
        public static int lilith_sdk_domestic_protocol_bg_rgame = 2131165425;
        public static int lilith_sdk_shape_protocol_bg = 2131165505;
        public static int notify_icon_small = 2131165587;
        public static int shape1 = 2131165589;
        public static int shape2 = 2131165590;

        private drawable() {
        }
    }

    public static final class id {
        public static int actionbarLayoutId = 2131230798;
        public static int btn_protocol_agree = 2131230864;
        public static int btn_protocol_cancle = 2131230865;
        public static int btn_protocol_confirm = 2131230866;
        public static int btn_protocol_noagree = 2131230867;
        public static int divider = 2131230995;
        public static int divider_second = 2131230996;
        public static int fullWebView = 2131231053;
        public static int imgRichpushBtnBack = 2131231097;
        public static int imgView = 2131231098;
        public static int iv_title_logo = 2131231122;
        public static int ll_domestic_protocol_content_1 = 2131231157;
        public static int ll_domestic_protocol_content_2 = 2131231158;
        public static int ll_protocol_content = 2131231161;
        public static int notification_large_icon1 = 2131231271;
        public static int notification_large_icon2 = 2131231272;
        public static int notification_text = 2131231275;
        public static int notification_title = 2131231276;
        public static int popLayoutId = 2131231315;
        public static int privacy_content = 2131231320;
        public static int privacy_layout = 2131231321;
        public static int privacy_title = 2131231322;
        public static int protocol_content = 2131231328;
        public static int pushPrograssBar = 2131231329;
        public static int push_notification_bg = 2131231330;
        public static int push_notification_big_icon = 2131231331;
        public static int push_notification_content = 2131231332;
        public static int push_notification_content_one_line = 2131231333;
        public static int push_notification_date = 2131231334;
        public static int push_notification_dot = 2131231335;
        public static int push_notification_layout_lefttop = 2131231336;
        public static int push_notification_small_icon = 2131231337;
        public static int push_notification_style_1 = 2131231338;
        public static int push_notification_style_1_big_icon = 2131231339;
        public static int push_notification_style_1_content = 2131231340;
        public static int push_notification_style_1_date = 2131231341;
        public static int push_notification_style_1_title = 2131231342;
        public static int push_notification_style_default = 2131231343;
        public static int push_notification_sub_title = 2131231344;
        public static int push_notification_title = 2131231345;
        public static int push_root_view = 2131231346;
        public static int rlRichpushTitleBar = 2131231365;
        public static int text_layout_1 = 2131231496;
        public static int text_layout_2 = 2131231497;
        public static int text_layout_3 = 2131231498;
        public static int text_layout_4 = 2131231499;
        public static int text_privacy_desc1 = 2131231500;
        public static int text_privacy_desc2 = 2131231501;
        public static int text_privacy_desc3 = 2131231502;
        public static int text_privacy_desc4 = 2131231503;
        public static int text_privacy_title1 = 2131231504;
        public static int text_privacy_title2 = 2131231505;
        public static int text_privacy_title3 = 2131231506;
        public static int text_privacy_title4 = 2131231507;
        public static int tvRichpushTitle = 2131231542;
        public static int upush_notification1 = 2131231556;
        public static int upush_notification2 = 2131231557;
        public static int wvPopwin = 2131231597;

        private id() {
        }
    }

    public static final class integer {
        public static int lilith_sdk_report_trac = 2131296268;

        private integer() {
        }
    }

    public static final class layout {
        public static int jpush_popwin_layout = 2131427390;
        public static int jpush_webview_layout = 2131427391;
        public static int privacy_show_layout = 2131427503;
        public static int privacy_show_layout_int = 2131427504;
        public static int push_notification = 2131427507;
        public static int upush_notification = 2131427536;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131820580;
        public static int default_web_client_id = 2131820636;
        public static int fb_login_protocol_scheme = 2131820660;
        public static int firebase_database_url = 2131820662;
        public static int gcm_defaultSenderId = 2131820665;
        public static int google_api_key = 2131820666;
        public static int google_app_id = 2131820667;
        public static int google_crash_reporting_api_key = 2131820668;
        public static int google_storage_bucket = 2131820669;
        public static int jg_channel_name_p_default = 2131820675;
        public static int jg_channel_name_p_high = 2131820676;
        public static int jg_channel_name_p_low = 2131820677;
        public static int jg_channel_name_p_min = 2131820678;
        public static int lilith_privacy_default_policy_url = 2131820707;
        public static int lilith_privacy_default_terms_url = 2131820708;
        public static int lilith_sdk_adjust_app_secrets = 2131820777;
        public static int lilith_sdk_adjust_app_token = 2131820778;
        public static int lilith_sdk_adwords_conversion_id = 2131820779;
        public static int lilith_sdk_adwords_install_label = 2131820780;
        public static int lilith_sdk_adwords_launch_label = 2131820781;
        public static int lilith_sdk_adwords_purchase_label = 2131820782;
        public static int lilith_sdk_app_id = 2131820793;
        public static int lilith_sdk_apps_flyer_token = 2131820794;
        public static int lilith_sdk_daike_app_id = 2131820818;
        public static int lilith_sdk_daike_secret = 2131820819;
        public static int lilith_sdk_daike_token = 2131820820;
        public static int lilith_sdk_deferred_deeplink_type = 2131820821;
        public static int lilith_sdk_facebook_app_id = 2131820900;
        public static int lilith_sdk_facebook_app_invite_url = 2131820901;
        public static int lilith_sdk_game_id = 2131820906;
        public static int lilith_sdk_google_play_game_id = 2131820908;
        public static int lilith_sdk_google_server_client_id = 2131820910;
        public static int lilith_sdk_helpshift_api_key = 2131820911;
        public static int lilith_sdk_helpshift_app_id = 2131820912;
        public static int lilith_sdk_helpshift_domain = 2131820913;
        public static int lilith_sdk_mat_ad_id = 2131820942;
        public static int lilith_sdk_mat_conversation_key = 2131820943;
        public static int lilith_sdk_park_debug_env_id = 2131820975;
        public static int lilith_sdk_park_env_id = 2131820976;
        public static int lilith_sdk_payssion_api_key = 2131820979;
        public static int lilith_sdk_playphone_secret_key = 2131820982;
        public static int lilith_sdk_psp_app_id = 2131820987;
        public static int lilith_sdk_qq_app_id = 2131820988;
        public static int lilith_sdk_report_adjust_activation = 2131820990;
        public static int lilith_sdk_talking_data_app_id = 2131821013;
        public static int lilith_sdk_toutiao_app_id = 2131821016;
        public static int lilith_sdk_wechat_app_id = 2131821027;
        public static int mapmoveing = 2131821034;
        public static int mapzoom = 2131821035;
        public static int privacy_and_data = 2131821114;
        public static int privacy_and_data_1_down = 2131821115;
        public static int privacy_and_data_1_up = 2131821116;
        public static int privacy_and_data_2_down = 2131821117;
        public static int privacy_and_data_2_up = 2131821118;
        public static int privacy_and_data_3_down = 2131821119;
        public static int privacy_and_data_3_up = 2131821120;
        public static int privacy_and_data_4_down = 2131821121;
        public static int privacy_and_data_4_up = 2131821122;
        public static int privacy_and_data_n = 2131821123;
        public static int privacy_and_data_pri = 2131821124;
        public static int privacy_and_data_sec = 2131821125;
        public static int privacy_and_data_sec_n = 2131821126;
        public static int privacy_and_data_sec_y = 2131821127;
        public static int privacy_and_data_title = 2131821128;
        public static int privacy_and_data_user = 2131821129;
        public static int privacy_and_data_y = 2131821130;
        public static int project_id = 2131821131;
        public static int selectunit = 2131821142;
        public static int tips_openurl = 2131821191;

        private string() {
        }
    }

    public static final class style {
        public static int Lilith_SDK_Dialog_Activity_Style = 2131886329;
        public static int MyDialogStyle = 2131886346;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017157;

        private xml() {
        }
    }
}
