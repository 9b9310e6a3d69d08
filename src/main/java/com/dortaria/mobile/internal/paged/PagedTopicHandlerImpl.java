package com.dortaria.mobile.internal.paged;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.AbstractDiffusionClient;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PagedTopicHandler;
import com.dortaria.mobile.PagedTopicListener;
import com.dortaria.mobile.TopicListener;
import com.dortaria.mobile.TopicMessage;
import com.dortaria.mobile.enums.MessageType;
import com.dortaria.mobile.enums.PageOption;

/**
 * Represents a handler which can be used to listen to paged protocol data from
 * the Diffusion Platform.
 *
 */
public class PagedTopicHandlerImpl implements PagedTopicHandler, TopicListener {
    /**
     * This command is used to open a set of pages on a paged topic.
     */
    final static String OPEN_COMMAND = "O";

    /**
     * This command is used to close a paged topic, telling the server to stop
     * sending information about the page.
     */
    final static String CLOSE_COMMAND = "C";

    /**
     * The <code>PagedTopicListener</code> for this handler to notify.
     */
    private PagedTopicListener theListener;

    /**
     * The name of the topic which this handler will query the Topic for data.
     */
    private String theTopicName;

    /**
     * The connection this object is listening on.
     */
    private AbstractDiffusionClient theClient;

    /**
     * The helper class that delegates responses to the listener.
     */
    private PagedTopicHelper theHelper;

    /**
     * Creates an instance of this object. This builds a handler which listens
     * to the specified topic, and notifies the listener for data on that
     * topic.
     *
     * @param client the client from which this object was created.
     * @param message the load message which contains the Topic and the
     * identifier of the model.
     * @param listener the listener to notify of topic data on the topic
     * specified
     * @throws APIException thrown if the data supplied was not valid PAGED
     * protocol data.
     */
    public PagedTopicHandlerImpl(
            final AbstractDiffusionClient client,
            final Message message,
            final PagedTopicListener listener) throws APIException {
        // The handler is registered with the client only at the end of the constructor. Any failed
        // check below therefore leaves nothing registered.
        theClient = client;
        theListener = listener;
        if (message == null) {
            throw new APIException("Load message must be specified");
        }
        if (!message.isPagedLoad()) {
            throw new APIException(
                    "The supplied message is not a paged load");
        }
        if (listener == null) {
            throw new APIException("Listener not supplied");
        }

        theTopicName = message.getTopic();
        // The second header tells whether the pages hold string or record data.
        String commandType = message.getHeaders()[1];
        // "PS" selects string lines and "PR" selects record lines. This choice fixes the Lines
        // type for every later notification. Any other value rejects the load.
        if (commandType.equals("PS")) {
            theHelper = new PagedTopicHelperString(this, theListener);
        } else if (commandType.equals("PR")) {
            theHelper = new PagedTopicHelperRecord(this, theListener);
        } else {
            throw new APIException("Unknown Paged Topic Data Type " + commandType);
        }
        // Registration comes last, so onMessage can never run before theHelper is set.
        theClient.insertTopicListener(this);
    }

    /**
     * The Diffusion connection to the Publisher.
     *
     * @return The connection this handler uses.
     */
    public AbstractDiffusionClient getConnection() {
        return theClient;
    }



    /**
     * {@inheritDoc}
     */
    public void open(int linesPerPage, int openPage) throws APIException {
        // Only the page size is checked; openPage is sent as given.
        if (linesPerPage < 1) {
            throw new APIException("Invalid lines per page value " +
                    linesPerPage);
        }

        TopicMessage request = new TopicMessage(getTopic());
        // The server reads the headers in a fixed order: open command, lines per page, then page
        // number. For example, open(10, 1) sends "O", "10", "1".
        request.addUserHeader(OPEN_COMMAND);
        request.addUserHeader("" + linesPerPage);
        request.addUserHeader("" + openPage);

        theClient.sendMessage(request, MessageType.COMMAND);
    }

    /**
     * {@inheritDoc}
     */
    public void page(PageOption page) throws APIException {
        if (page == null) {
            throw new APIException("Page Option not specified");
        }

        TopicMessage request = new TopicMessage(getTopic());
        // A navigation request carries only the option's code as its single header.
        request.addUserHeader("" + page.getCode());
        theClient.sendMessage(request, MessageType.COMMAND);
    }

    /**
     * {@inheritDoc}
     */
    public void page(int number) throws APIException {
        TopicMessage request = new TopicMessage(getTopic());
        // The page number is sent unchecked as the single header.
        request.addUserHeader("" + number);
        theClient.sendMessage(request, MessageType.COMMAND);
    }

    /**
     * {@inheritDoc}
     */
    public void close() throws APIException {
        TopicMessage request = new TopicMessage(getTopic());
        request.addUserHeader(CLOSE_COMMAND);
        theClient.sendMessage(request, MessageType.COMMAND);
    }

    /**
     * Returns the topic this handler is explicitly querying the publisher
     * for topic data.
     *
     * @return the relative name of the topic of the topic this handler is
     * listening for updates to.
     */
    public String getTopic() {
        return theTopicName;
    }

    /**
     * Notifies the observers of any topic updates.
     *
     * @param message the message containing the topic update.
     * @return always <code>true</code>.
     */
    public boolean onMessage(Message message) {
        try {
            // Every Throwable from the helper, including an unrecognised notification type, is
            // logged and not passed on. As a result, one bad message does not reach the client's
            // dispatch.
            theHelper.notify(message);
        } catch (Throwable t) {
            theClient.logException(t);
        }
        // Returns true whether or not the message was handled.
        return true;
    }
}
