package com.dortaria.mobile.internal.paged;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.Lines;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PagedTopicListener;

/**
 * The helper class which notifies the listener/s of paged protocol data.
 *
 */
public class PagedTopicHelperString extends PagedTopicHelper {

    /**
     * Creates an instance of this object.
     *
     * @param  handler the Handler for this instance, which will not be null
     * @param  listener the listener which expects the data, not null.
     */
    public PagedTopicHelperString(
            final PagedTopicHandlerImpl handler, final PagedTopicListener listener) {
        // Used when the load message's second header is "PS".
        super(handler, listener);
    }

    /**
     * Creates an instance of the String content.
     *
     * @param message the message which describes the Lines
     * @return an instance of the String data
     * @throws APIException thrown if the message records cannot be read.
     */
    Lines createLines(final Message message) throws APIException {
        // Every ADD, PAGE and UPDATE notification from this helper delivers string lines, with
        // each record field becoming one line.
        return new LinesString(message);
    }
}
