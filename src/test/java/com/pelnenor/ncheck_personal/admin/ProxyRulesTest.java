package com.pelnenor.ncheck_personal.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.network.ServerSettings;
import com.pelnenor.ncheck_personal.dataService.network.serviceContract.AdministratorServiceProxy;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.standard.StandardServer;

/**
 * Rules of Proxy that the administrator service client rests on: when the HTTP client is rebuilt,
 * and that a failed call returns an object with its code, never null.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyRulesTest {

    @Test
    public void equalSettingsKeepTheClient() throws Exception {
        int port = StandardServer.startOnce().getPort();
        AdministratorServiceProxy proxy = new AdministratorServiceProxy();
        assertTrue(proxy.reloadProxy(new ServerSettings("localhost", port, 5000, 10000)));
        // URLs compare without case: the client is kept and still in use.
        assertFalse(proxy.reloadProxy(new ServerSettings("LocalHost", port, 5000, 10000)));
        assertEquals(ReturnCode.Ok, proxy.IsVersionSupported("4.0.0.0").getCode());
        // Any timeout change rebuilds it.
        assertTrue(proxy.reloadProxy(new ServerSettings("localhost", port, 5000, 20000)));
    }

    @Test
    public void failedCallsReturnTheirCode() throws Exception {
        AdministratorServiceProxy proxy = new AdministratorServiceProxy();
        // A server that takes the connection and never answers: the read times out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy.reloadProxy(new ServerSettings("127.0.0.1", silent.getLocalPort(), 1000, 500));
            assertEquals(ReturnCode.TimeOut, proxy.IsVersionSupported("4.0.0.0").getCode());
        }
        // Nothing listens on port 1.
        proxy.reloadProxy(new ServerSettings("127.0.0.1", 1, 1000, 500));
        assertEquals(ReturnCode.Error, proxy.IsVersionSupported("4.0.0.0").getCode());
    }
}
