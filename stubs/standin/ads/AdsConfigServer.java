/*
 * Stand-in for the maker's ads config service: answers AdsManager's config GET (any path and query)
 * with the JSON file it was started with, on 127.0.0.1 and a free port.
 */
package standin.ads;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class AdsConfigServer {
    private AdsConfigServer() {
    }

    /** Returns the URL to pass to AdsManager.init; AdsManager appends "&id=...&sdk=..." to it. */
    public static String start(String configFile) throws Exception {
        final byte[] body = Files.readAllBytes(Paths.get(configFile));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Started from a daemon thread so that the server's own thread is one too and never keeps
        // the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ads/?";
    }
}
