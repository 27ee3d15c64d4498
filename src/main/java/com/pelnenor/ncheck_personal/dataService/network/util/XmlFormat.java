/*
 * Selects the XML shape CustomXmlConverter writes and unwraps.
 */
package com.pelnenor.ncheck_personal.dataService.network.util;

public enum XmlFormat {
    WRAPPED,
    BARE;
}
