package com.dortaria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortaria.android.diffusion.DiffusionClient;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.push.PushServer;

/** Connecting, credentials, failover, pings, reconnect and close, and the connection's error paths. */
public class PushConnectionTest {
    private PushServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = new PushServer().start(0);
        server.addTopic("prices", "10");
        url = "dpt://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void credentialsAreSentInTheHandshakeAndRejectedOnesReachTheListener() throws Exception {
        server.setCredentialsCheck((user, password) -> "app-key".equals(user));
        Probe good = new Probe();
        DiffusionClient a = Probe.connect(good, new DiffusionClientCredentials("app-key", ""), url + "/prices");
        assertTrue(a.isConnected());
        assertEquals("10", Probe.text(good.message()));

        Probe bad = new Probe();
        DiffusionClient b = Probe.connect(bad, new DiffusionClientCredentials("guest", ""), url + "/prices");
        assertTrue(b.isConnected());
        bad.next("rejected");
        assertFalse(bad.untilPing(b).stream().anyMatch(e -> e instanceof Message));
        b.sendCredentials(new DiffusionClientCredentials("app-key", ""));
        b.subscribe("prices");
        assertEquals("10", Probe.text(bad.message()));
    }

    @Test
    public void connectsWithoutCredentialsToTheNextServerWhenTheFirstDoesNotAnswer() throws Exception {
        int silent;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent = s.getLocalPort();
        }
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, "dpt://127.0.0.1:" + silent, url);
        assertTrue(client.isConnected());
        assertEquals(server.port(), client.getConnectionDetails().getCurrentServerDetails().getUrl().getPortNumber());
        client.subscribe("prices");
        assertTrue(probe.message().isInitialTopicLoad());
    }

    @Test
    public void pingsGoBothWays() throws Exception {
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, url);
        long before = System.currentTimeMillis();
        client.ping();
        PingMessage answer = probe.next(PingMessage.class);
        assertTrue(Long.parseLong(answer.getTimestamp()) >= before);
        assertEquals(0, answer.getQueueSize());
        assertTrue(server.ping(client.getClientID(), 5000) >= 0);
    }

    @Test
    public void reconnectsWithItsClientIdAfterClosing() throws Exception {
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, url);
        client.subscribe("prices");
        probe.message();
        String id = client.getClientID();
        client.close();
        assertFalse(client.isConnected());
        probe.next("disconnected");
        server.updateTopic("prices", "11");

        client.reconnect();
        assertTrue(client.isConnected());
        assertTrue(client.isReconnected());
        assertEquals(id, client.getClientID());
        assertEquals("11", Probe.text(probe.message()));
        assertTrue(client.isConnected());
    }

    @Test
    public void aDeliberateCloseIsReportedOnceAndNeverFailedOver() throws Exception {
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, url);
        client.getConnectionDetails().setAutoFailover(true);
        probe.untilPing(client);
        client.close();
        List<Object> reports = new ArrayList<>();
        for (Object e; (e = probe.events.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
            reports.add(e);
        }
        assertEquals(List.of("disconnected"), reports);
        assertFalse(client.isConnected());
    }

    @Test
    public void badUrlsAndARefusedHandshakeReachErrorConnecting() throws Exception {
        assertThrows(MalformedURLException.class, () -> new URL("127.0.0.1:8766"));
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, "httpc://127.0.0.1:" + server.port());
        assertFalse(client.isConnected());
        assertTrue(probe.next("error").contains("Unsupported URL schema"));

        try (ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket s = refusing.accept()) {
                    InputStream in = s.getInputStream();
                    while (in.read() > 0) {
                        // up to the end of the connection request
                    }
                    s.getOutputStream().write(new byte[] {0x23, 4, 0x7f, 4});
                } catch (Exception e) {
                    // the test fails on the missing report
                }
            });
            answer.start();
            Probe refused = new Probe();
            DiffusionClient other = Probe.connect(refused, null, "dpt://127.0.0.1:" + refusing.getLocalPort());
            assertFalse(other.isConnected());
            assertTrue(refused.next("error").contains("Connection Failed Due To Server Error"));
        }
    }

    @Test
    public void aServerAbortOrAServerGoneMidReadEndsTheConnection() throws Exception {
        Probe aborted = new Probe();
        DiffusionClient a = Probe.connect(aborted, null, url);
        server.abort(a.getClientID());
        aborted.next("aborted");
        assertFalse(a.isConnected());

        Probe left = new Probe();
        DiffusionClient b = Probe.connect(left, null, url);
        server.stop();
        left.next("disconnected");
        assertFalse(b.isConnected());
    }
}
