/*
 * Two modes the data service can run in: ONLINE or STANDALONE.
 */
package com.pelnenor.ncheck_personal.dataService.util;

public enum ApplicationMode {ONLINE,STANDALONE}
