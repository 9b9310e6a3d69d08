/*
 * Callbacks for a paged topic, each given the handler and current PageStatus: a status change,
 * added lines, one updated line, and a newly shown page.
 */
package com.dortaria.mobile;

public interface PagedTopicListener
{
    void statusChanged(PagedTopicHandler handler, PageStatus status);
    
    void add(PagedTopicHandler handler, PageStatus status, Lines lines);
    
    void update(PagedTopicHandler handler, PageStatus status, int lineNumber, Lines lines);
    
    void page(PagedTopicHandler handler, PageStatus status, Lines lines);
}
