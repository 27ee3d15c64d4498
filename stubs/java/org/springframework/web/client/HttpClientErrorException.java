// Stand-in for Spring for Android's HttpClientErrorException: a small working replacement written
// from this project's calls.
package org.springframework.web.client;

import org.springframework.http.HttpStatus;

/**
 * A call answered with a 4xx status.
 */
public class HttpClientErrorException extends HttpStatusCodeException {

    public HttpClientErrorException(HttpStatus statusCode) {
        super(statusCode);
    }
}
