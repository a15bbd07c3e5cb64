/*
 * Host side, not Android code: starts the two local replacement servers (TranslateServer for Microsoft Translator V2
 * and Google Translate v2, VisionServer for Cloud Vision) and points the app at them through the system properties
 * read where the code holds each fixed URL. Used by the start class and by the tests that need the servers.
 */
package host.servers;

import java.io.IOException;

public final class LocalServers {
  public static final String TOKEN_URL = "translator.token.url";
  public static final String MICROSOFT_URL = "translator.api.url";
  public static final String GOOGLE_URL = "google.translate.url";
  public static final String VISION_URL = "vision.root.url";

  public static TranslateServer translate;
  public static VisionServer vision;

  private LocalServers() {
  }

  /** Starts both servers unless they run, and sets the four properties to them. */
  public static synchronized void start() throws IOException {
    if (translate == null) translate = TranslateServer.start();
    if (vision == null) vision = VisionServer.start();
    System.setProperty(TOKEN_URL, translate.tokenUrl());
    System.setProperty(MICROSOFT_URL, translate.microsoftUrl());
    System.setProperty(GOOGLE_URL, translate.googleUrl());
    System.setProperty(VISION_URL, vision.rootUrl());
  }

  /** Stops both servers. The properties stay on the closed ports, so nothing falls back to the real hosts. */
  public static synchronized void stop() {
    if (translate != null) translate.stop();
    if (vision != null) vision.stop();
    translate = null;
    vision = null;
  }
}
