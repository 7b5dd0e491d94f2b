// Stand-in for the chat server, used by the tests and the README's demo. It speaks the imcc XML
// frames of the library on a WebSocket (/httpif) and serves upload, download and agent push over
// HTTP, on 127.0.0.1 only.
package standin;

import fi.iki.elonen.NanoHTTPD;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatServer {

    /** One agent message kept for getcache2 type 2. */
    private static class Pushed {
        String host;
        int sequence;
        String request;
        String frame;
    }

    private final int wsPort;
    private final int httpPort;
    private final File storage;
    private final AtomicInteger sequence = new AtomicInteger();
    private final Map<String, WebSocket> connections = new ConcurrentHashMap<>();
    private final Map<String, List<String>> sent = new ConcurrentHashMap<>();
    private final Map<String, List<Pushed>> pushed = new ConcurrentHashMap<>();
    private final CountDownLatch wsStarted = new CountDownLatch(1);
    private volatile Exception wsError;
    private WebSocketServer ws;
    private NanoHTTPD http;

    public ChatServer(int wsPort, int httpPort) throws IOException {
        this.wsPort = wsPort;
        this.httpPort = httpPort;
        this.storage = Files.createTempDirectory("chatserver").toFile();
    }

    /** Starts both servers and returns once both listen. */
    public void start() throws IOException, InterruptedException {
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (!"/httpif".equals(handshake.getResourceDescriptor())) {
                    conn.close();
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                try {
                    onFrame(conn, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) { // the server itself failed, e.g. the port is taken
                    wsError = ex;
                    wsStarted.countDown();
                } else {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                wsStarted.countDown();
            }
        };
        ws.setReuseAddr(true);
        ws.setDaemon(true);
        ws.start();
        wsStarted.await();
        if (wsError != null) {
            throw new IOException("WebSocket server did not start", wsError);
        }
        http = new NanoHTTPD("127.0.0.1", httpPort) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    return onHttp(session);
                } catch (Exception e) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
                }
            }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public void stop() throws InterruptedException {
        http.stop();
        ws.stop(1000);
    }

    /** Pushes an agent message to the customer and returns the frame. */
    public String push(String cust, String host, String content) {
        return pushMessage(cust, host, content).frame;
    }

    /** The frames this customer sent (getcache2 and sendmessage2), in order. */
    public List<String> sent(String cust) {
        return copy(listOf(sent, cust));
    }

    /** Closes this customer's socket, as a lost connection. */
    public void drop(String cust) {
        connections.remove(cust).close();
    }

    public File storedUpload(String name) {
        return new File(storage, name);
    }

    /** Puts a file into the download store, e.g. agent media for a push. */
    public void storeDownload(String name, byte[] data) throws IOException {
        Files.write(new File(storage, name).toPath(), data);
    }

    private void onFrame(WebSocket conn, String message) throws Exception {
        Document doc = DocumentHelper.parseText(message);
        Element root = doc.getRootElement();
        String command = root.element("command").elementTextTrim("code");
        Element request = root.element("request");
        String cust = request.elementTextTrim("cust-im-number");
        String host = request.elementTextTrim("host-im-number");
        connections.put(cust, conn);
        listOf(sent, cust).add(message);
        if ("getcache2".equals(command)) {
            String type = request.elementTextTrim("cache-type");
            String cacheSequence = request.elementTextTrim("cache-sequence");
            // cache-type 1 is the receipt of a received message: kept with the frames above
            if ("2".equals(type)) {
                int after = Integer.parseInt(cacheSequence);
                StringBuilder reply = new StringBuilder("<imcc><command><code>getcache2</code></command>"
                        + "<response><code>200</code><cache-type>2</cache-type>");
                for (Pushed p : copy(listOf(pushed, cust))) {
                    if (p.host.equals(host) && p.sequence > after) {
                        reply.append(p.request);
                    }
                }
                reply.append("</response></imcc>");
                conn.send(reply.toString());
            }
            // cache-type 0 is the keep-alive and gets no reply
        } else if ("sendmessage2".equals(command)) {
            conn.send("<imcc><command>sendmessage2</command><code>200</code><msgID>"
                    + escape(request.elementTextTrim("msgID")) + "</msgID></imcc>");
        }
    }

    private Pushed pushMessage(String cust, String host, String content) {
        Pushed p = new Pushed();
        p.host = host;
        p.sequence = sequence.incrementAndGet();
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        p.request = "<request><session-ticket>1</session-ticket>"
                + "<host-im-number>" + escape(host) + "</host-im-number>"
                + "<cust-im-number>" + escape(cust) + "</cust-im-number>"
                + "<msgID>" + UUID.randomUUID() + "</msgID>"
                + "<sequence>" + p.sequence + "</sequence>"
                + "<message message-type=\"0\" msg-flag=\"0\" date-time=\"" + dateTime + "\">"
                + escape(content) + "</message></request>";
        p.frame = "<imcc><command><code>sendmessage2</code></command>" + p.request + "</imcc>";
        listOf(pushed, cust).add(p);
        WebSocket conn = connections.get(cust);
        if (conn != null && conn.isOpen()) {
            conn.send(p.frame);
        }
        return p;
    }

    private NanoHTTPD.Response onHttp(NanoHTTPD.IHTTPSession session) throws Exception {
        String uri = session.getUri();
        NanoHTTPD.Method method = session.getMethod();
        if (method == NanoHTTPD.Method.POST && uri.equals("/upload")) {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            String original = param(session, "file");
            String type = param(session, "type");
            String ext = "";
            if (original != null && original.lastIndexOf('.') > 0) {
                ext = original.substring(original.lastIndexOf('.'));
            } else if (type != null && !type.isEmpty()) {
                ext = type.startsWith(".") ? type : "." + type;
            }
            String name = UUID.randomUUID().toString().replace("-", "") + ext;
            Files.copy(Paths.get(files.get("file")), new File(storage, name).toPath());
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/xml",
                    "<result><url>" + name + "</url></result>");
        }
        if (method == NanoHTTPD.Method.GET && uri.startsWith("/download/")) {
            String name = uri.substring("/download/".length());
            File file = new File(storage, name);
            if (!file.getName().equals(name) || !file.isFile()) {
                return notFound();
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                    NanoHTTPD.getMimeTypeForFile(name), new FileInputStream(file), file.length());
        }
        if (method == NanoHTTPD.Method.POST && uri.equals("/push")) {
            byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
            new DataInputStream(session.getInputStream()).readFully(body);
            Pushed p = pushMessage(param(session, "cust"), param(session, "host"),
                    new String(body, StandardCharsets.UTF_8));
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", p.sequence + "\n");
        }
        if (method == NanoHTTPD.Method.GET && uri.equals("/sent")) {
            StringBuilder out = new StringBuilder();
            for (String frame : sent(param(session, "cust"))) {
                out.append(frame).append('\n');
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain; charset=utf-8", out.toString());
        }
        return notFound();
    }

    private static NanoHTTPD.Response notFound() {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found\n");
    }

    private static String param(NanoHTTPD.IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null ? null : values.get(0);
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String key) {
        return map.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<T>()));
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        int wsPort = args.length > 0 ? Integer.parseInt(args[0]) : 17998;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 18400;
        ChatServer server = new ChatServer(wsPort, httpPort);
        server.start();
        System.out.println("chat server stand-in: ws://127.0.0.1:" + wsPort + "/httpif and http://127.0.0.1:"
                + httpPort + "/ (files in " + server.storage + ")");
        Thread.currentThread().join();
    }
}
