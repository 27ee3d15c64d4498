// Stand-in for Spring for Android's HttpInputMessage: a small working replacement written from
// this project's calls.
package org.springframework.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A message read by a converter: headers and a body stream.
 */
public interface HttpInputMessage {

    HttpHeaders getHeaders();

    InputStream getBody() throws IOException;
}
