// Stand-in for Spring for Android's ClientHttpRequestFactory: a small working replacement written
// from this project's calls.
package org.springframework.http.client;

import java.io.IOException;
import java.net.URI;

import org.springframework.http.HttpMethod;

/**
 * Makes the requests that RestTemplate sends.
 */
public interface ClientHttpRequestFactory {

    ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException;
}
