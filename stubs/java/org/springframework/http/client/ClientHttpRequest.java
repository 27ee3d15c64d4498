// Stand-in for Spring for Android's ClientHttpRequest: a small working replacement written from
// this project's calls.
package org.springframework.http.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpOutputMessage;

/**
 * A request whose headers and body are collected in memory and sent by execute.
 */
public abstract class ClientHttpRequest implements HttpOutputMessage {

    private final HttpHeaders headers = new HttpHeaders();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    @Override
    public HttpHeaders getHeaders() {
        return headers;
    }

    @Override
    public OutputStream getBody() {
        return body;
    }

    /**
     * Sends the collected headers and body and returns the response, whatever its status.
     */
    public ClientHttpResponse execute() throws IOException {
        return executeInternal(headers, body.toByteArray());
    }

    protected abstract ClientHttpResponse executeInternal(HttpHeaders headers, byte[] body) throws IOException;
}
