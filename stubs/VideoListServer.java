/*
 * Stand-in for the app's server, which can't be had. Run: java stubs/VideoListServer.java <port> <folder>
 * GET /videolist.php answers {"videos": [...]}: one URL on this server for each file in the folder
 * at that moment. GET /<file name> serves that file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VideoListServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/videolist.php")) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                String videos;
                try (Stream<Path> files = Files.list(folder)) {
                    videos = files.filter(Files::isRegularFile).map(f -> f.getFileName().toString()).sorted()
                            .map(name -> "\"" + base + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") + "\"")
                            .collect(Collectors.joining(", "));
                }
                byte[] body = ("{\"videos\": [" + videos + "]}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, body.length);
                exchange.getResponseBody().write(body);
            } else {
                Path file = folder.resolve(path.substring(1)).normalize();
                if (folder.equals(file.getParent()) && Files.isRegularFile(file)) {
                    send(exchange, Files.size(file));
                    Files.copy(file, exchange.getResponseBody());
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Listing " + folder + " on http://localhost:" + port + "/videolist.php");
    }

    private static void send(HttpExchange exchange, long length) throws IOException {
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
    }
}
