// Stand-in for Spring for Android's HttpStatusCodeException: a small working replacement written
// from this project's calls.
package org.springframework.web.client;

import org.springframework.http.HttpStatus;

/**
 * A call answered with an error status. The message is the code and its reason, e.g.
 * "401 Unauthorized".
 */
public abstract class HttpStatusCodeException extends RestClientException {

    private final HttpStatus statusCode;

    protected HttpStatusCodeException(HttpStatus statusCode) {
        super(statusCode + " " + statusCode.getReasonPhrase());
        this.statusCode = statusCode;
    }

    public HttpStatus getStatusCode() {
        return statusCode;
    }
}
