/*
 * Records each HTTP request the app sends during a test and answers it with a body looked up by
 * path. The constructor binds port 0 so the system picks a free port, starts serving and sets the
 * cloud.root system property to that port, which is why it must be built before the code under
 * test reads the property. paths and forms are parallel lists with one entry per request in
 * arrival order; the handler appends to them on the server's thread while the test thread reads
 * them.
 */
package com.melrilix.glovius;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A server on 127.0.0.1 for the tests: keeps each request's path and form fields, answers from a table by path. */
class RecordingServer implements AutoCloseable {

    final List<String> paths = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
    final Map<String, String> replies = new LinkedHashMap<>();
    private final HttpServer server;

    RecordingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Lower-cased, so keys in replies and the argument to form() must be written in lower
            // case whatever case the app used.
            String path = exchange.getRequestURI().getPath().toLowerCase();
            Map<String, String> form = new LinkedHashMap<>();
            // Parses the body as a URL-encoded form; a field without "=" is dropped, and the split
            // limit of 2 keeps any later "=" in the value, so a=b=c gives a mapped to b=c.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            paths.add(path);
            forms.add(form);
            byte[] body = replies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // HttpServer reads -1 as no body and 0 as a chunked body, so an empty reply is sent
            // with -1.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("cloud.root", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** The form of the first request to path (lower case), or null. */
    Map<String, String> form(String path) {
        // indexOf gives the first request to path; tests that need a later request pair
        // paths.lastIndexOf with forms instead.
        int i = paths.indexOf(path);
        return i < 0 ? null : forms.get(i);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
