// Stand-in for Spring for Android's SimpleClientHttpRequestFactory: a small working replacement
// written from this project's calls.
package org.springframework.http.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Sends requests through java.net.HttpURLConnection.
 */
public class SimpleClientHttpRequestFactory implements ClientHttpRequestFactory {

    @Override
    public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        prepareConnection(connection, httpMethod.name());
        return new ClientHttpRequest() {
            @Override
            protected ClientHttpResponse executeInternal(HttpHeaders headers, byte[] body) throws IOException {
                for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
                if (connection.getDoOutput()) {
                    // An empty body is still sent, as "Content-Length: 0".
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                } else {
                    connection.connect();
                }
                int status = connection.getResponseCode();
                HttpHeaders responseHeaders = new HttpHeaders();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // The status line comes under a null name.
                    if (header.getKey() != null) {
                        for (String value : header.getValue()) {
                            responseHeaders.add(header.getKey(), value);
                        }
                    }
                }
                InputStream in = connection.getErrorStream();
                if (in == null) {
                    in = status < 400 ? connection.getInputStream() : new ByteArrayInputStream(new byte[0]);
                }
                return new ClientHttpResponse(status, responseHeaders, in, in);
            }
        };
    }

    /**
     * Called for every new connection before anything is sent; subclasses may add settings such
     * as timeouts. Redirects are followed for GET only, and POST and PUT send a body.
     */
    protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects("GET".equals(httpMethod));
        connection.setDoOutput("POST".equals(httpMethod) || "PUT".equals(httpMethod));
        connection.setRequestMethod(httpMethod);
    }
}
