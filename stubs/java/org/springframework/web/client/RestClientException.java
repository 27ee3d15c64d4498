// Stand-in for Spring for Android's RestClientException: a small working replacement written from
// this project's calls.
package org.springframework.web.client;

/**
 * A failed RestTemplate call.
 */
public class RestClientException extends RuntimeException {

    public RestClientException(String message) {
        super(message);
    }

    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
