/*
 * Base address of the server that every request path is appended to.
 */
package com.pelnenor.ncheck_personal.dataService;

public class ServerConfig {
	/**
	 * Ends in a slash, so paths such as "oauth/token" are joined directly.
	 */
	public static final String HOSTNAME = "https://server.example/";

}
