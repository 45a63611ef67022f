// Replacement for Sendinblue's server (not the real service): a small local HTTP server on 127.0.0.1.
package sendinblue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replacement for Sendinblue's (Brevo's) server, for runs and tests. A small HTTP server on
 * 127.0.0.1 answering the two calls the app makes through the served sib-api-v3-sdk:
 * POST /v3/contacts (create a contact: 201, {"id":n}) and POST /v3/smtp/email (send a
 * transactional e-mail: 201, {"messageId":"..."}). Anything else gets 404. Every request is
 * recorded. Point the SDK at it with
 * Configuration.getDefaultApiClient().setBasePath(server.getBasePath()).
 */
public class LocalSendinblueServer {

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String apiKey;
        public final String body;

        Request(String method, String path, String apiKey, String body) {
            this.method = method;
            this.path = path;
            this.apiKey = apiKey;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);

    /** Starts the server on a free port of 127.0.0.1. */
    public LocalSendinblueServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBasePath() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v3";
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Waits up to timeoutMillis for a request to the given path (e.g. "/v3/smtp/email"). */
    public synchronized Request awaitRequest(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    return request;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (this) {
            requests.add(new Request(method, path, exchange.getRequestHeaders().getFirst("api-key"), body));
            notifyAll();
        }

        int status;
        String answer;
        if (method.equals("POST") && path.equals("/v3/contacts")) {
            status = 201;
            answer = "{\"id\":" + nextId.getAndIncrement() + "}";
        } else if (method.equals("POST") && path.equals("/v3/smtp/email")) {
            status = 201;
            answer = "{\"messageId\":\"<" + nextId.getAndIncrement() + "@127.0.0.1>\"}";
        } else {
            status = 404;
            answer = "{\"code\":\"not_found\",\"message\":\"Not handled by the local server\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
