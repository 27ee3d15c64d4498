// Stand-in for Spring for Android's HttpHeaders: a small working replacement written from this
// project's calls.
package org.springframework.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Request or response headers. Names are matched without regard to case.
 */
public class HttpHeaders {

    private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Adds a value to the header, keeping the values it already has.
     */
    public void add(String headerName, String headerValue) {
        List<String> values = headers.get(headerName);
        if (values == null) {
            values = new ArrayList<String>();
            headers.put(headerName, values);
        }
        values.add(headerValue);
    }

    /**
     * Replaces all values of the header with this one.
     */
    public void set(String headerName, String headerValue) {
        List<String> values = new ArrayList<String>();
        values.add(headerValue);
        headers.put(headerName, values);
    }

    /**
     * The first value of the header, or null.
     */
    public String getFirst(String headerName) {
        List<String> values = headers.get(headerName);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    public Set<Map.Entry<String, List<String>>> entrySet() {
        return headers.entrySet();
    }

    /**
     * Sets "Accept" to the types, separated by ", ".
     */
    public void setAccept(List<MediaType> acceptableMediaTypes) {
        StringBuilder builder = new StringBuilder();
        for (MediaType mediaType : acceptableMediaTypes) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(mediaType);
        }
        set("Accept", builder.toString());
    }

    /**
     * Sets "Authorization", e.g. "Basic dXNlcjp1c2Vy".
     */
    public void setAuthorization(HttpBasicAuthentication authentication) {
        set("Authorization", authentication.getHeaderValue());
    }

    public void setContentType(MediaType mediaType) {
        set("Content-Type", mediaType.toString());
    }

    /**
     * The parsed "Content-Type", or null when it is missing.
     */
    public MediaType getContentType() {
        String value = getFirst("Content-Type");
        return value != null ? MediaType.parseMediaType(value) : null;
    }

    /**
     * The "Content-Length" in bytes, or -1 when it is missing.
     */
    public long getContentLength() {
        String value = getFirst("Content-Length");
        return value != null ? Long.parseLong(value.trim()) : -1;
    }
}
