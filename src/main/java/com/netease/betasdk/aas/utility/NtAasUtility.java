/*
 * Holds two helpers. MD5 returns the lowercase hex MD5 digest of a string, or an empty string if
 * the digest algorithm cannot be obtained. GetCurTimeStamp returns the current Unix time in whole
 * seconds.
 */
package com.netease.betasdk.aas.utility;

import java.security.MessageDigest;

public class NtAasUtility
{
    public static String MD5(String strData)
    {
        // 获取摘要器 MessageDigest
        MessageDigest oDigest = null;
        try {
            oDigest = MessageDigest.getInstance("MD5");
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // 通过摘要器对字符串的二进制字节数组进行hash计算
        char[] szCharData = strData.toCharArray();
        byte[] abData = new byte[szCharData.length];
        for(int nIdx = 0; nIdx < szCharData.length; ++nIdx)
        {
            // Each char keeps only its low 8 bits, so the hash matches a UTF-8 byte hash only for
            // ASCII text.
            abData[nIdx] = (byte) szCharData[nIdx];
        }

        byte[] abDigest = oDigest.digest(abData);
        StringBuffer oBufData = new StringBuffer();
        for(int nIdx = 0; nIdx < abDigest.length; ++nIdx)
        {
            int nValue = abDigest[nIdx] & 0xFF;
            // Pads single-digit values, e.g. 0x0a gives "a", which becomes "0a", keeping the
            // result at 32 hex characters.
            if(nValue < 16)
            {
                oBufData.append("0");
            }
            oBufData.append(Integer.toHexString(nValue));
        }

        return oBufData.toString();
    }

    public static long GetCurTimeStamp()
    {
        // Integer division truncates, e.g. 1999 ms becomes 1 second.
        return (System.currentTimeMillis() / 1000);
    }
}
