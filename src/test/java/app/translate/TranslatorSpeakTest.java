/*
 * Exercises Translator's speech path against the local servers that LocalServersRule starts once
 * for the class, and checks the token lifetime and the language tables. Translator and
 * LocaleHelper are static singletons: they are created on first use and then shared by every test.
 * setUp only clears hasToken, so each speak call has to obtain a token again. Results come back
 * through SpeakCallback, which stores either the audio File or the string "failed" in one
 * AtomicReference that await polls.
 */
package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import host.servers.LocalServersRule;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Translator's token and Speak exchange with the local translate server, and its language lists. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorSpeakTest {
    @ClassRule
    public static final LocalServersRule servers = new LocalServersRule();

    private Application app;
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Both outcomes write to the same reference, so tests tell them apart by type: a File on
     * success, "failed" otherwise.
     */
    private final Translator.SpeakCallback callback = new Translator.SpeakCallback() {
        @Override
        public void onSpeakFailed() {
            result.set("failed");
        }

        @Override
        public void onSpeakReady(File sound) {
            result.set(sound);
        }
    };

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Initialisation runs only while the static instance is unset, so the first test to run
        // sets up both singletons for the rest.
        if (Translator.instance == null) {
            Translator.init(app);
            LocaleHelper.init(app);
        }
        Translator.instance.hasToken = false;
    }

    /**
     * Idles the main looper in 50 ms steps so callbacks posted there can run, for at most 20
     * seconds. A result still null at the end fails the test instead of being returned.
     */
    Object await() {
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no answer from the translate server", result.get());
        return result.get();
    }

    @Test
    public void speakFetchesATokenThenDeliversTheAudioFile() throws Exception {
        Translator.instance.speak(app, "hola amigo", "es", callback, "TRANSLATOR_API_KEY_PLACEHOLDER");
        File sound = (File) await();
        byte[] audio = Files.readAllBytes(sound.toPath());
        // More than 1000 bytes rules out an empty or header-only file, and the leading "RIFF"
        // marks the RIFF container that WAV audio uses.
        assertTrue(audio.length > 1000);
        assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));
        // A successful speak is expected to leave a fresh token behind.
        assertTrue(Translator.instance.isTokenValid());
    }

    @Test
    public void speakFailsWithoutAKeyAndForALanguageTheVoiceLacks() {
        Translator.instance.speak(app, "hola", "es", callback, "");
        assertEquals("failed", await());
        // The result has to be cleared because await returns as soon as it is non-null.
        result.set(null);
        Translator.instance.speak(app, "text", "xx", callback, "TRANSLATOR_API_KEY_PLACEHOLDER");
        assertEquals("failed", await());
    }

    @Test
    public void tokenIsReusedForTenMinutesOnly() {
        Translator.instance.hasToken = true;
        // 9 minutes 59 seconds old is still valid and exactly 10 minutes is not, so a token counts
        // only while it is younger than ten minutes.
        Translator.instance.tokenIssuedAt = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(9) - 59000;
        assertTrue(Translator.instance.isTokenValid());
        Translator.instance.tokenIssuedAt = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10);
        assertFalse(Translator.instance.isTokenValid());
    }

    @Test
    public void listsComeFromTheLanguageArrays() {
        Translator translator = Translator.instance;
        java.util.List<ExtendedLocale> sources = translator.getSortedLocales(true);
        // Index 0 is the auto-detect entry, and the real languages follow in sorted order starting
        // with Afrikaans.
        assertTrue(sources.get(0).auto);
        assertEquals("Afrikaans", sources.get(1).locale.getDisplayLanguage());
        assertEquals("Español", translator.localeNames.get("es"));
        assertTrue(translator.supportsSpeak("zh_TW"));
        assertFalse(translator.supportsSpeak("la"));
        assertTrue(LocaleHelper.instance.microsoftLanguages.contains("zh_CN"));
        assertFalse(LocaleHelper.instance.microsoftLanguages.contains("la")); // Latin goes the Google way
        // Using == checks that the tag maps to the Locale constant itself, not just an equal copy.
        assertTrue(LocaleHelper.parseLocale("zh-hant") == java.util.Locale.TRADITIONAL_CHINESE);
    }
}
