/*
 * Kinds of server the app can use, with None as third value.
 */
package com.pelnenor.ncheck_personal.dataService;

public enum ServerType {
	StandardServer,
	CloudServer,
	None
}
