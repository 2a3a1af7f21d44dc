package com.netease.mpay.ps.codescanner;

public final class R {

   public static final class drawable {
      public static final int netease_mpay_ps_codescanner__alert_dialog_background = 2131099811;
      public static final int netease_mpay_ps_codescanner__alert_dialog_left_button = 2131099812;
      public static final int netease_mpay_ps_codescanner__alert_dialog_left_button_state_pressed = 2131099813;
      public static final int netease_mpay_ps_codescanner__alert_dialog_right_button = 2131099814;
      public static final int netease_mpay_ps_codescanner__alert_dialog_right_button_state_pressed = 2131099815;
      public static final int netease_mpay_ps_codescanner__alert_dialog_single_button;
      public static final int netease_mpay_ps_codescanner__alert_dialog_single_button_state_pressed = 2131099817;
      public static final int unisdk_alert_dialog__img_bg = 2131099708;
      public static final int unisdk_alert_dialog__negative_btn = 2131099709;
      public static final int unisdk_alert_dialog__negative_btn_normal = 2131099710;
      public static final int unisdk_alert_dialog__negative_btn_pressed = 2131099711;
      public static final int unisdk_alert_dialog__positive_btn = 2131099712;
      public static final int unisdk_alert_dialog__positive_btn_normal = 2131099713;
      public static final int unisdk_alert_dialog__positive_btn_pressed = 2131099714;
      public static final int unisdk_webview_close = 2131099727;

      static {
         netease_mpay_ps_codescanner__alert_dialog_single_button = 2131099816;
      }
   }


   public static final class layout {
      public static final int netease_mpay_ps_codescanner__login_alert_dialog;
      public static final int netease_mpay_ps_codescanner__login_progress_dialog;
      public static final int unisdk_alert_dialog_view = 2131296282;
      public static final int unisdk_webview_progressdialog = 2131296285;

      static {
         netease_mpay_ps_codescanner__login_alert_dialog = 2131296298;
         netease_mpay_ps_codescanner__login_progress_dialog = 2131296299;
      }
   }


   public static final class style {
      public static final int NeteaseMpayCodeScanner_AlertDialog;
      public static final int NeteaseMpayCodeScanner_Login_ProgressDialog;
      public static final int NeteaseUniSDK = 2131492897;
      public static final int NeteaseUniSDK_AlertDialog = 2131492910;
      public static final int NeteaseUniSDK_AntiAddiction = 2131492898;
      public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 2131492899;
      public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 2131492900;
      public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 2131492901;
      public static final int NeteaseUniSDK_FontTheme = 2131492902;
      public static final int NeteaseUniSDK_FontTheme_H15 = 2131492903;
      public static final int NeteaseUniSDK_FontTheme_H16 = 2131492904;
      public static final int NeteaseUniSDK_Shadow = 2131492905;
      public static final int NeteaseUniSDK_Shadow_02 = 2131492906;
      public static final int NeteaseUniSDK_Window = 2131492907;
      public static final int NeteaseUniSDK_Window_02 = 2131492908;
      public static final int NeteaseUniSDK_Window_02_Dialog = 2131492909;
      public static final int unisdk_webview_dialog = 2131492896;

      static {
         NeteaseMpayCodeScanner_AlertDialog = 2131492923;
         NeteaseMpayCodeScanner_Login_ProgressDialog = 2131492924;
      }
   }


   public static final class id {
      public static final int netease_mpay_ps_codescanner__alert_message;
      public static final int netease_mpay_ps_codescanner__alert_negative;
      public static final int netease_mpay_ps_codescanner__alert_positive;
      public static final int netease_mpay_ps_codescanner__alert_title;
      public static final int netease_mpay_ps_codescanner__button_dividing_line;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog;
      public static final int netease_mpay_ps_codescanner__login_text;
      public static final int progressBar1 = 2131165216;
      public static final int unisdk__alert_btn_divider = 2131165260;
      public static final int unisdk__alert_dialog_footer = 2131165261;
      public static final int unisdk__alert_dialog_selector = 2131165262;
      public static final int unisdk__alert_message = 2131165263;
      public static final int unisdk__alert_negative = 2131165264;
      public static final int unisdk__alert_positive = 2131165265;
      public static final int unisdk__alert_title = 2131165266;

