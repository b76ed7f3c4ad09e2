/*
 * Stands in for the maker's servers (sampler packs at samples.example, update XML at
 * updates.example, ...): a small HTTP server on this machine that serves the files of a folder the
 * run fills. Paths map 1:1 to files below the root; "Range: bytes=N-" is honoured (206), a missing
 * file gives 404, and no answer is ever text/html. A run points the sampler catalog at it with the
 * system property "djmixer.sampler.server" set to baseUrl() + a path ending in "/" (for example
 * baseUrl() + "djmtab/"), and the update XML with "djmixer.update.server" set to baseUrl(); without
 * the properties the app keeps its own URLs.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

public class LocalFileServer implements HttpHandler {
    public final File root;
    public final HttpServer server;

    public LocalFileServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public static LocalFileServer start(File root) throws IOException {
        LocalFileServer fileServer = new LocalFileServer(root, 0);
        fileServer.server.start();
        return fileServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path);
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getName();
            String type = name.endsWith(".json") ? "application/json"
                    : name.endsWith(".xml") ? "application/xml"
                    : name.endsWith(".mp3") ? "audio/mpeg"
                    : name.endsWith(".wav") ? "audio/wav"
                    : name.endsWith(".webp") ? "image/webp"
                    : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            long length = file.length();
            long start = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                try {
                    start = Long.parseLong(range.substring(6, range.length() - 1));
                } catch (NumberFormatException e) {
                    start = 0;
                }
            }
            if (start > length) {
                start = length;
            }
            long count = length - start;
            if (start > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
                exchange.sendResponseHeaders(206, count == 0 ? -1 : count);
            } else {
                exchange.sendResponseHeaders(200, count == 0 ? -1 : count);
            }
            if (count > 0) {
                try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                    in.seek(start);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } finally {
            exchange.close();
        }
    }
}
