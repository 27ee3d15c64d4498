// Stand-in for Spring for Android's MediaType: a small working replacement written from this
// project's calls.
package org.springframework.http;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A MIME type with parameters, e.g. "application/json;charset=UTF-8".
 */
public class MediaType {

    public static final MediaType ALL = parseMediaType("*/*");
    public static final MediaType APPLICATION_JSON = parseMediaType("application/json");
    public static final MediaType APPLICATION_OCTET_STREAM = parseMediaType("application/octet-stream");
    public static final MediaType APPLICATION_XML = parseMediaType("application/xml");
    public static final MediaType MULTIPART_FORM_DATA = parseMediaType("multipart/form-data");
    public static final MediaType TEXT_XML = parseMediaType("text/xml");

    private final String type;
    private final String subtype;
    private final Map<String, String> parameters;

    private MediaType(String type, String subtype, Map<String, String> parameters) {
        this.type = type;
        this.subtype = subtype;
        this.parameters = parameters;
    }

    /**
     * Parses a Content-Type style value. Names are lower-cased and quotes around parameter values
     * are dropped.
     *
     * @throws IllegalArgumentException when there is no "type/subtype"
     */
    public static MediaType parseMediaType(String mediaType) {
        String[] parts = mediaType.split(";");
        String fullType = parts[0].trim().toLowerCase(Locale.ENGLISH);
        int slash = fullType.indexOf('/');
        if (slash <= 0 || slash == fullType.length() - 1) {
            throw new IllegalArgumentException("Invalid media type \"" + mediaType + "\"");
        }
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                String value = parts[i].substring(eq + 1).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                parameters.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ENGLISH), value);
            }
        }
        return new MediaType(fullType.substring(0, slash), fullType.substring(slash + 1), parameters);
    }

    /**
     * The charset parameter, or null when there is none.
     */
    public Charset getCharSet() {
        String charset = parameters.get("charset");
        return charset != null ? Charset.forName(charset) : null;
    }

    /**
     * True for "*" types and subtypes, including suffix wildcards such as "*+json".
     */
    public boolean isWildcard() {
        return "*".equals(type) || "*".equals(subtype) || subtype.startsWith("*+");
    }

    /**
     * Whether either type includes the other, ignoring parameters: "application/*+json" and
     * "application/hal+json" are compatible, "application/json" and "text/xml" are not.
     */
    public boolean isCompatibleWith(MediaType other) {
        if (other == null) {
            return false;
        }
        boolean typeMatches = type.equals(other.type) || "*".equals(type) || "*".equals(other.type);
        boolean subtypeMatches = subtype.equals(other.subtype) || "*".equals(subtype) || "*".equals(other.subtype)
                || suffixIncludes(subtype, other.subtype) || suffixIncludes(other.subtype, subtype);
        return typeMatches && subtypeMatches;
    }

    private static boolean suffixIncludes(String wildcard, String subtype) {
        return wildcard.startsWith("*+") && subtype.endsWith(wildcard.substring(1));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(type).append('/').append(subtype);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.append(';').append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        return builder.toString();
    }
}
