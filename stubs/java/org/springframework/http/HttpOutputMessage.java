// Stand-in for Spring for Android's HttpOutputMessage: a small working replacement written from
// this project's calls.
package org.springframework.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A message written by a converter: headers and a body stream.
 */
public interface HttpOutputMessage {

    HttpHeaders getHeaders();

    OutputStream getBody() throws IOException;
}
