// Stand-in for the cross-promotion ad server named in AppConfig (it can't be had here): a small
// HTTP server on 127.0.0.1 that answers GET <base>/service/<mac>/<appId> with the JSON file it is
// given ("{base}" in it becomes this server's address) and any other path with the file of that
// name from the images folder it is given.
package creative.tech.messenger.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer implements HttpHandler {
    private final HttpServer server;
    private final File json;
    private final File images;

    public AdServer(File json, File images) throws IOException {
        this.json = json;
        this.images = images;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** AppConfig.baseUrl points here. */
    public String serviceUrl() {
        return base() + "/service/";
    }

    /** AppConfig.imagesUrl points here. */
    public String imagesUrl() {
        return base() + "/images/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.startsWith("/service/")) {
            String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
            body = text.replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            File file = new File(images, path.substring(path.lastIndexOf('/') + 1));
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            type = "image/png";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
