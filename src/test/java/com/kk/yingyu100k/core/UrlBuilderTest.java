/*
 * Tests UrlBuilder against the "yingyu100k.server" system property. When it is unset, build
 * returns the URL unchanged; when set, it swaps scheme, host and port for the server's and keeps
 * path and query. A third test shows appendParam starting a query with '?', extending it with '&',
 * and form-encoding values.
 */
package com.kk.yingyu100k.core;

import static org.junit.Assert.assertEquals;

import com.kk.yingyu100k.utils.UrlBuilder;

import org.junit.After;
import org.junit.Test;

public class UrlBuilderTest {
    private static final String URL = "https://login.example//api/profile/loginByThird.do?thirdType=qq&primary=1";

    /**
     * System properties last for the whole JVM, so the server setting is cleared after each test
     * to stop it from redirecting URLs in later tests.
     */
    @After
    public void clearServer() {
        System.clearProperty("yingyu100k.server");
    }

    @Test
    public void buildLeavesUrlAloneWithoutServerSetting() {
        System.clearProperty("yingyu100k.server");
        assertEquals(URL, UrlBuilder.build(URL));
    }

    @Test
    public void buildMovesUrlToServerKeepingPathAndQuery() {
        System.setProperty("yingyu100k.server", "http://127.0.0.1:8089");
        // Only the origin is replaced: the doubled slash before "api" and the query come through
        // unchanged.
        assertEquals("http://127.0.0.1:8089//api/profile/loginByThird.do?thirdType=qq&primary=1", UrlBuilder.build(URL));
        // With no path, the query follows the server directly, and the host's own port 81 is
        // dropped along with the host.
        assertEquals("http://127.0.0.1:8089?a=1", UrlBuilder.build("http://api.17mon.cn:81?a=1"));
    }

    @Test
    public void appendParamStartsThenExtendsQueryAndEncodes() {
        String url = UrlBuilder.appendParam("https://api.example/x.do", "channel", "kk");
        url = UrlBuilder.appendParam(url, "token", "a b&c");
        // The space becomes '+' and the '&' inside the value becomes %26, so it cannot split into
        // a second parameter.
        assertEquals("https://api.example/x.do?channel=kk&token=a+b%26c", url);
    }
}
