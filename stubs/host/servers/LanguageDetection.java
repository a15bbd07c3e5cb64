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
import com.optimaize.langdetect.profiles.LanguageProfile;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.optimaize.langdetect.text.TextObjectFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class LanguageDetection {
  /** The most widely used languages. */
  private static final String[] COMMON = {"en", "es", "fr", "de", "it", "pt", "ru", "zh-CN", "zh-TW", "ja", "ko", "ar", "hi"};

  private static FutureTask<LanguageDetector> detector;

  private LanguageDetection() {
  }

  /** Starts loading the profiles (a few seconds) unless that has begun. */
  public static synchronized void preload() {
    if (detector != null) return;
    detector = new FutureTask<>(new Callable<LanguageDetector>() {
      @Override
      public LanguageDetector call() throws IOException {
        List<LanguageProfile> profiles = new LanguageProfileReader().readAllBuiltIn();
        // Short texts fit several related languages almost equally well; like the real services, the detector
        // leans towards the widely used ones there (weight 3 against 1), which a clear text still outweighs.
        Map<LdLocale, Double> priorities = new HashMap<>();
        for (LanguageProfile profile : profiles) priorities.put(profile.getLocale(), 1.0);
        for (String common : COMMON) priorities.put(LdLocale.fromString(common), 3.0);
        return LanguageDetectorBuilder.create(NgramExtractors.standard())
            .withProfiles(profiles)
            .languagePriorities(priorities)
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
    // the profiles are of ordinary text: capitals (an all-caps sign, a title) read as another language
    List<DetectedLanguage> found = d.getProbabilities(factory.forText(text.toLowerCase(Locale.ROOT)));
    return found.isEmpty() ? null : found.get(0).getLocale();
  }
}
