/*
 * Starts a JDK HttpServer on a free loopback port when constructed. Every request on any path is
 * recorded as a Request and answered with the current status and response body. Tests read
 * requests, may change status or response between requests, take the base URL from url(), and stop
 * the server with close().
 */
package testsupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An HTTP server on 127.0.0.1 for one test: records each request and answers with the status and body set. */
public final class LocalServer implements AutoCloseable {
    public static final class Request {
        public final String method;
        public final String path;
        public final String authorization;
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().toString();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // The body is read in full and the request is recorded before the reply is sent, so it
            // is in requests by the time the client gets its answer.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the server's handler thread reads these while the test sets them from its
     * own thread.
     */
    public volatile int status = 200;
    public volatile byte[] response = new byte[0];
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, and url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new Request(exchange));
            byte[] body = response;
            // An empty body is declared with length -1, meaning HttpServer sends no body;
            // otherwise the exact length is declared.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL, http://127.0.0.1:<port>. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
