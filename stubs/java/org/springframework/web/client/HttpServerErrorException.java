// Stand-in for Spring for Android's HttpServerErrorException: a small working replacement written
// from this project's calls.
package org.springframework.web.client;

import org.springframework.http.HttpStatus;

/**
 * A call answered with a 5xx status.
 */
public class HttpServerErrorException extends HttpStatusCodeException {

    public HttpServerErrorException(HttpStatus statusCode) {
        super(statusCode);
    }
}
