// Stand-in for Spring for Android's HttpEntity: a small working replacement written from this
// project's calls.
package org.springframework.http;

/**
 * A request or response: headers and an optional body.
 */
public class HttpEntity<T> {

    private final HttpHeaders headers;
    private final T body;

    public HttpEntity(T body) {
        this(body, null);
    }

    public HttpEntity(HttpHeaders headers) {
        this(null, headers);
    }

    /**
     * Null headers stand for no headers.
     */
    public HttpEntity(T body, HttpHeaders headers) {
        this.body = body;
        this.headers = headers != null ? headers : new HttpHeaders();
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public T getBody() {
        return body;
    }
}
