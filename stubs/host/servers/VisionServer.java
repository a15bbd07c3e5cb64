/*
 * Local replacement (host side, not Android code) for Google Cloud Vision's POST v1/images:annotate, which the app's
 * OcrTask calls and which can't be had here. It answers in Vision's JSON shape (responses[].textAnnotations: first
 * the full text with its locale and box, then one entry per word with its boundingPoly vertices) by handing the
 * posted image on to Debian's tesseract-ocr (tsv output; eng and spa data, the request's language hints choose) and
 * taking the locale from LanguageDetection. Started by host.servers.LocalServers (system property vision.root.url).
 */
package host.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.optimaize.langdetect.i18n.LdLocale;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

public class VisionServer extends LocalHttpServer {
  private Set<String> installed;

  /** Starts a server on 127.0.0.1 with a free port. */
  public static VisionServer start() throws IOException {
    VisionServer s = new VisionServer();
    s.begin();
    LanguageDetection.preload();
    return s;
  }

  VisionServer() throws IOException {
    super("vision-server");
    server.createContext("/v1/images:annotate", new HttpHandler() {
      @Override
      public void handle(HttpExchange ex) throws IOException {
        annotate(ex);
      }
    });
  }

  /** The Vision root URL, with a trailing slash (for vision.root.url). */
  public String rootUrl() {
    return url() + "/";
  }

  private void annotate(HttpExchange ex) throws IOException {
    JsonObject request;
    try {
      request = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (RuntimeException e) {
      reply(ex, 400, "application/json", error(400, "Invalid JSON payload received.").toString());
      return;
    }
    JsonArray responses = new JsonArray();
    // No key parameter is checked, while the real Cloud Vision refuses a request without a valid
    // API key.
    JsonArray requests = request.has("requests") ? request.getAsJsonArray("requests") : new JsonArray();
    try {
      for (JsonElement one : requests) {
        responses.add(annotateOne(one.getAsJsonObject()));
      }
    } catch (IOException | RuntimeException e) {
      reply(ex, 500, "application/json", error(500, "server error: " + e.getMessage()).toString());
      return;
    }
    JsonObject result = new JsonObject();
    result.add("responses", responses);
    reply(ex, 200, "application/json", result.toString());
  }

  private JsonObject annotateOne(JsonObject request) throws IOException {
    JsonObject response = new JsonObject();
    byte[] image;
    try {
      // plain or URL-safe base64 (the Java client library sends the latter)
      String content = request.getAsJsonObject("image").get("content").getAsString();
      image = Base64.getMimeDecoder().decode(content.replace('-', '+').replace('_', '/'));
    } catch (RuntimeException e) {
      response.add("error", error(3, "Bad image data.").get("error"));
      return response;
    }
    List<String> hints = new ArrayList<>();
    JsonObject context = request.getAsJsonObject("imageContext");
    if (context != null && context.has("languageHints")) {
      for (JsonElement hint : context.getAsJsonArray("languageHints")) hints.add(hint.getAsString());
    }
    File file = File.createTempFile("vision", ".img");
    try {
      Files.write(file.toPath(), image);
      // Text recognition runs whatever the request's features list asks for. The real service
      // answers only the feature types requested, and for TEXT_DETECTION it also adds a
      // fullTextAnnotation, which this server never does.
      Processes.Result r = Processes.run(null, "tesseract", file.getPath(), "stdout", "-l", languages(hints), "tsv");
      if (r.code != 0) {
        response.add("error", error(3, "Bad image data.").get("error"));
        return response;
      }
      JsonArray annotations = annotations(new String(r.out, StandardCharsets.UTF_8));
      if (annotations.size() > 0) response.add("textAnnotations", annotations);
      return response;
    } finally {
      file.delete();
    }
  }

  /**
   * Turns tesseract's tsv (level page block par line word left top width height conf text) into Vision's text
   * annotations: the whole text (a line per recognised line) with its locale and the box around all words, then the
   * words.
   */
  static JsonArray annotations(String tsv) {
    JsonArray words = new JsonArray();
    StringBuilder text = new StringBuilder();
    String lineKey = null;
    int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
    for (String row : tsv.split("\n")) {
      String[] f = row.split("\t", -1);
      if (f.length < 12 || !f[0].equals("5")) continue;
      String word = f[11].trim();
      if (word.isEmpty()) continue;
      String key = f[2] + "/" + f[3] + "/" + f[4];
      if (lineKey != null) text.append(key.equals(lineKey) ? " " : "\n");
      lineKey = key;
      text.append(word);
      int left = Integer.parseInt(f[6]);
      int top = Integer.parseInt(f[7]);
      int right = left + Integer.parseInt(f[8]);
      int bottom = top + Integer.parseInt(f[9]);
      minX = Math.min(minX, left);
      minY = Math.min(minY, top);
      maxX = Math.max(maxX, right);
      maxY = Math.max(maxY, bottom);
      JsonObject annotation = new JsonObject();
      annotation.addProperty("description", word);
      annotation.add("boundingPoly", box(left, top, right, bottom));
      words.add(annotation);
    }
    JsonArray result = new JsonArray();
    if (words.size() == 0) return result;
    String full = text.append('\n').toString();
    JsonObject whole = new JsonObject();
    LdLocale locale = LanguageDetection.detect(full);
    if (locale != null) whole.addProperty("locale", visionLocale(locale));
    whole.addProperty("description", full);
    whole.add("boundingPoly", box(minX, minY, maxX, maxY));
    result.add(whole);
    result.addAll(words);
    return result;
  }

  private static String visionLocale(LdLocale locale) {
    if (locale.toString().equals("zh-TW")) {
      return "zh-Hant";
    }
    return locale.getLanguage();
  }

  private static JsonObject box(int left, int top, int right, int bottom) {
    JsonArray vertices = new JsonArray();
    int[][] corners = {{left, top}, {right, top}, {right, bottom}, {left, bottom}};
    for (int[] c : corners) {
      JsonObject v = new JsonObject();
      v.addProperty("x", c[0]);
      v.addProperty("y", c[1]);
      vertices.add(v);
    }
    JsonObject poly = new JsonObject();
    poly.add("vertices", vertices);
    return poly;
  }

  /** tesseract's -l value: the hinted languages it has data for, else all its installed text languages. */
  private String languages(List<String> hints) throws IOException {
    Set<String> have = installed();
    Set<String> chosen = new LinkedHashSet<>();
    for (String hint : hints) {
      try {
        String iso3 = new Locale(hint.split("[-_]")[0]).getISO3Language();
        if (have.contains(iso3)) chosen.add(iso3);
      } catch (MissingResourceException ignored) {
        // not an ISO 639 code: no hint
      }
    }
    if (chosen.isEmpty()) chosen.addAll(have);
    return String.join("+", chosen);
  }

  private synchronized Set<String> installed() throws IOException {
    if (installed == null) {
      Processes.Result r = Processes.run(null, "tesseract", "--list-langs");
      Set<String> found = new LinkedHashSet<>();
      for (String line : new String(r.out, StandardCharsets.UTF_8).split("\n")) {
        String name = line.trim();
        if (name.matches("[a-z_]+") && !name.equals("osd")) found.add(name);
      }
      installed = found;
    }
    return installed;
  }

  private static JsonObject error(int code, String message) {
    JsonObject error = new JsonObject();
    error.addProperty("code", code);
    error.addProperty("message", message);
    JsonObject result = new JsonObject();
    result.add("error", error);
    return result;
  }
}
