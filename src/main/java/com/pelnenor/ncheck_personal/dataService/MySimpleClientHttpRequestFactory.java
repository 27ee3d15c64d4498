package com.pelnenor.ncheck_personal.dataService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory for REST calls that sets connection timeouts and, for a server with a
 * self-signed certificate, accepts any host name and any server certificate on its secure
 * connections.
 * <p/>
 */
public class MySimpleClientHttpRequestFactory extends SimpleClientHttpRequestFactory {

    /**
     * True for the standard server, whose certificate is self-signed; false keeps the platform's
     * certificate and host name checks, as for the cloud server.
     */
    private final boolean trustSelfSigned;

    public MySimpleClientHttpRequestFactory(boolean trustSelfSigned) {
        this.trustSelfSigned = trustSelfSigned;
    }

    /**
     * Hostname verifier that accepts every host.
     */
    private final HostnameVerifier verifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    };

    /**
     * Set timeouts and, for secure connections to a self-signed server, turn off certificate and
     * host name checks.
     *
     * @param requestConnection httpConnection
     * @param httpMethod        HTTP method of the request
     * @throws IOException {@link IOException}
     */
    @Override
    protected void prepareConnection(HttpURLConnection requestConnection,
                                     String httpMethod) throws IOException {

        if (trustSelfSigned && requestConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) requestConnection;
            httpsConnection.setHostnameVerifier(verifier);
            httpsConnection.setSSLSocketFactory(trustSelfSignedSSL().getSocketFactory());
            requestConnection.setAllowUserInteraction(true);
        }
        super.prepareConnection(requestConnection, httpMethod);
        requestConnection.setConnectTimeout(10 * 1000);
        requestConnection.setReadTimeout(30 * 1000);
    }

    /**
     * Create an SSL context that trusts every certificate, for this factory's connections alone.
     *
     * @return ssl context, or null if it could not be created
     */
    public SSLContext trustSelfSignedSSL() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            X509TrustManager tm = new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] xcs, String string)
                        throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] xcs, String string)
                        throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            ctx.init(null, new TrustManager[]{tm}, null);
            return ctx;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
