// Stand-in for Spring for Android's HttpMessageNotReadableException: a small working replacement
// written from this project's calls.
package org.springframework.http.converter;

/**
 * A response body that a converter could not turn into an object.
 */
public class HttpMessageNotReadableException extends RuntimeException {

    public HttpMessageNotReadableException(String message, Throwable cause) {
        super(message, cause);
    }
}
