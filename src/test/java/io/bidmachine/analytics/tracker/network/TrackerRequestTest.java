/*
 * Checks TrackerRequest's send path against an in-process JDK HttpServer. A minimal subclass fixes
 * the method, one header and the body, and each send goes through executeAsync with listeners that
 * feed a queue. The server logs every request it gets and answers by path, so each test compares
 * the listener's verdict with the exact requests made.
 */
package io.bidmachine.analytics.tracker.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackerRequestTest {
    /**
     * The smallest concrete request: a PUT with header X-Key k1 and body {"e":1}; getSelf returns
     * this so that the chained setters in send return Req.
     */
    static class Req extends TrackerRequest<Req> {
        Req(String url) {
            super(new RequestConfig("PUT", Map.of("X-Key", "k1")), url);
        }

        public void configureConnection(URLConnection connection) {}

        public Req getSelf() { return this; }

        public byte[] buildBody() { return "{\"e\":1}".getBytes(); }
    }

    private HttpServer server;
    /**
     * A thread-safe list, since the server's handler thread adds to it while the test thread reads
     * it.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            seen.add(path + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Key") + " "
                    + new String(ex.getRequestBody().readAllBytes()));
            // /t answers 204, /moved answers 302 pointing at /t, /moved-nowhere answers 302 with
            // an empty Location, and any other path answers 500; a length of -1 sends no response
            // body.
            if (path.startsWith("/moved")) ex.getResponseHeaders().add("Location", path.equals("/moved") ? url("/t") : "");
            ex.sendResponseHeaders(path.equals("/t") ? 204 : path.startsWith("/moved") ? 302 : 500, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String send(String url) throws Exception {
        // poll returns null if no callback comes within 20 s, which then fails the equality check;
        // room for two entries keeps a second callback from making add throw.
        BlockingQueue<String> result = new ArrayBlockingQueue<>(2);
        new Req(url).setResponseListener(r -> result.add("ok")).setErrorListener(r -> result.add("error")).executeAsync();
        return result.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void sendsBodyWithConfigAndReportsSuccess() throws Exception {
        assertEquals("ok", send(url("/t")));
        assertEquals(List.of("/t PUT k1 {\"e\":1}"), seen);
    }

    @Test
    public void followsRedirectWithBody() throws Exception {
        assertEquals("ok", send(url("/moved")));
        // The redirected request must repeat the PUT, the header and the body.
        assertEquals(List.of("/moved PUT k1 {\"e\":1}", "/t PUT k1 {\"e\":1}"), seen);
    }

    @Test
    public void errorStatusMissingLocationAndUnreachableHostReportError() throws Exception {
        assertEquals("error", send(url("/fail")));
        assertEquals("error", send(url("/moved-nowhere")));
        int closed;
        // Opening and closing a socket on port 0 yields a port that was just released, so normally
        // nothing listens on it when the request is sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("error", send("http://127.0.0.1:" + closed + "/t"));
    }
}
