// Stand-in for the SDK's ad server (an ad service, not rebuilt): answers its commands and serves its files from a data folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServerStub implements HttpHandler {

    private final File dataDir;
    private final HttpServer server;
    private final List<JSONObject> requests = new ArrayList<>();

    public AdServerStub(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = new AdServerStub(Integer.parseInt(args[0]), new File(args[1]));
        stub.start();
        System.out.println("AdServerStub listening on " + stub.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public List<JSONObject> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (requests) {
                    requests.add(request);
                }
                System.out.println("AdServerStub request: " + request);
                send(exchange, 200, "application/json; charset=utf-8", answer(request).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") || path.startsWith("/backup/")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                File file = new File(dataDir, name);
                if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
                    send(exchange, 404, null, null);
                } else {
                    String type = URLConnection.guessContentTypeFromName(name);
                    send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, null, null);
            }
        } catch (JSONException e) {
            send(exchange, 400, null, null);
        } finally {
            exchange.close();
        }
    }

    private String answer(JSONObject request) throws IOException, JSONException {
        String command = request.optString("command");
        JSONObject params = request.optJSONObject("params");
        if ("VALIDATE_SDK".equals(command)) {
            if (params == null || params.optString("publisher_id").isEmpty() || params.optString("security_token").isEmpty()) {
                return "{\"success\":false}";
            }
            String properties = readData("app_properties.json").replace(":PORT/", ":" + getPort() + "/");
            return new JSONObject().put("success", true).put("data", new JSONObject(properties)).toString();
        } else if ("SEND_EVENT".equals(command)) {
            return "{\"success\":true}";
        } else if ("LOAD_SDK_CONTENT".equals(command)) {
            return readData("content.json");
        }
        return "{\"success\":false}";
    }

    private String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
