package com.mellero.android.privacy;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int dialog = 2131427337;

        private style() {
        }
    }

    public static final class layout {
        public static final int about_layout = 2131230720;
        public static final int papoprivacy = 2131230723;
        public static final int privacy_detail = 2131230724;

        private layout() {
        }
    }

    public static final class id {
        public static final int btn_back = 2131099651;
        public static final int close_icon = 2131099655;
        public static final int copy_txt = 2131099659;
        public static final int papo_pp_title = 2131099686;
        public static final int pp_privacy = 2131099688;
        public static final int pp_protocol = 2131099689;
        public static final int pp_web = 2131099690;
        public static final int privacy_content = 2131099691;
        public static final int privacy_detail = 2131099692;
        public static final int privacy_disagree = 2131099693;
        public static final int privacy_ok = 2131099694;
        public static final int textView4 = 2131099698;

        private id() {
        }
    }

    public static final class drawable {
        public static final int btn_color = 2131034112;
        public static final int button_round_corner_shape = 2131034113;
        public static final int dialog_corner_bg = 2131034114;
        public static final int popup_full_bright_emui = 2131034149;

        private drawable() {
        }
    }

    public static final class color {
        public static final int dialog_title = 2130903040;

        private color() {
        }
    }

    public static final class string {
        public static final int app_about = 2131361818;
        public static final int papo_ab_content = 2131361843;
        public static final int papo_ab_feedback = 2131361844;
        public static final int papo_ab_privacy = 2131361845;
        public static final int papo_ab_protocol = 2131361846;
        public static final int papo_ab_web = 2131361847;
        public static final int papo_copy = 2131361848;
        public static final int papo_copy_cp = 2131361849;
        public static final int privacy_name = 2131361850;
        public static final int privacyinfo_agree = 2131361851;
        public static final int privacyinfo_content = 2131361852;
        public static final int privacyinfo_disagree = 2131361853;
        public static final int privacyinfo_title = 2131361854;
        public static final int protocol_ok = 2131361855;
        public static final int privacy_reconfirm_back = 2131361856;
        public static final int privacy_reconfirm_btnno = 2131361857;
        public static final int privacy_reconfirm_msg = 2131361858;
        public static final int privacy_reconfirm_title = 2131361859;

        private string() {
        }
    }
}
