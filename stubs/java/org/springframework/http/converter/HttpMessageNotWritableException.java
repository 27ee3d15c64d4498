// Stand-in for Spring for Android's HttpMessageNotWritableException: a small working replacement
// written from this project's calls.
package org.springframework.http.converter;

/**
 * An object that a converter could not write as a request body.
 */
public class HttpMessageNotWritableException extends RuntimeException {

    public HttpMessageNotWritableException(String message, Throwable cause) {
        super(message, cause);
    }
}
