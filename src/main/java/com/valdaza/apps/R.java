package com.valdaza.apps;

public final class R {

    public static final class attr {
        public static final int dialogButton = 2130771986;
        public static final int dialogButtonDivider = 2130771984;
        public static final int dialogButtonDividers = 2130771985;
        public static final int dialogCheckBox = 2130771983;
        public static final int dialogEditText = 2130771982;
        public static final int dialogGridView = 2130771981;
        public static final int dialogHorizontalProgress = 2130771976;
        public static final int dialogHorizontalProgressMessage = 2130771978;
        public static final int dialogHorizontalProgressText = 2130771977;
        public static final int dialogIcon = 2130771970;
        public static final int dialogListView = 2130771980;
        public static final int dialogMessageText = 2130771973;
        public static final int dialogProgress = 2130771974;
        public static final int dialogProgressText = 2130771975;
        public static final int dialogSubtitleText = 2130771969;
        public static final int dialogTitleDivider = 2130771972;
        public static final int dialogTitleProgress = 2130771971;
        public static final int dialogTitleText = 2130771968;
        public static final int dialogWebView = 2130771979;
    }

    public static final class color {
        public static final int ics = 2131034112;
        public static final int ics_text_button_dark_theme = 2131034169;
        public static final int ics_text_button_light_theme = 2131034170;
        public static final int light_theme_text = 2131034113;
    }

