package com.pelnenor.ncheck_personal.dataService.bo.cloud;

import java.util.List;

/**
 * One page of results from the cloud server, read from JSON. data holds the page's items in the
 * server's order.
 */
public class PageData<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
