package com.dortaria.mobile.internal.paged;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.Lines;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PagedTopicListener;

/**
 * The helper class for record paged protocol data.
 *
 */
public class PagedTopicHelperRecord extends PagedTopicHelper {

    /**
     * Creates an instance of this object.
     *
     * @param  handler the Handler for this instance, which will not be null
     * @param  listener the listener which expects the data, not null.
     */
    public PagedTopicHelperRecord(
            final PagedTopicHandlerImpl handler, final PagedTopicListener listener) {
        // Used when the load message's second header is "PR".
        super(handler, listener);
    }

    /**
     * Creates a Record instance of Lines
     *
     * @param message the page information, which increments the content
     * @return an instances of the Lines with the correct representation
     * @throws APIException thrown if the message cannot be read as records.
     */
    Lines createLines(final Message message) throws APIException {
        // Every ADD, PAGE and UPDATE notification from this helper delivers record lines.
        return new LinesRecord(message);
    }
}
