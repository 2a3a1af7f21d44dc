/*
 * Static accessors that persist login identity and recording settings in two SharedPreferences
 * files, plus a few device queries. Account data, credentials, game type, the hardware-codec flag
 * and the share preference live in CONFIGURATION_PREF. Frame rate, size, sharpness, network and
 * audio choices live in CONFIGURATION_RECORD. Every setter writes with commit(), which blocks
 * until the change is written, and every getter supplies its own default when the key is absent.
 * Because clearUserInfomation empties only CONFIGURATION_PREF, resetting the account keeps the
 * recording settings.
 */
package com.netease.cc.record.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CCRecordConfig {

    /**
     * Sharpness levels stored by saveSharpness; getSharpness falls back to CCVIDEO_QUALITY_MEDIUM
     * (1) when none has been saved.
     */
    public final static int CCVIDEO_QUALITY_LOW    = 0;
    public final static int CCVIDEO_QUALITY_MEDIUM = 1;
    public final static int CCVIDEO_QUALITY_HIGH   = 2;
    public final static int CCVIDEO_QUALITY_SUPER  = 3;

    /**
     * Public, so other code can open the account file directly through getSharedPref; the keys
     * below are private, so values in it are read and written through this class's methods.
     */
    public final static String CONFIGURATION_PREF           = "ccrecord_configuration_pref";
    private final static String CONFIG_TOKEN                = "token";
    private final static String CONFIG_PASSWORD             = "password";
    private final static String CONFIG_USERNAME             = "username";
    private final static String CONFIG_UID                  = "uid";
    private final static String CONFIG_PLATFORM             = "platform";
    private final static String CONFIG_SRC                  = "src";
    private final static String CONFIG_HEIGHT               = "height";
    private final static String CONFIG_WIDTH                = "width";
    private final static String CONFIG_FPS                  = "fps";
    private final static String CONFIG_RECORD_AUDIO         = "audio";
    private final static String CONFIG_SHAPRNESS            = "sharpness";
    private final static String CONFIG_LOGIN_TYPE           = "login_type";
    private final static String CONFIG_UPLOAD_MOBILE_NETWORK= "upload_mobile";
    private final static String CONFIG_PLAY_MOBILE_NETWORK  = "play_mobile";
    private final static String CONFIG_GAME_TYPE            = "gametype";
    private final static String CONFIG_DISABLE_HARDCODEC    = "disable_hardcodec";
    private final static String CONFIG_LOGINSTATE           = "loginstate";
    private final static String CONFIG_USER_NICKNAME        = "nickname"; 
    private final static String CONFIG_SHOW_FPS_SETTING     = "show_fps_setting";
    private final static String CONFIG_GAME_ACCOUNT         = "gameaccount";
    private final static String CONFIG_GAME_PWD             = "gamepwd";
    private final static String CONFIG_SHARE_BY_GAME        = "share_by_game";


    /**
     * Audio source codes for saveRecordAudioSrc; when nothing is stored, getRecordAudioSrc returns
     * CCVIDEO_AUDIO_SRC_MIC.
     */
    public final static int CCVIDEO_AUDIO_SRC_NONE         = 0;
    public final static int CCVIDEO_AUDIO_SRC_MIC          = 1;

    /**
     * Recording-settings file; its keys are fps, width, height, sharpness, the two mobile-network
     * flags, the audio source and the FPS-setting visibility flag.
     */
    private static final String CONFIGURATION_RECORD        = "configuration_record";


    /**
     * Every accessor goes through here, fetching the file by name on each call; Android returns
     * the same cached instance per name within a process, so repeated calls see each other's
     * committed writes.
     */
    public static SharedPreferences getSharedPref(Context ctx, String prefName) {
        return ctx.getSharedPreferences(prefName, Context.MODE_APPEND);
    }

    /**
     * Stored under the gametype key; getGameId returns 0 until a value is saved, and again after
     * clearUserInfomation.
     */
    public static void setGameId(Context context, int gameType) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putInt(CONFIG_GAME_TYPE, gameType).commit();
    }

    public static int getGameId(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        return sp.getInt(CONFIG_GAME_TYPE, 0);
    }

    /**
     * Kept in the account file, so clearUserInfomation also removes this flag.
     */
    public static void setDisableHardcodec(Context context, boolean disable) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putBoolean(CONFIG_DISABLE_HARDCODEC, disable).commit();
    }

    public static void saveUserUID(Context context, String uid) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_UID, uid).commit();
    }

    /**
     * Returns an empty string, not null, when no uid has been saved.
     */
    public static String getUserUID(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        return sp.getString(CONFIG_UID, "");
    }

    public static void saveLoginState(Context context, boolean loginState) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putBoolean(CONFIG_LOGINSTATE, loginState).commit();
    }
    
    /**
     * Defaults to false, so a fresh install or a cleared account file reads as logged out.
     */
    public static boolean getLoginState(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        return sp.getBoolean(CONFIG_LOGINSTATE, false);
    }

    public static void saveUserName(Context context, String userName) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_USERNAME, userName).commit();
    }

    public static String getUserName(Context ctx) {
        SharedPreferences sp = getSharedPref(ctx, CONFIGURATION_PREF);
        return sp.getString(CONFIG_USERNAME, "");
    }
    
    public static void saveUserNickName(Context context, String nickName) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_USER_NICKNAME, nickName).commit();
    }

    public static String getUserNickName(Context ctx) {
        SharedPreferences sp = getSharedPref(ctx, CONFIGURATION_PREF);
        return sp.getString(CONFIG_USER_NICKNAME, "");
    }

    /**
     * Like the other string getters here, falls back to an empty string when the key is absent.
     */
    public static String getPassword(Context ctx) {
        SharedPreferences sp = getSharedPref(ctx, CONFIGURATION_PREF);
        return sp.getString(CONFIG_PASSWORD, "");
    }

    public static void savePassword(Context context, String password) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_PASSWORD, password).commit();
    }

    public static String getToken(Context ctx) {
        SharedPreferences sp = getSharedPref(ctx, CONFIGURATION_PREF);
        return sp.getString(CONFIG_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_TOKEN, token).commit();
    }

    public static String getPlatform(Context ctx) {
        SharedPreferences sp = getSharedPref(ctx, CONFIGURATION_PREF);
        return sp.getString(CONFIG_PLATFORM, "");
    }

    public static void savePlatform (Context context, String platform) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_PLATFORM, platform).commit();
    }
   
    /**
     * Unlike the other account getters, this defaults to 1, not 0 or empty, when no login type was
     * saved.
     */
    public static int getLoginType(Context ctx) {
        SharedPreferences sp = getSharedPref(ctx, CONFIGURATION_PREF);
        return sp.getInt(CONFIG_LOGIN_TYPE, 1);
    }

    public static void saveLoginType (Context context, int type) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putInt(CONFIG_LOGIN_TYPE, type).commit();
    }
    
    public static String getSrc(Context ctx) {
        SharedPreferences sp = getSharedPref(ctx, CONFIGURATION_PREF);
        return sp.getString(CONFIG_SRC, "");
    }

    public static void saveSrc(Context context, String src) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_SRC, src).commit();
    }

    
    /**
     * Clears every key in CONFIGURATION_PREF, including uid, token, password, login state, game
     * type, game account and password, share-by-game and the hardware-codec flag; nothing in
     * CONFIGURATION_RECORD is touched.
     */
    public static void clearUserInfomation(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().clear().commit();
    }


    /**
     * Stored in CONFIGURATION_RECORD; getVideoFPS returns AppConstants.VALUE_DEFAULT_FPS, which is
     * 0, until a rate is saved.
     */
    public static void saveVideoFPS(Context context, int fps) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        sp.edit().putInt(CONFIG_FPS, fps).commit();    
    }

    public static int getVideoFPS(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        return sp.getInt(CONFIG_FPS, AppConstants.VALUE_DEFAULT_FPS);
    }

    public static void saveVideoWidth(Context context, int widht) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        sp.edit().putInt(CONFIG_WIDTH, widht).commit();    
    }

    /**
     * Width and height both default to AppConstants.VALUE_DEFAULT (0) when unset, so 0 here means
     * no size has been saved.
     */
    public static int getVideoWidth(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        return sp.getInt(CONFIG_WIDTH, AppConstants.VALUE_DEFAULT);
    }


    public static void saveVideoHeight(Context context, int height) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        sp.edit().putInt(CONFIG_HEIGHT, height).commit();    
    }

    public static int getVideoHeight(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        return sp.getInt(CONFIG_HEIGHT, AppConstants.VALUE_DEFAULT);
    }


    public static void setShowVideoFPSSetting(Context context, boolean show) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        sp.edit().putBoolean(CONFIG_SHOW_FPS_SETTING, show).commit();
    }

    /**
     * Defaults to false when the flag has never been written.
     */
    public static boolean isShowVideoFPSSetting(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        return sp.getBoolean(CONFIG_SHOW_FPS_SETTING, false);
    }


    public static void saveSharpness(Context context, int shaprness) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        sp.edit().putInt(CONFIG_SHAPRNESS, shaprness).commit();
    }

    public static int getSharpness(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        return sp.getInt(CONFIG_SHAPRNESS, CCRecordConfig.CCVIDEO_QUALITY_MEDIUM);

    }
    
    /**
     * Decides from the running Android version: API 16 qualifies only when the release parses as
     * 4.1.2 or later, API 17 to 20 always qualify, and every other level, older or from Lollipop
     * on, returns false.
     */
    public static boolean isVideoCodecSdkVersion() {
        boolean result = false;

        int sdkVersion = Build.VERSION.SDK_INT;

        String realSystemVersion = Build.VERSION.RELEASE;
        
        //硬解码4.1版本在2.0以上android.os.Build.VERSION.RELEASE
        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN && sdkVersion < Build.VERSION_CODES.LOLLIPOP){
            if(sdkVersion == Build.VERSION_CODES.JELLY_BEAN){
                try {
                    int codecSdkVersion = 2;//2以上可以硬解码
                    // Strips the 4.1. prefix and parses the rest: release 4.1.2 becomes 2 and
                    // passes the check below, while 4.1.1 becomes 1 and fails. A release such as
                    // 4.1 does not match the pattern and stays non-numeric, so parseInt throws and
                    // the catch returns false.
                    int currentSdkVersion = Integer.parseInt(realSystemVersion.replaceAll("4.1.", ""));
                    
                    if(currentSdkVersion >= codecSdkVersion) {
                        result = true;
                    }
                } catch (Exception e) {
                    result = false;
                }
            } else {
               result = true; 
            }
        }
        return result;
    }

    /**
     * Both mobile-network flags default to false, so upload and playback over mobile data read as
     * disabled until true is saved.
     */
    public static void saveUploadUsingMobileNetwork(Context context, boolean enable) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        sp.edit().putBoolean(CONFIG_UPLOAD_MOBILE_NETWORK, enable).commit();

    }

    public static boolean getUploadUsingMobileNetwork(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        return sp.getBoolean(CONFIG_UPLOAD_MOBILE_NETWORK, false);
    }

    public static void savePlayUsingMobileNetwork(Context context, boolean enable) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        sp.edit().putBoolean(CONFIG_PLAY_MOBILE_NETWORK, enable).commit();
    }

    public static boolean getPlayUsingMobileNetwork(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        return sp.getBoolean(CONFIG_PLAY_MOBILE_NETWORK, false);

    }


    /**
     * Returns CCVIDEO_AUDIO_SRC_MIC (1) when no source was saved, so the microphone code is the
     * default.
     */
    public static int getRecordAudioSrc(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        return sp.getInt(CONFIG_RECORD_AUDIO, CCVIDEO_AUDIO_SRC_MIC);
    }

    public static void saveRecordAudioSrc(Context context, int src) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_RECORD);
        sp.edit().putInt(CONFIG_RECORD_AUDIO, src).commit();
    }
    
    
    /**
     * Game account and password share the account file, so clearUserInfomation wipes them along
     * with the login data.
     */
    public static void saveGameAccount(Context context, String account) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_GAME_ACCOUNT, account).commit();
    }


    public static String getGameAccount(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
         
        return sp.getString(CONFIG_GAME_ACCOUNT, "");
    }
    
    public static void saveGamePwd(Context context, String pwd) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putString(CONFIG_GAME_PWD, pwd).commit();        
    }

    public static String getGamePwd(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
         
        return sp.getString(CONFIG_GAME_PWD, "");
    }
    
    
    /**
     * Takes a boxed Boolean; passing null throws NullPointerException when it is unboxed for
     * putBoolean.
     */
    public static void saveShareByGame(Context context, Boolean share) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
        sp.edit().putBoolean(CONFIG_SHARE_BY_GAME, share).commit();
    }

    public static boolean isShareByGame(Context context) {
        SharedPreferences sp = getSharedPref(context, CONFIGURATION_PREF);
         
        return sp.getBoolean(CONFIG_SHARE_BY_GAME, false);
    } 
    
    public static String getDeviceModel() {
        // 手机型号
        return Build.MODEL;
    }

    /**
     * Runs the getprop shell command for the given name and returns its first output line. It
     * returns null if starting or reading the process throws IOException, or if the process writes
     * nothing at all.
     */
    public static String getSystemProperty(String propName) {  
        String line;  
        BufferedReader input = null;  
        try  
        {  
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);  
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);  
            line = input.readLine();  
            input.close();  
        }  
        catch (IOException ex)  
        {  
            Log.e("ccRecordSDK", "Unable to read sysprop " + propName, ex);  
            return null;  
        }  
        finally  
        {  
            // The finally block closes the reader on every path, including when readLine throws
            // before the close in the try; closing an already closed BufferedReader has no further
            // effect.
            if (input != null)  
            {  
                try  
                {  
                    input.close();  
                }  
                catch (IOException e)  
                {  
                    Log.e("ccRecordSDK", "Exception while closing InputStream", e);  
                }  
            }
        }  
        return line;  
    }
}
