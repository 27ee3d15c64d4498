/*
 * Serializes a DOM document with a default transformer and wraps the bytes as a Spring
 * HttpInputMessage, so stream-reading converters can consume a document rebuilt in memory.
 */
package com.pelnenor.ncheck_personal.dataService.network.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.w3c.dom.Document;

public class HttpMessageUtil {


    /**
     * Transformer errors propagate to the caller.
     */
    public static HttpInputMessage crateHttpInputMessage (final HttpHeaders headers ,final Document d) throws TransformerException, TransformerConfigurationException, TransformerFactoryConfigurationError {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DOMSource source = new DOMSource(d);
        StreamResult streamResult = new StreamResult(outputStream);
        TransformerFactory.newInstance().newTransformer().transform(source,streamResult);

        // The body stream is made once and returned by every getBody call, so it can be read
        // through only once; headers pass through unchanged.
        final InputStream body = new ByteArrayInputStream(outputStream.toByteArray());
        // Create a new HttpInputMessage
        return new HttpInputMessage() {
            @Override
            public HttpHeaders getHeaders() {
                return headers;
            }
            @Override
            public InputStream getBody() throws IOException {
                return body;
            }
        };
    }
}
