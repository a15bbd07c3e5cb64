/*
 * Host-side base of the local replacement servers (not Android code): a JDK HttpServer on 127.0.0.1 with a free
 * port, daemon worker threads, and the request / reply plumbing the translate and vision servers share.
 */
package host.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class LocalHttpServer {
  protected final HttpServer server;
  private final ExecutorService workers;

  protected LocalHttpServer(final String name) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    workers = Executors.newCachedThreadPool(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
      }
    });
    server.setExecutor(workers);
  }

  /** Starts serving. Started from a daemon thread, the JDK's dispatcher thread is a daemon too: it keeps no JVM up. */
  protected void begin() {
    Thread starter = new Thread(new Runnable() {
      @Override
      public void run() {
        server.start();
      }
    });
    starter.setDaemon(true);
    starter.start();
    try {
      starter.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** http://127.0.0.1:PORT (no trailing slash). */
  public String url() {
    return "http://127.0.0.1:" + port();
  }

  public void stop() {
    server.stop(0);
    workers.shutdownNow();
  }

  static byte[] body(HttpExchange ex) throws IOException {
    try (InputStream in = ex.getRequestBody()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
      return out.toByteArray();
    }
  }

  /** Query parameters, then (for a form POST) the url-encoded body, each name with all its values. */
  static Map<String, List<String>> params(HttpExchange ex) throws IOException {
    Map<String, List<String>> map = new LinkedHashMap<>();
    parseInto(map, ex.getRequestURI().getRawQuery());
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
      parseInto(map, new String(body(ex), StandardCharsets.ISO_8859_1));
    }
    return map;
  }

  static String first(Map<String, List<String>> params, String name) {
    List<String> values = params.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  private static void parseInto(Map<String, List<String>> map, String encoded) throws UnsupportedEncodingException {
    if (encoded == null || encoded.isEmpty()) return;
    for (String pair : encoded.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      List<String> values = map.get(name);
      if (values == null) map.put(name, values = new ArrayList<>());
      values.add(value);
    }
  }

  static void reply(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", contentType);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  static void reply(HttpExchange ex, int status, String contentType, String text) throws IOException {
    reply(ex, status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
  }
}
