// Stand-in for Spring for Android's ResourceAccessException: a small working replacement written
// from this project's calls.
package org.springframework.web.client;

import java.io.IOException;

/**
 * A call that failed with an I/O error, such as a refused connection or a read timeout; the
 * IOException is the cause.
 */
public class ResourceAccessException extends RestClientException {

    public ResourceAccessException(String message, IOException cause) {
        super(message, cause);
    }
}
