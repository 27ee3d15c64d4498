// Stand-in for Spring for Android's GsonHttpMessageConverter: a small working replacement written
// from this project's calls.
package org.springframework.http.converter.json;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.GenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * Reads and writes JSON (application/json and application/*+json) with a default Gson, for
 * objects of any class or generic type.
 */
public class GsonHttpMessageConverter extends AbstractHttpMessageConverter<Object>
        implements GenericHttpMessageConverter<Object> {

    /**
     * This stub always uses a default Gson, whereas the library class can also be given a
     * configured Gson through its constructor or setter.
     */
    private final Gson gson = new Gson();

    public GsonHttpMessageConverter() {
        super(MediaType.APPLICATION_JSON, MediaType.parseMediaType("application/*+json"));
    }

    /**
     * Gson maps objects of every class.
     */
    @Override
    protected boolean supports(Class<?> clazz) {
        return clazz != null;
    }

    @Override
    public boolean canRead(Type type, Class<?> contextClass, MediaType mediaType) {
        return isSupported(mediaType);
    }

    @Override
    public Object read(Type type, Class<?> contextClass, HttpInputMessage inputMessage) throws IOException {
        return readType(type, inputMessage);
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException {
        return readType(clazz, inputMessage);
    }

    /**
     * An empty body reads as null. Failures of the stream itself stay IOExceptions.
     */
    private Object readType(Type type, HttpInputMessage inputMessage) throws IOException {
        try {
            return gson.fromJson(new InputStreamReader(inputMessage.getBody(), getCharset(inputMessage.getHeaders())), type);
        } catch (JsonIOException e) {
            // Rethrowing an IOException cause differs from the library class, which wraps every
            // Gson parse error, I/O ones included, as HttpMessageNotReadableException.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new HttpMessageNotReadableException("Could not read JSON: " + e.getMessage(), e);
        } catch (JsonParseException e) {
            throw new HttpMessageNotReadableException("Could not read JSON: " + e.getMessage(), e);
        }
    }

    @Override
    protected void writeInternal(Object o, HttpOutputMessage outputMessage) throws IOException {
        Writer writer = new OutputStreamWriter(outputMessage.getBody(), getCharset(outputMessage.getHeaders()));
        try {
            gson.toJson(o, writer);
        } catch (JsonIOException e) {
            throw new HttpMessageNotWritableException("Could not write JSON: " + e.getMessage(), e);
        }
        writer.flush();
    }
}
