/*
 * Downloads a JSON server list over HTTP, parses it into ServerInfo entries and picks one server
 * for the client, either automatically from platform, channel and version or through a selector
 * dialog in develop mode. matchServer is the entry point: when the cache has expired it downloads
 * the list on a new thread, and otherwise it matches the already parsed serverList at once. The
 * chosen server is kept in selectedServer, and its id is stored under "key_ntserverlist" in shared
 * preferences. Results go to the delegate through ServerListMatchData and ServerListMatchResult.
 * initConfig must run before matchServer so that the URLs and cache time are set.
 */
package com.netease.betasdk.serverlist;

import android.content.SharedPreferences;
import android.util.Log;

import com.netease.betasdk.data.NtBetaGameData;
import com.netease.betasdk.utils.NtBetaUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NtServerList  {
    /**
     * Lazily created by getInstance, but the constructor also assigns itself here, so the most
     * recently constructed object becomes the shared one.
     */
    public static NtServerList instance = null;
    static String TAG = "NtServerList";

    public String developUrl;
    public String publishUrl;

    public boolean enableSystem;
    /**
     * Held in milliseconds so it can be compared with System.currentTimeMillis differences in
     * needUpdate.
     */
    public int cacheTime;
    public boolean isDevelopMode;
    /**
     * Millisecond timestamp of the last 200 download; 0 means the next matchServer must download
     * again.
     */
    public long updateTime;

    public ServerInfo selectedServer = null;
    public List<ServerInfo> serverList = new ArrayList<ServerInfo>();

    /**
     * Raw body of the last downloaded list, kept so an identical body is not parsed again.
     */
    public String configString;

    public static NtServerList getInstance() {
        if (instance == null) {
            instance = new NtServerList();
        }
        return instance;
    }

    public static void ShowLog(String tag, String msg) {
        System.out.println("[Betasdk][" + tag + "]" + msg);
    }

    public NtServerList() {
        instance = this;
    }

    public void initConfig(String urlDev, String urlPublish, int cacheTime, boolean bDev) {
        ShowLog(TAG, "init:" + urlDev + "," + urlPublish + ",cacheTime:" + cacheTime + ",mode:" + ((bDev) ? "dev" : "pub"));
        this.developUrl = urlDev;
        this.publishUrl = urlPublish;
        // The argument is multiplied by 1000, so 300 is stored as 300000.
        this.cacheTime = cacheTime * 1000;
        this.isDevelopMode = bDev;

        updateTime = 0;
    }

    /**
     * Returns null when no server is selected or the selected server lacks the key.
     */
    public String getServerConfig(String key) {
        if (selectedServer != null) {
            return selectedServer.getServerConfig(key, null);
        }

        return null;
    }

    public static void resetServerList() {
        getInstance()._resetServerList();
    }

    public static void showServerSelector() {
        getInstance()._showServerSelector();
    }

    public static void setNeedUpdate() {
        getInstance().updateTime = 0;
    }

    /**
     * Writing -1 rather than removing the key makes getSelectedServerId return -1 instead of its
     * default 1. Because parsing drops ids of 0 or below, getServerById(-1) then finds nothing, so
     * the manual selector opens with no selection.
     */
    public void _resetServerList() {
        ShowLog(TAG, "_resetServerList:");
        updateTime = 0;
        selectedServer = null;
        SharedPreferences.Editor editor = NtBetaUtil.GetSharedPreferencesEditor();
        editor.putInt("key_ntserverlist", -1);
        editor.commit();
    }

    /**
     * Set by matchServer and read only for the total-cost log in onMatchServer; the locals of the
     * same name in downloadServerList and runMatchServer shadow it.
     */
    public long taskStartTime;

    // 匹配服务器列表
    public void matchServer() {
        taskStartTime = System.currentTimeMillis();

        if (needUpdate()) {
            // 需要更新
            NtBetaUtil.ShowLog(TAG, "call downloadServerList");
            downloadServerListInThread();
        } else {
            // 直接进行匹配
            runMatchServer();
        }
    }

    // 判断是否需要更新
    public boolean needUpdate() {
        if (updateTime <= 0) // 第一次
        {
            return true;
        }

        // Example: with cacheTime 300000 and the last download 10000 ms ago, delta is 10000,
        // 290000 is logged and no update is needed.
        final long delta = System.currentTimeMillis() - updateTime;
        NtBetaUtil.ShowLog(TAG, "needUpdate after:" + (cacheTime - delta));
        if (delta < cacheTime) {
            return false;
        } else {
            // Clearing the timestamp keeps later calls returning true until a download succeeds
            // again.
            updateTime = 0;
            return true;
        }
    }

    // 异步加载
    private void downloadServerListInThread() {
        // Because the download runs on this new thread, delegate callbacks reached from it also
        // run on that thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                downloadServerList();
            }

        };
        t.start();
    }

    // 加载列表
    private void downloadServerList() {
        String url = isDevelopMode ? developUrl : publishUrl;
        NtBetaUtil.ShowLog(TAG, "downloadServerList:" + url + "<");

        // This local shadows the field, so the log below measures only the download.
        long taskStartTime = System.currentTimeMillis();

        HttpURLConnection con = null;
        String ret = "";
        int httpCode = 0;
        try {
            URL urlObj = new URL(url);
            con = (HttpURLConnection) urlObj.openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("connection", "Keep-Alive");
            con.setReadTimeout(1000 * 30); // milliseconds
            con.setDoInput(true);
            con.setDoOutput(false);

            con.setRequestProperty("Content-type", "application/octet-stream");
            con.setRequestProperty("Accept-Encoding", "identity");
            con.setRequestProperty("Charset", "UTF-8");
            con.setUseCaches(false);
            con.connect();

            DataInputStream is = new DataInputStream(con.getInputStream());
            // The body is read only for a 200 response; any other code leaves ret empty.
            httpCode = con.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                ret = "";
                Log.e(TAG, "0-->网络错误异常:" + httpCode);
            } else {
                ret = InputStreamTOString(is);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // On an exception ret becomes the exception message, which can be null, and httpCode
            // keeps whatever was set before the failure (0 if the response code was never read).
            ret = e.getLocalizedMessage();
            Log.e(TAG, "3-->网络错误异常:" + e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        NtBetaUtil.ShowLog(TAG, "serverlist cost time: downloadServerList:" + (System.currentTimeMillis() - taskStartTime));

        // On failure the delegate gets the raw code and text, no matching runs and selectedServer
        // is left unchanged.
        if (httpCode != HttpURLConnection.HTTP_OK || ret == null) {
            if (delegate != null) {
                delegate.ServerListMatchResult(httpCode, ret);
            }
        } else {
            // The cache timer starts on any 200 response; a body that fails to parse clears it.
            this.updateTime = System.currentTimeMillis();
            onDownloadServerList(httpCode, ret);
        }
    }

    // 异步操作返回结果
    private void onDownloadServerList(int httpCode, String ret) {
        NtBetaUtil.ShowLog(TAG, "onDownloadServerList:" + httpCode + ",ret=" + ret);

        if (httpCode == HttpURLConnection.HTTP_OK && ret != null && ret.length() != 0) {
            // http 成功,内容与缓存一致,直接使用缓存的数据进行匹配
            if (configString != null && configString.equals(ret)) {
                runMatchServer();
                return;
            }

            // 更新本地的数据
            this.configString = ret;
            // Cleared first so entries from an older body never mix with the new ones.
            serverList.clear();

            try {
                JSONObject jsonAll = new JSONObject(configString);
                Iterator<String> keys = jsonAll.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object json = jsonAll.get(key);
                    // Top-level keys must be integer ids and values objects; anything else throws
                    // into the catch below.
                    ServerInfo svr = new ServerInfo(Integer.parseInt(key), (JSONObject) json);
                    // Ids of 0 or below are dropped, so an id key of "0" is ignored.
                    if (svr.serverId > 0) {
                        serverList.add(svr);
                    }
                }
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                // A list that does not parse is not kept: nothing matches and the next match
                // downloads it again.
                serverList.clear();
                configString = null;
                updateTime = 0;
            }

            // 匹配数据
            runMatchServer();
        } else {
            // http 失败
            if (delegate != null) {
                delegate.ServerListMatchResult(httpCode, ret);
            }
        }
    }

    // 进行列表的匹配
    private void runMatchServer() {
        // 1 for "ios" in any letter case, 2 for every other platform; compared with
        // ServerInfo.platform, where 0 accepts both.
        int platform = (NtBetaGameData.Instance().platform.equalsIgnoreCase("ios")) ? 1 : 2;
        String channel = NtBetaGameData.Instance().channel;
        String version = NtBetaUtil.getVersionName();

        runMatchServer(platform, channel, version);
    }

    // 进行列表的匹配
    private void runMatchServer(int platform, String channel, String version) {
        // Develop mode always goes to the manual selector; automatic matching runs only in publish
        // mode, so the dev-server check in the loop skips every server marked dev.
        boolean autoMatch = !isDevelopMode;
        NtBetaUtil.ShowLog(TAG, "runMatchServer-0:" + platform + "," + channel + "," + version + "," + ((autoMatch) ? "autoMatchMode" : "by use"));

        long taskStartTime = System.currentTimeMillis();
        if (autoMatch) {
            ServerInfo commonServer = null;
            ServerInfo platformServer = null;
            ServerInfo channelServer = null;

            // Among servers that accept the client's platform, version and channel: version and
            // channel both "all" gives commonServer; a server platform of 0 gives channelServer;
            // an exact platform with a specific version gives platformServer and ends the loop.
            // Later entries overwrite earlier ones in the first two slots. Example: client
            // platform 2, version "1.0"; A {platform 0, all, all} becomes commonServer, B
            // {platform 2, version "1.0"} becomes platformServer and is chosen.
            for (ServerInfo server : serverList) {

                // 非开发版本不需要加入那些不用的服务器
                if (!isDevelopMode && server.isDevelopMode) {
                    continue;
                }

                NtBetaUtil.ShowLog(TAG, "runMatchServer-1:" + server.toString());

                // 1. 完全匹配
                if (server.enablePlatform(platform) && server.enableVersion(version) && server.enableChannel(channel)) {
                    NtBetaUtil.ShowLog(TAG, "runMatchServer-2:" + server.toShowString());

                    // 全匹配
                    if (server.isFullVersionEnabled() && server.isFullChannelEnabled()) {
                        NtBetaUtil.ShowLog(TAG, "runMatchServer-commonServer:" + server.toShowString());
                        commonServer = server;
                        continue;
                    }

                    NtBetaUtil.ShowLog(TAG, "runMatchServer-3:" + server.toShowString());
                    // 2. 渠道匹配
                    if (platform != server.platform) {
                        NtBetaUtil.ShowLog(TAG, "runMatchServer-channelServer:" + server.toShowString());
                        channelServer = server;
                        continue;
                    }

                    // 3. 平台匹配,优先级更高
                    if (!server.isFullVersionEnabled()) {
                        NtBetaUtil.ShowLog(TAG, "runMatchServer-platformServer:" + server.toShowString());
                        platformServer = server;
                        break;
                    }

                    // Reached for an exact platform with version "all" and a specific channel,
                    // which ranks the same as a full wildcard.
                    commonServer = server;
                }

            }

            // 选用最合适的服务器
            ServerInfo targetServer = commonServer;
            if (platformServer != null) {
                targetServer = platformServer;
            } else if (channelServer != null) {
                targetServer = channelServer;
            }

            NtBetaUtil.ShowLog(TAG, "serverlist cost time: runMatchServer-1:" + (System.currentTimeMillis() - taskStartTime));
            // 通知匹配结果
            onMatchServer(targetServer);
            NtBetaUtil.ShowLog(TAG, "serverlist cost time: runMatchServer-2:" + (System.currentTimeMillis() - taskStartTime));
        } else {
            // 手动选服,显示手动选服的UI
            selectedServer = getServerById(getSelectedServerId());
            _showServerSelector();
        }
    }

    // 处理匹配结果
    public void onMatchServer(ServerInfo targetServer) {
        long matchStartTime = System.currentTimeMillis();

        // A null target stores nothing and reports only the result -1.
        if (targetServer != null) {
            SharedPreferences.Editor editor = NtBetaUtil.GetSharedPreferencesEditor();
            selectedServer = targetServer;
            // Persisting the id lets getSelectedServerId return it later even when selectedServer
            // is null.
            editor.putInt("key_ntserverlist", targetServer.serverId);
            editor.commit();

            if (delegate != null) {
                delegate.ServerListMatchData("" + targetServer.serverId);
            }
        }
        if (delegate != null) {
            // A successful match reports 200 with an empty text, after ServerListMatchData has
            // already sent the id.
            delegate.ServerListMatchResult((targetServer == null) ? -1 : 200, "");
        }

        NtBetaUtil.ShowLog(TAG, "serverlist cost time: onMatchServer-1:" + (System.currentTimeMillis() - matchStartTime));

        NtBetaUtil.ShowLog(TAG, "serverlist cost time: onMatchServer-2:" + (System.currentTimeMillis() - matchStartTime));

        // On the cached path this total covers only matching; after a download it includes the
        // network time.
        NtBetaUtil.ShowLog(TAG, "serverlist cost time: total cost:" + (System.currentTimeMillis() - taskStartTime));
    }

    // 返回ID,优先使用最近一次选用的服务器ID,
    // 没有(第一次调用sdk),那么则返回1服
    public int getSelectedServerId() {
        if (selectedServer == null) {
            // Defaults to 1 when no id was ever stored, and returns -1 after _resetServerList.
            return NtBetaUtil.GetSharedPreferences().getInt("key_ntserverlist", 1);
        } else {
            return selectedServer.serverId;
        }
    }

    // 通过ID查找服务器
    public ServerInfo getServerById(int id) {
        for (ServerInfo server : serverList) {
            if (server.serverId == id) {
                return server;
            }
        }

        return null;
    }

    // 显示选服的UI
    public void _showServerSelector() {
        ServerListDialog.ShowServerListDialog(serverList, selectedServer);
    }


    /**
     * Copies the stream in 1024-byte chunks and decodes only once at the end, so a UTF-8 character
     * split across two chunks still decodes correctly.
     */
    public static String InputStreamTOString(InputStream in) throws Exception {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        while ((count = in.read(data, 0, 1024)) != -1) {
            outStream.write(data, 0, count);
        }

        return new String(outStream.toByteArray(), "UTF-8");
    }

    /**
     * May be null; every callback in this class checks it before calling.
     */
    public NtServerListDelegate delegate;
}
