/*
 * Checks that every BusinessApi call gives its failure value (null, 0 or false) in two cases. One
 * is when the server cannot be reached; the other is when it answers 200 with text that is not
 * JSON.
 */
package com.fenvatia.ccbusiness.httpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fenvatia.ccbusiness.AppRun;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class BusinessApiTest extends AppRun {

    private static void allFail() {
        assertNull(BusinessApi.queryAd("anta"));
        assertNull(BusinessApi.queryCompanys());
        assertEquals(0, BusinessApi.addCommodityShare("42", "1001", "好", "", "anta"));
        assertEquals(0, BusinessApi.addCollectCommodity("1001", "42", "anta"));
        assertFalse(BusinessApi.addSuggest("42", "好", "anta"));
        assertFalse(BusinessApi.addCompany("李宁"));
    }

    @Test
    public void failedOrMalformedRepliesGiveNothing() throws Exception {
        // Stopping the server first makes each request fail to connect.
        server.stop();
        allFail();
        HttpServer oops = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oops.createContext("/", ex -> {
            // Every path gets status 200 with the four bytes oops, which no JSON parser accepts.
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write("oops".getBytes());
            ex.close();
        });
        oops.start();
        String port = System.getProperty("http.proxyPort");
        // Requests reach this server through the http.proxyPort setting, and the old port is put
        // back even if an assertion fails.
        System.setProperty("http.proxyPort", String.valueOf(oops.getAddress().getPort()));
        try {
            allFail();
        } finally {
            System.setProperty("http.proxyPort", port);
            oops.stop(0);
        }
    }
}
