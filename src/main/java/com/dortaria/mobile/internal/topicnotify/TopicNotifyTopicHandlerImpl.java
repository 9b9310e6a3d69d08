/*
 * Handles one topic-notify topic for a client connection, both sending commands to it and turning
 * its notifications into listener calls. The constructor checks the load message, keeps its topic
 * name and registers the handler as a topic listener on the connection. setNotificationDetails and
 * select build command messages whose user headers are a command code followed by its parameters,
 * addressed to the topic and sent as COMMAND messages. onMessage passes each message to
 * handleTopicMessage, which dispatches delta messages by their first header to add, remove or
 * update handlers; these read the affected topic name from the second header and call the
 * listener. Exceptions from parsing or from the listener are logged through the connection rather
 * than thrown back to the caller.
 */
package com.dortaria.mobile.internal.topicnotify;

import com.dortaria.mobile.APIException;
import com.dortaria.mobile.AbstractDiffusionClient;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.TopicDefinition;
import com.dortaria.mobile.TopicListener;
import com.dortaria.mobile.TopicMessage;
import com.dortaria.mobile.TopicNotifyTopicHandler;
import com.dortaria.mobile.TopicNotifyTopicListener;
import com.dortaria.mobile.enums.Enum;
import com.dortaria.mobile.enums.MessageType;

import java.util.Hashtable;
import java.util.Vector;

/**
 * @exclude.
 * Implementation of a 'Topic Notify' Topic Handler
 */
