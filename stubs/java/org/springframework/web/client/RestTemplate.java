// Stand-in for Spring for Android's RestTemplate: a small working replacement written from this
// project's calls.
package org.springframework.web.client;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.GenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * Sends a request built from a URL template and an HttpEntity, and converts the response body
 * with the first message converter that accepts it.
 * <p/>
 * Errors: a 4xx answer throws HttpClientErrorException, a 5xx answer HttpServerErrorException,
 * an I/O failure (refused connection, timeout) ResourceAccessException with the IOException as
 * cause, and a body no converter accepts RestClientException.
 */
public class RestTemplate {

    private static final Pattern VARIABLE = Pattern.compile("\\{[^}]*\\}");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
    private final ClientHttpRequestFactory requestFactory;

    /**
     * Starts with converters for byte[], multipart forms and JSON, in that order.
     */
    public RestTemplate(ClientHttpRequestFactory requestFactory) {
        this.requestFactory = requestFactory;
        messageConverters.add(new ByteArrayHttpMessageConverter());
        messageConverters.add(new FormHttpMessageConverter());
        messageConverters.add(new GsonHttpMessageConverter());
    }

    /**
     * The list in use; changes to it apply to later calls.
     */
    public List<HttpMessageConverter<?>> getMessageConverters() {
        return messageConverters;
    }

    public <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> requestEntity,
                                          Class<T> responseType, Object... uriVariables) throws RestClientException {
        return execute(url, method, requestEntity, responseType, uriVariables);
    }

    /**
     * A generic type is offered only to generic converters; a plain class to every converter.
     */
    public <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> requestEntity,
                                          ParameterizedTypeReference<T> responseType, Object... uriVariables) throws RestClientException {
        return execute(url, method, requestEntity, responseType.getType(), uriVariables);
    }

    private <T> ResponseEntity<T> execute(String url, HttpMethod method, HttpEntity<?> requestEntity,
                                          Type responseType, Object... uriVariables) {
        URI uri = expand(url, uriVariables);
        ClientHttpResponse response = null;
        try {
            ClientHttpRequest request = requestFactory.createRequest(uri, method);
            if (requestEntity != null) {
                for (Map.Entry<String, List<String>> header : requestEntity.getHeaders().entrySet()) {
                    for (String value : header.getValue()) {
                        request.getHeaders().add(header.getKey(), value);
                    }
                }
                if (requestEntity.getBody() != null) {
                    writeBody(requestEntity.getBody(), request);
                }
            }
            response = request.execute();
            int status = response.getRawStatusCode();
            if (status >= 400 && status < 500) {
                throw new HttpClientErrorException(HttpStatus.valueOf(status));
            }
            if (status >= 500 && status < 600) {
                throw new HttpServerErrorException(HttpStatus.valueOf(status));
            }
            HttpStatus statusCode = HttpStatus.valueOf(status);
            // 204, 304 and "Content-Length: 0" carry no body.
            boolean hasBody = statusCode != HttpStatus.NO_CONTENT && statusCode != HttpStatus.NOT_MODIFIED
                    && response.getHeaders().getContentLength() != 0;
            T body = hasBody ? this.<T>readBody(responseType, response) : null;
            return new ResponseEntity<T>(body, response.getHeaders(), statusCode);
        } catch (IOException e) {
            throw new ResourceAccessException("I/O error on " + method + " request for \"" + uri + "\": " + e.getMessage(), e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Written by the first converter that can write the body's class with the request's
     * Content-Type (none set counts as any).
     */
    @SuppressWarnings("unchecked")
    private void writeBody(Object body, ClientHttpRequest request) throws IOException {
        MediaType contentType = request.getHeaders().getContentType();
        for (HttpMessageConverter<?> converter : messageConverters) {
            if (converter.canWrite(body.getClass(), contentType)) {
                ((HttpMessageConverter<Object>) converter).write(body, contentType, request);
                return;
            }
        }
        throw new RestClientException("Could not write request: no suitable HttpMessageConverter found for request type ["
                + body.getClass().getName() + "] and content type [" + contentType + "]");
    }

    /**
     * Read by the first converter that accepts the type and the response's Content-Type
     * (application/octet-stream when missing).
     */
    @SuppressWarnings("unchecked")
    private <T> T readBody(Type responseType, ClientHttpResponse response) throws IOException {
        MediaType contentType = response.getHeaders().getContentType();
        if (contentType == null) {
            contentType = MediaType.APPLICATION_OCTET_STREAM;
        }
        Class<?> responseClass = responseType instanceof Class ? (Class<?>) responseType : null;
        for (HttpMessageConverter<?> converter : messageConverters) {
            if (converter instanceof GenericHttpMessageConverter
                    && ((GenericHttpMessageConverter<?>) converter).canRead(responseType, null, contentType)) {
                return (T) ((GenericHttpMessageConverter<?>) converter).read(responseType, null, response);
            }
            if (responseClass != null && converter.canRead(responseClass, contentType)) {
                return (T) ((HttpMessageConverter<Object>) converter).read(responseClass, response);
            }
        }
        throw new RestClientException("Could not extract response: no suitable HttpMessageConverter found for response type ["
                + responseType + "] and content type [" + contentType + "]");
    }

    /**
     * Fills the {name} placeholders, in order of appearance, with the values (null gives "") and
     * encodes the URL, which is taken as not yet encoded. In the path "/" stays as it is; in the
     * query "&" and "=" inside names and values are encoded, so "a b&c" becomes "a%20b%26c".
     * Scheme and authority are kept as given.
     *
     * @throws IllegalArgumentException when there are fewer values than placeholders
     */
    static URI expand(String template, Object... values) {
        Iterator<Object> valueIterator = Arrays.asList(values).iterator();
        int queryStart = template.indexOf('?');
        String beforeQuery = queryStart < 0 ? template : template.substring(0, queryStart);
        int schemeEnd = beforeQuery.indexOf("://");
        int pathStart = schemeEnd < 0 ? 0 : beforeQuery.indexOf('/', schemeEnd + 3);
        if (pathStart < 0) {
            pathStart = beforeQuery.length();
        }
        StringBuilder uri = new StringBuilder(fill(beforeQuery.substring(0, pathStart), valueIterator));
        uri.append(encode(fill(beforeQuery.substring(pathStart), valueIterator), "/&="));
        if (queryStart >= 0) {
            uri.append('?');
            // Splitting around the template's own "&" and "=" keeps them unencoded.
            for (String piece : template.substring(queryStart + 1).split("(?=[&=])|(?<=[&=])")) {
                uri.append("&".equals(piece) || "=".equals(piece) ? piece : encode(fill(piece, valueIterator), "/?"));
            }
        }
        return URI.create(uri.toString());
    }

    private static String fill(String part, Iterator<Object> values) {
        Matcher matcher = VARIABLE.matcher(part);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            if (!values.hasNext()) {
                throw new IllegalArgumentException("Not enough variable values available to expand " + matcher.group());
            }
            Object value = values.next();
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value != null ? value.toString() : ""));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }

    /**
     * Percent-encodes the UTF-8 bytes of every character other than letters, digits,
     * "-._~!$'()*+,;:@" and the given extra characters.
     */
    private static String encode(String part, String allowedExtra) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : part.getBytes(UTF_8)) {
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-._~!$'()*+,;:@".indexOf(c) >= 0 || allowedExtra.indexOf(c) >= 0) {
                encoded.append(c);
            } else {
                encoded.append(String.format("%%%02X", b & 0xFF));
            }
        }
        return encoded.toString();
    }
}
