/*
 * A test screen whose buttons start DNS lookups in several ways and log what comes back. onCreate
 * inflates the layout, then binds the views, then registers this activity as the one click
 * listener, and onClick dispatches on the view id. Every lookup runs off the main thread. The one
 * path that shows a result on screen posts back with runOnUiThread. exec, exec1, exec2 and the
 * btn3 dialog all build their request with createJson and send it through HttpDNSProxy.httpdns
 * with a callback, while btn2 only calls init on that proxy and nothing here enforces any order
 * between the two.
 */
package com.netease.httpdns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.httpdns.dnsjava.DnsJava;
import com.netease.httpdns.net.NetHttpdnsResquest;
import com.netease.httpdns.net.NetProxy;
import com.netease.httpdns.net.NetRequest;
import com.netease.httpdns.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing View.OnClickListener lets the single onClick below serve every button, since
 * setListener passes this activity to each one.
 */
public class MainActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "HttpDNS";

    /**
     * The view fields stay null until findView runs from onCreate, and setListener dereferences
     * them, so it must run after findView.
     */
    private Button btn1 = null;
    private Button btn2 = null;
    private Button btn3 = null;
    private Button btn4 = null;
    private Button btn5 = null;
    private Button btn6 = null;
    private Button btn7 = null;
    /**
     * Written only by the btn3 callback, and then only through runOnUiThread, because views may be
     * touched only on the UI thread.
     */
    private TextView textview1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById searches the inflated layout, so setContentView has to come before findView
        // or every lookup there would return null.
        setContentView(R.layout.activity_main);

        findView();
        setListener();
    }

    private void findView() {
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        textview1 = (TextView) findViewById(R.id.textview1);
    }

    private void setListener() {
        btn1.setOnClickListener(this);
        // btn1 still gets the listener but is hidden. INVISIBLE keeps its space in the layout yet
        // it cannot be tapped, and btn4 below is set up the same way.
        btn1.setVisibility(View.INVISIBLE);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn4.setVisibility(View.INVISIBLE);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id matching no case falls through the switch and does nothing.
        switch (v.getId()) {
            //HTTPDNS
            case R.id.btn1:
                LogUtil.i(TAG, "MainActivity [onClick] btn1");
                // The request runs on a new thread because Android rejects network calls on the
                // main thread with NetworkOnMainThreadException.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetRequest netRequest = null;
                        // The header map is handed to the request constructor, while the query
                        // parameters are attached afterwards through setmParams.
                        HashMap<String, Object> mHttpHead = new HashMap<>();
                        mHttpHead.put("AUTH-TOKEN", "YOUR_AUTH_TOKEN");
                        mHttpHead.put("AUTH-PROJECT", "YOUR_PROJECT_ID");

                        String mHostnameVerifier = "";
                        String mHttpRequestType = "GET";
                        // The arguments are the base URL, an empty host-name-verifier string, the
                        // method "GET", the headers and a null last argument, in that order.
                        netRequest = new NetHttpdnsResquest("https://203.0.113.10/v2/", mHostnameVerifier, mHttpRequestType, mHttpHead, null);

                        Map<String, Object> mHttpParam = new HashMap<>();
                        mHttpParam.put("domain", "www.baidu.com");
                        // Parameters have to be set before sendRequest, since the request is sent
                        // as it stands at that call. Nothing here reads a response, so any result
                        // is handled inside NetProxy.
                        netRequest.setmParams(mHttpParam);
                        NetProxy.getInstance().sendRequest(netRequest);
                    }
                }).start();
                break;
            case R.id.btn2:
                // init receives this activity and runs right on the UI thread, unlike the other
                // buttons.
                HttpDNSProxy.getInstance().init(MainActivity.this);
                break;
            case R.id.btn3:
                LogUtil.i(TAG, "MainActivity [onClick] btn3");
                LogUtil.i(TAG, "===========================================");

                // The input box is built in code and prefilled with four comma-separated fields in
                // the order createJson takes them: domain, timeout, oversea, httpdnsonly.
                final EditText httpdnsParamEt = new EditText(MainActivity.this);
                httpdnsParamEt.setText("dl.update.example,10,1,false");
                new AlertDialog.Builder(MainActivity.this).setTitle("输入参数").setView(httpdnsParamEt).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The thread is started from the dialog's positive button, so nothing is
                        // sent when the dialog is dismissed any other way.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String httpdnsParam = httpdnsParamEt.getText().toString();
                                try {
                                    JSONObject param = null;
                                    if (!TextUtils.isEmpty(httpdnsParam)) {
                                        // With the prefilled text, split yields four parts. Fewer
                                        // parts make the index at the next line throw
                                        // ArrayIndexOutOfBoundsException, which the catch below
                                        // logs. Split also drops trailing empty strings, so
                                        // "a,10,1," gives only three parts, and any parts past the
                                        // fourth are ignored.
                                        String[] httpdnsParamArray = httpdnsParam.split(",");
                                        param = createJson(httpdnsParamArray[0], httpdnsParamArray[1], httpdnsParamArray[2], httpdnsParamArray[3]);
                                        LogUtil.i(TAG, "MainActivity [onClick] httpdns param=" + param);

                                        // The callback may arrive on any thread. That is why code
                                        // and result are final, so the inner Runnable can capture
                                        // them, and why the text update is posted to the UI
                                        // thread.
                                        HttpDNSProxy.getInstance().httpdns(param, new HttpDnsCallBack() {
                                            @Override
                                            public void onResult(final int code, final JSONObject result) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        textview1.setText("code=" + code + ", result=" + result.toString());
                                                    }
                                                });

                                                LogUtil.i(TAG, "MainActivity [onClick] httpdns code=" + code + ", result=" + result.toString());
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // This catch covers parsing errors and anything httpdns throws
                                    // synchronously on this thread. Exceptions raised later inside
                                    // the callback on another thread do not reach it.
                                    LogUtil.w(TAG, "Exception1111=" + e);
                                }
                            }
                        }).start();
                    }
                }).show();
                break;
            case R.id.btn4:
                LogUtil.i(TAG, "MainActivity [onClick] btn4");
                final EditText javaDnsEt = new EditText(MainActivity.this);
                // A comma-separated list of names is also accepted, because the text is split
                // before each part is looked up.
                javaDnsEt.setText("_project.dns.example");
                new AlertDialog.Builder(MainActivity.this).setTitle("输入参数").setView(javaDnsEt).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String httpdnsParam = javaDnsEt.getText().toString();
                                try {
                                    if (!TextUtils.isEmpty(httpdnsParam)) {
                                        String[] httpdnsParamArray = httpdnsParam.split(",");
                                        // Names are resolved one after another on this thread. A
                                        // single try wraps the whole loop, so an exception for one
                                        // name ends the loop and leaves the remaining names
                                        // unresolved.
                                        for (int i = 0; i < httpdnsParamArray.length; i++) {
                                            Object dnsJavaResult = DnsJava.getInstance().getIps(httpdnsParamArray[i], "YOUR_AUTH_TOKEN");
                                            LogUtil.i(TAG, "dnsJavaResult result=" + dnsJavaResult.toString());
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtil.w(TAG, "Exception1111=" + e);
                                }
                            }
                        }).start();
                    }
                }).show();
                break;
            // The braces give this case its own scope, so the btn6 case can declare locals with
            // the same names.
            case R.id.btn5: {
                LogUtil.i(TAG, "MainActivity [onClick] btn1");

                ArrayList<String> arrayList1 = new ArrayList<>();
                arrayList1.add("www.qq.com");
                arrayList1.add("www.sohu.com");
                arrayList1.add("www.weibo.com");
                arrayList1.add("www.douban.com");
                // Each exec call starts its own thread, so the twenty four-name batches in this
                // case run at the same time: 80 requests, sequential only within a batch. A few
                // names appear in more than one batch and can therefore be requested concurrently.
                exec(arrayList1);

                ArrayList<String> arrayList2 = new ArrayList<>();
                arrayList2.add("www.163.com");
                arrayList2.add("www.iqiyi.com");
                arrayList2.add("www.youku.com");
                arrayList2.add("www.ifeng.com");
                exec(arrayList2);

                ArrayList<String> arrayList3 = new ArrayList<>();
                arrayList3.add("www.comodoca.com");
                arrayList3.add("www.iautos.cn");
                arrayList3.add("www.abchina.com");
                arrayList3.add("www.zhaopin.com");
                exec(arrayList3);

                ArrayList<String> arrayList4 = new ArrayList<>();
                arrayList4.add("www.360kan.com");
                arrayList4.add("www.51job.com");
                arrayList4.add("www.qihoo.com");
                arrayList4.add("www.96weixin.com");
                exec(arrayList4);

                ArrayList<String> arrayList5 = new ArrayList<>();
                arrayList5.add("www.sasaca.gov.cn");
                arrayList5.add("www.qlogo.cn");
                arrayList5.add("www.douding.cn");
                arrayList5.add("www.bdimg.com");
                exec(arrayList5);

                ArrayList<String> arrayList6 = new ArrayList<>();
                arrayList6.add("www.mama.cn");
                arrayList6.add("www.googlesyndication.com");
                arrayList6.add("www.qhupdate.com");
                arrayList6.add("www.rapidssl.com");
                exec(arrayList6);

                ArrayList<String> arrayList7 = new ArrayList<>();
                arrayList7.add("www.symcb.com");
                arrayList7.add("www.1788bux.cn");
                arrayList7.add("www.91wenwen.net");
                arrayList7.add("www.88178.top");
                exec(arrayList7);

                ArrayList<String> arrayList8 = new ArrayList<>();
                arrayList8.add("www.whga.gov.cn");
                arrayList8.add("www.gtags.net");
                arrayList8.add("www.weibo.com");
                arrayList8.add("www.zhongsou.com");
                exec(arrayList8);

                ArrayList<String> arrayList9 = new ArrayList<>();
                arrayList9.add("www.135editor.com");
                arrayList9.add("www.csdn.net");
                arrayList9.add("www.douyucdn.cn");
                arrayList9.add("www.ccdijl.gov.cn");
                exec(arrayList9);

                ArrayList<String> arrayList10 = new ArrayList<>();
                arrayList10.add("www.chinanews.com");
                arrayList10.add("www.jd.com");
                arrayList10.add("www.81.cn");
                arrayList10.add("www.douyapu.com");
                exec(arrayList10);

                ArrayList<String> arrayList11 = new ArrayList<>();
                arrayList11.add("www.china.com.cn");
                arrayList11.add("www.xunlei.com");
                arrayList11.add("www.mgtv.com");
                arrayList11.add("www.chinanpo.gov.cn");
                exec(arrayList11);

                ArrayList<String> arrayList12 = new ArrayList<>();
                arrayList12.add("www.cqnews.net");
                arrayList12.add("www.alexa.com");
                arrayList12.add("www.growingio.com");
                arrayList12.add("www.gstatic.com");
                exec(arrayList12);

                ArrayList<String> arrayList13 = new ArrayList<>();
                arrayList13.add("www.1360.com");
                arrayList13.add("www.yxdown.com");
                arrayList13.add("www.acs86.com");
                arrayList13.add("www.pearvideo.com");
                exec(arrayList13);

                ArrayList<String> arrayList14 = new ArrayList<>();
                arrayList14.add("www.gtimg.com");
                arrayList14.add("www.eastday.com");
                arrayList14.add("www.microsoft.com");
                arrayList14.add("www.chinasafety.gov.cn");
                exec(arrayList14);

                ArrayList<String> arrayList15 = new ArrayList<>();
                arrayList15.add("www.ljpp.com.cn");
                arrayList15.add("www.xcar.com.cn");
                arrayList15.add("www.hezhiad.cn");
                arrayList15.add("www.91soer.com");
                exec(arrayList15);

                ArrayList<String> arrayList16 = new ArrayList<>();
                arrayList16.add("www.edrawsoft.cn");
                arrayList16.add("www.hy928.net");
                arrayList16.add("www.lngs.gov.cn");
                arrayList16.add("www.hrss.gov.cn");
                exec(arrayList16);

                ArrayList<String> arrayList17 = new ArrayList<>();
                arrayList17.add("www.cjol.com");
                arrayList17.add("www.mmstat.com");
                arrayList17.add("www.ls299.com");
                arrayList17.add("www.boc.cn");
                exec(arrayList17);

                ArrayList<String> arrayList18 = new ArrayList<>();
                arrayList18.add("www.taobao.com");
                arrayList18.add("www.cnvpn.org");
                arrayList18.add("www.usertrust.com");
                arrayList18.add("www.stcun.com");
                exec(arrayList18);

                ArrayList<String> arrayList19 = new ArrayList<>();
                arrayList19.add("www.ptengine.cn");
                arrayList19.add("www.chinamil.com.cn");
                arrayList19.add("www.ludashi.com");
                arrayList19.add("www.miaozhen.com");
                exec(arrayList19);

                ArrayList<String> arrayList20 = new ArrayList<>();
                arrayList20.add("www.youku.com");
                arrayList20.add("www.fang.com");
                arrayList20.add("www.digicert.com");
                arrayList20.add("www.dahe.cn");
                exec(arrayList20);
                break;
            }
            // Each of the five sixteen-name lists gets its own exec1 thread, so five threads send
            // requests in parallel, each for about 60 seconds.
            case R.id.btn6: {
                LogUtil.i(TAG, "MainActivity [onClick] btn6");
                ArrayList<String> arrayList1 = new ArrayList<>();
                arrayList1.add("www.qq.com");
                arrayList1.add("www.sohu.com");
                arrayList1.add("www.weibo.com");
                arrayList1.add("www.douban.com");
                arrayList1.add("www.163.com");
                arrayList1.add("www.iqiyi.com");
                arrayList1.add("www.youku.com");
                arrayList1.add("www.ifeng.com");
                arrayList1.add("www.comodoca.com");
                arrayList1.add("www.iautos.cn");
                arrayList1.add("www.abchina.com");
                arrayList1.add("www.zhaopin.com");
                arrayList1.add("www.360kan.com");
                arrayList1.add("www.51job.com");
                arrayList1.add("www.qihoo.com");
                arrayList1.add("www.96weixin.com");
                exec1(arrayList1);

                ArrayList<String> arrayList2 = new ArrayList<>();
                arrayList2.add("www.sasaca.gov.cn");
                arrayList2.add("www.qlogo.cn");
                arrayList2.add("www.douding.cn");
                arrayList2.add("www.bdimg.com");
                arrayList2.add("www.mama.cn");
                arrayList2.add("www.googlesyndication.com");
                arrayList2.add("www.qhupdate.com");
                arrayList2.add("www.rapidssl.com");
                arrayList2.add("www.symcb.com");
                arrayList2.add("www.1788bux.cn");
                arrayList2.add("www.91wenwen.net");
                arrayList2.add("www.88178.top");
                arrayList2.add("www.whga.gov.cn");
                arrayList2.add("www.gtags.net");
                arrayList2.add("www.weibo.com");
                arrayList2.add("www.zhongsou.com");
                exec1(arrayList2);

                ArrayList<String> arrayList3 = new ArrayList<>();
                arrayList3.add("www.135editor.com");
                arrayList3.add("www.csdn.net");
                arrayList3.add("www.douyucdn.cn");
                arrayList3.add("www.ccdijl.gov.cn");
                arrayList3.add("www.chinanews.com");
                arrayList3.add("www.jd.com");
                arrayList3.add("www.81.cn");
                arrayList3.add("www.douyapu.com");
                arrayList3.add("www.china.com.cn");
                arrayList3.add("www.xunlei.com");
                arrayList3.add("www.mgtv.com");
                arrayList3.add("www.chinanpo.gov.cn");
                arrayList3.add("www.cqnews.net");
                arrayList3.add("www.alexa.com");
                arrayList3.add("www.growingio.com");
                arrayList3.add("www.gstatic.com");
                exec1(arrayList3);

                ArrayList<String> arrayList4 = new ArrayList<>();
                arrayList4.add("www.1360.com");
                arrayList4.add("www.yxdown.com");
                arrayList4.add("www.acs86.com");
                arrayList4.add("www.pearvideo.com");
                arrayList4.add("www.gtimg.com");
                arrayList4.add("www.eastday.com");
                arrayList4.add("www.microsoft.com");
                arrayList4.add("www.chinasafety.gov.cn");
                arrayList4.add("www.ljpp.com.cn");
                arrayList4.add("www.xcar.com.cn");
                arrayList4.add("www.hezhiad.cn");
                arrayList4.add("www.91soer.com");
                arrayList4.add("www.edrawsoft.cn");
                arrayList4.add("www.hy928.net");
                arrayList4.add("www.lngs.gov.cn");
                arrayList4.add("www.hrss.gov.cn");
                exec1(arrayList4);

                ArrayList<String> arrayList5 = new ArrayList<>();
                // The first four names here also end arrayList4, so those names are requested by
                // two threads at once.
                arrayList5.add("www.edrawsoft.cn");
                arrayList5.add("www.hy928.net");
                arrayList5.add("www.lngs.gov.cn");
                arrayList5.add("www.hrss.gov.cn");
                arrayList5.add("www.taobao.com");
                arrayList5.add("www.cnvpn.org");
                arrayList5.add("www.usertrust.com");
                arrayList5.add("www.stcun.com");
                arrayList5.add("www.ptengine.cn");
                arrayList5.add("www.chinamil.com.cn");
                arrayList5.add("www.ludashi.com");
                arrayList5.add("www.miaozhen.com");
                arrayList5.add("www.youku.com");
                arrayList5.add("www.fang.com");
                arrayList5.add("www.digicert.com");
                arrayList5.add("www.dahe.cn");
                exec1(arrayList5);
                break;
            }
            case R.id.btn7:
                LogUtil.i(TAG, "MainActivity [onClick] btn7");
                // exec2 returns as soon as its threads are started, so this click handler does not
                // wait for any lookup.
                exec2();
                break;
        }
    }

    /**
     * Performs a blocking GET and returns the whole body as one string, so callers must be off the
     * main thread. Redirects are not followed. HttpURLConnection.getInputStream throws an
     * IOException for status codes of 400 and above, and that propagates to the caller.
     */
    public static String getReturn() throws IOException {
        URL localURL = new URL("https://dl.update.example/httpdns.mbdl");
        HttpURLConnection connection = (HttpURLConnection)localURL.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Content-type", "application/json");
        connection.setInstanceFollowRedirects(false);
        connection.connect();
        StringBuffer strRead = new StringBuffer();
        // The try-with-resources closes reader, isr and is in reverse order of opening, whether
        // the read finishes or throws.
        try (InputStream is = connection.getInputStream();
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader reader = new BufferedReader(isr)){
            // readLine strips line terminators and the lines are appended with no separator, so a
            // body of "a\nb" comes back as "ab".
            for (String tmp = reader.readLine(); tmp != null; tmp=reader.readLine()) {
                strRead.append(tmp);
            }
            return strRead.toString();
        }

    }

    /**
     * All four values are stored as JSON strings, not numbers or booleans. For example, ("x",
     * "10", "1", "false") gives {"domain":"x","timeout":"10","oversea":"1","httpdnsonly":"false"}.
     * JSONObject.put drops a key whose value is null.
     */
    public JSONObject createJson(String domain, String timeout, String oversea, String httpdnsOnly) {
        JSONObject job = new JSONObject();
        try {
            job.put("domain", domain);
            job.put("timeout", timeout);
            job.put("oversea", oversea);
            job.put("httpdnsonly", httpdnsOnly);
        } catch (JSONException e) {
            // A JSONException is only printed, and the method still returns the object holding
            // whatever keys were put before the failure.
            e.printStackTrace();
        }

        return job;
    }

    /**
     * Sends every name in the list on one new thread, in list order, each with the fixed options
     * timeout "10", oversea "1" and httpdnsonly "false". The method returns at once, and results
     * are only logged by the callback.
     */
    public void exec(final ArrayList<String> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    // Each name has its own try, so an exception for one name is logged and skips it
                    // without stopping the rest.
                    try {
                        // The same options as the btn3 default, with only the domain varying per
                        // list entry.
                        JSONObject param = createJson(list.get(i), "10", "1", "false");
                        LogUtil.i(TAG, "MainActivity [onClick] httpdns param=" + param);

                        HttpDNSProxy.getInstance().httpdns(param, new HttpDnsCallBack() {
                            @Override
                            public void onResult(final int code, final JSONObject result) {
                                LogUtil.i(TAG, "MainActivity [onClick] httpdns code=" + code + ", result=" + result.toString());
                            }
                        });
                    }catch (Exception e) {
                        LogUtil.w(TAG, "MainActivity [exec] Exception=" + e);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the whole list repeatedly on one new thread for about a minute. It uses the same fixed
     * options as exec and logs results only through the callback.
     */
    public void exec1(final ArrayList<String> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Repeats the batch until 60 seconds have passed since the first pass began.
                long startTime = System.currentTimeMillis();
                // The time is checked only before each pass. A pass that begins at 59.9 seconds
                // still sends the whole list, so the run can go past 60 seconds by up to one pass.
                while (System.currentTimeMillis() - startTime < 60 * 1000) {
                    for (int i = 0; i < list.size(); i++) {
                        // Each name has its own try, so a failure or the interrupted sleep is logged
                        // and skips only that name, and the loop goes on.
                        try {
                            // Index 8 is the ninth name, so a sixteen-name pass sends eight
                            // requests, pauses one second, then sends eight more, which caps the
                            // rate at roughly one pass per second. A list of eight names or fewer
                            // never reaches index 8 and is resent back to back with no pause for
                            // the full minute.
                            if (i == 8) {
                                Thread.sleep(1000);
                            }
                            JSONObject param = createJson(list.get(i), "10", "1", "false");
                            // The callback is created anew for each request, and it only logs the
                            // code and the result.
                            HttpDNSProxy.getInstance().httpdns(param, new HttpDnsCallBack() {
                                @Override
                                public void onResult(final int code, final JSONObject result) {
                                    LogUtil.i(TAG, "MainActivity [onClick] httpdns code=" + code + ", result=" + result.toString());
                                }
                            });
                        }catch (Exception e){
                            LogUtil.w(TAG, "MainActivity [exec1] Exception=" + e);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Starts twenty threads that each send one request for the same fixed domain at about the same
     * moment. The calling thread only spawns them and does not join any of them.
     */
    public void exec2(){
        for (int i = 0; i < 20; i++) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each thread builds its own JSONObject, so no request parameters are shared
                    // between the threads.
                    JSONObject param = createJson("www.baidu.com", "10", "1", "false");
                    HttpDNSProxy.getInstance().httpdns(param, new HttpDnsCallBack() {
                        @Override
                        public void onResult(final int code, final JSONObject result) {
                            // Results from the twenty threads are logged in whatever order the
                            // callbacks arrive, which need not match the order the threads were
                            // started.
                            LogUtil.i(TAG, "MainActivity [onClick] httpdns code=" + code + ", result=" + result.toString());
                        }
                    });
                }
            }).start();
        }
    }
}
