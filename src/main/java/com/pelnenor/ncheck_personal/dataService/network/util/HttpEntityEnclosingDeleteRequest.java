/*
 * An Apache HTTP client request sent with method DELETE that, through its entity-enclosing base,
 * can carry a request body.
 */
package com.pelnenor.ncheck_personal.dataService.network.util;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpEntityEnclosingDeleteRequest extends HttpEntityEnclosingRequestBase {
    public HttpEntityEnclosingDeleteRequest(URI uri) {
        super();
        setURI(uri);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
