// Stand-in for Spring for Android's ResponseEntity: a small working replacement written from this
// project's calls.
package org.springframework.http;

/**
 * A response: status, headers and the converted body (null when there was none).
 */
public class ResponseEntity<T> extends HttpEntity<T> {

    private final HttpStatus statusCode;

    public ResponseEntity(T body, HttpHeaders headers, HttpStatus statusCode) {
        super(body, headers);
        this.statusCode = statusCode;
    }

    public HttpStatus getStatusCode() {
        return statusCode;
    }
}
