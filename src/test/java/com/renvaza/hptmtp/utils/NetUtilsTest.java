/*
 * Runs a loopback HttpServer and points http.proxyHost and http.proxyPort at it, so the request
 * from NetUtils.getNetIP arrives there with the full URL as its target. The handler answers with
 * the status and code that lookUp set, and gives the caller's address as data.ip. Volatile fields
 * carry these values between the test thread and the server's thread. The proxy properties are
 * cleared after each test so they do not affect other tests.
 */
package com.renvaza.hptmtp.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** getNetIP against an IP lookup service on a loopback port, reached through the JVM's HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    private HttpServer mServer;
    private volatile int mStatus;
    private volatile String mCode;
    private volatile String mRequest;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // The request target is kept so the test can check the path and query that were asked
            // for.
            mRequest = exchange.getRequestURI().toString();
            byte[] body = ("{\"code\":\"" + mCode + "\",\"data\":{\"ip\":\""
                    + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(mStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    @After
    public void stopService() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    private String lookUp(int status, String code) {
        mStatus = status;
        mCode = code;
        return NetUtils.getNetIP();
    }

    @Test
    public void returnsTheAddressThatTheServiceSees() {
        assertEquals("127.0.0.1", lookUp(200, "0"));
        // Through a proxy the request target is an absolute URL, so the scheme and host are
        // stripped before comparing.
        assertEquals("/service/getIpInfo2.php?ip=myip", mRequest.replaceFirst("^http://[^/]+", ""));
    }

    @Test
    public void failuresGiveEmptyAddress() {
        // A code other than 0, an HTTP 500 and a stopped server each return an empty string
        // instead of throwing.
        assertEquals("", lookUp(200, "1"));
        assertEquals("", lookUp(500, "0"));
        mServer.stop(0);
        assertEquals("", lookUp(200, "0"));
    }
}
