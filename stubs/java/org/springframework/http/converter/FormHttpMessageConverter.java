// Stand-in for Spring for Android's FormHttpMessageConverter: a small working replacement written
// from this project's calls.
package org.springframework.http.converter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Writes a LinkedMultiValueMap as a multipart/form-data request body: one part per value, under
 * its key. A ByteArrayResource becomes an application/octet-stream part, with a filename when the
 * resource has one; any other value is sent as its text.
 */
public class FormHttpMessageConverter extends AbstractHttpMessageConverter<LinkedMultiValueMap<String, ?>> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public FormHttpMessageConverter() {
        super(MediaType.MULTIPART_FORM_DATA);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return LinkedMultiValueMap.class.isAssignableFrom(clazz);
    }

    /**
     * Multipart bodies are only sent, so reading one is refused.
     */
    @Override
    protected LinkedMultiValueMap<String, ?> readInternal(Class<? extends LinkedMultiValueMap<String, ?>> clazz,
                                                          HttpInputMessage inputMessage) {
        throw new HttpMessageNotReadableException("Reading multipart bodies is not supported", null);
    }

    @Override
    protected void writeInternal(LinkedMultiValueMap<String, ?> parts, HttpOutputMessage outputMessage) throws IOException {
        String boundary = UUID.randomUUID().toString();
        outputMessage.getHeaders().setContentType(MediaType.parseMediaType("multipart/form-data;boundary=" + boundary));
        OutputStream out = outputMessage.getBody();
        for (String name : parts.keySet()) {
            for (Object value : parts.get(name)) {
                // The name is written as given, between quotes.
                StringBuilder head = new StringBuilder("--").append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
                byte[] content;
                if (value instanceof ByteArrayResource) {
                    ByteArrayResource resource = (ByteArrayResource) value;
                    if (resource.getFilename() != null) {
                        head.append("; filename=\"").append(resource.getFilename()).append('"');
                    }
                    head.append("\r\nContent-Type: application/octet-stream");
                    content = resource.getByteArray();
                } else {
                    head.append("\r\nContent-Type: text/plain;charset=UTF-8");
                    content = String.valueOf(value).getBytes(UTF_8);
                }
                out.write(head.append("\r\n\r\n").toString().getBytes(UTF_8));
                out.write(content);
                out.write("\r\n".getBytes(UTF_8));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
    }
}
