// Stands in for the ads-state server of network/ApiInterface (GET adsStickyNotes and
// adsStickyNotes/getState, JSON {"message", "stateAds"}), which can't be had here: a small HTTP server
// on the loopback that serves the state it is started with. Runs and tests set ApiInterface.BASE_URL
// to baseUrl(). Start command: java -cp target/classes standin.AdsStateServer MESSAGE STATE_ADS [PORT]
// prints the base URL and serves until killed; port 0 (the default) takes a free one.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class AdsStateServer implements Closeable {
    private final HttpServer server;

    private AdsStateServer(HttpServer server) {
        this.server = server;
    }

    /** Serves {"message": message, "stateAds": stateAds} on 127.0.0.1:port (0: a free port). */
    public static AdsStateServer start(int port, int message, int stateAds) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        byte[] body = ("{\"message\":" + message + ",\"stateAds\":" + stateAds + "}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean known = path.equals("/adsStickyNotes") || path.equals("/adsStickyNotes/getState");
            if (known && exchange.getRequestMethod().equals("GET")) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return new AdsStateServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL for ApiInterface.BASE_URL, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdsStateServer s = start(args.length > 2 ? Integer.parseInt(args[2]) : 0,
                Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println(s.baseUrl());
    }
}