      static {
         netease_mpay_ps_codescanner__alert_message = 2131165452;
         netease_mpay_ps_codescanner__alert_negative = 2131165453;
         netease_mpay_ps_codescanner__alert_positive = 2131165455;
         netease_mpay_ps_codescanner__alert_title = 2131165451;
         netease_mpay_ps_codescanner__button_dividing_line = 2131165454;
         netease_mpay_ps_codescanner__login_alert_dialog = 2131165450;
         netease_mpay_ps_codescanner__login_text = 2131165456;
      }
   }


   public static final class string {
      public static final int netease_mpay_ps_codescanner__attention;
      public static final int netease_mpay_ps_codescanner__cancel;
      public static final int netease_mpay_ps_codescanner__confirmed;
      public static final int netease_mpay_ps_codescanner__in_login_progress;
      public static final int netease_mpay_ps_codescanner__in_progress;
      public static final int netease_mpay_ps_codescanner__login_confirms;
      public static final int netease_mpay_ps_codescanner__network_err_client_protocol;
      public static final int netease_mpay_ps_codescanner__network_err_cmwap_bad_network;
      public static final int netease_mpay_ps_codescanner__network_err_data_parsing;
      public static final int netease_mpay_ps_codescanner__network_err_fetchurl_others;
      public static final int netease_mpay_ps_codescanner__network_err_illegal_param;
      public static final int netease_mpay_ps_codescanner__network_err_invalid_url_address;
      public static final int netease_mpay_ps_codescanner__network_err_no_perr_certificate;
      public static final int netease_mpay_ps_codescanner__network_err_no_perr_certificate_date_error;
      public static final int netease_mpay_ps_codescanner__network_err_param_encoding;
      public static final int netease_mpay_ps_codescanner__network_err_request_method;
      public static final int netease_mpay_ps_codescanner__network_err_server_read;
      public static final int netease_mpay_ps_codescanner__network_err_server_status;
      public static final int netease_mpay_ps_codescanner__scan_err_payment_uid;
      public static final int netease_mpay_ps_codescanner__scan_err_qrcode;
      public static final int unisdk_alert_dialog_info = 2131427343;
      public static final int unisdk_alert_dialog_positive = 2131427344;
      public static final int unisdk_alert_dialog_tips = 2131427345;

      static {
         netease_mpay_ps_codescanner__attention = 2131427442;
         netease_mpay_ps_codescanner__cancel = 2131427444;
         netease_mpay_ps_codescanner__confirmed = 2131427443;
         netease_mpay_ps_codescanner__in_login_progress = 2131427446;
         netease_mpay_ps_codescanner__in_progress = 2131427445;
         netease_mpay_ps_codescanner__login_confirms = 2131427447;
         netease_mpay_ps_codescanner__network_err_client_protocol = 2131427452;
         netease_mpay_ps_codescanner__network_err_cmwap_bad_network = 2131427456;
         netease_mpay_ps_codescanner__network_err_data_parsing = 2131427455;
         netease_mpay_ps_codescanner__network_err_fetchurl_others = 2131427454;
         netease_mpay_ps_codescanner__network_err_illegal_param = 2131427448;
         netease_mpay_ps_codescanner__network_err_invalid_url_address = 2131427459;
         netease_mpay_ps_codescanner__network_err_no_perr_certificate = 2131427457;
         netease_mpay_ps_codescanner__network_err_no_perr_certificate_date_error = 2131427458;
         netease_mpay_ps_codescanner__network_err_param_encoding = 2131427449;
         netease_mpay_ps_codescanner__network_err_request_method = 2131427453;
         netease_mpay_ps_codescanner__network_err_server_read = 2131427451;
         netease_mpay_ps_codescanner__network_err_server_status = 2131427450;
         netease_mpay_ps_codescanner__scan_err_payment_uid = 2131427460;
         netease_mpay_ps_codescanner__scan_err_qrcode = 2131427461;
      }
   }


