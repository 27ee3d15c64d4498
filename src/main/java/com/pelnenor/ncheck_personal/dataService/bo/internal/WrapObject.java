package com.pelnenor.ncheck_personal.dataService.bo.internal;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Request body of a WRAPPED call. CustomXmlConverter renames the root to the method name and the
 * children, in order, to the parameter names, so the list holds one value per parameter.
 */
@Root(name = "WrapObject")
public class WrapObject {

    // Inline list: each value sits directly under the root, written using its runtime class.
    @ElementList(name = "WrappedElementList", inline = true, type = Object.class)
    private List<?> list;

    public final void setList(List<?> list) {
        this.list = list;
    }
}
