package com.dortaria.mobile.internal.paged;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.Lines;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;

/**
 * An instance of the <code>Lines</code> interface, which contains information about lines
 * which are notified as a result of a paged protocol load from the Publisher.
 * This instance contains the page or lines as records.
 *
 */
public final class LinesRecord implements Lines {

    /**
     * The lines on this Line container.
     */
    private final Record[] theLines;

    /**
     * Creates a Line container, instanced with the supplied message.
     *
     * @param data the paged load message which contains the details for the page data.
     *
     * @throws APIException thrown when the data cannot be represented as record data.
     */
    public LinesRecord(Message data) throws APIException {
        // The message's record array is held as returned by getRecords, and an APIException from
        // that call stops construction.
        theLines = data.getRecords();
    }

    /**
     * Determines if these <code>Lines</code> are held as Strings.
     *
     * @return <code>false</code> since these Lines are held as records.
     */
    public boolean isString() {
        // Always false, so callers must use records() and not lines() for this type.
        return false;
    }
    /**
     * Determines if these <code>Lines</code> are held as Records.
     *
     * @return <code>true</code> since these Lines are held as records.
     */
    public boolean isRecord() {
        return true;
    }

    /**
     * Returns the lines in the topic as Strings.
     *
     * @return null since these are held as Record data.
     */
    public String[] lines() {
        // Always null here; callers should test isString() first.
        return null;
    }

    /**
     * Returns the lines as a Record array.
     *
     * @return if <code>isRecord()</code> is true, an array of <code>Record</code> instances
     *          containing the line data; otherwise <code>null</code>
     */
    public Record[] records() {
        // Returns the held array itself, so any change a caller makes to its elements is seen by
        // later calls.
        return theLines;
    }

    /**
     * Returns the string representation of the Lines contained.
     *
     * @return the string representation of the Lines
     */
    public String toString() {
        return theLines.toString();
    }
}
