package com.startapp.startappsdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static int io_start_banner_description = 2131099723;
        public static int io_start_banner_download = 2131099724;
        public static int io_start_banner_photo = 2131099725;
        public static int io_start_banner_rating = 2131099726;
        public static int io_start_banner_title = 2131099727;
        public static int io_start_fullscreen_info = 2131099728;
        public static int io_start_fullscreen_main = 2131099729;
        public static int io_start_list3d_close = 2131099730;
        public static int io_start_list3d_description = 2131099731;
        public static int io_start_list3d_download = 2131099732;
        public static int io_start_list3d_photo = 2131099733;
        public static int io_start_list3d_rating = 2131099734;
        public static int io_start_list3d_title = 2131099735;
        public static int io_start_navigation_bar = 2131099736;
        public static int io_start_navigation_bar_back = 2131099737;
        public static int io_start_navigation_bar_close = 2131099738;
        public static int io_start_navigation_bar_external = 2131099739;
        public static int io_start_navigation_bar_forward = 2131099740;
        public static int io_start_navigation_bar_progress = 2131099741;
        public static int io_start_navigation_bar_title = 2131099742;
        public static int io_start_navigation_bar_title_url = 2131099743;
        public static int io_start_video_main = 2131099744;
        public static int io_start_video_view = 2131099745;

        private id() {
        }
    }
}
