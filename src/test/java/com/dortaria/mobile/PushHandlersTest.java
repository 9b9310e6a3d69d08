/*
 * Drives service, paged and topic-notify topics end to end against an in-process PushServer. Each
 * test registers a topic on the server, subscribes the client and takes the load message from the
 * probe. It then builds the matching handler from that load and checks what the probe records. The
 * probe yields whole messages, typed callbacks, or short text lines taken by their leading word
 * ("page", "add", "status"). probe.untilPing(client) both lets earlier requests settle and returns
 * the events that came meanwhile, so a test can show nothing more arrived. Every test gets a fresh
 * server, probe and client, and the server is stopped afterwards.
 */
package com.dortaria.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortaria.android.diffusion.DiffusionClient;
import com.dortaria.mobile.TopicNotifyTopicHandler.NotificationLevel;
import com.dortaria.mobile.TopicNotifyTopicHandler.SelectionMode;
import com.dortaria.mobile.enums.PageOption;
import com.dortaria.mobile.enums.ServiceErrorType;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.push.PushServer;

/** Service, paged and topic-notify topics through the library's handlers. */
public class PushHandlersTest {
    private PushServer server;
    private Probe probe;
    private DiffusionClient client;

    @Before
    public void connect() throws Exception {
        server = new PushServer().start(0);
        probe = new Probe();
        // The address is built from the port the started server reports, so it follows whatever
        // start(0) chose.
        client = Probe.connect(probe, null, "dpt://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void serviceRequestsReachTheServiceAndItsRepliesOrErrorsComeBack() throws Exception {
        // Any request type other than "echo" becomes a ServiceError with code "INV", which the
        // client reports as ServiceErrorType.INVALID. An echo reply carries the type "echoed", one
        // header naming the requesting client and the request's own data.
        server.addServiceTopic("mcs", "MCS", request -> {
            if (!request.type().equals("echo")) {
                throw new PushServer.ServiceError("INV", "unknown request " + request.type());
            }
            return new PushServer.Reply("echoed", List.of("from " + request.clientId()), request.data());
        });
        client.subscribe("mcs");
        Message load = probe.message();
        assertTrue(load.isServiceLoad());
        // The handler comes from the service load, whose service type "MCS" was fixed when the
        // topic was added.
        ServiceTopicHandler handler = client.createServiceTopicHandler(load, probe);
        assertEquals("MCS", handler.getServiceType());

        // request returns the id it made up, and the response is matched back to it by that id.
        String id = handler.request("echo", new TopicMessage("mcs", "hello"));
        ServiceTopicResponse response = probe.next(ServiceTopicResponse.class);
        assertEquals(id, response.getRequestId());
        assertEquals("echoed", response.getResponseType());
        assertEquals("hello", Probe.text(response.getResponseMessage()));
        assertArrayEquals(new String[] {"from " + client.getClientID()}, response.getResponseMessage().getHeaders());

        // "transfer" is not "echo", so the server throws; the error still carries this request's
        // id.
        String other = handler.request("transfer", new TopicMessage("mcs", "x"));
        ServiceTopicError error = probe.next(ServiceTopicError.class);
        assertEquals(other, error.getRequestId());
        assertEquals(ServiceErrorType.INVALID, error.getErrorType());
        assertEquals("unknown request transfer", error.getErrorMessage());

        // This overload sends the caller's own id instead of a generated one.
        handler.request("my-id-9", "echo", new TopicMessage("mcs", "own id"));
        response = probe.next(ServiceTopicResponse.class);
        assertEquals("my-id-9", response.getRequestId());
        assertEquals("own id", Probe.text(response.getResponseMessage()));
    }

    @Test
    public void pagedTopicsOpenPageFollowAddedAndUpdatedLinesAndClose() throws Exception {
        server.addPagedTopic("table", false);
        for (int i = 1; i <= 5; i++) {
            server.addLine("table", "l" + i);
        }
        client.subscribe("table");
        Message load = probe.message();
        assertTrue(load.isPagedLoad());
        PagedTopicHandler handler = client.createPagedTopicHandler(load, probe);

        // Page size 2 from page 1: five lines make ceil(5/2) = 3 pages, namely [l1, l2], [l3, l4]
        // and [l5].
        handler.open(2, 1);
        assertEquals("page 1/3 of 5: [l1, l2]", probe.next("page"));
        handler.page(PageOption.NEXT);
        assertEquals("page 2/3 of 5: [l3, l4]", probe.next("page"));
        handler.page(3);
        assertEquals("page 3/3 of 5: [l5]", probe.next("page"));
        // Lets the move to page 3 settle before the server's table changes.
        probe.untilPing(client);
        // Six lines still make 3 pages, and l6 falls on page 3 beside l5, so it comes as an "add"
        // to the page on show.
        server.addLine("table", "l6");
        assertEquals("add 3/3 of 6: [l6]", probe.next("add"));
        // Index 4 is the fifth line, l5, the first line of page 3, so the update is reported at
        // offset 0 of the page.
        server.updateLine("table", 4, "L5");
        assertEquals("update 0: [L5]", probe.next("update"));
        // Seven lines make 4 pages and l7 lands on page 4, which is not on show, so only a status
        // with the new counts comes.
        server.addLine("table", "l7");
        assertEquals("status 3/4 of 7", probe.next("status"));
        handler.page(PageOption.LAST);
        assertEquals("page 4/4 of 7: [l7]", probe.next("page"));

        handler.close();
        probe.untilPing(client);
        server.addLine("table", "l8");
        // After close, a new line produces no event at all.
        assertTrue(probe.untilPing(client).isEmpty());
    }

    @Test
    public void recordPagesCarryTheirFields() throws Exception {
        // Passing true makes lines into records of fields, which the page shows joined by '|'.
        server.addPagedTopic("grid", true);
        server.addLine("grid", "a", "1");
        server.addLine("grid", "b", "2");
        client.subscribe("grid");
        // Ten lines to a page, so both records fit on page 1 of 1.
        client.createPagedTopicHandler(probe.message(), probe).open(10, 1);
        assertEquals("page 1/1 of 2: [a|1, b|2]", probe.next("page"));
    }

    @Test
    public void topicNotifySelectionsHearOfAddedTopics() throws Exception {
        server.addNotifyTopic("notify");
        client.subscribe("notify");
        Message load = probe.message();
        assertTrue(load.isTopicNotifyLoad());
        TopicNotifyTopicHandler handler = client.createTopicNotifyTopicHandler(load, probe);
        // Full notification level, with update and removal notices both off.
        handler.setNotificationDetails(NotificationLevel.FULL, false, false);
        handler.select(SelectionMode.ADD, "games");
        probe.untilPing(client);

        server.addTopic("games/1", "x");
        // "other" falls outside the "games" selection, so only games/1 is announced.
        server.addTopic("other", "y");
        assertEquals("added games/1 SINGLE_VALUE {} null", probe.next("added"));
        assertFalse(probe.untilPing(client).stream().anyMatch(e -> String.valueOf(e).startsWith("added")));
    }

    @Test
    public void topicNotifySelectionsHearOfRemovalsAndUpdatesOnlyWhenTheyAskedForThem() throws Exception {
        for (String topic : new String[] {"games/1", "games/2", "games/3"}) {
            server.addTopic(topic, "x");
        }
        server.addNotifyTopic("notify");
        client.subscribe("notify");
        TopicNotifyTopicHandler handler = client.createTopicNotifyTopicHandler(probe.message(), probe);
        // The second flag turns on update notices and the third removal notices, as the two checks
        // below show.
        handler.setNotificationDetails(NotificationLevel.NONE, true, false);
        assertTrue(handler.isNotifyingUpdate());
        assertFalse(handler.isNotifyingRemoval());
        handler.select(SelectionMode.ADD, "games");
        probe.untilPing(client);

        // Removal notices are off, so this deletion goes unreported, while the property change is
        // reported; the server's "LOC" arrives as LOCKABLE.
        server.deleteTopic("games/1");
        server.updateTopicProperties("games/2", "LOC", "true");
        assertEquals(List.of("updated games/2 {LOCKABLE=true}"), probe.untilPing(client));

        handler.setNotificationDetails(NotificationLevel.NONE, false, true);
        // Lets the new details reach the server before the next changes.
        probe.untilPing(client);
        server.updateTopicProperties("games/2", "LOC", "false");
        server.deleteTopic("games/3");
        assertEquals(List.of("removed games/3"), probe.untilPing(client));
    }

    @Test
    public void aStatusNotificationMarksThePageDirty() throws Exception {
        server.addPagedTopic("table", false);
        server.addLine("table", "l1");
        client.subscribe("table");
        // One line to a page, so l2 goes on page 2, not on show; only a status comes, and it marks
        // the shown page dirty.
        client.createPagedTopicHandler(probe.message(), probe).open(1, 1);
        assertEquals("page 1/1 of 1: [l1]", probe.next("page"));
        server.addLine("table", "l2");
        assertEquals("status 1/2 of 2", probe.next("status"));
        assertTrue(probe.lastStatus.isDirty());
    }
}
