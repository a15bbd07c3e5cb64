/*
 * Host-side helper of the local replacement servers (not Android code): the language detector that the translate
 * server's Detect / Google v2 answers and the vision server's text locale come from. It hands on to the Maven Central
 * library com.optimaize.languagedetector (its bundled n-gram profiles, offline). The profiles load once, in the
 * background from the first server start.
 */
package host.servers;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.optimaize.langdetect.text.TextObjectFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class LanguageDetection {
  private static FutureTask<LanguageDetector> detector;

  private LanguageDetection() {
  }

  /** Starts loading the profiles (a few seconds) unless that has begun. */
  public static synchronized void preload() {
    if (detector != null) return;
    detector = new FutureTask<>(new Callable<LanguageDetector>() {
      @Override
      public LanguageDetector call() throws IOException {
        return LanguageDetectorBuilder.create(NgramExtractors.standard())
            .withProfiles(new LanguageProfileReader().readAllBuiltIn())
            .build();
      }
    });
    Thread t = new Thread(detector, "language-profiles");
    t.setDaemon(true);
    t.start();
  }

  /** The most likely language of the text, or null when the text has nothing to go by (digits, signs). */
  public static LdLocale detect(String text) {
    preload();
    LanguageDetector d;
    try {
      d = detector.get();
    } catch (InterruptedException | ExecutionException e) {
      throw new IllegalStateException("language profiles did not load", e);
    }
    TextObjectFactory factory = text.length() < 200
        ? CommonTextObjectFactories.forDetectingShortCleanText()
        : CommonTextObjectFactories.forDetectingOnLargeText();
    List<DetectedLanguage> found = d.getProbabilities(factory.forText(text));
    return found.isEmpty() ? null : found.get(0).getLocale();
  }
}
