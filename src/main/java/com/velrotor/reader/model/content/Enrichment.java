package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * A hotspot on a page: a link or template that opens when tapped.
 */
public class Enrichment implements Serializable {

    private final int pageNumber;
    private final String target;
    private final int templateId;

    public Enrichment(int pageNumber, String target, int templateId) {
        this.pageNumber = pageNumber;
        this.target = target;
        this.templateId = templateId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getTarget() {
        return target;
    }

    public int getTemplateId() {
        return templateId;
    }
}
