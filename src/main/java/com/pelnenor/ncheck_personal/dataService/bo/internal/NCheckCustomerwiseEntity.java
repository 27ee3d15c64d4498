package com.pelnenor.ncheck_personal.dataService.bo.internal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

/**
 * Base of the entities that belong to a customer. It carries the server's SystemId element, which
 * the subclasses list first in their Order.
 */
public abstract class NCheckCustomerwiseEntity {

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String SystemId;

    public String getSystemId() {
        return SystemId;
    }
}
