package site.fenratix.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2130903059;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131034142;
        public static int satub_logo = 2131034158;
        public static int fenratix_app_background = 2131034159;
        public static int fenratix_platform_icons = 2131034160;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_privacy_text = 2131427329;
        public static int about_privacy_title = 2131427330;
        public static int about_terms_text = 2131427331;
        public static int about_terms_title = 2131427332;
        public static int about_title = 2131427333;
        public static int action_download_video = 2131427334;
        public static int action_start_download = 2131427335;
        public static int analyze_platform = 2131427336;
        public static int analyze_step_formats = 2131427337;
        public static int analyze_step_info = 2131427338;
        public static int analyze_step_url = 2131427339;
        public static int analyze_subtitle = 2131427340;
        public static int analyze_title = 2131427341;
        public static int app_name = 2131427343;
        public static int bubble_analyzing = 2131427344;
        public static int bubble_channel_desc = 2131427345;
        public static int bubble_check = 2131427346;
        public static int bubble_check_clipboard = 2131427328;
        public static int bubble_checking = 2131427347;
        public static int bubble_close = 2131427348;
        public static int bubble_done_subtitle = 2131427349;
        public static int bubble_done_title = 2131427350;
        public static int bubble_downloading = 2131427351;
        public static int bubble_failed_title = 2131427352;
        public static int bubble_hide = 2131427353;
        public static int bubble_link_detected = 2131427354;
        public static int bubble_no_link = 2131427355;
        public static int bubble_no_link_hint = 2131427356;
        public static int bubble_notification_text = 2131427357;
        public static int bubble_notification_title = 2131427358;
        public static int bubble_ok = 2131427359;
        public static int bubble_open_download = 2131427360;
        public static int bubble_stop = 2131427361;
        public static int cd_brand_intro_divergent_x = 2131427342;
        public static int cd_brand_intro_mark_on_wordmark = 2131427362;
        public static int close = 2131427363;
        public static int completed_again = 2131427389;
        public static int completed_badge = 2131427390;
        public static int completed_destination = 2131427391;
        public static int completed_format_audio = 2131427392;
        public static int completed_format_video = 2131427393;
        public static int completed_location_movies = 2131427394;
        public static int completed_location_music = 2131427395;
        public static int completed_open_folder = 2131427396;
        public static int completed_play = 2131427397;
        public static int completed_share = 2131427398;
        public static int completed_subtitle = 2131427399;
        public static int completed_title = 2131427400;
        public static int downloads_active = 2131427404;
        public static int downloads_done = 2131427405;
        public static int downloads_empty = 2131427406;
        public static int downloads_empty_hint = 2131427407;
        public static int drawer_premium_desc = 2131427408;
        public static int drawer_premium_discover = 2131427409;
        public static int drawer_version = 2131427410;
        public static int empty_favorites_desc = 2131427412;
        public static int empty_history_desc = 2131427413;
        public static int empty_history_title = 2131427414;
        public static int error_auth = 2131427415;
        public static int error_file = 2131427416;
        public static int error_generic = 2131427417;
        public static int error_interrupted = 2131427418;
        public static int error_invalid_url = 2131427419;
        public static int error_network = 2131427420;
        public static int error_no_format = 2131427421;
        public static int error_server = 2131427422;
        public static int favorites_add = 2131427426;
        public static int favorites_added = 2131427427;
        public static int favorites_empty = 2131427428;
        public static int favorites_title = 2131427429;
        public static int footer_about = 2131427430;
        public static int footer_brand = 2131427431;
        public static int footer_help = 2131427432;
        public static int footer_privacy = 2131427433;
        public static int footer_terms = 2131427434;
        public static int format_ad_loading = 2131427435;
        public static int format_ad_showing = 2131427436;
        public static int format_ad_unavailable = 2131427437;
        public static int format_all_formats = 2131427438;
        public static int format_auto = 2131427439;
        public static int format_change = 2131427440;
        public static int format_hd = 2131427441;
        public static int format_none = 2131427442;
        public static int format_quality_label = 2131427443;
        public static int format_quality_none = 2131427444;
        public static int format_recommended = 2131427445;
        public static int format_selected_label = 2131427446;
        public static int format_start = 2131427447;
        public static int format_tab_audio = 2131427448;
        public static int format_tab_video = 2131427449;
        public static int format_title = 2131427450;
        public static int help_faq_how = 2131427451;
        public static int help_faq_how_a = 2131427452;
        public static int help_faq_supported = 2131427453;
        public static int help_faq_supported_a = 2131427454;
        public static int help_faq_where = 2131427455;
        public static int help_faq_where_a = 2131427456;
        public static int help_intro = 2131427457;
        public static int help_support_note = 2131427458;
        public static int help_title = 2131427459;
        public static int history_action_delete = 2131427460;
        public static int history_action_open = 2131427461;
        public static int history_action_play = 2131427462;
        public static int history_action_share = 2131427463;
        public static int history_clear = 2131427464;
        public static int history_empty = 2131427465;
        public static int history_filter_all = 2131427466;
        public static int history_filter_audio = 2131427467;
        public static int history_filter_videos = 2131427468;
        public static int history_title = 2131427469;
        public static int home_benefit_1_desc = 2131427470;
        public static int home_benefit_1_title = 2131427471;
        public static int home_benefit_2_desc = 2131427472;
        public static int home_benefit_2_title = 2131427473;
        public static int home_benefit_3_desc = 2131427474;
        public static int home_benefit_3_title = 2131427475;
        public static int home_benefit_4_desc = 2131427476;
        public static int home_benefit_4_title = 2131427477;
        public static int home_benefits_title = 2131427478;
        public static int home_download = 2131427479;
        public static int home_headline = 2131427480;
        public static int home_how_step1 = 2131427481;
        public static int home_how_step2 = 2131427482;
        public static int home_how_step3 = 2131427483;
        public static int home_how_title = 2131427484;
        public static int home_paste = 2131427485;
        public static int home_platforms = 2131427486;
        public static int home_platforms_more = 2131427487;
        public static int home_platforms_title = 2131427488;
        public static int home_premium_bubble = 2131427489;
        public static int home_premium_cta = 2131427490;
        public static int home_premium_desc = 2131427491;
        public static int home_premium_features = 2131427492;
        public static int home_premium_from_apps = 2131427493;
        public static int home_premium_title = 2131427494;
        public static int home_quick_title = 2131427495;
        public static int home_subheadline = 2131427496;
        public static int home_tip_desc = 2131427497;
        public static int home_tip_title = 2131427498;
        public static int home_trust = 2131427499;
        public static int home_url_label = 2131427500;
        public static int nav_about = 2131427563;
        public static int nav_downloads = 2131427564;
        public static int nav_favorites = 2131427565;
        public static int nav_help_support = 2131427566;
        public static int nav_history = 2131427567;
        public static int nav_home = 2131427568;
        public static int nav_play_soon = 2131427569;
        public static int nav_premium = 2131427570;
        public static int nav_rate = 2131427571;
        public static int nav_rate_play = 2131427572;
        public static int nav_settings = 2131427573;
        public static int nav_share_app = 2131427574;
        public static int nav_soon = 2131427575;
        public static int notification_channel_desc = 2131427578;
        public static int notification_channel_name = 2131427579;
        public static int notification_done = 2131427580;
        public static int notification_failed = 2131427581;
        public static int notification_progress = 2131427582;
        public static int notification_title_progress = 2131427583;
        public static int ok = 2131427364;
        public static int platform_unknown = 2131427594;
        public static int premium_bubble_desc = 2131427595;
        public static int premium_features_desc = 2131427596;
        public static int premium_from_apps_desc = 2131427597;
        public static int premium_not_active = 2131427598;
        public static int premium_soon = 2131427599;
        public static int premium_subtitle = 2131427600;
        public static int progress_background_hint = 2131427601;
        public static int progress_cancel = 2131427602;
        public static int progress_downloaded = 2131427603;
        public static int progress_eta = 2131427604;
        public static int progress_merging = 2131427605;
        public static int progress_preparing = 2131427606;
        public static int progress_preparing_stream = 2131427607;
        public static int progress_saved_in = 2131427608;
        public static int progress_saving = 2131427609;
        public static int progress_size_unknown = 2131427610;
        public static int progress_speed = 2131427611;
        public static int progress_state = 2131427612;
        public static int progress_title = 2131427613;
        public static int progress_total = 2131427614;
        public static int settings_about = 2131427625;
        public static int settings_animations = 2131427626;
        public static int settings_appearance = 2131427627;
        public static int settings_bubble = 2131427628;
        public static int settings_bubble_active = 2131427629;
        public static int settings_bubble_auto_start = 2131427630;
        public static int settings_bubble_enable = 2131427631;
        public static int settings_bubble_inactive = 2131427632;
        public static int settings_bubble_link_detection = 2131427633;
        public static int settings_bubble_permission_action = 2131427634;
        public static int settings_bubble_permission_required = 2131427635;
        public static int settings_bubble_position = 2131427636;
        public static int settings_bubble_reset_position = 2131427637;
        public static int settings_default_quality = 2131427638;
        public static int settings_destination = 2131427639;
        public static int settings_destination_info = 2131427640;
        public static int settings_downloads = 2131427641;
        public static int settings_help = 2131427642;
        public static int settings_language = 2131427643;
        public static int settings_language_auto = 2131427644;
        public static int settings_legal = 2131427645;
        public static int settings_legal_info = 2131427646;
        public static int settings_notifications = 2131427647;
        public static int settings_notifications_enable = 2131427648;
        public static int settings_quality_1080 = 2131427649;
        public static int settings_quality_720 = 2131427650;
        public static int settings_quality_best = 2131427651;
        public static int settings_theme = 2131427652;
        public static int settings_theme_dark = 2131427653;
        public static int settings_theme_light = 2131427654;
        public static int settings_theme_system = 2131427655;
        public static int settings_title = 2131427656;
        public static int settings_version = 2131427657;
        public static int share_text = 2131427658;
        public static int tagline = 2131427665;
        public static int thumb_done = 2131427667;
        public static int thumb_failed = 2131427668;
        public static int thumb_open = 2131427365;
        public static int thumb_saving = 2131427669;
        public static int thumb_share = 2131427366;
        public static int videoinfo_author = 2131427672;
        public static int videoinfo_choose_format = 2131427673;
        public static int videoinfo_download_thumb = 2131427674;
        public static int videoinfo_duration = 2131427675;
        public static int videoinfo_title = 2131427676;
        public static int videoinfo_views = 2131427677;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_FenraTix = 2131492875;
        public static int Theme_FenraTix_Transparent = 2131492876;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131623936;

        private xml() {
        }
    }
}
