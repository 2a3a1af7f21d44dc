/*
 * Holds one answer for a domain: integer-form IP strings and an MD5 sum set by the caller, plus
 * dotted IPs that check derives from them. The caller fills mIntIpList and mMd5Sum first, then
 * calls check with the shared code. check appends to mIpList only when the recomputed sum matches,
 * and it never clears mIpList, so several successful checks add up.
 */
package com.netease.httpdns.dnsjava;

import android.text.TextUtils;

import com.netease.httpdns.utils.LogUtil;
import com.netease.httpdns.utils.Utils;

import java.util.ArrayList;

public class DnsJavaResult {
    private static final String TAG = "dnsJavaResult";
    // 请求的域名
    private String mDomain = null;
    // 返回的整型IP列表
    private ArrayList<String> mIntIpList = new ArrayList<String>();
    // 转换成字符串IP地址列表
    private ArrayList<String> mIpList = new ArrayList<String>();
    
    // 返回的结果有一个MD5Sum的字段用来验证返回结果是否完整。
    // 计算方法： STR = code + int ips
    // MD5Sum = str2MD5(STR)
    private String mMd5Sum = null;
    
    public String getmDomain() {
        return mDomain;
    }
    
    public void setmDomain(String mDomain) {
        this.mDomain = mDomain;
    }
    
    public ArrayList<String> getmIntIpList() {
        return mIntIpList;
    }
    
    public void setmIntIpList(ArrayList<String> mIntIpList) {
        this.mIntIpList = mIntIpList;
    }
    
    public ArrayList<String> getmIpList() {
        return mIpList;
    }
    
    public void setmIpList(ArrayList<String> mIpList) {
        this.mIpList = mIpList;
    }
    
    public String getmMd5Sum() {
        return mMd5Sum;
    }
    
    public void setmMd5Sum(String mMd5Sum) {
        this.mMd5Sum = mMd5Sum;
    }
    
    /**
     * Empty pieces, such as the blank between two adjacent separators, are dropped, and nothing is
     * added once the list has been set to null.
     */
    public void addIntIp(String intIp) {
        if (mIntIpList == null || TextUtils.isEmpty(intIp)) {
            return;
        }
        mIntIpList.add(intIp);
    }
    
    public void addIp(String ip) {
        if (mIpList == null || TextUtils.isEmpty(ip)) {
            return;
        }
        
        mIpList.add(ip);
    }
    
    /**
     * Returns without change when code or the stored sum is empty, or when the sums differ.
     */
    public void check(String code) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(mMd5Sum)) {
            LogUtil.i(TAG, "dnsJavaResult [int2Ip] param error");
            return;
        }
        
        // The hashed text joins code and entries with commas: code k1 with entries 16909060 and
        // 33686018 gives k1,16909060,33686018, and no entries gives just k1.
        StringBuffer sb = new StringBuffer();
        sb.append(code);
        if (mIntIpList != null && mIntIpList.size() > 0) {
            for (String ip : mIntIpList) {
                sb.append(",");
                sb.append(ip);
            }
        }
        
        LogUtil.i(TAG, "dnsJavaResult [int2Ip] info=" + sb.toString());
        
        
        String md5Str = Utils.str2MD5(sb.toString());
        LogUtil.i(TAG, "dnsJavaResult [int2Ip] md5info=" + md5Str);
        if (TextUtils.isEmpty(md5Str)) {
            LogUtil.i(TAG, "dnsJavaResult [int2Ip] md5Info is null");
            return;
        }
        // The comparison is exact, so the stored sum must match the letter case that str2MD5
        // returns.
        if (!md5Str.equals(mMd5Sum)) {
            LogUtil.i(TAG, "dnsJavaResult [int2Ip] mMd5Sum error");
            return;
        }
        
        if (mIntIpList != null && mIntIpList.size() > 0) {
            for (String intIp : mIntIpList) {
                try { 
                    // An entry that is not a decimal int, such as abc, is logged and skipped while
                    // the rest still convert.
                    int ip = Integer.parseInt(intIp);
                    mIpList.add(Utils.intToIp(ip));
                } catch (Exception e) {
                    LogUtil.w(TAG, "dnsJavaResult [int2Ip] Exception=" + e);
                }
            }
        }
        
        LogUtil.w(TAG, "dnsJavaResult [int2Ip] mIpList=" + mIpList.toString());
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mIpList:").append(mIpList.toString()).append(", size=").append(mIpList.size())
                .append(", mMd5Sum=").append(mMd5Sum);
        
        return sb.toString();
    }
}
