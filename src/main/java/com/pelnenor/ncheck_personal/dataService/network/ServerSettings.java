/*
 * Holds the base HTTPS URL and the two timeouts that Proxy applies, and its equality check decides
 * whether Proxy rebuilds its connection factory.
 */
package com.pelnenor.ncheck_personal.dataService.network;

public class ServerSettings {
    private String url;
    private int shortTimeout;
    private int longTimeout;

    public ServerSettings(String url, int port, int shortTimeout, int longTimeout) {
        this.url = "https://" + url + ":" + port + "/";
        this.shortTimeout = shortTimeout;
        this.longTimeout = longTimeout;
    }

    public ServerSettings(String url, int shortTimeout, int longTimeout) {
        this.url = "https://" + url + "/";
        this.shortTimeout = shortTimeout;
        this.longTimeout = longTimeout;
    }

    public String getUrl() {
        return url;
    }

    public int getShortTimeout() {
        return shortTimeout;
    }

    public int getLongTimeout() {
        return longTimeout;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ServerSettings)) {
            return false;
        }
        ServerSettings newServerSetting = (ServerSettings) o;
        // URLs are compared ignoring case, and both timeouts must match exactly.
        return newServerSetting.url.toLowerCase().equals(this.url.toLowerCase()) &&
                newServerSetting.shortTimeout == this.shortTimeout &&
                newServerSetting.longTimeout == this.longTimeout;
    }
}
