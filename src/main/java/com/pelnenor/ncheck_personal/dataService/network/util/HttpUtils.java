package com.pelnenor.ncheck_personal.dataService.network.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

public class HttpUtils {

    /**
     * Builds a new HTTP client that, like MySimpleClientHttpRequestFactory, accepts any server
     * certificate and any host name on secure connections, so self-signed servers can be reached.
     * The secure sockets come straight from a trusting SSLContext instead of HttpClient's
     * SSLConnectionSocketFactory, whose setup needs hostname verifier classes that the older copies
     * bundled with Android do not have.
     */
    public static HttpClient getNewHttpClient() {
        X509TrustManager trustAll = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] xcs, String string) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] xcs, String string) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        final SSLSocketFactory sslSocketFactory;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{trustAll}, null);
            sslSocketFactory = ctx.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // TLS is part of every Java and Android runtime, so this is not expected.
            throw new IllegalStateException(e);
        }
        LayeredConnectionSocketFactory trustingSocketFactory = new LayeredConnectionSocketFactory() {

            @Override
            public Socket createSocket(HttpContext context) throws IOException {
                return sslSocketFactory.createSocket();
            }

            @Override
            public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                        InetSocketAddress localAddress, HttpContext context) throws IOException {
                if (localAddress != null) {
                    socket.bind(localAddress);
                }
                // The TLS handshake runs with the first request, with no host name check.
                socket.connect(remoteAddress, connectTimeout);
                return socket;
            }

            @Override
            public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                    throws IOException {
                return sslSocketFactory.createSocket(socket, target, port, true);
            }
        };
        return HttpClients.custom().setSSLSocketFactory(trustingSocketFactory).build();
    }
}
