package com.dortaria.mobile.internal.paged;

import com.dortaria.mobile.Message;
import com.dortaria.mobile.PageStatus;
import com.dortaria.mobile.internal.Utility;

/**
 * Represents the internal implementation of a <code>PageStatus</code> record.
 *
 */
public class PageStatusImpl implements PageStatus {
    /**
     * The current page number
     */
    private int theCurrentPage;

    /**
     * The highest page number the Server can provide.
     */
    private int theLastPage;

    /**
     * The total number of lines the Server can provide.
     */
    private int theTotalNumberOfLines;

    /**
     * Determines if the Server can provide more pages or lines than this
     * instance reports.
     */
    private boolean isDirty;

    /**
     * Create an instance of this object, created with the message
     * supplied.
     *
     * @param message the message to define its contents, which should have
     * page status values in its headers.
     */
    public PageStatusImpl(final Message message) {
        // Headers 1 to 3 must be decimal integers. Fewer than four headers raises
        // ArrayIndexOutOfBoundsException, and text that is not a number raises
        // NumberFormatException. For example, headers "P", "2", "5", "48" give current page 2,
        // last page 5 and 48 lines.
        theCurrentPage = Integer.parseInt(message.getHeaders()[1]);
        theLastPage = Integer.parseInt(message.getHeaders()[2]);
        theTotalNumberOfLines = Integer.parseInt(message.getHeaders()[3]);
    }

    /**
     * {@inheritDoc}
     */
    public int getCurrentPage() {
        return theCurrentPage;
    }

    /**
     * {@inheritDoc}
     */
    public int getLastPage() {
        return theLastPage;
    }

    /**
     * {@inheritDoc}
     */
    public int getTotalNumberOfLines() {
        return theTotalNumberOfLines;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDirty() {
        // False unless setDirty was called. The helper only calls it for STATUS notifications.
        return isDirty;
    }

    /**
     * Sets whether the Server has updated its information about the
     * paged topic, meaning this instance needs refreshed.
     *
     * @param dirty <code>true</code> if the Server's information has changed;
     * and this instance is stale, else <code>false</code> if the Server has
     * not updated its information about the paged topic.
     */
    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    /**
     * Returns a <code>string</code> representation of the
     * <code>PageStatus<code> for debugging purposes.
     *
     * @return a <code>string</code>representation of the
     * <code>PageStatus</code>
     */
    public String toString() {
        // Each value is turned into a String first, so the printed table holds text only.
        return Utility.toHashtable(new Object[] {
                    "currentPage", "" + getCurrentPage(),
                    "lastPage", "" + getLastPage(),
                    "totalNumberOfLines", "" + getTotalNumberOfLines(),
                    "dirty", "" + isDirty()
                }).toString();
    }
}