    public static final class drawable {
        public static final int btn_check_holo_dark = 2130837534;
        public static final int btn_check_holo_light = 2130837535;
        public static final int btn_check_off_disabled_focused_holo_dark = 2130837536;
        public static final int btn_check_off_disabled_focused_holo_light = 2130837537;
        public static final int btn_check_off_disabled_holo_dark = 2130837538;
        public static final int btn_check_off_disabled_holo_light = 2130837539;
        public static final int btn_check_off_focused_holo_dark = 2130837540;
        public static final int btn_check_off_focused_holo_light = 2130837541;
        public static final int btn_check_off_holo_dark = 2130837542;
        public static final int btn_check_off_holo_light = 2130837543;
        public static final int btn_check_off_pressed_holo_dark = 2130837544;
        public static final int btn_check_off_pressed_holo_light = 2130837545;
        public static final int btn_check_on_disabled_focused_holo_dark = 2130837546;
        public static final int btn_check_on_disabled_focused_holo_light = 2130837547;
        public static final int btn_check_on_disabled_holo_dark = 2130837548;
        public static final int btn_check_on_disabled_holo_light = 2130837549;
        public static final int btn_check_on_focused_holo_dark = 2130837550;
        public static final int btn_check_on_focused_holo_light = 2130837551;
        public static final int btn_check_on_holo_dark = 2130837552;
        public static final int btn_check_on_holo_light = 2130837553;
        public static final int btn_check_on_pressed_holo_dark = 2130837554;
        public static final int btn_check_on_pressed_holo_light = 2130837555;
        public static final int btn_dialog_neg = 2130837556;
        public static final int btn_dialog_pos = 2130837557;
        public static final int btn_radio_holo_dark = 2130837558;
        public static final int btn_radio_holo_light = 2130837559;
        public static final int btn_radio_off_disabled_focused_holo_dark = 2130837560;
        public static final int btn_radio_off_disabled_focused_holo_light = 2130837561;
        public static final int btn_radio_off_disabled_holo_dark = 2130837562;
        public static final int btn_radio_off_disabled_holo_light = 2130837563;
        public static final int btn_radio_off_focused_holo_dark = 2130837564;
        public static final int btn_radio_off_focused_holo_light = 2130837565;
        public static final int btn_radio_off_holo_dark = 2130837566;
        public static final int btn_radio_off_holo_light = 2130837567;
        public static final int btn_radio_off_pressed_holo_dark = 2130837568;
        public static final int btn_radio_off_pressed_holo_light = 2130837569;
        public static final int btn_radio_on_disabled_focused_holo_dark = 2130837570;
        public static final int btn_radio_on_disabled_focused_holo_light = 2130837571;
        public static final int btn_radio_on_disabled_holo_dark = 2130837572;
        public static final int btn_radio_on_disabled_holo_light = 2130837573;
        public static final int btn_radio_on_focused_holo_dark = 2130837574;
        public static final int btn_radio_on_focused_holo_light = 2130837575;
        public static final int btn_radio_on_holo_dark = 2130837576;
        public static final int btn_radio_on_holo_light = 2130837577;
        public static final int btn_radio_on_pressed_holo_dark = 2130837578;
        public static final int btn_radio_on_pressed_holo_light = 2130837579;
        public static final int btn_transparent = 2130837580;
        public static final int btn_transparent_pressed = 2130837581;
        public static final int dialog_bg_ics = 2130837592;
        public static final int dialog_full_holo_dark = 2130837593;
        public static final int dialog_full_holo_light = 2130837594;
        public static final int edit_text_holo_dark = 2130837597;
        public static final int edit_text_holo_light = 2130837598;
        public static final int gv_border_black = 2130837601;
        public static final int gv_border_light = 2130837602;
        public static final int indicator = 2130837624;
        public static final int item_normal_bg_even = 2130837626;
        public static final int list_focused_holo = 2130837628;
        public static final int list_item_back = 2130837629;
        public static final int list_item_btn_background_pressed = 2130837632;
        public static final int list_longpressed_holo = 2130837633;
        public static final int list_pressed_holo_dark = 2130837634;
        public static final int list_pressed_holo_light = 2130837635;
        public static final int list_selector_background_transition_holo_dark = 2130837636;
        public static final int list_selector_background_transition_holo_light = 2130837637;
        public static final int list_selector_disabled_holo_dark = 2130837638;
        public static final int list_selector_disabled_holo_light = 2130837639;
        public static final int list_selector_holo_dark = 2130837640;
        public static final int list_selector_holo_light = 2130837641;
        public static final int progress_bg_holo_dark = 2130837656;
        public static final int progress_bg_holo_light = 2130837657;
        public static final int progress_horizontal_holo_dark = 2130837658;
        public static final int progress_horizontal_holo_light = 2130837659;
        public static final int progress_indeterminate_horizontal_holo_dark = 2130837660;
        public static final int progress_indeterminate_horizontal_holo_light = 2130837661;
        public static final int progress_primary_holo = 2130837662;
        public static final int progress_secondary_holo = 2130837663;
        public static final int progressbar_indeterminate_holo1 = 2130837664;
        public static final int progressbar_indeterminate_holo2 = 2130837665;
        public static final int progressbar_indeterminate_holo3 = 2130837666;
        public static final int progressbar_indeterminate_holo4 = 2130837667;
        public static final int progressbar_indeterminate_holo5 = 2130837668;
        public static final int progressbar_indeterminate_holo6 = 2130837669;
        public static final int progressbar_indeterminate_holo7 = 2130837670;
        public static final int progressbar_indeterminate_holo8 = 2130837671;
        public static final int textfield_activated_holo_dark = 2130837697;
        public static final int textfield_activated_holo_light = 2130837698;
        public static final int textfield_default_holo_dark = 2130837699;
        public static final int textfield_default_holo_light = 2130837700;
        public static final int textfield_disabled_focused_holo_dark = 2130837701;
        public static final int textfield_disabled_focused_holo_light = 2130837702;
        public static final int textfield_disabled_holo_dark = 2130837703;
        public static final int textfield_disabled_holo_light = 2130837704;
        public static final int textfield_focused_holo_dark = 2130837705;
        public static final int textfield_focused_holo_light = 2130837706;
        public static final int wallpaper_button_down = 2130837887;
        public static final int wallpaper_button_green_down = 2130837888;
        public static final int wallpaper_button_green_normal = 2130837889;
        public static final int wallpaper_button_normal = 2130837890;
    }

