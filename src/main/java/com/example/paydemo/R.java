package com.example.paydemo;

public final class R {

	public static final class color {
		public static final int unisdk__anti_addiction_font_13=0x7f040009;
		public static final int unisdk__anti_addiction_font_15=0x7f04000a;
		public static final int unisdk__font_h15=0x7f04000b;
		public static final int unisdk__font_h15_pressed=0x7f04000c;
		public static final int unisdk__font_h16=0x7f04000d;
		public static final int unisdk__transparent=0x7f04000e;
		public static final int unisdk_alert_dialog__selector_font_h15=0x7f04000f;
	}
	
	public static final class dimen {
		public static final int unisdk__anti_addiction_dialog_width=0x7f05001a;
		public static final int unisdk__anti_addiction_font_13=0x7f05001b;
		public static final int unisdk__anti_addiction_font_15=0x7f05001c;
		public static final int unisdk__btn_02_height=0x7f05001d;
		public static final int unisdk__btn_02_width=0x7f05001e;
		public static final int unisdk__dialog_content_max_height=0x7f05001f;
		public static final int unisdk__font_h15=0x7f050020;
		public static final int unisdk__font_h16=0x7f050021;
		public static final int unisdk__shadow_btn_02_landscape_height=0x7f050022;
		public static final int unisdk__space_10=0x7f050023;
		public static final int unisdk__space_15=0x7f050024;
		public static final int unisdk__space_20=0x7f050025;
		public static final int unisdk__space_5=0x7f050026;
		public static final int unisdk__space_53=0x7f050027;
		public static final int unisdk__space_6=0x7f050028;
		public static final int unisdk__space_9=0x7f050029;
		public static final int unisdk__window_inner_02_height=0x7f05002a;
		public static final int unisdk__window_inner_02_width=0x7f05002b;
	}

	public static final class bool {

		public static final int unisdk__config_landscape = 0x7f030001;
		public static final int unisdk_common_isTablet = 0x7f030002;
	}

	public static final class string {
		public static final int unisdk_alert_dialog_info = 0x7f0b000f;
		public static final int unisdk_alert_dialog_positive = 0x7f0b0010;
		public static final int unisdk_alert_dialog_tips = 0x7f0b0011;
	}

	public static final class style {
		public static final int NeteaseUniSDK=0x7f0c0021;
		public static final int NeteaseUniSDK_AntiAddiction_FontTheme=0x7f0c0023;
		public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13=0x7f0c0024;
		public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15=0x7f0c0025;
		public static final int NeteaseUniSDK_AntiAddiction=0x7f0c0022;
		public static final int NeteaseUniSDK_FontTheme=0x7f0c0026;
		public static final int NeteaseUniSDK_FontTheme_H15=0x7f0c0027;
		public static final int NeteaseUniSDK_FontTheme_H16=0x7f0c0028;
		public static final int NeteaseUniSDK_Shadow=0x7f0c0029;
		public static final int NeteaseUniSDK_Shadow_02=0x7f0c002a;
		public static final int NeteaseUniSDK_Window=0x7f0c002b;
		public static final int NeteaseUniSDK_Window_02=0x7f0c002c;
		public static final int NeteaseUniSDK_Window_02_Dialog=0x7f0c002d;
		public static final int NeteaseUniSDK_AlertDialog=0x7f0c002e;
		public static final int unisdk_webview_dialog=0x7f0c0020;
	}

	public static final class drawable {
		public static final int unisdk_alert_dialog__img_bg=0x7f06003c;
		public static final int unisdk_alert_dialog__negative_btn=0x7f06003d;
		public static final int unisdk_alert_dialog__negative_btn_normal=0x7f06003e;
		public static final int unisdk_alert_dialog__negative_btn_pressed=0x7f06003f;
		public static final int unisdk_alert_dialog__positive_btn=0x7f060040;
		public static final int unisdk_alert_dialog__positive_btn_normal=0x7f060041;
		public static final int unisdk_alert_dialog__positive_btn_pressed=0x7f060042;
		public static final int unisdk_webview_close=0x7f06004f;
	}

	public static final class layout {
		public static final int unisdk_alert_dialog_view=0x7f09001a;
		public static final int unisdk_webview_progressdialog=0x7f09001d;
	}
	
	public static final class id {
		public static final int progressBar1=0x7f070020;
		public static final int unisdk__alert_btn_divider=0x7f07004c;
		public static final int unisdk__alert_dialog_footer=0x7f07004d;
		public static final int unisdk__alert_dialog_selector=0x7f07004e;
		public static final int unisdk__alert_message=0x7f07004f;
		public static final int unisdk__alert_negative=0x7f070050;
		public static final int unisdk__alert_positive=0x7f070051;
		public static final int unisdk__alert_title=0x7f070052;
	}
	
}
