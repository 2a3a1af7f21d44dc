/*
 * Checks that DnsJava keeps the IPs from an HttpDnsServer TXT answer only when the token passes
 * the MD5 check.
 */
package com.netease.httpdns.dnsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

import standin.httpdns.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class DnsJavaTest {
    @Test
    public void keepsTxtIpsOnlyWhenMd5Checks() throws Exception {
        // DnsJava's resolver always asks port 53 of the first system DNS server.
        HttpDnsServer server = new HttpDnsServer("stubs/httpdns-hosts");
        server.startDns(53);
        try {
            // Makes the local server the first system DNS server.
            ShadowSystemProperties.override("net.dns1", "127.0.0.1");
            DnsJavaResult good = DnsJava.getInstance().getIps("_project.dns.example", HttpDnsServer.TOKEN);
            assertEquals(Arrays.asList("203.0.113.1"), good.getmIpList());
            // With a different token, one entry still lands in getmIntIpList, but getmIpList stays
            // empty.
            DnsJavaResult bad = DnsJava.getInstance().getIps("_project.dns.example", "another token");
            assertEquals(1, bad.getmIntIpList().size());
            assertTrue(bad.getmIpList().isEmpty());
        } finally {
            // In finally, so port 53 is released even when an assertion fails.
            server.stop();
        }
    }
}