    public static final class id {
        public static final int checkbox = 2131296296;
        public static final int checkbox_layout = 2131296295;
        public static final int dialog_button_divider = 2131296323;
        public static final int dialog_buttons = 2131296324;
        public static final int dialog_checkbox = 2131296322;
        public static final int dialog_edittext = 2131296321;
        public static final int dialog_gridview = 2131296320;
        public static final int dialog_listview = 2131296319;
        public static final int dialog_message = 2131296309;
        public static final int dialog_progress_indeterminate = 2131296311;
        public static final int dialog_webview = 2131296318;
        public static final int horizontal_progress_bar = 2131296314;
        public static final int horizontal_progress_count = 2131296316;
        public static final int horizontal_progress_message = 2131296317;
        public static final int horizontal_progress_percent = 2131296315;
        public static final int icon = 2131296294;
        public static final int label = 2131296298;
        public static final int layout_dialog_title = 2131296300;
        public static final int layout_dialog_view = 2131296307;
        public static final int layout_horizontal_progress = 2131296313;
        public static final int layout_indeterminate_progress = 2131296310;
        public static final int negative_button_divider = 2131296326;
        public static final int negative_dialog_button = 2131296325;
        public static final int neutral_dialog_button = 2131296327;
        public static final int positive_button_divider = 2131296328;
        public static final int positive_dialog_button = 2131296329;
        public static final int progress_indeterminate_message = 2131296312;
        public static final int radiobutton = 2131296297;
        public static final int scroll_dialog_message = 2131296308;
        public static final int sublabel = 2131296299;
        public static final int subtitle_text = 2131296306;
        public static final int title_checkbox = 2131296304;
        public static final int title_divider = 2131296301;
        public static final int title_icon = 2131296302;
        public static final int title_progress = 2131296303;
        public static final int title_text = 2131296305;
    }

    public static final class layout {
        public static final int dialog_list_item = 2130903048;
        public static final int dialog_main = 2130903049;
    }

    public static final class string {
        public static final int db_accept = 2131099654;
        public static final int db_apply = 2131099655;
        public static final int db_cancel = 2131099652;
        public static final int db_close = 2131099651;
        public static final int db_continue = 2131099656;
        public static final int db_exit = 2131099653;
        public static final int db_login = 2131099657;
        public static final int db_no = 2131099659;
        public static final int db_ok = 2131099649;
        public static final int db_okay = 2131099650;
        public static final int db_quit = 2131099658;
        public static final int db_save = 2131099661;
        public static final int db_yes = 2131099660;
        public static final int please_wait = 2131099648;
    }

    public static final class style {
        public static final int DialogBottomButton = 2131165202;
        public static final int DialogBottomButton_Light = 2131165217;
        public static final int DialogBottomButton_Transparent = 2131165220;
        public static final int DialogBottomButton_Transparent_Light = 2131165221;
        public static final int DialogButtonDivider = 2131165203;
        public static final int DialogButtonDivider_Light = 2131165218;
        public static final int DialogButtonDividers = 2131165201;
        public static final int DialogButtonDividers_Light = 2131165216;
        public static final int DialogCheckBox = 2131165200;
        public static final int DialogCheckBox_Light = 2131165215;
        public static final int DialogEditText = 2131165199;
        public static final int DialogEditText_Light = 2131165214;
        public static final int DialogGridView = 2131165197;
        public static final int DialogGridView_Light = 2131165212;
        public static final int DialogHorizontalProgress = 2131165193;
        public static final int DialogHorizontalProgressMessage = 2131165195;
        public static final int DialogHorizontalProgressMessage_Light = 2131165211;
        public static final int DialogHorizontalProgressText = 2131165194;
        public static final int DialogHorizontalProgressText_Light = 2131165210;
        public static final int DialogHorizontalProgress_Light = 2131165209;
        public static final int DialogIcon = 2131165185;
        public static final int DialogIndeterminateProgress = 2131165191;
        public static final int DialogListView = 2131165198;
        public static final int DialogListView_Light = 2131165213;
        public static final int DialogMessageText = 2131165190;
        public static final int DialogMessageText_Light = 2131165207;
        public static final int DialogProgressMessage = 2131165192;
        public static final int DialogProgressMessage_Light = 2131165208;
        public static final int DialogSubtitle = 2131165189;
        public static final int DialogSubtitle_Light = 2131165206;
        public static final int DialogTitleDivider = 2131165184;
        public static final int DialogTitleProgress = 2131165186;
        public static final int DialogTitleText = 2131165188;
        public static final int DialogTitleText_Light = 2131165205;
        public static final int DialogWebView = 2131165196;
        public static final int ScrollableText = 2131165187;
        public static final int Theme_Dialog = 2131165204;
        public static final int Theme_Dialog_ICS = 2131165222;
        public static final int Theme_Dialog_JB = 2131165224;
        public static final int Theme_Dialog_Light = 2131165219;
        public static final int Theme_Dialog_Light_ICS = 2131165223;
    }
}
