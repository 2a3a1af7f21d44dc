/*
 * Holds the SDK's path names, endpoint URLs, intent keys and frame-rate constants, and picks debug
 * or production endpoints once when the class loads. The static initializer runs after the field
 * initializers, so the mutable sdk_* URL fields start at production values. They are overwritten
 * only when config.properties under the external storage path sets param to debug. getDirectory
 * resolves the app-specific recording folder at call time, while the other paths are fixed at
 * class load.
 */
package com.netease.cc.record.config;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.netease.cc.record.util.FileUtil;
import com.netease.cc.record.util.Md5;

import java.io.File;
import java.util.Properties;

/**
 * 应用程序常量
 * 
 */
public class AppConstants
{
    public static final String CACHE_SDK_RECORD_DIRECTORY = "/sdkrecord";
    private static final String HEAD_DIRECTORY = "/ccvoice";
    /**
     * Evaluated once when the class loads, from the device's shared external storage root plus
     * HEAD_DIRECTORY; NETWORK_PROPERTIES_PATH builds on it, and the static block reads
     * config.properties from that folder.
     */
    public static final String TEST_DIRECTORY = Environment
            .getExternalStorageDirectory().getAbsolutePath() + HEAD_DIRECTORY;

    public static final String NETWORK_PROPERTIES_PATH = TEST_DIRECTORY
            + CACHE_SDK_RECORD_DIRECTORY;

    public static final String NETWORK_PROPERTIES_FILENAME = "config.properties";

    public static final String CC_PACKAGE_NAME = "com.netease.cc";

    // 录像设备检测参数
    private static final String SDK_RECORD_DEVICE_PARAM_URL_DEBUG = "http://192.168.229.163:5566/api/ccsdk/getandroidparam";
    private static final String SDK_RECORD_DEVICE_PARAM_URL = "http://cgi.v.cc.vendor.example/api/ccsdk/getandroidparam";

    // 录像上传结果查询
    private static final String SDK_RECORD_UPLOAD_STATE_URL_DEBUG = "http://192.168.229.165:10299/progress/upload_state";
    private static final String SDK_RECORD_UPLOAD_STATE_URL = "http://cgi.vod.cc.vendor.example/progress/upload_state";

    // 回看分享
    private static final String SDK_RECORD_SHARE_URL_DEBUG = "http://192.168.229.152:7890/game";
    private static final String SDK_RECORD_SHARE_URL = "http://mzone.cc.vendor.example/game";

    // silentlogin
    private static final String SDK_SILENT_LOGIN_URL_DEBUG = "http://192.168.229.152:7990/msdk/silentlogin";
    private static final String SDK_SILENT_LOGIN_URL = "https://daily.cc.vendor.example/msdk/silentlogin";

    // login
    private static final String SDK_LOGIN_URL_DEBUG = "http://192.168.229.152:7990/msdk/login";
    private static final String SDK_LOGIN_URL = "https://daily.cc.vendor.example/msdk/login";

    // refresh token
    private static final String SDK_REFRESH_TOKEN_URL_DEBUG = "http://192.168.229.152:7990/msdk/get_token";
    private static final String SDK_REFRESH_TOKEN_URL = "https://daily.cc.vendor.example/msdk/get_token";

    // feekback
    private static final String SDK_RECORD_FEEKBACK_URL_DEBUG = "http://statlog.cc.vendor.example/query";
    private static final String SDK_RECORD_FEEKBACK_URL = "http://statlog.cc.vendor.example/query";

    /**
     * These seven endpoint fields are not final: each begins as its production URL and may be
     * reassigned by the static block, so their values are settled only once class initialization
     * has finished.
     */
    public static String sdk_silent_login_url = SDK_SILENT_LOGIN_URL;

    public static String sdk_login_url = SDK_LOGIN_URL;

    public static String sdk_refresh_token_url = SDK_REFRESH_TOKEN_URL;

    public static String sdk_record_upload_state_url = SDK_RECORD_UPLOAD_STATE_URL;

    public static String sdk_record_share_url = SDK_RECORD_SHARE_URL;

    public static String sdk_record_device_param_url = SDK_RECORD_DEVICE_PARAM_URL;

    public static String sdk_record_feekback_url = SDK_RECORD_FEEKBACK_URL;

    public static final String LOG_DIRECTORY = "/log";
    /**
     * Computed once at class load by passing a fixed string to Md5.encode; only the hashed result
     * is exposed.
     */
    public static final String SDK_SILENT_LOGIN_KEY = Md5
            .encode("YOUR_SILENT_LOGIN_SECRET");

    public static final String
    // 密码找回URL
    FIND_PASSWORD_URL = "http://reg.vendor.example/reg/reg_mob2_retake_pw.jsp",
    // 注册URL
    REGISTER_URL = "http://reg.vendor.example/reg/regClient.jsp?product=cc",
    // 网站URL
    CC_WEBSITE = "http://cc.vendor.example/m";

