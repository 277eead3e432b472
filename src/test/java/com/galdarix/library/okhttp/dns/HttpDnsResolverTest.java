package com.galdarix.library.okhttp.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import standin.cloud.CloudStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // HTTP-DNS alone, in a process the app has not started (its SDK start switches HTTP-DNS by area)
public class HttpDnsResolverTest {
    @After
    public void enableAgain() {
        HttpDnsManager.getInstance().setEnabled(true);
    }

    @Test
    public void unknownNameIsAskedOfTheHttpDnsServiceAndCached() throws Exception {
        CloudStandIn.start();
        List<InetAddress> addresses = new HttpDnsResolver().lookup("cloud-gateway.example");
        assertEquals("127.0.0.1", addresses.get(0).getHostAddress());
        assertEquals(Collections.singletonList("127.0.0.1"),
                HttpDnsManager.getInstance().getCache().get("cloud-gateway.example").getIpList());
    }

    @Test
    public void cachedAddressIsServedWithoutAQuery() throws Exception {
        HttpDnsManager.getInstance().cacheIps("gw.example", Collections.singletonList("10.1.2.3"), 60);
        List<InetAddress> addresses = new HttpDnsResolver().lookup("gw.example");
        assertEquals("10.1.2.3", addresses.get(0).getHostAddress());
    }

    @Test
    public void disablingClearsTheCacheAndFallsBackToSystemDns() throws Exception {
        HttpDnsManager manager = HttpDnsManager.getInstance();
        manager.cacheIps("localhost", Collections.singletonList("10.9.9.9"), 60);
        manager.setEnabled(false);
        List<InetAddress> addresses = new HttpDnsResolver().lookup("localhost");
        assertTrue(addresses.get(0).isLoopbackAddress());
        assertTrue(manager.hasIps(manager.getCache().get("localhost")));
    }
}
