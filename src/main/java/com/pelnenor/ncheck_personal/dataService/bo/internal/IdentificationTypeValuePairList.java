package com.pelnenor.ncheck_personal.dataService.bo.internal;

import com.pelnenor.ncheck_personal.dataService.bo.IdentificationTypeValuePair;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Lets a list of identification pairs take a single slot in a WrapObject. Each pair is written as
 * an IdentificationTypeValuePair element directly under the slot's element.
 */
@Root(name = "IdentificationTypeValuePairList")
@Namespace(reference = "NCheck.Core.Model")
public class IdentificationTypeValuePairList {

    @ElementList(required = false, inline = true, entry = "IdentificationTypeValuePair", type = IdentificationTypeValuePair.class)
    @Namespace(reference = "NCheck.Core.Model")
    private List<IdentificationTypeValuePair> list;

    public final void setList(List<IdentificationTypeValuePair> list) {
        this.list = list;
    }
}
