// Stand-in for every server the app talks to (task server, remote config and AB tests, EASPro events,
// purchase verification, the game's own server): one local HTTP server on 127.0.0.1, in-memory.
// Compiled with the tests and the start example only. Each service adds its endpoints in a class of its
// own, created in the constructor below, and points its URL property at this server in pointProperties().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class LocalServer {
    /** One endpoint: the request's path and body in, the answer's body out (status 200). */
    public interface Endpoint {
        String answer(String path, String body) throws Exception;
    }

    public final HttpServer http;
    public final ConfigService config;
    public final GameService game;
    public final EventService easPro;

    public LocalServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        config = new ConfigService(this);
        game = new GameService(this);
        new VerifyService(this);
        new TaskService(this);
        easPro = new EventService(this);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Points the app's server URL settings at this server. */
    public void pointProperties() {
        System.setProperty("cconfig.host", url("/param/v1/"));
        System.setProperty("abtest.url", url("/abtest/v1/experiments"));
        System.setProperty("game.server.url", url("/game/"));
        System.setProperty("purchase.verify.url", url("/purchase"));
        System.setProperty("deeplink.url", url("/task/"));
        System.setProperty("easpro.url", url("/easpro/v1/"));
    }

    public void stop() {
        http.stop(0);
    }

    public void add(String path, Endpoint endpoint) {
        http.createContext(path, exchange -> {
            int code = 200;
            String answer;
            try {
                answer = endpoint.answer(exchange.getRequestURI().getPath(), readBody(exchange.getRequestBody()));
            } catch (Exception e) {
                code = 500;
                answer = String.valueOf(e.getMessage());
            }
            send(exchange, code, answer);
        });
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
