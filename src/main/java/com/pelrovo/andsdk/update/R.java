package com.pelrovo.andsdk.update;

public final class R {
    public static final class string {
        public static final int update_already_new = 2131100013;
        public static final int update_dialog_cancel_btn = 2131100014;
        public static final int update_dialog_content_too_old = 2131100015;
        public static final int update_dialog_ignore = 2131100016;
        public static final int update_dialog_title = 2131100017;
        public static final int update_dialog_update_btn = 2131100018;
        public static final int update_failed_data_error = 2131100019;
        public static final int update_failed_download = 2131100020;
        public static final int update_failed_init_error = 2131100021;
        public static final int update_failed_net = 2131100022;
        public static final int update_failed_no_sdcard = 2131100023;
        public static final int update_failed_permission = 2131100024;
        public static final int update_failed_url_error = 2131100025;
    }

    public static final class id {
        public static final int update_dialog_header = 2131559161;
        public static final int update_dialog_title = 2131559162;
        public static final int update_dialog_footer = 2131559163;
        public static final int update_dialog_ignore = 2131559164;
        public static final int update_dialog_cancel_btn = 2131559165;
        public static final int update_dialog_update_btn = 2131559166;
        public static final int update_dialog_too_old = 2131559167;
        public static final int update_dialog_content = 2131559168;
    }

    public static final class dimen {
        public static final int update_dialog_content_margin = 2131230920;
        public static final int update_dialog_margin = 2131230921;
    }

    public static final class drawable {
        public static final int btn_bg = 2130837591;
        public static final int check_box_select = 2130837616;
        public static final int check_box_unselect = 2130837617;
        public static final int dialog_bg = 2130837637;
        public static final int update_checkbox_selector = 2130838145;
    }

    public static final class layout {
        public static final int update_dialog = 2130903285;
    }
}
