/*
 * Holds the shared settings for domain lookups and turns JSON lookup requests into Task objects.
 * init has to run first: it registers a connectivity broadcast receiver, keeps the first Context,
 * starts the Dispatcher and reads the project code, token and server URL from a config file.
 * httpdns then checks each request, copies those settings into a new Task, reduces the domain to a
 * bare host and queues the task in Filter after starting FallBackProxy. Bad input or a failed
 * config parse is reported through the callback, with code 5 or code 4.
 */
package com.netease.httpdns;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.netease.httpdns.dispatcher.Dispatcher;
import com.netease.httpdns.fallback.FallBackProxy;
import com.netease.httpdns.net.ConnectionChangeReceiver;
import com.netease.httpdns.utils.LogUtil;
import com.netease.httpdns.utils.Utils;

import org.json.JSONObject;

public class HttpDNSProxy {
    private static final String TAG = "HttpDNSProxy";
    /**
     * Created lazily on the first getInstance call; every accessor and init go through this one
     * instance.
     */
    private static HttpDNSProxy sHttpDNSProxy;

    private HttpDNSProxy() {

    }

    public static HttpDNSProxy getInstance() {
        if (sHttpDNSProxy == null) {
            sHttpDNSProxy = new HttpDNSProxy();
        }
        return sHttpDNSProxy;
    }


    private Context mContext = null;

    public Context getmContext() {
        return mContext;
    }


    /**
     * Only the first non-null Context is kept, so the Context stored by init cannot be replaced
     * later.
     */
    public void setmContext(Context mContext) {
        if (this.mContext == null) {
            this.mContext = mContext;
        }
    }


    private String mProjectCode = null;

    public String getmProjectCode() {
        return mProjectCode;
    }


    public void setmProjectCode(String mProjectCode) {
        this.mProjectCode = mProjectCode;
    }


    private String mToken = null;

    public String getmToken() {
        return mToken;
    }


    public void setmToken(String mToken) {
        this.mToken = mToken;
    }


    private String mHttpdnsUrl = null;


    private String mDoamin = null;
    public String getmDoamin() {
        return mDoamin;
    }

    public void setmDoamin(String mDoamin) {
        this.mDoamin = mDoamin;
    }


    private String mHttpDnsOnly = "false";
    public String getmHttpDnsOnly() {
        return mHttpDnsOnly;
    }

    public void setmHttpDnsOnly(String mHttpDnsOnly) {
        this.mHttpDnsOnly = mHttpDnsOnly;
    }


    private String mTimeout = "10";

    public String getmTimeout() {
        return mTimeout;
    }


    public void setmTimeout(String mTimeout) {
        this.mTimeout = mTimeout;
    }

    /**
     * Read and written through getmArea and setmArea, and also overwritten by any httpdns request
     * that carries a non-empty "oversea" value.
     */
    private String mOversea = "0";

    public String getmArea() {
        return mOversea;
    }


    public void setmArea(String mOversea) {
        this.mOversea = mOversea;
    }


    /**
     * Set before the setup steps run, so a second init call does nothing, even if the config parse
     * failed the first time.
     */
    private boolean mHasInit = false;


    /**
     * Registers the receiver first, using the Context passed in. The Dispatcher is started before
     * the config is parsed, so any httpdns call made before parsing succeeds is rejected with code
     * 4.
     */
    public void init(Context context) {
        LogUtil.i(TAG, "HttpDNSProxy [init]");
        if (!mHasInit) {
            LogUtil.i(TAG, "HttpDNSProxy [init] 初始化");
            mHasInit = true;
            registerReceiver(context);
            HttpDNSProxy.getInstance().setmContext(context);
            Dispatcher.getInstance().start();
            parseConfigParams(context);
        } else {
            LogUtil.i(TAG, "HttpDNSProxy [init] 已初始化，无需重复初始化");
        }

    }




