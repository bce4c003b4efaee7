// Stand-in for the web service behind pelladex.pelladex.DataSet, on the JDK's own HTTP server.
// POST /macros/s/{key}/exec answers, for its one key, the dataset JSON: one image for each picture
// file in the data folder (its id is the file's name), with config and secure from config.json.
// GET /uc?...&id={id} answers that picture's bytes. Anything else answers 404.
// Run: java stubs/server/service/DataService.java <port> <key> [data folder, default stubs/server/data]
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class DataService {

    private static final String CONFIG = "config.json";

    public static HttpServer start(int port, final String key, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/macros/s/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestMethod().equals("POST")
                        || !exchange.getRequestURI().getPath().equals("/macros/s/" + key + "/exec")) {
                    send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                StringBuilder json = new StringBuilder("{\"images\": [");
                for (String name : pictures(data)) {
                    if (json.charAt(json.length() - 1) == '}') json.append(", ");
                    json.append("{\"id\": \"").append(name).append("\"}");
                }
                // config.json is an object holding config and secure; its members follow images.
                String config = new String(Files.readAllBytes(new File(data, CONFIG).toPath()), StandardCharsets.UTF_8);
                json.append("], ").append(config.substring(config.indexOf('{') + 1));
                send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/uc", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                String id = query.substring(query.lastIndexOf("id=") + 3);
                if (query.contains("id=") && Arrays.asList(pictures(data)).contains(id)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(new File(data, id).toPath()));
                } else send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static String[] pictures(File data) {
        String[] names = data.list((dir, name) -> !name.equals(CONFIG));
        Arrays.sort(names);
        return names;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], new File(args.length > 2 ? args[2] : "stubs/server/data"));
        System.out.println("Data service stand-in on http://127.0.0.1:" + args[0] + "/");
    }
}
