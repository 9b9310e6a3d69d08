/*
 * Runs the push client against a PushServer that is started on a free port before each test and
 * stopped after it, with the topic "prices" holding "10". Each test connects through Probe, checks
 * isConnected and related getters right after connect returns, and then waits for the reports the
 * client's listeners queue. Tests that need a broken peer open their own loopback ServerSocket and
 * answer the connection request with fixed bytes from a helper thread. They then look for text in
 * the probe's "error" report.
 */
package com.dortaria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortaria.android.diffusion.DiffusionClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
        // Port 0 lets the system choose a free port, which is read back through server.port().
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
        // Only the user name "app-key" passes; the password is not looked at.
        server.setCredentialsCheck((user, password) -> "app-key".equals(user));
        Probe good = new Probe();
        DiffusionClient a = Probe.connect(good, new DiffusionClientCredentials("app-key", ""), url + "/prices");
        assertTrue(a.isConnected());
        // The value arrives with no subscribe call; the topic is named only in the connection URL.
        assertEquals("10", Probe.text(good.message()));

        Probe bad = new Probe();
        DiffusionClient b = Probe.connect(bad, new DiffusionClientCredentials("guest", ""), url + "/prices");
        // A rejected client stays connected; the rejection comes only as a report.
        assertTrue(b.isConnected());
        bad.next("rejected");
        // Every report before the ping answer is checked, so no topic message arrived while the
        // credentials stood rejected.
        assertFalse(bad.untilPing(b).stream().anyMatch(e -> e instanceof Message));
        // After accepted credentials are sent on the same connection, a subscribe now gets the
        // value.
        b.sendCredentials(new DiffusionClientCredentials("app-key", ""));
        b.subscribe("prices");
        assertEquals("10", Probe.text(bad.message()));
    }

    @Test
    public void connectsWithoutCredentialsToTheNextServerWhenTheFirstDoesNotAnswer() throws Exception {
        int silent;
        // The socket is closed when the block ends, so nothing listens on the port when the client
        // tries it first.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent = s.getLocalPort();
        }
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, "dpt://127.0.0.1:" + silent, url);
        assertTrue(client.isConnected());
        // The current server details name the second URL, the one the client moved on to.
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
        // The timestamp is read as epoch milliseconds and must not be earlier than the time taken
        // just before the ping.
        assertTrue(Long.parseLong(answer.getTimestamp()) >= before);
        assertEquals(0, answer.getQueueSize());
        // The server pings the client by its id with a 5000 ms limit, and the test needs a result
        // of at least 0.
        assertTrue(server.ping(client.getClientID(), 5000) >= 0);
    }

    @Test
    public void reconnectsWithItsClientIdAfterClosing() throws Exception {
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, url);
        client.subscribe("prices");
        // Consumes the initial "10", so the next message read is the later value.
        probe.message();
        String id = client.getClientID();
        client.close();
        assertFalse(client.isConnected());
        // Waiting for the disconnect ensures that the update below happens while the client is
        // away.
        probe.next("disconnected");
        server.updateTopic("prices", "11");

        client.reconnect();
        assertTrue(client.isConnected());
        assertTrue(client.isReconnected());
        assertEquals(id, client.getClientID());
        // The client receives the value set while it was away, without a new subscribe call.
        assertEquals("11", Probe.text(probe.message()));
        assertTrue(client.isConnected());
    }

    @Test
    public void aDeliberateCloseIsReportedOnceAndNeverFailedOver() throws Exception {
        Probe probe = new Probe();
        DiffusionClient client = Probe.connect(probe, null, url);
        // Auto failover is on, so the test shows that close does not trigger it.
        client.getConnectionDetails().setAutoFailover(true);
        // Drains the connect report and proves the connection works before close, so only the
        // reports close causes are gathered below.
        probe.untilPing(client);
        client.close();
        List<Object> reports = new ArrayList<>();
        // Keeps reading until 500 ms pass without a report; the list then holds everything close
        // produced.
        for (Object e; (e = probe.events.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
            reports.add(e);
        }
        assertEquals(List.of("disconnected"), reports);
        assertFalse(client.isConnected());
    }

    @Test
    public void badUrlsAndARefusedHandshakeReachErrorConnecting() throws Exception {
        // A URL without a scheme is rejected when it is built, before any client exists.
        assertThrows(MalformedURLException.class, () -> new URL("127.0.0.1:8766"));
        Probe probe = new Probe();
        // An unknown scheme fails inside connect, which then leaves the client unconnected.
        DiffusionClient client = Probe.connect(probe, null, "httpc://127.0.0.1:" + server.port());
        assertFalse(client.isConnected());
        assertTrue(probe.next("error").contains("Unsupported URL schema"));

        try (ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket s = refusing.accept()) {
                    InputStream in = s.getInputStream();
                    // read returns -1 at end of stream and 0 for a zero byte, so the loop stops at
                    // the first zero byte or when the client closes.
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
            // The client takes the fake server's reply as a refusal: it stays unconnected, and its
            // error report names a server error.
            assertFalse(other.isConnected());
            assertTrue(refused.next("error").contains("Connection Failed Due To Server Error"));
        }
    }

    @Test
    public void aServerAbortOrAServerGoneMidReadEndsTheConnection() throws Exception {
        Probe aborted = new Probe();
        DiffusionClient a = Probe.connect(aborted, null, url);
        // The server ends this client's connection by its id; the client reports "aborted", not
        // "disconnected".
        server.abort(a.getClientID());
        aborted.next("aborted");
        assertFalse(a.isConnected());

        Probe left = new Probe();
        DiffusionClient b = Probe.connect(left, null, url);
        // Stopping the server while the client reads produces a plain disconnect report.
        server.stop();
        left.next("disconnected");
        assertFalse(b.isConnected());
    }

    /**
     * The timeout ends the test if the client keeps waiting on the closed handshake.
     */
    @Test(timeout = 20000)
    public void aServerGoneDuringTheHandshakeReachesErrorConnecting() throws Exception {
        try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket s = closing.accept()) {
                    InputStream in = s.getInputStream();
                    while (in.read() > 0) {
                        // up to the end of the connection request
                    }
                    // The socket closes right after these bytes as the try block ends, so the
                    // client meets end of stream before it is connected.
                    s.getOutputStream().write(new byte[] {0x23, 4, 0x64, 4, 'c', '1'});
                } catch (Exception e) {
                    // the test fails on the missing report
                }
            });
            answer.start();
            Probe probe = new Probe();
            DiffusionClient client = Probe.connect(probe, null, "dpt://127.0.0.1:" + closing.getLocalPort());
            assertFalse(client.isConnected());
            assertTrue(probe.next("error").contains("EOFException"));
        }
    }

    @Test
    public void aFailedConnectLeavesNoAckTimerThreadRunning() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        // A snapshot of the live threads, so that only threads started by the connect attempt are
        // checked below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Probe probe = new Probe();
        // Both servers fail: nothing listens on the first, and the second has an unsupported
        // scheme.
        Probe.connect(probe, null, "dpt://127.0.0.1:" + closed, "httpc://127.0.0.1:" + closed);
        probe.next("error");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" plus a number unless it is given a name;
            // each such new thread must end within five seconds.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                t.join(5000);
                assertFalse(t.getName() + " still runs", t.isAlive());
            }
        }
    }

    /** A PKCS12 key store (password "secret"): an EC key and its self-signed certificate for other.example. */
    private static final String OTHER_HOST_KEYS =
            "MIIEDgIBAzCCA7gGCSqGSIb3DQEHAaCCA6kEggOlMIIDoTCCASgGCSqGSIb3DQEHAaCCARkEggEVMIIBETCCAQ0GCyqGSIb3DQEM"
            + "CgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQdAow/WEo0yJXPPvIOwDTWQr11XQICJxACASAwDAYIKoZI"
            + "hvcNAgkFADAdBglghkgBZQMEASoEENBn2cqbMpWyjfMbw3FY874EUCkklaMwbKOQFXpvNNN3klXtxvZiHy12kOVHjPKQzPfyazFN"
            + "+NkUV1Ehv3U4Xk2FNCcLdaJ4E4U8LA815SdVvS4NgpBvASmombOm6GC4dvxDMT4wGQYJKoZIhvcNAQkUMQweCgBvAHQAaABlAHIw"
            + "IQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzM5NDQ2ODcwNDCCAnEGCSqGSIb3DQEHBqCCAmIwggJeAgEAMIICVwYJKoZIhvcNAQcB"
            + "MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBTpaegHcC1B96uot128Luw6EtrB8AICJxACASAwDAYIKoZIhvcNAgkFADAd"
            + "BglghkgBZQMEASoEEJvC4MTiW5DzbjZv+FzGkw+AggHgaYS3NxWYeykrMZV8WkTE8tsM7Jy3pDl445N7hcEq7dwXTO9jZweKKmZ2"
            + "ZNyB/czZfYRiY19CFw6OiG/PM2vR84vuseUpWkYp9G+Q3Vf5o2s+jhjBXXIGICm8SirquBUpJDWLWRtFV5LwkXTwmaXkk5YFG6Fx"
            + "APEFh58rKp7bvSxfcborPMsjREXfSwhY6vyObp2aHYWDgRkvGOSueqEM89A228STp3ApeGYXH1pn1g9ikZvItDATzcZTdZc9SMZG"
            + "2hisYQj4CmTheCgdI8yw9bcX9g0tAKFx6sLL5FZRWkzILfeB6XBsfa1MAXeFLhwhR4Q3rME6Lyl//ECaB2942l5FpwQuXDGSor7C"
            + "7/Xfv0bM+ZuWjQUlT1ADxPlbp8ynWG77Fl/WOnQeOuJcRepEN41US6/8Sj+C4YvyzSQb80MYN3UOopCV95qxCjd8ToKoWrIaNdCu"
            + "d4fRPez67mvyZFMkIajCv0GaXz0A2bGE3ltrTCrpWpV2C2a+o3feULyzXrcQjixR8y7/ukPM0m/3m4S3lVZ0/weINFNC17VmuXqG"
            + "qy1/TuZePlHUnWyf1Sn8yNFgeYmRPoEytH1pY58RO9jey4nYPTSxoPGBLGriGba3VUpTKD8LC9MoqBgyJCrAME0wMTANBglghkgB"
            + "ZQMEAgEFAAQgjaH43wtCGIuyJLW32m+W8ZQl4tm6YP9H91aXHSnx7rIEFJ7lpEXaoelrWPxWllzY5Z1R6ThuAgInEA==";

    @Test
    public void tlsRefusesACertificateIssuedForAnotherHost() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(Base64.getDecoder().decode(OTHER_HOST_KEYS)), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust material, so the client accepts the self-signed
        // certificate itself and the host name is left as the only mismatch.
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The new context is installed as the process-wide default; the previous default is
        // restored in finally so later tests in the same JVM keep it.
        SSLContext saved = SSLContext.getDefault();
        SSLContext.setDefault(context);
        try (ServerSocket tls = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket s = tls.accept()) {
                    InputStream in = s.getInputStream();
                    while (in.read() > 0) {
                        // up to the end of the connection request
                    }
                    s.getOutputStream().write(new byte[] {0x23, 4, 0x64, 4, 'c', '1', 0});
                } catch (Exception e) {
                    // a refused handshake ends here
                }
            });
            answer.start();
            Probe probe = new Probe();
            // Connects as localhost, a name the certificate does not cover.
            DiffusionClient client = Probe.connect(probe, null, "dpts://localhost:" + tls.getLocalPort());
            assertFalse(client.isConnected());
            // The failure has to come from the TLS handshake rather than from the fixed reply.
            assertTrue(probe.next("error").contains("SSLHandshakeException"));
        } finally {
            SSLContext.setDefault(saved);
        }
    }
}
