// Stand-in for Spring for Android's HttpMethod: a small working replacement written from this
// project's calls.
package org.springframework.http;

/**
 * The HTTP methods this project sends.
 */
public enum HttpMethod {
    GET, POST, PUT
}