public final class TopicNotifyTopicHandlerImpl
    implements TopicNotifyTopicHandler, TopicListener
{

    private final TopicNotifyTopicListener theListener;
    private final String theTopicName;
    private final AbstractDiffusionClient theConnection;
    /**
     * Owned by this handler and shared across all of its add notifications, so metadata sent once
     * as XML can be referred to by name in later notifications.
     */
    private final Hashtable theMetadataCache = new Hashtable();

    /**
     * These defaults hold until setNotificationDetails is called; afterwards they mirror the
     * values last sent, not any reply from the server.
     */
    private NotificationLevel theNotificationLevel = NotificationLevel.MINIMUM;
    private boolean thisNotifiesDeletions = false;
    private boolean thisNotifiesUpdates = false;

    /**
     * @exclude
     * Creates an instance
     * @param connection the DiffusionClient connection used to communicate with the server
     * @param loadMessage the Topic Notify load message
     * @param listener a listener for topic notifications
     */
    public TopicNotifyTopicHandlerImpl(AbstractDiffusionClient connection,
        final Message loadMessage, final TopicNotifyTopicListener listener)
        throws APIException
    {
        // Connection and listener are assigned before the checks because final fields must be set;
        // the listener is still validated below.
        theConnection = connection;
        theListener = listener;

        if (loadMessage == null)
        {
            throw new APIException("Load message must be specified");
        }
        if (!loadMessage.isTopicNotifyLoad())
        {
            throw new APIException("The supplied message is not a Topic Notify load");
        }
        if (listener == null)
        {
            throw new APIException("Listener not supplied");
        }

        theTopicName = loadMessage.getTopic();

        // Registration is the last step, so a constructor that throws never leaves this handler
        // attached to the connection.
        theConnection.addTopicListener(this);
    }

    public AbstractDiffusionClient getConnection()
    {
        return theConnection;
    }

    public void setNotificationDetails(NotificationLevel addLevel, boolean notifyUpdate, boolean notifyRemoval)
        throws APIException
    {
        if (addLevel == null)
        {
            throw new APIException("level not supplied");
        }

        // Parameters follow the protocol order of level code, a fixed "true", the removal flag,
        // then the update flag, which is the reverse of this method's argument order; for example
        // (level, true, false) gives headers L, code, "true", "false", "true".
        final TopicMessage message =
            createCommandMessage(TopicNotifyIO.LEVEL_COMMAND,
                new String[]{addLevel.getCode(), "true", "" + notifyRemoval, "" + notifyUpdate});

        // State is updated before sending, so if sendMessage throws, the getters already report
        // the new settings.
        theNotificationLevel = addLevel;
        thisNotifiesDeletions = notifyRemoval;
        thisNotifiesUpdates = notifyUpdate;

        theConnection.sendMessage(message, MessageType.COMMAND);
    }

    public boolean isNotifyingRemoval()
    {
        return thisNotifiesDeletions;
    }

    public boolean isNotifyingUpdate()
    {
        return thisNotifiesUpdates;
    }

    public NotificationLevel getNotificationLevel()
    {
        return theNotificationLevel;
    }

    public void select(SelectionMode mode, String selections)
        throws APIException
    {
        if (mode == null)
        {
            throw new APIException("No mode specified");
        }

        String topics;
        // CLEAR always sends an empty topic string and ignores selections; any other mode with
        // null or empty selections sends nothing and returns quietly.
        if (mode == SelectionMode.CLEAR)
        {
            topics = "";
        }
        else
        {
            if (selections == null || selections.length() == 0)
            {
                return;
            }
            topics = selections;
        }

        TopicMessage message =
            createCommandMessage(TopicNotifyIO.SELECT_COMMAND, new String[]{mode.getCode(), topics});
        theConnection.sendMessage(message, MessageType.COMMAND);
    }

    private TopicMessage createCommandMessage(String command, String[] parameters)
        throws APIException
    {
        TopicMessage result = new TopicMessage(theTopicName);

        // The command becomes the first header and the parameters follow in their given order.
        Vector paramVec = new Vector(parameters.length);
        paramVec.addElement(command);
        for (int i = 0; i < parameters.length; i++)
        {
            paramVec.addElement(parameters[i]);
        }
        result.setUserHeaders(paramVec);

        return result;
    }

    public boolean handleTopicMessage(AbstractDiffusionClient source, Message message)
        throws APIException
    {
        // Non-delta messages are ignored, and true is returned whatever the message type.
        if (message.isDeltaMessage())
        {
            // Check what kind of notification message we have been given
            String messageType = message.getHeaders()[0];
            if (messageType.equals(TopicNotifyIO.ADD_NOTIFICATION_TYPE))
            {
                handleAddNotification(message);
            }
            else if (messageType.equals(TopicNotifyIO.REMOVE_NOTIFICATION_TYPE))
            {
                handleRemoveNotification(message);
            }
            else if (messageType.equals(TopicNotifyIO.UPDATE_NOTIFICATION_TYPE))
            {
                handleUpdateNotification(message);
            }
            else
            {
                // An unknown type is logged rather than thrown, so one bad notification does not
                // stop later ones from being processed.
                theConnection.logException(new Exception("Unrecognised notification type " + messageType));
            }
        }

        return true;
    }

    private void handleAddNotification(Message message)
    {
        String topicName = message.getHeaders()[1];
        // Throwable is caught so that parse failures and listener errors alike are logged instead
        // of escaping into the connection.
        try
        {
            TopicDefinition topicDefinition =
                TopicNotifyIO.parseNotification(message, theMetadataCache);
            theListener.topicAdded(topicName, topicDefinition);
        }
        catch (Throwable ex)
        {
            theConnection.logException(ex);
        }
    }

    private void handleRemoveNotification(Message message) throws APIException
    {
        String topicName = message.getHeaders()[1];
        try
        {
            theListener.topicRemoved(topicName);
        }
        catch (Throwable ex)
        {
            theConnection.logException(ex);
        }
    }

    private void handleUpdateNotification(Message message) throws APIException
    {
        String topicName = message.getHeaders()[1];
        // Parsing sits outside the try block, so a malformed update throws APIException up to
        // onMessage, which logs it; only listener errors are caught here.
        Hashtable properties = TopicNotifyIO.parseUpdateNotification(message);
        try
        {
            theListener.topicUpdated(topicName, properties);
        }
        catch (Throwable ex)
        {
            theConnection.logException(ex);
        }
    }

    public String getTopic()
    {
        return theTopicName;
    }

    /**
     * Every message passed here is dispatched by its notification type.
     */
    public boolean onMessage(Message message)
    {
        // Only delta messages are dispatched; an APIException is logged and the method still
        // returns true.
        try
        {
            return handleTopicMessage(theConnection, message);
        }
        catch (APIException ex)
        {
            theConnection.logException(ex);
            return true;
        }
    }

    /**
     * @exclude.
     */
    public static class MetadataType extends Enum
    {
        /**
         * Each code is the single character expected in the first field of a metadata record.
         */
        public final static char XML_T = 'X';
        public final static char REFERENCE_T = 'R';
        public final static char NONE_T = 'N';

        /**
         * These must be declared before the constants because static fields initialise in textual
         * order; below them, the constructors would receive a null vector.
         */
        private static final Vector values = new Vector(3);
        private static int ordinal = 0;

        public final static MetadataType XML =
            new MetadataType(values, "XML", ordinal++, XML_T);
        public final static MetadataType REFERENCE =
            new MetadataType(values, "REFERENCE", ordinal++, REFERENCE_T);
        public final static MetadataType NONE =
            new MetadataType(values, "NONE", ordinal++, NONE_T);

        private final static Hashtable theCodeToEnum = new Hashtable();

        /**
         * Runs after the three constants exist, keying each by its code as a one-character string,
         * so fromCode("R") returns REFERENCE and any other string returns null.
         */
        static
        {
            for (int i = 0; i < values.size(); i++)
            {
                final MetadataType type = (MetadataType)values.elementAt(i);
                theCodeToEnum.put("" + type.getCode(), type);
            }
        }

        public static MetadataType fromCode(String code)
        {
            return (MetadataType)theCodeToEnum.get(code);
        }

        private final char theCode;

        private MetadataType(Vector values, String name, int ordinal, char code)
        {
            super(values, name, ordinal);
            theCode = code;
        }

        char getCode()
        {
            return theCode;
        }
    }
}