   public static final class dimen {
      public static final int netease_mpay_ps_codescanner__alert_dialog_button_height = 2131034166;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_button_margin_top = 2131034172;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_corner = 2131034173;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_message_margin_top = 2131034171;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_message_text = 2131034175;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_left = 2131034169;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_right = 2131034170;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_top = 2131034168;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_width = 2131034167;
      public static final int netease_mpay_ps_codescanner__login_scancode_err_dialog_width;
      public static final int netease_mpay_ps_codescanner__login_alert_dialog_title_text = 2131034174;
      public static final int netease_mpay_ps_codescanner__login_panel_padding_horizontal = 2131034176;
      public static final int netease_mpay_ps_codescanner__login_panel_padding_vertical = 2131034177;
      public static final int netease_mpay_ps_codescanner__login_text_normal = 2131034178;
      public static final int unisdk__anti_addiction_dialog_width = 2131034138;
      public static final int unisdk__anti_addiction_font_13 = 2131034139;
      public static final int unisdk__anti_addiction_font_15 = 2131034140;
      public static final int unisdk__btn_02_height = 2131034141;
      public static final int unisdk__btn_02_width = 2131034142;
      public static final int unisdk__dialog_content_max_height = 2131034143;
      public static final int unisdk__font_h15 = 2131034144;
      public static final int unisdk__font_h16 = 2131034145;
      public static final int unisdk__shadow_btn_02_landscape_height = 2131034146;
      public static final int unisdk__space_10 = 2131034147;
      public static final int unisdk__space_15 = 2131034148;
      public static final int unisdk__space_20 = 2131034149;
      public static final int unisdk__space_5 = 2131034150;
      public static final int unisdk__space_53 = 2131034151;
      public static final int unisdk__space_6 = 2131034152;
      public static final int unisdk__space_9 = 2131034153;
      public static final int unisdk__window_inner_02_height = 2131034154;
      public static final int unisdk__window_inner_02_width = 2131034155;

      static {
         netease_mpay_ps_codescanner__login_scancode_err_dialog_width = 2131034179;
      }
   }


   public static final class color {
      public static final int netease_mpay_ps_codescanner__alert_background_color = 2130968616;
      public static final int netease_mpay_ps_codescanner__alert_button_font_color = 2130968618;
      public static final int netease_mpay_ps_codescanner__alert_divider_color = 2130968619;
      public static final int netease_mpay_ps_codescanner__alert_message_color = 2130968617;
      public static final int netease_mpay_ps_codescanner__background_color_black_transparent_09 = 2130968613;
      public static final int netease_mpay_ps_codescanner__button_white_background_pressed_color = 2130968615;
      public static final int netease_mpay_ps_codescanner__color_black_transparent_09 = 2130968609;
      public static final int netease_mpay_ps_codescanner__color_gray_66 = 2130968611;
      public static final int netease_mpay_ps_codescanner__color_green = 2130968612;
      public static final int netease_mpay_ps_codescanner__color_white = 2130968610;
      public static final int netease_mpay_ps_codescanner__font_color_gray = 2130968614;
      public static final int unisdk__anti_addiction_font_13 = 2130968585;
      public static final int unisdk__anti_addiction_font_15 = 2130968586;
      public static final int unisdk__font_h15 = 2130968587;
      public static final int unisdk__font_h15_pressed = 2130968588;
      public static final int unisdk__font_h16 = 2130968589;
      public static final int unisdk__transparent = 2130968590;
      public static final int unisdk_alert_dialog__selector_font_h15 = 2130968591;
   }


   public static final class bool {
      public static final int unisdk__config_landscape = 2130903041;
      public static final int unisdk_common_isTablet = 2130903042;
   }


   public static final class attr {

   }
}