    /**
     * Request keys: "httpdnsonly" and "timeout" are optional, "domain" is required, and "oversea"
     * changes the singleton rather than the task. Each early return reports through the callback
     * and queues nothing.
     */
    public void httpdns(JSONObject jsonObject, HttpDnsCallBack callBack) {
        LogUtil.i(TAG, "HttpDNSProxy [httpdns]");
        if (jsonObject == null) {
            LogUtil.w(TAG, "HttpDNSProxy [httpdns] param error");
            callBack.onResult(5, new JSONObject());
            return;
        }
        if (!mParseParamsSuccessed) {
            LogUtil.w(TAG, "HttpDNSProxy [httpdns] parse config file error");
            callBack.onResult(4, new JSONObject());
            return;
        }
        Task task = new Task();

        task.setmProjectCode(mProjectCode);
        task.setmToken(mToken);

        String httpDnsOnly;
        // If the key is missing, the value defaults to "false". If the key is present but empty,
        // the empty string is still passed to the task.
        if (jsonObject.has("httpdnsonly")) {
            httpDnsOnly = jsonObject.optString("httpdnsonly");
            if (TextUtils.isEmpty(httpDnsOnly)) {
                LogUtil.w(TAG, "HttpDNSProxy [httpdns] httpdnsonly null");
            }
        } else {
            LogUtil.w(TAG, "HttpDNSProxy [httpdns] httpdnsonly error");
            httpDnsOnly = "false";
        }

        LogUtil.i(TAG, "HttpDNSProxy [httpdns] httpdnsonly=" + httpDnsOnly);
        task.setmHttpDnsOnly(httpDnsOnly);

        if (jsonObject.has("timeout")) {
            String timeout = jsonObject.optString("timeout");
            if (!TextUtils.isEmpty(timeout)) {
                LogUtil.i(TAG, "HttpDNSProxy [httpdns] timeout=" + timeout);
                try {
                    // A non-numeric value such as "abc" throws NumberFormatException, which is
                    // caught and logged, and the task's timeout is left unset here.
                    task.setmTimeout(Integer.parseInt(timeout));
                } catch (Exception e) {
                    LogUtil.i(TAG, "HttpDNSProxy [httpdns] Exception=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                LogUtil.w(TAG, "HttpDNSProxy [httpdns] timeout null");
            }
        } else {
            LogUtil.w(TAG, "HttpDNSProxy [httpdns] timeout error");
        }

        if (jsonObject.has("domain")) {
            String domain = jsonObject.optString("domain");
            if (!TextUtils.isEmpty(domain)) {
                LogUtil.i(TAG, "HttpDNSProxy [httpdns] domain=" + domain);

                // domain 为http格式，取 "//" 之后的主机部分
                if (domain.contains("//")) {
                    String[] httpOrDomain = domain.split("\\/\\/|\\/");
                    if (httpOrDomain != null && httpOrDomain.length > 1) {
                        LogUtil.i(TAG, "HttpDNSProxy [httpdns] domain http形式，最终域名=" + domain);
                        task.setmDoamin(httpOrDomain[1]);
                        task.addDomain(httpOrDomain[1]);
                    } else {
                        callBack.onResult(5, new JSONObject());
                        return;
                    }
                } else {
                    task.setmDoamin(domain);
                    task.addDomain(domain);
                }
            } else {
                callBack.onResult(5, new JSONObject());
                LogUtil.w(TAG, "HttpDNSProxy [httpdns] domain null");
                return;
            }
        } else {
            callBack.onResult(5, new JSONObject());
            LogUtil.w(TAG, "HttpDNSProxy [httpdns] domain error");
            return;
        }


        if (jsonObject.has("oversea")) {
            String area = jsonObject.optString("oversea");
            if (!TextUtils.isEmpty(area)) {
                LogUtil.i(TAG, "HttpDNSProxy [httpdns] area=" + area);
                // Written to the shared field, so the value stays in effect for later requests
                // that omit "oversea".
                mOversea = area;
            } else {
                LogUtil.w(TAG, "HttpDNSProxy [httpdns] area null");
            }
        } else {
            LogUtil.w(TAG, "HttpDNSProxy [httpdns] area error");
        }


        // This comes from the config file; a call before it was parsed ended above with code 4.
        task.setmServerUrl(mHttpdnsUrl);
        if (callBack != null) {
            task.setmCallBack(callBack);
        }
        // FallBackProxy is started on every request, before the task is handed to Filter.
        FallBackProxy.getInstance().start();
        Filter.getInstance().add(task);
    }

    /**
     * Static, while mHasReceiver belongs to the instance; both must show no registration before a
     * new receiver is created.
     */
    private static ConnectionChangeReceiver mReceiver;
    private boolean mHasReceiver = false;

    public void registerReceiver(Context context) {
        LogUtil.i(TAG, "HttpDNSProxy [registerReceiver]");
        LogUtil.i(TAG, "HttpDNSProxy [registerReceiver] 注册网络广播监听器");
        if (mReceiver == null && (!mHasReceiver)) {
            try {
                mReceiver = new ConnectionChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(mReceiver, filter);
                mHasReceiver = true;
            } catch (Exception e) {
                LogUtil.i(TAG, "HttpDNSProxy [registerReceiver] Exception=" + e);
            }
        } else {
            LogUtil.i(TAG, "HttpDNSProxy [registerReceiver] 已注册网络广播监听器，无法重复注册");
        }

    }



    /**
     * Uses the Context stored by init, not one passed in. The method does nothing until a Context
     * and a receiver both exist. Clearing both guards lets registerReceiver register again later.
     */
    public void unregisterReceiver() {
        LogUtil.i(TAG, "HttpDNSProxy [unregisterReceiver]");
        LogUtil.i(TAG, "HttpDNSProxy [unregisterReceiver] 注销网络广播监听器");
        if (mContext != null && mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
                mHasReceiver = false;
            } catch (Exception e) {
                LogUtil.i(TAG, "HttpDNSProxy [unregisterReceiver] Exception=" + e);
            }
        }

    }




    /**
     * Set only after all three config keys have been read. httpdns checks it before building any
     * task.
     */
    private boolean mParseParamsSuccessed = false;
    public void parseConfigParams(Context context) {
        LogUtil.i(TAG, "HttpDNSProxy [parseConfigParams] start");
        JSONObject cfgContent = Utils.getCfgFileContent(context);
        // If the config is null or empty, the fields and the success flag are left as they were.
        if (cfgContent != null && cfgContent.length() > 0) {
            try {
                // getString throws when a key is missing or null, so the keys read before that one
                // stay assigned while the success flag stays false.
                mProjectCode = cfgContent.getString("project");
                mToken = cfgContent.getString("token");
                mHttpdnsUrl = cfgContent.getString("httpdns_url");
                mParseParamsSuccessed = true;
                LogUtil.i(TAG, "HttpDNSProxy [parseConfigParams] mParseParamsSuccessed=" + mParseParamsSuccessed);
            } catch (Exception e) {
                LogUtil.i(TAG, "HttpDNSProxy [parseConfigParams] Exception=" + e.toString());
                e.printStackTrace();
            }
        }

        LogUtil.i(TAG, "HttpDNSProxy [parseConfigParams] mProjectCode=" + mProjectCode);
        // Prints the value only when it is null or empty, and "******" otherwise.
        LogUtil.i(TAG, "HttpDNSProxy [parseConfigParams] mToken=" + (TextUtils.isEmpty(mToken) ? mToken : "******"));
        LogUtil.i(TAG, "HttpDNSProxy [parseConfigParams] mHttpdnsUrl=" + mHttpdnsUrl);
    }

}
