package com.dortaria.mobile.internal.paged;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.Lines;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;
import com.dortaria.mobile.internal.Utility;

import java.util.Vector;

/**
 * An instance of the Lines interface, which contains information about lines
 * which are notified as a result of a paged protocol load from the Publisher.
 * This instance contains the page or lines as string data.
 *
 */
public final class LinesString implements Lines {

    /**
     * The lines on this Line container.
     */
    private final String[] theLines;

    /**
     * Creates a Line container, instanced with the supplied message.
     *
     * @param data the paged load COMMAND message which contains the details
     * for the page data.
     *
     * @throws APIException thrown when the data cannot be represented as record
     * data.
     */
    public LinesString(final Message data) throws APIException {
        // Every field of every record becomes one line, in record order then field order. For
        // example, records [a, b] and [c] give lines "a", "b", "c", so record boundaries are not
        // kept.
        Vector vec = new Vector();

        final Record[] records = data.getRecords();
        for (int i = 0; i < records.length; i++) {
            final Object[] fields = records[i].getFields();
            for (int j = 0; j < fields.length; j++) {
                // A null field stops construction with a NullPointerException, because toString is
                // called on each field.
                vec.addElement(fields[j].toString());
            }
        }

        // The array is sized to the exact count, which copyInto needs. No records or no fields
        // gives an empty array, not null.
        final String[] lines = new String[vec.size()];
        vec.copyInto(lines);
        theLines = lines;
    }

    /**
     * Determines if these <code>Lines</code> are held as Strings.
     *
     * @return  <code>true</code> since these Lines are held as strings.
     */
    public boolean isString() {
        return true;
    }

    /**
     * Determines if these <code>Lines</code> are held as Records.
     *
     * @return  <code>false</code> since these Lines are held as strings.
     */
    public boolean isRecord() {
        return false;
    }

    /**
     * Returns the lines in the topic as Strings.
     *
     * @return the lines of the <code>Lines</code> contained.
     */
    public String[] lines() {
        return theLines;
    }

    /**
     * Returns the lines in the topic as Records.
     *
     * @return <code>null</code> since these lines are stored as Strings.
     */
    public Record[] records() {
        return null;
    }

    /**
     * Returns the string representation of the Lines contained.
     *
     * @return the string representation of the Lines
     */
    public String toString() {
        // Lines are joined with ", " inside brackets, so lines "a" and "b" print as [a, b].
        return "[" + Utility.join(", ", theLines) + "]";
    }
}
