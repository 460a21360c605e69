package net.duohuo.common;

public final class R {
    public static final class anim {
        public static final int cycle_7 = 2130968579;
        public static final int dialog_in = 2130968580;
        public static final int dialog_out = 2130968581;
        public static final int fadein = 2130968584;
        public static final int progress_round = 2130968596;
        public static final int shake = 2130968613;
        public static final int slide_in_left = 2130968615;
        public static final int slide_in_right = 2130968616;
        public static final int slide_out_left = 2130968618;
        public static final int slide_out_right = 2130968619;
    }
    public static final class attr {
        public static final int itemWidth = 2130771977;
        public static final int leftNaviRsId = 2130771973;
        public static final int naviWidth = 2130771975;
        public static final int picPixels = 2130771972;
        public static final int rightNaviRsId = 2130771974;
        public static final int scrollBgRsId = 2130771978;
        public static final int timeDelay = 2130771971;
        public static final int titleBgId = 2130771970;
        public static final int titleTextColor = 2130771969;
        public static final int titleTextSize = 2130771968;
        public static final int userNavi = 2130771976;
    }
    public static final class color {
        public static final int black = 2131230721;
        public static final int black_15_percent = 2131230731;
        public static final int black_50_percent = 2131230732;
        public static final int black_5_percent = 2131230730;
        public static final int black_80_percent = 2131230729;
        public static final int blue = 2131230724;
        public static final int blue1 = 2131230733;
        public static final int blue2 = 2131230734;
        public static final int blue_text_prompt = 2131230726;
        public static final int darkgray = 2131230722;
        public static final int diary_back = 2131230736;
        public static final int lightgreen = 2131230723;
        public static final int list_back_repeat = 2131230737;
        public static final int red = 2131230725;
        public static final int top_bar_opacity = 2131230735;
        public static final int white = 2131230720;
        public static final int white2 = 2131230727;
        public static final int white3 = 2131230728;
    }
    public static final class drawable {
        public static final int bannerbg = 2130837533;
        public static final int bbs_foot_bg = 2130837534;
        public static final int bbs_topic_title = 2130837535;
        public static final int button_yellow_f = 2130837668;
        public static final int button_yellow_n = 2130837669;
        public static final int button_yellow_s = 2130837670;
        public static final int card_entry_default = 2130837677;
        public static final int dialog_bg = 2130837701;
        public static final int dialog_bg_title = 2130837702;
        public static final int ic_launcher = 2130837751;
        public static final int ic_tab_name_selected = 2130837752;
        public static final int ic_tab_name_unselected = 2130837753;
        public static final int image_bg = 2130837810;
        public static final int index_bg = 2130837815;
        public static final int list_item_bg = 2130837833;
        public static final int loading_blue_1 = 2130837840;
        public static final int loading_blue_10 = 2130837841;
        public static final int loading_blue_11 = 2130837842;
        public static final int loading_blue_12 = 2130837843;
        public static final int loading_blue_2 = 2130837844;
        public static final int loading_blue_3 = 2130837845;
        public static final int loading_blue_4 = 2130837846;
        public static final int loading_blue_5 = 2130837847;
        public static final int loading_blue_6 = 2130837848;
        public static final int loading_blue_7 = 2130837849;
        public static final int loading_blue_8 = 2130837850;
        public static final int loading_blue_9 = 2130837851;
        public static final int tab_bar_contact_f = 2130837935;
        public static final int tab_bar_contact_n = 2130837936;
        public static final int tab_bar_contact_s = 2130837937;
        public static final int tab_bar_exchange_f = 2130837938;
        public static final int tab_bar_exchange_n = 2130837939;
        public static final int tab_bar_exchange_s = 2130837940;
        public static final int tab_bar_launchkey_f = 2130837941;
        public static final int tab_bar_launchkey_n = 2130837942;
        public static final int tab_bar_launchkey_s = 2130837943;
        public static final int tab_bar_setting_s = 2130837944;
        public static final int tab_bar_settings_f = 2130837945;
        public static final int tab_bar_settings_n = 2130837946;
        public static final int tab_bg_f = 2130837949;
        public static final int tab_bg_n = 2130837950;
        public static final int tab_bg_s = 2130837951;
        public static final int welcome_logo = 2130838044;
    }
    public static final class id {
        public static final int button1 = 2131427446;
        public static final int button2 = 2131427447;
        public static final int content = 2131427445;
        public static final int container = 2131427622;
        public static final int id_tv_loadingmsg;
        public static final int left = 2131427488;
        public static final int list = 2131427491;
        public static final int llPlayback = 2131427490;
        public static final int loadingImageView;
        public static final int name = 2131427493;
        public static final int right = 2131427492;
        public static final int scrollview = 2131427489;
        public static final int tabSwitcher = 2131427621;
        public static final int textView1 = 2131427331;
        public static final int title = 2131427444;
        public static final int webView;
        static {
            id_tv_loadingmsg = 2131427443;
            loadingImageView = 2131427442;
            webView = 2131427689;
        }
    }
    public static final class layout {
        public static final int dh_progress_dialog;
        public static final int dialog = 2130903064;
        public static final int horscrollgrid = 2130903077;
        public static final int images = 2130903078;
        public static final int main = 2130903090;
        public static final int testtab = 2130903121;
        public static final int web_view_full;
        static {
            dh_progress_dialog = 2130903063;
            web_view_full = 2130903137;
        }
    }
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int hello = 2131099652;
    }
    public static final class style {
        public static final int CustomDialog = 2131165195;
        public static final int CustomProgressDialog;
        public static final int bigBlackText = 2131165185;
        public static final int bigDarkgrayText = 2131165186;
        public static final int bigWhiteText = 2131165187;
        public static final int mypopwindow_anim_style = 2131165194;
        public static final int normalBlackText = 2131165188;
        public static final int normalDarkgrayText = 2131165189;
        public static final int normalWhiteText = 2131165190;
        public static final int smailBlackText = 2131165191;
        public static final int smailDarkgrayText = 2131165192;
        public static final int smailWhiteText = 2131165193;
        static {
            CustomProgressDialog = 2131165196;
        }
    }
    public static final class styleable {
        public static final int HorScollGrid_itemWidth = 4;
        public static final int HorScollGrid_leftNaviRsId = 0;
        public static final int HorScollGrid_naviWidth = 2;
        public static final int HorScollGrid_rightNaviRsId = 1;
        public static final int HorScollGrid_scrollBgRsId = 5;
        public static final int HorScollGrid_userNavi = 3;
        public static final int OneItemBanner_picPixels = 4;
        public static final int OneItemBanner_timeDelay = 3;
        public static final int OneItemBanner_titleBgId = 2;
        public static final int OneItemBanner_titleTextColor = 1;
        public static final int OneItemBanner_titleTextSize = 0;
        public static final int[] HorScollGrid = {
            2130771973, 2130771974, 2130771975, 2130771976,
            2130771977, 2130771978
        };
        public static final int[] OneItemBanner = {
            2130771968, 2130771969, 2130771970, 2130771971,
            2130771972
        };
    }
}
