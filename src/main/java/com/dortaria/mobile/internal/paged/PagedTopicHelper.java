package com.dortaria.mobile.internal.paged;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.Lines;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PagedTopicListener;

/**
 * The helper class which notifies the listener/s of paged protocol data.
 *
 */
abstract class PagedTopicHelper {
    /**
     * The <code>PagedTopicListener</code> for this handler to notify.
     */
    private final PagedTopicListener theListener;

    /**
     * The instance of the PagedTopicHandlerImpl which describes the Topic,and
     * any errors from this Handler which will be applied to this handler
     */
    private final PagedTopicHandlerImpl theHandler;

    /**
     * Creates an instance of this object.
     *
     * @param handler must not be null
     * @param listener must not be null
     */
    PagedTopicHelper(final PagedTopicHandlerImpl handler,
            final PagedTopicListener listener) {
        theHandler = handler;
        theListener = listener;
    }

    /**
     * Returns the handler instance created for this topic.
     *
     * @return this handler's instance, which will never be null.
     */
    public final PagedTopicHandlerImpl getHandler() {
        return theHandler;
    }

    /**
     * Returns the listener for this helper.
     *
     * @return this handler's listener, which will never be null.
     */
    final PagedTopicListener getListener() {
        return theListener;
    }

    /**
     * Notifies the client's observers of any topic updates (implementation of
     * the TopicListener method)
     *
     * @param message the message containing the topic update.
     * @throws <code>APIException</code> thrown if error during
     * parse.
     */
    final void notify(final Message message) throws APIException {
        // Only the first character of the first header selects the notification. An empty first
        // header raises StringIndexOutOfBoundsException.
        final String typeString = message.getHeaders()[0];
        final char type = typeString.charAt(0);
        // The page status is parsed before the type is checked. Even a message of unknown type
        // must therefore have numeric headers 1 to 3, or it fails with NumberFormatException
        // before reaching the default branch.
        final PageStatusImpl pageStatus = new PageStatusImpl(message);

        // The type is compared in upper case, so 'p' is handled the same as 'P'.
        switch (Character.toUpperCase(type)) {
        case PagedConstants.ADD:
            theListener.add(theHandler, pageStatus, createLines(message));
            break;
        case PagedConstants.PAGE:
            theListener.page(theHandler, pageStatus, createLines(message));
            break;
        case PagedConstants.STATUS:
            // A STATUS notification carries no dirty header (header 3 is the line total); it is
            // sent because the server's information about the paged topic has changed.
            pageStatus.setDirty(true);
            theListener.statusChanged(theHandler, pageStatus);
            break;
        case PagedConstants.UPDATE:
            // The line index passed to update is header 1, the same value PageStatusImpl reads as
            // the current page.
            theListener.update(
                theHandler,
                pageStatus,
                Integer.parseInt(message.getHeaders()[1]),
                createLines(message));
            break;
        default:
            // The handler's onMessage catches and logs this exception.
            throw new APIException(
                "Unrecognised paged topic notification " + type);
        }
    }

    /**
     * Creates an instance of the correct type of representation for the
     * message.  Subclass method.
     *
     * @param message the message supplied, which will not be null.
     * @return an instance of the correct Lines instance which can hold the
     * type of information represented by the message
     * @throws <code>APIException</code> thrown if the lines cannot be read
     * from the message.
     *
     */
    abstract Lines createLines(final Message message) throws APIException;
}
