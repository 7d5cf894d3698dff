// Stand-in for the app's server, on this machine: GET /<name>.json answers with the message file
// of that name kept beside this file (404 for others), and POST /push keeps and prints each
// registration it takes.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
    public final List<String> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File("stubs/server", new File(path).getName());
        int status = 200;
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/push")) {
            String registration = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            registrations.add(registration);
            System.out.println("Server: registration " + registration);
            body = "Registered".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".json") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        http.stop(0);
    }
}
