/*
 * Operations on a paged topic: open with a page size and starting page, move by page number or
 * PageOption, and close, each able to throw APIException.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.enums.PageOption;

public interface PagedTopicHandler
{
    void page(int pageNumber)
        throws APIException;
    
    void page(PageOption textualPage)
        throws APIException;
    
    void open(int linesPerPage, int openPage)
        throws APIException;
    
    void close()
        throws APIException;
    
    AbstractDiffusionClient getConnection();
}
