/*
 * Exercises plain topics through a DiffusionClient connected to an in-process PushServer. Before
 * each test the server starts with "prices" (state "10") and an empty "chat". The address of its
 * port is kept so tests can connect to it, some appending a slash and topic names to subscribe
 * while connecting. Those first loads are taken from the probe and dropped before the test proper.
 * Tests cover loads and deltas through a topic listener, sending between two clients, fetch,
 * acknowledgements both ways, compression, fragments and message recycling in MessageFactory.
 * Every callback lands in a Probe, from which tests take events in arrival order.
 */
package com.dortaria.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortaria.android.diffusion.DiffusionClient;
import com.dortaria.mobile.enums.EncodingValue;
import com.dortaria.mobile.enums.MessageType;
import com.dortaria.mobile.internal.MessageFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.push.PushServer;

/** Subscriptions, sending, fetching, acknowledgements, compression and fragments. */
public class PushTopicsTest {
    private PushServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = new PushServer().start(0);
        server.addTopic("prices", "10");
        server.addTopic("chat", "");
        url = "dpt://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void subscribersGetTheLoadThenDeltasUntilUnsubscribedAndHearOfDeletedTopics() throws Exception {
        // Added only here, so the other tests don't see it.
        server.addTopic("news", "n0");
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, url);
        // Messages for "prices" reach the probe as "listener" lines, while other topics still
        // arrive as messages, like "news" below.
        client.addTopicListener(probe.listener("prices"));
        client.subscribe("prices");
        assertEquals("listener load 10", probe.next("listener"));
        server.updateTopic("prices", "11");
        assertEquals("listener delta 11", probe.next("listener"));
        client.subscribe("news");
        assertEquals("n0", Probe.text(probe.message()));

        client.unsubscribe("prices");
        // Lets the unsubscription reach the server before the next update, which must then produce
        // no listener line.
        probe.untilPing(client);
        server.updateTopic("prices", "12");
        assertFalse(probe.untilPing(client).stream().anyMatch(e -> String.valueOf(e).startsWith("listener")));

        server.deleteTopic("news");
        // Deleting a subscribed topic is reported by name and doesn't drop the connection.
        assertEquals("deleted news", probe.next("deleted"));
        assertTrue(client.isConnected());
    }

    @Test
    public void messagesSentToATopicReachItsOtherSubscribersWithRecordsAndHeaders() throws Exception {
        Probe a = new Probe(), b = new Probe();
        // Both clients subscribe to "chat" while connecting, and the two loads are taken off
        // first.
        DiffusionClient sender = Probe.connect(a, null, url + "/chat");
        DiffusionClient receiver = Probe.connect(b, null, url + "/chat");
        a.message();
        b.message();

        sender.send("chat", "hello");
        assertEquals("hello", Probe.text(b.message()));
        // Two records of different lengths plus one user header; the receiver gets them back as a
        // delta with the same structure.
        TopicMessage records = new TopicMessage("chat");
        records.putRecord(new String[] {"x", "y"});
        records.putRecord(new String[] {"z"});
        records.addUserHeader("h1");
        sender.sendTopicMessage(records);
        Message got = b.message();
        assertTrue(got.isDeltaMessage());
        assertArrayEquals(new String[] {"h1"}, got.getHeaders());
        assertEquals(2, got.getNumberOfRecords());
        assertArrayEquals(new Object[] {"x", "y"}, got.getRecords()[0].getFields());
        sender.sendMessage(new TopicMessage("chat", "third"), MessageType.DELTA_MESSAGE);
        assertEquals("third", Probe.text(b.message()));
        // The sender never gets its own messages back.
        assertFalse(a.untilPing(sender).stream().anyMatch(e -> e instanceof Message));
        assertTrue(receiver.isConnected());
    }

    @Test
    public void fetchReturnsTheCurrentStateWithTheRequestHeaders() throws Exception {
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, url);
        // Fetching returns the current state without subscribing: neither a load nor a delta, and
        // with no headers unless the request had some.
        client.fetch("prices");
        Message plain = probe.message();
        assertFalse(plain.isInitialTopicLoad() || plain.isDeltaMessage());
        assertEquals("prices", plain.getTopic());
        assertEquals("10", Probe.text(plain));
        assertEquals(0, plain.getNumberOfHeaders());
        client.fetch("prices", new String[] {"q1", "q2"});
        Message withHeaders = probe.message();
        assertArrayEquals(new String[] {"q1", "q2"}, withHeaders.getHeaders());
        assertEquals("10", Probe.text(withHeaders));
    }

    @Test
    public void messagesAreAcknowledgedBothWaysAndUnacknowledgedOnesReported() throws Exception {
        Probe a = new Probe(), b = new Probe();
        DiffusionClient sender = Probe.connect(a, null, url);
        // Only the second client is subscribed to "chat"; the sender is not.
        Probe.connect(b, null, url + "/chat");
        b.message();

        TopicMessage delivered = new TopicMessage("chat", "acked");
        delivered.setAckRequired(2000);
        sender.sendTopicMessage(delivered);
        // No topic of that name exists, so nothing acknowledges this one and the sender's probe
        // reports it.
        TopicMessage dropped = new TopicMessage("no-such-topic", "lost");
        dropped.setAckRequired(2500);
        sender.sendTopicMessage(dropped);
        assertEquals("acked", Probe.text(b.message()));
        // the first one would be reported first had it not been acknowledged
        assertEquals("not acknowledged lost", a.next("not acknowledged"));

        // The count is 1 because the subscribed client acknowledged on its own, whereas the next
        // test, with automatic acks off, gets 0.
        assertEquals(1, server.updateTopic("chat", "please ack", 5000));
        Message asked = b.message();
        assertTrue(asked.isDeltaMessage());
        assertEquals("please ack", Probe.text(asked));
    }

    @Test
    public void autoAckTurnedOffBeforeConnectingLeavesTheAckToTheCaller() throws Exception {
        Probe probe = new Probe();
        // Built by hand rather than through Probe.connect, because setAutoAck(false) has to come
        // before connect().
        DiffusionClient client = new DiffusionClient();
        client.setConnectionDetails(new ConnectionDetails(new ServerDetails(new URL(url + "/chat"))));
        client.setConnectionListener(probe);
        client.setAutoAck(false);
        client.connect();
        probe.message();

        // Nothing acknowledges in time, yet the message still arrives flagged as needing an ack.
        assertEquals(0, server.updateTopic("chat", "ack it yourself", 500));
        Message asked = probe.message();
        assertTrue(asked.getAckRequired());
        assertEquals("ack it yourself", Probe.text(asked));
    }

    @Test
    public void compressedMessagesAndFragmentedLoadsArriveWhole() throws Exception {
        StringBuilder big = new StringBuilder();
        // Over 40000 characters, so the load of "big" comes in fragments that the client must
        // join.
        while (big.length() < 40000) {
            big.append("line ").append(big.length()).append('\n');
        }
        server.addTopic("big", big.toString());
        Probe a = new Probe(), b = new Probe();
        DiffusionClient sender = Probe.connect(a, null, url);
        Probe.connect(b, null, url + "/chat,big");
        // Drops the "chat" load; the next message is the whole load of "big".
        b.message();
        assertEquals(big.toString(), Probe.text(b.message()));

        TopicMessage compressed = new TopicMessage("chat", "squeezed " + big.substring(0, 500));
        // The sender compresses and the receiver gets the plain text back.
        compressed.setEncoding(EncodingValue.COMPRESSED);
        sender.sendTopicMessage(compressed);
        assertEquals("squeezed " + big.substring(0, 500), Probe.text(b.message()));
    }

    @Test
    public void fragmentedMessagesAskingForAnAckArriveWholeAndAreAcknowledged() throws Exception {
        StringBuilder big = new StringBuilder();
        while (big.length() < 40000) {
            big.append("line ").append(big.length()).append('\n');
        }
        Probe probe = new Probe();
        Probe.connect(probe, null, url + "/chat");
        probe.message();
        // A fragmented delta that asks for an ack is joined whole and acknowledged, hence the
        // count of 1.
        assertEquals(1, server.updateTopic("chat", big.toString(), 5000));
        Message whole = probe.message();
        assertTrue(whole.isDeltaMessage());
        assertEquals(big.toString(), Probe.text(whole));
    }

    @Test
    public void aRecycledMessageDoesNotKeepTheAckOfTheMessageBefore() {
        byte[] delta = {0x15, 0, 'c', 'h', 'a', 't', 1, 'x'};
        // Both messages are made from the same bytes, and an ack set on the first must not carry
        // over to the second.
        Message first = MessageFactory.create(delta, true);
        first.setAckRequired(1000);
        Message second = MessageFactory.create(delta, true);
        assertFalse(second.getAckRequired());
        assertNull(second.getAckID());
        assertEquals(0, second.getAckTimeout());
    }
}