    // 录像通过intent启动返回前的path
    public static String INTENT_KEY_MOVIE_PATH = "moviePath";

    public static final String
    // 录像主界面命令
    INTENT_NEW_RECORD = "com.netease.cc.newRecord",
    // 录像结果
    INTENT_KEY_NEW_RECORD_RESULT = "recordResult",
    // recordBean 需要回传的数据
    KEY_RECORD_ID = "recordId",
    // recordBean 需要回传的数据
    KEY_CC_RECORD = "ccRecord",
    // 录像回看详情
    RECORD_TITLE = "record_title",
    // 录像回看详情
    RECORD_DESC = "record_desc",
    // 录像回看详情
    RECORD_TIME = "record_time",
    // recordBean 需要回传的数据
    VALUE_CC_RECORD_COMMENT = "ccRecordComment",
    // recordBean 需要回传的数据
    VALUE_CC_RECORD_MORE = "ccRecordMore";

    /**
     * Frame rates in frames per second; VALUE_DEFAULT_FPS equals VALUE_DEFAULT, so 0 serves as the
     * default marker, which is also what CCRecordConfig.getVideoFPS returns when nothing is saved.
     */
    public static final int
    // 默认值
    VALUE_DEFAULT = 0,
    // 30 fps
    VALUE_30_FPS = 30,
    // 24 fps
    VALUE_24_FPS = 24,
    // 15 fps
    VALUE_15_FPS = 15,
    // 12 fps
    VALUE_12_FPS = 12,
    // 10 fps
    VALUE_10_FPS = 10,
    // 8 fps
    VALUE_8_FPS = 8,
    // default fps
    VALUE_DEFAULT_FPS = VALUE_DEFAULT;

    /**
     * 获得录制文件存放的目录
     * 
     * @param context
     *            上下文
     * @return 不会返回null
     */
    public static String getDirectory(Context context)
    {
        // Stays empty unless both the context and its external files directory are available, so
        // callers get an empty string rather than null when the folder cannot be resolved.
        String directory = "";
        if (context != null)
        {
            // Passes HEAD_DIRECTORY as the type argument, giving a subfolder inside the app's own
            // external files area, unlike TEST_DIRECTORY, which sits under the shared storage
            // root.
            File file = context.getExternalFilesDir(HEAD_DIRECTORY);
            if (file != null)
            {
                directory = file.getAbsolutePath();
            }
        }

        return directory;
    }

    static
    {
        try
        {
            // Creates the config folder when it is missing, so a config.properties file can be
            // placed there for the load below.
            File recordDir = new File(NETWORK_PROPERTIES_PATH);
            if (!recordDir.isDirectory() || !recordDir.exists())
            {
                recordDir.mkdirs();
            }

            Properties pro = FileUtil.loadConfig(NETWORK_PROPERTIES_PATH
                    + "/" + NETWORK_PROPERTIES_FILENAME);
            // A null result leaves every endpoint at the production value set by its field
            // initializer.
            if (null != pro)
            {
                // Only the exact value debug switches all seven endpoints; any other value, or a
                // missing param key, selects production, e.g. param=Debug keeps production because
                // equals is case-sensitive.
                if (pro.containsKey("param")
                        && pro.getProperty("param").equals("debug"))
                {
                    sdk_silent_login_url = SDK_SILENT_LOGIN_URL_DEBUG;
                    sdk_login_url = SDK_LOGIN_URL_DEBUG;
                    sdk_refresh_token_url = SDK_REFRESH_TOKEN_URL_DEBUG;
                    sdk_record_upload_state_url = SDK_RECORD_UPLOAD_STATE_URL_DEBUG;
                    sdk_record_share_url = SDK_RECORD_SHARE_URL_DEBUG;
                    sdk_record_device_param_url = SDK_RECORD_DEVICE_PARAM_URL_DEBUG;
                    sdk_record_feekback_url = SDK_RECORD_FEEKBACK_URL_DEBUG;
                }
                else
                {
                    sdk_silent_login_url = SDK_SILENT_LOGIN_URL;
                    sdk_login_url = SDK_LOGIN_URL;
                    sdk_refresh_token_url = SDK_REFRESH_TOKEN_URL;
                    sdk_record_upload_state_url = SDK_RECORD_UPLOAD_STATE_URL;
                    sdk_record_share_url = SDK_RECORD_SHARE_URL;
                    sdk_record_device_param_url = SDK_RECORD_DEVICE_PARAM_URL;
                    sdk_record_feekback_url = SDK_RECORD_FEEKBACK_URL;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception is logged and swallowed so class loading still succeeds, with
            // endpoints left at whatever values were assigned before the failure.
            Log.e("AppConstants", "init error", e);
        }
    }
}
