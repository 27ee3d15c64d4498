// Stand-in for Spring for Android's HttpBasicAuthentication: a small working replacement written
// from this project's calls.
package org.springframework.http;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * HTTP Basic credentials for the Authorization header.
 */
public class HttpBasicAuthentication {

    private final String username;
    private final String password;

    public HttpBasicAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * "Basic " and the Base64 of "username:password", e.g. "Basic dXNlcjp1c2Vy" for user/user.
     */
    public String getHeaderValue() {
        byte[] credentials = (username + ":" + password).getBytes(Charset.forName("UTF-8"));
        return "Basic " + Base64.getEncoder().encodeToString(credentials);
    }
}
