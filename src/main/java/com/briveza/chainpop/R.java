package com.briveza.chainpop;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static final int colorAccent = 2131034157;
        public static final int colorBlue = 2131034158;
        public static final int colorPrimaryDark = 2131034159;
        public static final int normal_item_bg = 2131034739;
        public static final int purple_500 = 2131034751;
        public static final int selected_item_bg = 2131034758;
        public static final int teal_200 = 2131034765;
        public static final int white = 2131034768;
    }
    public static final class drawable {
        private drawable() {}

        public static final int bg_selector = 2131165305;
        public static final int border_bg_01 = 2131165306;
        public static final int border_bg_03 = 2131165307;
        public static final int btn_exit = 2131165312;
        public static final int btn_menu1 = 2131165313;
        public static final int btn_menu2 = 2131165314;
        public static final int btnstyle_02 = 2131165319;
        public static final int btnstyle_03 = 2131165320;
        public static final int checkbox_01 = 2131165321;
        public static final int info_icon = 2131165361;
        public static final int item_selector = 2131165362;
        public static final int layout_border_01 = 2131165363;
        public static final int notice_icon = 2131165423;
        public static final int search_icon = 2131165437;
        public static final int transfer_icon = 2131165442;
    }
    public static final class id {
        private id() {}

        public static final int LinearLayout01 = 2131230725;
        public static final int LinearLayout02 = 2131230726;
        public static final int LinearLayout03 = 2131230727;
        public static final int area_name = 2131230807;
        public static final int area_no = 2131230808;
        public static final int btnAuthen = 2131230826;
        public static final int btnCal = 2131230827;
        public static final int btnCalicon = 2131230828;
        public static final int btnCapture = 2131230829;
        public static final int btnClose = 2131230830;
        public static final int btnConfig = 2131230831;
        public static final int btnDelete = 2131230832;
        public static final int btnKeyboard = 2131230833;
        public static final int btnMenu = 2131230834;
        public static final int btnNotice = 2131230835;
        public static final int btnSave = 2131230836;
        public static final int btnSearch = 2131230837;
        public static final int btnSearch2 = 2131230838;
        public static final int button = 2131230839;
        public static final int button0 = 2131230840;
        public static final int constraintLayout = 2131230867;
        public static final int constraintLayout05 = 2131230868;
        public static final int container = 2131230869;
        public static final int ct_code = 2131230878;
        public static final int ct_name = 2131230879;
        public static final int ivCapture = 2131230975;
        public static final int linearLayout = 2131230987;
        public static final int listView = 2131230989;
        public static final int listView_cust = 2131230990;
        public static final int listView_notice = 2131230991;
        public static final int listView_sale = 2131230992;
        public static final int loading = 2131230994;
        public static final int login = 2131230996;
        public static final int order_date = 2131231079;
        public static final int passchk = 2131231089;
        public static final int password = 2131231090;
        public static final int progressBar = 2131231103;
        public static final int ret_amt = 2131231111;
        public static final int ret_basho = 2131231112;
        public static final int ret_code = 2131231113;
        public static final int ret_jpno = 2131231114;
        public static final int ret_jpno1 = 2131231115;
        public static final int ret_name = 2131231116;
        public static final int ret_notice = 2131231117;
        public static final int ret_rows = 2131231118;
        public static final int ret_send = 2131231119;
        public static final int rowItem = 2131231126;
        public static final int space0 = 2131231183;
        public static final int space1 = 2131231184;
        public static final int textAppVersion = 2131231226;
        public static final int textMessage = 2131231228;
        public static final int textTitle = 2131231232;
        public static final int textView = 2131231234;
        public static final int textView4 = 2131231235;
        public static final int textView5 = 2131231236;
        public static final int textView_main_result2 = 2131231237;
        public static final int textcode = 2131231241;
        public static final int textdate = 2131231242;
        public static final int textname = 2131231249;
        public static final int titlebar = 2131231254;
        public static final int tot_amt = 2131231258;
        public static final int tot_i_amt = 2131231259;
        public static final int tot_jan = 2131231260;
        public static final int txtVendor = 2131231270;
        public static final int txtView01 = 2131231271;
        public static final int txt_jpno = 2131231272;
        public static final int username = 2131231278;
        public static final int vendor_code = 2131231279;
        public static final int work_date = 2131231294;
        public static final int work_date1 = 2131231295;
        public static final int work_date2 = 2131231296;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_chulgolist = 2131427356;
        public static final int activity_conn = 2131427357;
        public static final int activity_cust = 2131427358;
        public static final int activity_login = 2131427359;
        public static final int activity_main = 2131427360;
        public static final int activity_menu2 = 2131427361;
        public static final int activity_notice = 2131427362;
        public static final int activity_push_alarm = 2131427363;
        public static final int activity_sale = 2131427364;
        public static final int chulgo_list = 2131427365;
        public static final int cust_result = 2131427366;
        public static final int downloadapk_activity = 2131427383;
        public static final int notice_list = 2131427437;
        public static final int sa1230ar_result = 2131427460;
        public static final int sale_list = 2131427461;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int calendar_237 = 2131558400;
        public static final int camera_icon_64 = 2131558401;
        public static final int camera_icon_64_gray = 2131558402;
        public static final int checkbox_new = 2131558403;
        public static final int checkbox_new_checked = 2131558404;
        public static final int delete_icon_64 = 2131558405;
        public static final int delete_icon_64_gray = 2131558406;
        public static final int ic_launcher = 2131558407;
        public static final int icon_exit_white_128 = 2131558408;
        public static final int icon_info_64 = 2131558409;
        public static final int login_01_128px = 2131558410;
        public static final int login_02_64px = 2131558411;
        public static final int notice_icon_64 = 2131558412;
        public static final int out_icon_64 = 2131558413;
        public static final int phone_transfer_icon_64px = 2131558414;
        public static final int photo_icon_1024 = 2131558415;
        public static final int report_menu1 = 2131558416;
        public static final int report_menu2_2 = 2131558417;
        public static final int save_icon_64 = 2131558418;
        public static final int save_icon_64_gray = 2131558419;
        public static final int search_icon_64 = 2131558420;
        public static final int setting_02_32px = 2131558421;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 2131755036;
        public static final int askQuit = 2131755038;
        public static final int btn_exit = 2131755045;
        public static final int default_web_client_id = 2131755069;
        public static final int firebase_database_url = 2131755077;
        public static final int gcm_defaultSenderId = 2131755078;
        public static final int google_api_key = 2131755079;
        public static final int google_app_id = 2131755080;
        public static final int google_crash_reporting_api_key = 2131755081;
        public static final int google_storage_bucket = 2131755082;
        public static final int lblCustCode = 2131755086;
        public static final int lblCustName = 2131755087;
        public static final int lblLogin = 2131755088;
        public static final int lblMenu1 = 2131755089;
        public static final int lblMenu2 = 2131755090;
        public static final int lblNotice = 2131755091;
        public static final int lblOrderdate = 2131755092;
        public static final int lblSearch = 2131755093;
        public static final int lblTotamt = 2131755094;
        public static final int lbl_send_picture = 2131755095;
        public static final int lblamt = 2131755096;
        public static final int lbljpno = 2131755097;
        public static final int lblsendok = 2131755098;
        public static final int login_sub_title = 2131755099;
        public static final int msgtitle = 2131755133;
        public static final int noti_channel_id = 2131755197;
        public static final int project_id = 2131755204;
        public static final int start_sub_title = 2131755211;
        public static final int str_authen = 2131755213;
        public static final int str_close = 2131755214;
        public static final int str_delete = 2131755215;
        public static final int str_jpno = 2131755216;
        public static final int str_take_picture = 2131755217;
    }
    public static final class style {
        private style() {}

        public static final int AppTheme = 2131820553;
    }
    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;
        public static final int network_security_config = 2131951618;
        public static final int provider_paths = 2131951619;
    }
}
