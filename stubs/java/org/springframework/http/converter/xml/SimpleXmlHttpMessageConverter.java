// Stand-in for Spring for Android's SimpleXmlHttpMessageConverter: a small working replacement
// written from this project's calls.
package org.springframework.http.converter.xml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * Reads and writes XML (application/xml, text/xml and application/*+xml) with a Simple XML
 * Persister, for objects of any class.
 */
public class SimpleXmlHttpMessageConverter extends AbstractHttpMessageConverter<Object> {

    private final Serializer serializer = new Persister();

    public SimpleXmlHttpMessageConverter() {
        super(MediaType.APPLICATION_XML, MediaType.TEXT_XML, MediaType.parseMediaType("application/*+xml"));
    }

    /**
     * Simple XML itself decides, while reading or writing, whether a class can be mapped.
     */
    @Override
    protected boolean supports(Class<?> clazz) {
        return clazz != null;
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException {
        InputStreamReader reader = new InputStreamReader(inputMessage.getBody(), getCharset(inputMessage.getHeaders()));
        try {
            return serializer.read(clazz, reader);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpMessageNotReadableException("Could not read XML: " + e.getMessage(), e);
        }
    }

    @Override
    protected void writeInternal(Object o, HttpOutputMessage outputMessage) throws IOException {
        Writer writer = new OutputStreamWriter(outputMessage.getBody(), getCharset(outputMessage.getHeaders()));
        try {
            serializer.write(o, writer);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpMessageNotWritableException("Could not write XML: " + e.getMessage(), e);
        }
        writer.flush();
    }
}
