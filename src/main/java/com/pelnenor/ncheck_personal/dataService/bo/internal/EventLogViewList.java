package com.pelnenor.ncheck_personal.dataService.bo.internal;

import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Reply holder for a list of event log views. XmlFormatterUtil makes the reply's ReturnValue the
 * root, and its EventLogView children are read into the list. With no children the list stays
 * null.
 */
@Root(name = "ReturnValue", strict = false)
@Namespace(reference = "NCheck.Core.Model")
public class EventLogViewList {

    @ElementList(required = false, inline = true, entry = "EventLogView", type = EventLogView.class)
    @Namespace(reference = "NCheck.Core.Model")
    private List<EventLogView> list;

    public final List<EventLogView> getList() {
        return list;
    }
}
