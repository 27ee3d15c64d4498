// Stand-in for Spring for Android's ClientHttpResponse: a small working replacement written from
// this project's calls.
package org.springframework.http.client;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;

/**
 * A received response. close releases the connection behind it.
 */
public class ClientHttpResponse implements HttpInputMessage {

    private final int statusCode;
    private final HttpHeaders headers;
    private final InputStream body;
    private final Closeable connection;

    public ClientHttpResponse(int statusCode, HttpHeaders headers, InputStream body, Closeable connection) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.connection = connection;
    }

    public int getRawStatusCode() {
        return statusCode;
    }

    @Override
    public HttpHeaders getHeaders() {
        return headers;
    }

    @Override
    public InputStream getBody() {
        return body;
    }

    /**
     * Failures while releasing are ignored.
     */
    public void close() {
        try {
            connection.close();
        } catch (IOException e) {
            // The response has been handled; nothing is left to report.
        }
    }
}
