package com.netease.httpdns.dnsjava;

import android.text.TextUtils;

import com.netease.httpdns.utils.LogUtil;
import com.netease.httpdns.utils.Utils;

import java.util.ArrayList;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Resolves a domain's TXT record through the first system DNS server and turns its text into a
 * DnsJavaResult.
 */
public class DnsJava {
    private static final String TAG = "JavaDns";

    private static DnsJava sJavaDns = null;

    private DnsJava() {
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static DnsJava getInstance() {
        if (sJavaDns == null) {
            sJavaDns = new DnsJava();
        }

        return sJavaDns;
    }

    /**
     * Always returns a non-null result. On an empty domain or code, no DNS server, or any lookup
     * exception, it holds no IPs. code is the key the record's MD5 sum is checked against.
     */
    public DnsJavaResult getIps(String domain, String code) {
        LogUtil.i(TAG, "JavaDns [getIps] start");
        DnsJavaResult result = new DnsJavaResult();
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(code)) {
            LogUtil.i(TAG, "JavaDns [getIps] param error");
            return result;
        }

        LogUtil.i(TAG, "JavaDns [getIps] domain=" + domain);
        try {
            Lookup lookup = new Lookup(domain, Type.TXT);
            SimpleResolver simpleResolver = null;
            ArrayList<String> list = Utils.getDNSServer();
            if (list != null && list.size() > 0) {
                LogUtil.i(TAG, "JavaDns [getIps] list=" + list.toString());
                LogUtil.i(TAG, "JavaDns [getIps] dns=" + list.get(0));
                simpleResolver = new SimpleResolver(list.get(0));
            }
            
            // Without a DNS server list there is no resolver, so no lookup runs.
            if (simpleResolver != null) {
                // dnsjava takes this timeout in seconds.
                simpleResolver.setTimeout(3);
                lookup.setResolver(simpleResolver);
                Record[] records = lookup.run();
                if (records != null && records.length > 0) {
                    for (int i = 0; i < records.length; i++) {
                        String recordString = records[i].toString().trim();
                        LogUtil.i(TAG, "JavaDns [getIps] record=" + records[i].toString());
                        // Splits on comma, double quote or the literal "INTXT". The record prefix
                        // before the opening quote becomes items[0]. split drops trailing empty
                        // strings, so the last item is the MD5 sum and items 1..n-2 are integer
                        // IPs. Fewer than three items means no IP plus sum, and the record is
                        // skipped. Each record's sum covers its own IPs only, so the integer IPs
                        // of the record before are dropped first.
                        result.getmIntIpList().clear();
                        String[] items = recordString.split(",|\\\"|INTXT");
                        if (items != null && items.length > 2) {
                            for (int j = 1; j < items.length - 1; j++) {
                                result.addIntIp(items[j]);
                            }
                            result.setmDomain(domain);
                            result.setmMd5Sum(items[items.length - 1]);
                        }
                        // Dotted IPs are filled in only if the sum matches.
                        result.check(code);
                        LogUtil.i(TAG, "JavaDns [getIps] result1=" + result.toString());
                    }
                    LogUtil.i(TAG, "================================================");
                }
            } else {
                LogUtil.i(TAG, "JavaDns [getIps] Resolver is null");
            }
        } catch (TextParseException e) {
            LogUtil.w(TAG, "JavaDns [getIps] TextParseException=" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.w(TAG, "JavaDns [getIps] Exception=" + e);
            e.printStackTrace();
        }

        LogUtil.i(TAG, "JavaDns [getIps] result2=" + result.toString());
        return result;
    }
}
