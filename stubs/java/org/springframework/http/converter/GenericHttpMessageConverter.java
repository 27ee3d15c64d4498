// Stand-in for Spring for Android's GenericHttpMessageConverter: a small working replacement
// written from this project's calls.
package org.springframework.http.converter;

import java.io.IOException;
import java.lang.reflect.Type;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;

/**
 * A converter that can read generic types such as {@code List<User>}.
 */
public interface GenericHttpMessageConverter<T> extends HttpMessageConverter<T> {

    boolean canRead(Type type, Class<?> contextClass, MediaType mediaType);

    T read(Type type, Class<?> contextClass, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException;
}
