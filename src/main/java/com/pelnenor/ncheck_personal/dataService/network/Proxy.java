/*
 * Sends REST calls to a server whose base URL and timeouts come from a ServerSettings, building a
 * new RestTemplate for each call on one shared request factory. reloadProxy must run first,
 * because it sets the factory and base URL that every later call uses. The two overloads that take
 * a response type put a CustomXmlConverter first in the template's converter list and then
 * delegate to the core overload. That core overload runs the exchange and catches every exception,
 * logging it and returning a result object instead of throwing.
 */
package com.pelnenor.ncheck_personal.dataService.network;

import android.util.Log;

import com.pelnenor.ncheck_personal.dataService.bo.util.NCheckServiceObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.network.util.CustomXmlConverter;
import com.pelnenor.ncheck_personal.dataService.network.util.HttpUtils;
import com.pelnenor.ncheck_personal.dataService.network.util.XmlFormat;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class Proxy {

    private static final String LOG_TAG = "Proxy";
    /**
     * Shared by every template that createRestTemplate builds, and replaced only when reloadProxy
     * sees new settings.
     */
    protected HttpComponentsClientHttpRequestFactory factory = null;
    private String mUrl = null;
    private ServerSettings serverSettings;

    protected RestTemplate createRestTemplate() {
        return new RestTemplate(factory);
    }

    /**
     * Returns false and keeps the current factory when the stored settings equal the new ones, so
     * a repeat call with "HOST" and then "host" and the same timeouts changes nothing; otherwise
     * it rebuilds and returns true.
     */
    public boolean reloadProxy(final ServerSettings serverSettings) {
        if (factory != null && this.serverSettings != null && this.serverSettings.equals(serverSettings)) {
            return false;
        }

        this.serverSettings = serverSettings;
        mUrl = serverSettings.getUrl();
        factory = new HttpComponentsClientHttpRequestFactory(HttpUtils.getNewHttpClient());
        // The long timeout limits how long a read may wait for data, while the short one limits
        // connection setup.
        factory.setReadTimeout(serverSettings.getLongTimeout());
        factory.setConnectTimeout(serverSettings.getShortTimeout());
        return true;
    }

    protected <T> NCheckServiceObject<T> callServerMethod(final RestTemplate restTemplate, final String methodName,
                                                      final HttpMethod method, final HttpEntity<?> httpEntity,
                                                      final Object... urlVariables) {

        // Returned as it is when the exchange throws, so callers get an object rather than an
        // exception.
        NCheckServiceObject<T> result = new NCheckServiceObject<>();

        try {
            ResponseEntity<NCheckServiceObject> response;

            response = restTemplate.exchange(
                    mUrl + methodName, method, httpEntity,
                    NCheckServiceObject.class, urlVariables);
            result = response.getBody();

        } catch (ResourceAccessException e) {
            // Only a timeout sets a return code; a refused connection or any other access failure
            // leaves the default result's code as it was.
            if (e.getCause() instanceof SocketTimeoutException) {
                result.setCode(ReturnCode.TimeOut);
                Log.d(LOG_TAG, "Connection timeout: " + e.getCause());
            } else if (e.getCause() instanceof HttpHostConnectException) {
                Log.d(LOG_TAG, "Cannot connect to server: " + e.getCause());
            } else {
                Log.d(LOG_TAG, "Timeout: " + e.getCause());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        }
        return result;
    }

    protected <T> NCheckServiceObject<T> callServerMethod(final Class<?> responseType, final XmlFormat requestFormat,
                                                      final XmlFormat responseFormat, final String operationName,
                                                      final List<String> parameterNames,
                                                      final String methodName, final HttpEntity<?> httpEntity, final HttpMethod method,
                                                      final Object... urlVariables) {
        RestTemplate template = createRestTemplate();
        List<HttpMessageConverter<?>> converters = template.getMessageConverters();

        // The trailing null is passed through as the converter's last argument.
        final CustomXmlConverter xmlConverter = new CustomXmlConverter(responseType, requestFormat,
                responseFormat, operationName, parameterNames, null);
        // It goes before the default converters, so it writes the request body and reads the reply.
        converters.add(0, xmlConverter);
        return callServerMethod(template, methodName, method, httpEntity, urlVariables);
    }

    protected <T> NCheckServiceObject<T> callServerMethod(Class<?> responseType, String methodName, HttpEntity<?> httpEntity,
                                                      HttpMethod method, Object... urlVariables) {
        RestTemplate template = createRestTemplate();
        List<HttpMessageConverter<?>> converters = template.getMessageConverters();

        // Only the response type is given here, so the converter is built without request or
        // response formats, operation name or parameter names.
        final CustomXmlConverter xmlConverter = new CustomXmlConverter(responseType);
        converters.add(0, xmlConverter);
        return callServerMethod(template, methodName, method, httpEntity, urlVariables);
    }
}
