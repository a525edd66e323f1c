// Stand-in for the DPOS back end (the maker's config, images, log, track and media
// servers). Usage: java standin.DposBackend <port> <folder>. Listens on 127.0.0.1:<port>;
// GET serves <folder><path> (404 when absent or a directory); POST appends
// "METHOD PATH USER BODY" to <folder>/posted.log and answers "0".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Base64;

public class DposBackend {
  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    Path root = Paths.get(args[1]).toAbsolutePath().normalize();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", ex -> {
      try {
        if ("POST".equals(ex.getRequestMethod())) {
          String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
          String line = "POST " + ex.getRequestURI() + " " + user(ex) + " "
              + body.replaceAll("\\R", " ") + "\n";
          Files.write(root.resolve("posted.log"), line.getBytes(StandardCharsets.UTF_8),
              StandardOpenOption.CREATE, StandardOpenOption.APPEND);
          send(ex, 200, "text/plain; charset=UTF-8", "0".getBytes(StandardCharsets.UTF_8));
          return;
        }
        Path file = root.resolve("." + ex.getRequestURI().getPath()).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
          send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
          return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
      } finally {
        ex.close();
      }
    });
    server.start();
    System.out.println("DPOS back-end stand-in on http://127.0.0.1:" + port + "/ serving " + root);
  }

  private static String user(HttpExchange ex) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
      return "-";
    }
    String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
        StandardCharsets.UTF_8);
    int colon = pair.indexOf(':');
    return colon < 0 ? pair : pair.substring(0, colon);
  }

  private static void send(HttpExchange ex, int code, String type, byte[] data)
      throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, data.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(data);
    }
  }
}
