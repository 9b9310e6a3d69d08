/*
 * Stand-in for the push server that the app's push library (com.dortaria) talks to: a "dpt" server
 * on 127.0.0.1 (default port 8766) speaking the library's wire protocol. It holds plain, service,
 * paged and topic-notify topics with their contents and serves subscriptions, deltas, fetches,
 * pages, notifications, acks, pings, credentials, reconnects and zlib compression. The services
 * behind service topics are not its own: callers register them with addServiceTopic.
 *
 * Wire form: after the handshake every frame is a 4-byte length (counting itself), the message
 * type, the encoding, header fields split by 0x02 and ended by 0x01, then the payload.
 */
package server.push;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiPredicate;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class PushServer {
    public static final int DEFAULT_PORT = 8766;

    static final byte LOAD = 0x14, DELTA = 0x15, SUBSCRIBE = 0x16, UNSUBSCRIBE = 0x17,
            PING_SERVER = 0x18, PING_CLIENT = 0x19, CREDENTIALS = 0x1a, REJECTED = 0x1b,
            ABORT = 0x1c, CLOSE = 0x1d, ACK_DELTA = 0x1f, ACK = 0x20, FETCH = 0x21,
            FETCH_REPLY = 0x22, STATUS = 0x23, COMMAND = 0x24, COMMAND_LOAD = 0x28,
            COMMAND_NOTIFY = 0x29, FRAGMENT = 0x40;
    static final byte PROTOCOL = 0x23, VERSION = 4, OK = 0x64, OK_RECONNECTED = 'i', WIDTH = 4;
    static final byte NONE = 0, COMPRESSED = 0x12, RD = 1, FD = 2;
    /** Payloads longer than this go out as fragments. */
    static final int FRAGMENT_SIZE = 16384;

    /** A request that reached a service topic: its type, id, user headers and data. */
    public record Request(String clientId, String topic, String type, String id,
                          List<String> headers, byte[] data) {
    }

    /** A service's answer: response type, user headers and data. */
    public record Reply(String type, List<String> headers, byte[] data) {
        public Reply(String type, byte[] data) {
            this(type, List.of(), data);
        }
    }

    /** Thrown by a service to answer with an error; code is SRV, DUP, TIM, INV or USR. */
    public static final class ServiceError extends Exception {
        final String code;

        public ServiceError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The service behind a service topic; a null reply sends nothing. */
    public interface Service {
        Reply serve(Request request) throws ServiceError;
    }

    private static final class Topic {
        final String name, type; // "S" plain, "SV" service, "PS"/"PR" paged, "TN" topic notify
        volatile byte[] data = new byte[0];
        String serviceType;
        Service service;
        final List<String[]> lines = new ArrayList<>();

        Topic(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    private final Map<String, Topic> topics = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Subscriptions of ended sessions, kept for a reconnect with the same client id. */
    private final Map<String, Set<String>> retired = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();
    private volatile BiPredicate<String, String> credentialsCheck = (user, password) -> true;
    private ServerSocket server;

    public static void main(String[] args) throws IOException {
        PushServer s = new PushServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Push stand-in listening on dpt://127.0.0.1:" + s.port());
    }

    /** Listens on 127.0.0.1 at the given port (0 picks a free one). */
    public PushServer start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    socket.setTcpNoDelay(true);
                    Thread t = new Thread(new Session(socket), "push-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "push-accept").start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Closes the listener and every connection without a word to the clients. */
    public void stop() throws IOException {
        server.close();
        for (Session s : sessions.values()) {
            s.end();
        }
    }

    /** Decides on each username and password a client sends (null, null when it sends none). */
    public void setCredentialsCheck(BiPredicate<String, String> check) {
        credentialsCheck = check;
    }

    public void addTopic(String name, String content) {
        addTopic(name, content.getBytes(UTF_8));
    }

    public void addTopic(String name, byte[] content) {
        Topic t = new Topic(name, "S");
        t.data = content;
        add(t);
    }

    public void addServiceTopic(String name, String serviceType, Service service) {
        Topic t = new Topic(name, "SV");
        t.serviceType = serviceType;
        t.service = service;
        add(t);
    }

    /** A paged topic of string lines, or of record lines (fields) when records is true. */
    public void addPagedTopic(String name, boolean records) {
        add(new Topic(name, records ? "PR" : "PS"));
    }

    public void addNotifyTopic(String name) {
        add(new Topic(name, "TN"));
    }

    /** Replaces the topic's content and sends it as a delta to its subscribers. */
    public void updateTopic(String name, String content) {
        updateTopic(name, content.getBytes(UTF_8));
    }

    public void updateTopic(String name, byte[] content) {
        Topic t = topics.get(name);
        t.data = content;
        for (Session s : subscribers(name)) {
            s.send(DELTA, List.of(name), t.data);
        }
    }

    /** As updateTopic, asking each subscriber to acknowledge; returns how many did in time. */
    public int updateTopic(String name, String content, long ackTimeoutMillis) throws InterruptedException {
        Topic t = topics.get(name);
        t.data = content.getBytes(UTF_8);
        List<CountDownLatch> acks = new ArrayList<>();
        for (Session s : subscribers(name)) {
            String ackId = "a" + counter.incrementAndGet();
            acks.add(s.expect(ackId));
            s.send(ACK_DELTA, List.of(name, ackId), t.data);
        }
        int acked = 0;
        long end = System.currentTimeMillis() + ackTimeoutMillis;
        for (CountDownLatch l : acks) {
            acked += l.await(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS) ? 1 : 0;
        }
        return acked;
    }

    /** Removes a topic; its subscribers get a topic-status notice, selections that asked for removals a removal notice. */
    public void deleteTopic(String name) {
        topics.remove(name);
        for (Session s : subscribers(name)) {
            s.subscriptions.remove(name);
            s.pages.remove(name);
            s.send(STATUS, List.of(name, "R"), null);
        }
        for (Session s : sessions.values()) {
            s.notice(name, 1, "D", null);
        }
    }

    /** Updates a topic's properties (keys and values in turn); selections that asked for updates get the properties record. */
    public void updateTopicProperties(String name, String... keysAndValues) {
        byte[] record = String.join("\u0002", keysAndValues).getBytes(UTF_8);
        for (Session s : sessions.values()) {
            s.notice(name, 2, "U", record);
        }
    }

    /** Appends a line to a paged topic; open pages get it (A) or a status change (S). */
    public void addLine(String topic, String... fields) {
        Topic t = topics.get(topic);
        synchronized (t.lines) {
            t.lines.add(fields);
            int index = t.lines.size() - 1;
            for (Session s : sessions.values()) {
                int[] view = s.pages.get(topic);
                if (view != null) {
                    boolean shown = index / view[0] + 1 == view[1];
                    s.send(COMMAND_NOTIFY, s.status(t, shown ? "A" : "S", "" + view[1], view),
                            shown ? lines(List.<String[]>of(fields)) : null);
                }
            }
        }
    }

    /** Replaces a line of a paged topic; pages showing it get it (U, header 1 = index in page). */
    public void updateLine(String topic, int index, String... fields) {
        Topic t = topics.get(topic);
        synchronized (t.lines) {
            t.lines.set(index, fields);
            for (Session s : sessions.values()) {
                int[] view = s.pages.get(topic);
                if (view != null && index / view[0] + 1 == view[1]) {
                    s.send(COMMAND_NOTIFY, s.status(t, "U", "" + index % view[0], view),
                            lines(List.<String[]>of(fields)));
                }
            }
        }
    }

    /** Pings a client; returns the round trip in milliseconds, or -1 without an answer in time. */
    public long ping(String clientId, long timeoutMillis) throws InterruptedException {
        Session s = sessions.get(clientId);
        String token = "p" + counter.incrementAndGet();
        long start = System.currentTimeMillis();
        CountDownLatch answer = s.expect(token);
        s.send(PING_CLIENT, List.of(token), null);
        return answer.await(timeoutMillis, TimeUnit.MILLISECONDS) ? System.currentTimeMillis() - start : -1;
    }

    /** Aborts a client's connection. */
    public void abort(String clientId) throws IOException {
        Session s = sessions.get(clientId);
        s.send(ABORT, null, null);
        s.socket.shutdownOutput();
    }

    private void add(Topic t) {
        topics.put(t.name, t);
        for (Session s : sessions.values()) {
            s.announce(t);
        }
    }

    private List<Session> subscribers(String name) {
        List<Session> result = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.subscriptions.contains(name)) {
                result.add(s);
            }
        }
        return result;
    }

    /** Lines as records: fields split by FD, lines by RD. */
    private static byte[] lines(List<String[]> lines) {
        List<String> records = new ArrayList<>();
        for (String[] fields : lines) {
            records.add(String.join("\u0002", fields));
        }
        return String.join("\u0001", records).getBytes(UTF_8);
    }

    private static int lastPage(Topic t, int perPage) {
        return Math.max(1, (t.lines.size() + perPage - 1) / perPage);
    }

    private final class Session implements Runnable {
        final Socket socket;
        DataOutputStream out;
        String id;
        boolean zlib;
        volatile boolean authorised;
        final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
        /** Open paged topics: lines per page and current page. */
        final Map<String, int[]> pages = new ConcurrentHashMap<>();
        /** Topic-notify topics: the notification level, removal and update flags at 0-2, then the selected topics. */
        final Map<String, List<String>> notify = new ConcurrentHashMap<>();
        /** Acks and ping answers awaited from the client. */
        final Map<String, CountDownLatch> awaited = new ConcurrentHashMap<>();

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                if (in.read() != PROTOCOL) {
                    return;
                }
                in.read(); // client protocol version
                in.read(); // client type
                zlib = (in.read() & 2) != 0;
                ByteArrayOutputStream rest = new ByteArrayOutputStream();
                for (int b; (b = in.read()) > 0; ) {
                    rest.write(b);
                }
                // [user FD password RD] [topics] [FD client id]
                String text = rest.toString(UTF_8), user = null, password = null;
                int rd = text.indexOf(RD);
                if (rd >= 0) {
                    String[] c = text.substring(0, rd).split("\u0002", 2);
                    user = c[0];
                    password = c.length > 1 ? c[1] : "";
                    text = text.substring(rd + 1);
                }
                int fd = text.indexOf(FD);
                String previous = fd < 0 ? null : text.substring(fd + 1);
                Session old = previous == null ? null : sessions.get(previous);
                if (old != null) {
                    old.end();
                }
                Set<String> resumed = previous == null ? null : retired.remove(previous);
                id = resumed != null ? previous : "c" + counter.incrementAndGet();
                sessions.put(id, this);
                synchronized (out) {
                    out.write(new byte[] {PROTOCOL, VERSION, resumed != null ? OK_RECONNECTED : OK, WIDTH});
                    out.write(id.getBytes(UTF_8));
                    out.write(0);
                    out.flush();
                }
                checkCredentials(user, password);
                if (resumed != null) {
                    resumed.forEach(this::subscribe);
                }
                subscribe(fd < 0 ? text : text.substring(0, fd));
                while (true) {
                    byte[] frame = new byte[in.readInt() - WIDTH];
                    in.readFully(frame);
                    if (!handle(frame)) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                end();
            }
        }

        void end() {
            if (id != null && sessions.remove(id, this)) {
                retired.put(id, subscriptions);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        CountDownLatch expect(String key) {
            CountDownLatch latch = new CountDownLatch(1);
            awaited.put(key, latch);
            return latch;
        }

        void checkCredentials(String user, String password) {
            authorised = credentialsCheck.test(user, password);
            if (!authorised) {
                send(REJECTED, List.of(), null);
            }
        }

        /** Handles one frame from the client; false once the client closes. */
        boolean handle(byte[] f) throws IOException {
            byte type = f[0];
            List<String> h = new ArrayList<>();
            int i = 2;
            ByteArrayOutputStream field = new ByteArrayOutputStream();
            for (; type != CLOSE && i < f.length; i++) {
                if (f[i] == FD || f[i] == RD) {
                    if (f[i] == FD || field.size() > 0) {
                        h.add(field.toString(UTF_8));
                    }
                    field.reset();
                    if (f[i] == RD) {
                        i++;
                        break;
                    }
                } else {
                    field.write(f[i]);
                }
            }
            byte[] data = Arrays.copyOfRange(f, i, f.length);
            if (f[1] == COMPRESSED) {
                data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
            } else if (f[1] != NONE) {
                return true; // an encoding this stand-in cannot read
            }
            String first = h.isEmpty() ? "" : h.get(0);
            if (type == CLOSE) {
                return false;
            } else if (type == PING_SERVER) {
                send(PING_SERVER, List.of(first, "0"), null); // timestamp and queue size
            } else if (type == PING_CLIENT || type == ACK && h.size() == 1) {
                CountDownLatch l = awaited.remove(first);
                if (l != null) {
                    l.countDown();
                }
            } else if (type == CREDENTIALS) {
                checkCredentials(first, h.size() > 1 ? h.get(1) : "");
            } else if (!authorised) {
                return true; // nothing else until the credentials are accepted
            } else if (type == SUBSCRIBE) {
                subscribe(first);
            } else if (type == UNSUBSCRIBE) {
                subscriptions.remove(first);
                pages.remove(first);
                notify.remove(first);
            } else {
                Topic t = topics.get(first);
                if (t == null) {
                    return true; // unknown topic: dropped, not acknowledged
                }
                List<String> rest = h.subList(1, h.size());
                if ((type == DELTA || type == ACK) && t.type.equals("S")) {
                    List<String> headers = new ArrayList<>(List.of(t.name));
                    headers.addAll(type == ACK ? rest.subList(1, rest.size()) : rest);
                    for (Session s : subscribers(t.name)) {
                        if (s != this) {
                            s.send(DELTA, headers, data);
                        }
                    }
                    if (type == ACK) {
                        send(ACK, List.of(rest.get(0)), null);
                    }
                } else if (type == FETCH) {
                    send(FETCH_REPLY, h, t.data); // topic, then the fetch headers echoed
                } else if (type == COMMAND && t.type.equals("SV")) {
                    serve(t, rest, data);
                } else if (type == COMMAND && t.type.startsWith("P")) {
                    page(t, rest);
                } else if (type == COMMAND && t.type.equals("TN")) {
                    select(t, rest);
                }
            }
            return true;
        }

        /** Subscribes to a comma-separated list of topics, sending each one's load. */
        void subscribe(String names) {
            for (String name : names.split(",")) {
                Topic t = topics.get(name.trim());
                if (!authorised || t == null || !subscriptions.add(t.name)) {
                    continue;
                }
                switch (t.type) {
                    case "S" -> send(LOAD, List.of(t.name), t.data);
                    case "SV" -> send(COMMAND_LOAD, List.of(t.name, "0", t.serviceType), t.data);
                    case "TN" -> send(COMMAND_LOAD, List.of(t.name, "3"), null);
                    default -> send(COMMAND_LOAD, List.of(t.name, "1", t.type), null);
                }
            }
        }

        /** Request headers: type, request id, user headers. Replies and errors go back on the topic. */
        void serve(Topic t, List<String> h, byte[] data) {
            if (h.size() < 2) {
                return;
            }
            String requestId = h.get(1);
            try {
                Reply reply = t.service.serve(new Request(id, t.name, h.get(0), requestId,
                        List.copyOf(h.subList(2, h.size())), data));
                if (reply != null) {
                    List<String> headers = new ArrayList<>(List.of(t.name, reply.type(), requestId));
                    headers.addAll(reply.headers());
                    send(COMMAND_NOTIFY, headers, reply.data());
                }
            } catch (ServiceError e) {
                send(COMMAND_NOTIFY, List.of(t.name, "!ERR", requestId, e.code), e.getMessage().getBytes(UTF_8));
            } catch (RuntimeException e) {
                send(COMMAND_NOTIFY, List.of(t.name, "!ERR", requestId, "SRV"),
                        ("Service failed\u0002" + e).getBytes(UTF_8));
            }
        }

        /** Paged commands: O (open: lines per page, page), C (close), R/N/P/F/L or a page number. */
        void page(Topic t, List<String> h) {
            String command = h.isEmpty() ? "" : h.get(0);
            int[] view = pages.get(t.name);
            if (command.equals("O") && h.size() > 2) {
                view = new int[] {Math.max(1, Integer.parseInt(h.get(1))), Integer.parseInt(h.get(2))};
                pages.put(t.name, view);
            } else if (command.equals("C") || view == null) {
                pages.remove(t.name);
                return;
            } else {
                switch (command) {
                    case "R" -> { }
                    case "N" -> view[1]++;
                    case "P" -> view[1]--;
                    case "F" -> view[1] = 1;
                    case "L" -> view[1] = Integer.MAX_VALUE;
                    default -> view[1] = Integer.parseInt(command);
                }
            }
            synchronized (t.lines) {
                view[1] = Math.max(1, Math.min(view[1], lastPage(t, view[0])));
                int from = (view[1] - 1) * view[0];
                List<String[]> shown = t.lines.subList(Math.min(from, t.lines.size()),
                        Math.min(from + view[0], t.lines.size()));
                send(COMMAND_NOTIFY, status(t, "P", "" + view[1], view), lines(shown));
            }
        }

        List<String> status(Topic t, String kind, String second, int[] view) {
            return List.of(t.name, kind, second, "" + lastPage(t, view[0]), "" + t.lines.size());
        }

        /** Topic-notify commands: L (level, ...) and S (mode A/R/D/X, comma-separated topics). */
        void select(Topic t, List<String> h) {
            List<String> n = notify.computeIfAbsent(t.name, k -> new ArrayList<>(List.of("0", "false", "false")));
            synchronized (n) {
                if (h.size() > 4 && h.get(0).equals("L")) { // level, "true", removals, updates
                    n.set(0, h.get(1));
                    n.set(1, h.get(3));
                    n.set(2, h.get(4));
                } else if (h.size() > 1 && h.get(0).equals("S")) {
                    List<String> topics = h.size() > 2 ? Arrays.asList(h.get(2).split(",")) : List.of();
                    String mode = h.get(1);
                    if (mode.equals("R") || mode.equals("X")) {
                        n.subList(3, n.size()).clear();
                    }
                    if (mode.equals("D")) {
                        n.subList(3, n.size()).removeAll(topics);
                    } else if (!mode.equals("X")) {
                        n.addAll(topics);
                    }
                }
            }
        }

        /** Tells this client's topic-notify topics of a new topic that their selection covers. */
        void announce(Topic added) {
            notify.forEach((topic, n) -> {
                synchronized (n) {
                    String level = n.get(0);
                    if (covers(n, added.name) && !level.equals("4")) {
                        // type record, then an (empty) properties record and a no-metadata record
                        String definition = added.type + (level.equals("0") ? "" : level.equals("1") ? "\u0001\u0001" : "\u0001\u0001N");
                        send(DELTA, List.of(topic, "A", added.name), definition.getBytes(UTF_8));
                    }
                }
            });
        }

        /** Sends kind (D or U) about a topic to the topic-notify topics that cover it and set the flag at index flag. */
        void notice(String name, int flag, String kind, byte[] data) {
            notify.forEach((topic, n) -> {
                synchronized (n) {
                    if (covers(n, name) && Boolean.parseBoolean(n.get(flag))) {
                        send(DELTA, List.of(topic, kind, name), data);
                    }
                }
            });
        }

        boolean covers(List<String> n, String name) {
            boolean selected = false;
            for (String s : n.subList(3, n.size())) {
                selected |= name.equals(s) || name.startsWith(s + "/");
            }
            return selected;
        }

        /** Sends a message, compressed when the client asked for it, in fragments when long. */
        void send(byte type, List<String> headers, byte[] data) {
            try {
                if (data != null && data.length > FRAGMENT_SIZE && (type == LOAD || type == DELTA || type == FETCH_REPLY || type == ACK_DELTA)) {
                    // first fragment: topic, (ack id,) correlation id, 1/n, total size, user headers
                    int fixed = type == ACK_DELTA ? 2 : 1;
                    String correlation = "f" + counter.incrementAndGet();
                    int n = (data.length + FRAGMENT_SIZE - 1) / FRAGMENT_SIZE;
                    for (int k = 1; k <= n; k++) {
                        List<String> h = new ArrayList<>(headers.subList(0, fixed));
                        h.add(correlation);
                        h.add(k == 1 ? "1/" + n : "" + k);
                        if (k == 1) {
                            h.add("" + data.length);
                            h.addAll(headers.subList(fixed, headers.size()));
                        }
                        write((byte) (type | FRAGMENT), h, Arrays.copyOfRange(data, (k - 1) * FRAGMENT_SIZE,
                                Math.min(data.length, k * FRAGMENT_SIZE)));
                    }
                } else {
                    write(type, headers, data);
                }
            } catch (IOException e) {
                end();
            }
        }

        private void write(byte type, List<String> headers, byte[] data) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            boolean deflate = zlib && data != null && data.length > 0;
            frame.write(type);
            frame.write(deflate ? COMPRESSED : NONE);
            if (headers != null) {
                frame.write(String.join("\u0002", headers).getBytes(UTF_8));
                frame.write(RD);
            }
            if (deflate) {
                DeflaterOutputStream d = new DeflaterOutputStream(frame);
                d.write(data);
                d.finish();
            } else if (data != null) {
                frame.write(data);
            }
            synchronized (out) {
                out.writeInt(frame.size() + WIDTH);
                frame.writeTo(out);
                out.flush();
            }
        }
    }
}
