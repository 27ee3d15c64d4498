// Stand-in for Spring for Android's HttpComponentsClientHttpRequestFactory: a small working
// replacement written from this project's calls.
package org.springframework.http.client;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.Configurable;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Sends requests through an Apache HttpClient 4.5.
 */
public class HttpComponentsClientHttpRequestFactory implements ClientHttpRequestFactory {

    private final HttpClient httpClient;
    /** In milliseconds; -1 keeps the client's own setting. */
    private int connectTimeout = -1;
    private int readTimeout = -1;

    public HttpComponentsClientHttpRequestFactory(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Time allowed for opening the connection, in milliseconds; 0 waits forever.
     */
    public void setConnectTimeout(int timeout) {
        // Unlike Spring, whose factory rejects a negative timeout with IllegalArgumentException,
        // this stub stores any value; a negative one then leaves the client's own connect timeout
        // as it is.
        this.connectTimeout = timeout;
    }

    /**
     * Time allowed between two packets of the response, in milliseconds; 0 waits forever.
     */
    public void setReadTimeout(int timeout) {
        // Negative values are accepted here too and leave the client's socket timeout unchanged,
        // where Spring throws IllegalArgumentException.
        this.readTimeout = timeout;
    }

    @Override
    public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
        final HttpRequestBase request;
        switch (httpMethod) {
            case POST:
                request = new HttpPost(uri);
                break;
            case PUT:
                request = new HttpPut(uri);
                break;
            default:
                request = new HttpGet(uri);
                break;
        }
        // A request config replaces the client's whole default, so the timeouts go on a copy of it.
        RequestConfig clientConfig = httpClient instanceof Configurable ? ((Configurable) httpClient).getConfig() : null;
        RequestConfig.Builder config = clientConfig != null ? RequestConfig.copy(clientConfig) : RequestConfig.custom();
        if (connectTimeout >= 0) {
            config.setConnectTimeout(connectTimeout);
        }
        if (readTimeout >= 0) {
            config.setSocketTimeout(readTimeout);
        }
        request.setConfig(config.build());
        return new ClientHttpRequest() {
            @Override
            protected ClientHttpResponse executeInternal(HttpHeaders headers, byte[] body) throws IOException {
                for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                    // HttpClient writes these two itself from the entity.
                    if (!"Content-Length".equalsIgnoreCase(header.getKey())
                            && !"Transfer-Encoding".equalsIgnoreCase(header.getKey())) {
                        for (String value : header.getValue()) {
                            request.addHeader(header.getKey(), value);
                        }
                    }
                }
                if (request instanceof HttpEntityEnclosingRequest) {
                    ((HttpEntityEnclosingRequest) request).setEntity(new ByteArrayEntity(body));
                }
                final HttpResponse response = httpClient.execute(request);
                HttpHeaders responseHeaders = new HttpHeaders();
                for (Header header : response.getAllHeaders()) {
                    responseHeaders.add(header.getName(), header.getValue());
                }
                final HttpEntity entity = response.getEntity();
                InputStream in = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
                return new ClientHttpResponse(response.getStatusLine().getStatusCode(), responseHeaders, in,
                        new Closeable() {
                            @Override
                            public void close() throws IOException {
                                // Reading the rest of the entity lets the connection be reused.
                                try {
                                    EntityUtils.consume(entity);
                                } finally {
                                    if (response instanceof Closeable) {
                                        ((Closeable) response).close();
                                    }
                                }
                            }
                        });
            }
        };
    }
}
