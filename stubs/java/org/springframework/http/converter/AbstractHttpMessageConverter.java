// Stand-in for Spring for Android's AbstractHttpMessageConverter: a small working replacement
// written from this project's calls.
package org.springframework.http.converter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;

/**
 * Converter for a fixed list of media types; the first one is used when writing without a given
 * type. Subclasses do the reading and writing in readInternal and writeInternal.
 */
public abstract class AbstractHttpMessageConverter<T> implements HttpMessageConverter<T> {

    private final List<MediaType> supportedMediaTypes;

    protected AbstractHttpMessageConverter(MediaType... supportedMediaTypes) {
        this.supportedMediaTypes = Arrays.asList(supportedMediaTypes);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return supportedMediaTypes;
    }

    /**
     * Whether objects of the class are handled at all.
     */
    protected abstract boolean supports(Class<?> clazz);

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return supports(clazz) && isSupported(mediaType);
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return supports(clazz) && isSupported(mediaType);
    }

    /**
     * True for a null type or one compatible with a supported type.
     */
    protected boolean isSupported(MediaType mediaType) {
        if (mediaType == null) {
            return true;
        }
        for (MediaType supported : supportedMediaTypes) {
            if (supported.isCompatibleWith(mediaType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The charset named in the Content-Type, or UTF-8.
     */
    protected static Charset getCharset(HttpHeaders headers) {
        MediaType contentType = headers.getContentType();
        Charset charset = contentType != null ? contentType.getCharSet() : null;
        return charset != null ? charset : Charset.forName("UTF-8");
    }

    @Override
    public T read(Class<? extends T> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        return readInternal(clazz, inputMessage);
    }

    @Override
    public void write(T t, MediaType contentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        HttpHeaders headers = outputMessage.getHeaders();
        if (headers.getContentType() == null) {
            headers.setContentType(contentType == null || contentType.isWildcard() ? supportedMediaTypes.get(0) : contentType);
        }
        writeInternal(t, outputMessage);
    }

    protected abstract T readInternal(Class<? extends T> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException;

    protected abstract void writeInternal(T t, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException;
}
