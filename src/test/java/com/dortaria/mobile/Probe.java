/*
 * Collects every callback of the push client into one blocking queue, in arrival order. Plain
 * reports become short strings such as "connected" or "status 1/3 of 25", while messages, pings
 * and service replies go in as the objects themselves. connect builds a client that reports its
 * connection and topic status to this probe, and listener adds topic listeners that report to the
 * same queue. Tests read with next, next(type) or next(prefix), each waiting at most five seconds
 * for every report; the typed and prefixed forms drop the reports they pass over, so those cannot
 * be read later.
 */
package com.dortaria.mobile;

import static org.junit.Assert.assertNotNull;

import com.dortaria.android.diffusion.DiffusionClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A caller of the push library: records, in order, what the library reports to its listeners so a
 * test can wait (boundedly) for each report.
 */
final class Probe implements DiffusionConnectionListener, DiffusionTopicStatusListener,
        ServiceTopicListener, PagedTopicListener, TopicNotifyTopicListener {
    /**
     * Written on the client's threads and read on the test thread; the queue has no capacity
     * limit, so add never blocks.
     */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /** The page status of the last statusChanged report. */
    volatile PageStatus lastStatus;

    /** Connects a new client to the servers in turn (cascading) and returns it. */
    static DiffusionClient connect(Probe probe, DiffusionClientCredentials credentials, String... urls)
            throws MalformedURLException {
        ServerDetails[] servers = new ServerDetails[urls.length];
        for (int i = 0; i < urls.length; i++) {
            servers[i] = new ServerDetails(new URL(urls[i]));
        }
        ConnectionDetails details = new ConnectionDetails(servers);
        // With cascade on, the client tries the servers in the given order until one connects.
        details.setCascade(true);
        DiffusionClient client = new DiffusionClient();
        client.setConnectionDetails(details);
        client.setConnectionListener(probe);
        client.setTopicStatusListener(probe);
        // A null credentials argument leaves the client without any credentials.
        if (credentials != null) {
            client.setCredentials(credentials);
        }
        client.connect();
        return client;
    }

    static String text(Message message) {
        // Decodes the whole byte payload as UTF-8.
        return new String(message.asBytes(), StandardCharsets.UTF_8);
    }

    /** A topic listener that reports "listener <kind> <text>" for its topic and consumes it. */
    TopicListener listener(final String topic) {
        return new TopicListener() {
            public String getTopic() {
                return topic;
            }

            public boolean onMessage(Message m) {
                // An initial load wins over a delta: a topic's first value "10" is reported as
                // "listener load 10".
                events.add("listener " + (m.isInitialTopicLoad() ? "load " : m.isDeltaMessage() ? "delta " : "other ") + text(m));
                return true;
            }
        };
    }

    Object next() throws InterruptedException {
        // poll returns null after five seconds without a report, which fails the test through
        // assertNotNull instead of letting it hang.
        Object event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report from the library in time", event);
        return event;
    }

    /** The next report of this type, skipping others. */
    <T> T next(Class<T> type) throws InterruptedException {
        // Each pass takes a report through next, so a search that never matches still ends in the
        // five-second failure.
        for (Object event = next(); ; event = next()) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
    }

    /** The next text report starting with prefix, skipping others. */
    String next(String prefix) throws InterruptedException {
        for (Object event = next(); ; event = next()) {
            if (event instanceof String && ((String) event).startsWith(prefix)) {
                return (String) event;
            }
        }
    }

    Message message() throws InterruptedException {
        return next(Message.class);
    }

    /** Pings through the server and returns every report that came before the answer. */
    List<Object> untilPing(DiffusionClient client) throws Exception {
        client.ping();
        List<Object> before = new ArrayList<>();
        // Returns the reports queued before the ping answer, including ones from before the ping
        // was sent; the answer itself is consumed.
        for (Object event = next(); !(event instanceof PingMessage); event = next()) {
            before.add(event);
        }
        return before;
    }

    public void onMessage(Message msg) {
        events.add(msg);
    }

    public void connected(ServerDetails svrDtls) {
        events.add("connected");
    }

    public void disconnected(ServerDetails svrDtls) {
        events.add("disconnected");
    }

    public void errorConnecting(Exception ex) {
        events.add("error " + ex);
    }

    public void connectionAborted(ServerDetails svrDtls) {
        events.add("aborted");
    }

    public void onPingMessage(PingMessage msg) {
        events.add(msg);
    }

    public void onServerRejectedCredentials(ServerDetails svrDtls) {
        events.add("rejected");
    }

    public void onMessageNotAcknowledged(TopicMessage topicMsg) {
        events.add("not acknowledged " + topicMsg.asString());
    }

    /**
     * This and onConnectionDetailsAcquired record nothing, so tests cannot wait for these events.
     */
    public void onConnectionSequenceExhausted() {
    }

    public void onConnectionDetailsAcquired(ServerDetails svrDtls) {
    }

    public void topicDeleted(String topicName) {
        events.add("deleted " + topicName);
    }

    public void serviceResponse(ServiceTopicResponse response) {
        events.add(response);
    }

    public void serviceError(ServiceTopicError error) {
        events.add(error);
    }

    public void statusChanged(PagedTopicHandler handler, PageStatus status) {
        lastStatus = status;
        // lastStatus is set before the report is queued, so a test that has just read the report
        // sees this status.
        events.add("status " + page(status));
    }

    public void add(PagedTopicHandler handler, PageStatus status, Lines lines) {
        events.add("add " + page(status) + ": " + text(lines));
    }

    public void update(PagedTopicHandler handler, PageStatus status, int lineNumber, Lines lines) {
        // Update reports carry only the line number and the lines, not the page status.
        events.add("update " + lineNumber + ": " + text(lines));
    }

    public void page(PagedTopicHandler handler, PageStatus status, Lines lines) {
        events.add("page " + page(status) + ": " + text(lines));
    }

    /** String lines as [a, b]; record lines as [field|field, ...]. */
    private static String text(Lines lines) {
        if (lines.isString()) {
            return Arrays.toString(lines.lines());
        }
        List<String> records = new ArrayList<>();
        for (Record r : lines.records()) {
            // Each record's fields are joined with "|": records (a, b) and (c) give "[a|b, c]".
            records.add(String.join("|", Arrays.asList(r.getFields()).toArray(new String[0])));
        }
        return records.toString();
    }

    private static String page(PageStatus s) {
        // Current page, last page and total line count: page 2 of a last page 5 with 40 lines in
        // all reads "2/5 of 40".
        return s.getCurrentPage() + "/" + s.getLastPage() + " of " + s.getTotalNumberOfLines();
    }

    public void topicAdded(String name, TopicDefinition td) {
        events.add("added " + name + " " + td.getType() + " " + td.getProperties() + " " + td.getMetadata());
    }

    public void topicRemoved(String name) {
        events.add("removed " + name);
    }

    public void topicUpdated(String name, Hashtable properties) {
        events.add("updated " + name + " " + properties);
    }
}
