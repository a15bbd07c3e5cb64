/*
 * Local replacement (host side, not Android code) for the two translation services the app calls and that can't be
 * had here: Microsoft Translator V2 (POST /sts/v1.0/issueToken -> token text; /v2/http.svc/Detect and /Translate ->
 * XML <string>; /v2/http.svc/Speak -> audio bytes) and Google Translate v2 (/language/translate/v2 -> JSON
 * data.translations[]). It translates by handing on to Debian's apertium (the pairs installed, here apertium-eng-spa:
 * en <-> es; any other pair answers an error), detects languages with LanguageDetection, and speaks with espeak-ng
 * (WAV). Started by host.servers.LocalServers; the app reaches it through the system properties set there.
 */
package host.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.optimaize.langdetect.i18n.LdLocale;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class TranslateServer extends LocalHttpServer {
  /** An issued token is good for ten minutes, as the real service's. */
  static final long TOKEN_LIFETIME_MS = TimeUnit.MINUTES.toMillis(10);

  private final Map<String, Long> tokens = new ConcurrentHashMap<>();
  private Set<String> modes;

  /** Starts a server on 127.0.0.1 with a free port. */
  public static TranslateServer start() throws IOException {
    TranslateServer s = new TranslateServer();
    s.begin();
    LanguageDetection.preload();
    return s;
  }

  TranslateServer() throws IOException {
    super("translate-server");
    server.createContext("/sts/v1.0/issueToken", new HttpHandler() {
      @Override
      public void handle(HttpExchange ex) throws IOException {
        issueToken(ex);
      }
    });
    server.createContext("/v2/http.svc/", new HttpHandler() {
      @Override
      public void handle(HttpExchange ex) throws IOException {
        microsoft(ex);
      }
    });
    server.createContext("/language/translate/v2", new HttpHandler() {
      @Override
      public void handle(HttpExchange ex) throws IOException {
        google(ex);
      }
    });
  }

  /** The Microsoft token URL (for translator.token.url). */
  public String tokenUrl() {
    return url() + "/sts/v1.0/issueToken";
  }

  /** The Microsoft V2 http.svc root, no trailing slash (for translator.api.url). */
  public String microsoftUrl() {
    return url() + "/v2/http.svc";
  }

  /** The Google Translate root, with a trailing slash (for google.translate.url). */
  public String googleUrl() {
    return url() + "/";
  }

  /**
   * Any non-empty subscription key gets a token here, while the real issueToken endpoint answers
   * 401 for a key it does not know.
   */
  private void issueToken(HttpExchange ex) throws IOException {
    body(ex);
    String key = ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key");
    if (key == null || key.isEmpty()) {
      reply(ex, 401, "text/plain", "Access denied due to missing subscription key.");
      return;
    }
    String token = UUID.randomUUID().toString();
    tokens.put(token, System.currentTimeMillis());
    reply(ex, 200, "text/plain", token);
  }

  private boolean authorized(HttpExchange ex) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Bearer ")) return false;
    Long issued = tokens.get(auth.substring("Bearer ".length()).trim());
    return issued != null && System.currentTimeMillis() - issued < TOKEN_LIFETIME_MS;
  }

  private void microsoft(HttpExchange ex) throws IOException {
    String method = ex.getRequestURI().getPath().substring("/v2/http.svc/".length());
    Map<String, List<String>> params = params(ex);
    if (!authorized(ex)) {
      reply(ex, 401, "text/plain", "ArgumentException: The incoming token is missing, invalid or expired.");
      return;
    }
    String text = first(params, "text");
    if (text == null) {
      reply(ex, 400, "text/plain", "ArgumentException: 'text' must not be null");
      return;
    }
    try {
      if (method.equals("Detect")) {
        LdLocale found = LanguageDetection.detect(text);
        if (found == null) {
          reply(ex, 400, "text/plain", "ArgumentException: the language of the text could not be detected");
          return;
        }
        reply(ex, 200, "application/xml", xmlString(microsoftCode(found)));
      } else if (method.equals("Translate")) {
        String from = first(params, "from");
        String to = first(params, "to");
        if (to == null || to.isEmpty()) {
          reply(ex, 400, "text/plain", "ArgumentException: 'to' must be a valid language");
          return;
        }
        if (from == null || from.isEmpty()) {
          LdLocale found = LanguageDetection.detect(text);
          from = found == null ? "" : found.getLanguage();
        }
        reply(ex, 200, "application/xml", xmlString(translate(text, from, to)));
      } else if (method.equals("Speak")) {
        // The answer is always WAV, because the format parameter is ignored; the real V2 Speak can
        // return audio/mp3 when format asks for it.
        byte[] wav = speak(text, first(params, "language"));
        reply(ex, 200, "audio/wav", wav);
      } else {
        reply(ex, 404, "text/plain", "no such method: " + method);
      }
    } catch (UnsupportedException e) {
      reply(ex, 400, "text/plain", "ArgumentException: " + e.getMessage());
    } catch (IOException | RuntimeException e) {
      reply(ex, 500, "text/plain", "server error: " + e.getMessage());
    }
  }

  private void google(HttpExchange ex) throws IOException {
    // No key parameter is checked, while the real Google Translate v2 refuses a request without a
    // valid API key.
    Map<String, List<String>> params = params(ex);
    List<String> texts = params.get("q");
    String target = first(params, "target");
    String source = first(params, "source");
    if (texts == null || target == null || target.isEmpty()) {
      reply(ex, 400, "application/json", googleError(400, "Required Text or Target is missing"));
      return;
    }
    JsonArray translations = new JsonArray();
    try {
      for (String text : texts) {
        JsonObject one = new JsonObject();
        String from = source;
        if (from == null || from.isEmpty()) {
          LdLocale found = LanguageDetection.detect(text);
          if (found == null) throw new UnsupportedException("the language of the text could not be detected");
          from = found.toString();
          one.addProperty("detectedSourceLanguage", from);
        }
        // translatedText is the plain apertium output and the format parameter is ignored; the
        // real service treats text as HTML by default and escapes characters such as quotes as
        // entities in its answer.
        one.addProperty("translatedText", translate(text, from, target));
        translations.add(one);
      }
    } catch (UnsupportedException e) {
      reply(ex, 400, "application/json", googleError(400, e.getMessage()));
      return;
    } catch (IOException | RuntimeException e) {
      reply(ex, 500, "application/json", googleError(500, "server error: " + e.getMessage()));
      return;
    }
    JsonObject data = new JsonObject();
    data.add("translations", translations);
    JsonObject result = new JsonObject();
    result.add("data", data);
    reply(ex, 200, "application/json", result.toString());
  }

  private static String googleError(int code, String message) {
    JsonObject error = new JsonObject();
    error.addProperty("code", code);
    error.addProperty("message", message);
    JsonObject result = new JsonObject();
    result.add("error", error);
    return result.toString();
  }

  /** Microsoft's V2 codes: zh-CHS / zh-CHT for Chinese, else the plain language. */
  private static String microsoftCode(LdLocale found) {
    if (found.getLanguage().equals("zh")) {
      return found.toString().equals("zh-TW") ? "zh-CHT" : "zh-CHS";
    }
    return found.getLanguage();
  }

  private static String xmlString(String value) {
    StringBuilder sb = new StringBuilder("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">");
    for (char c : value.toCharArray()) {
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else sb.append(c);
    }
    return sb.append("</string>").toString();
  }

  /** Translates through the apertium mode for the pair; the same language gives the text back. */
  String translate(String text, String from, String to) throws IOException {
    String source = iso3(from);
    String target = iso3(to);
    if (source.equals(target)) return text;
    String mode = source + "-" + target;
    if (!modes().contains(mode)) {
      throw new UnsupportedException("Bad language pair: " + from + "|" + to);
    }
    Processes.Result r = Processes.run(text.getBytes(StandardCharsets.UTF_8), "apertium", "-u", mode);
    if (r.code != 0) throw new IOException("apertium " + mode + ": " + r.err);
    String out = new String(r.out, StandardCharsets.UTF_8);
    return text.endsWith("\n") ? out : out.replaceAll("\\n+$", "");
  }

  private static String iso3(String code) {
    String language = code.split("[-_]")[0].toLowerCase(Locale.ROOT);
    try {
      String iso3 = new Locale(language).getISO3Language();
      if (!iso3.isEmpty()) return iso3;
    } catch (MissingResourceException ignored) {
      // not an ISO 639 code
    }
    throw new UnsupportedException("'" + code + "' is not a valid language");
  }

  /** The apertium modes installed (e.g. eng-spa, spa-eng), listed once. */
  private synchronized Set<String> modes() throws IOException {
    if (modes == null) {
      Processes.Result r = Processes.run(null, "apertium", "-l");
      Set<String> found = new HashSet<>();
      for (String line : new String(r.out, StandardCharsets.UTF_8).split("\n")) {
        if (!line.trim().isEmpty()) found.add(line.trim());
      }
      modes = found;
    }
    return modes;
  }

  /** Speaks the text with espeak-ng in the voice of the language (en, es, pt_BR ...) and gives the WAV bytes. */
  byte[] speak(String text, String language) throws IOException {
    if (language == null || language.isEmpty() || text.trim().isEmpty()) {
      throw new UnsupportedException("'language' and 'text' must not be empty");
    }
    String voice = language.replace('_', '-').toLowerCase(Locale.ROOT);
    File wav = File.createTempFile("speak", ".wav");
    try {
      Processes.Result r = Processes.run(text.getBytes(StandardCharsets.UTF_8),
          "espeak-ng", "-v", voice, "-w", wav.getPath(), "--stdin");
      if (r.code != 0 || wav.length() == 0) {
        throw new UnsupportedException("language '" + language + "' is not supported for speech");
      }
      return Files.readAllBytes(wav.toPath());
    } finally {
      wav.delete();
    }
  }

  /** A request the service refuses: an unknown language or a pair it lacks. */
  static class UnsupportedException extends RuntimeException {
    UnsupportedException(String message) {
      super(message);
    }
  }
}
