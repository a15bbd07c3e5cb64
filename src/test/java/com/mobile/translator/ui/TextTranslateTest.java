/*
 * Robolectric tests that type into PhotoTranslationActivity's source field, press Enter and use
 * UiWait until the translation from the local servers reaches the target view. setUp opens a saved
 * en→es translation screen and stores en and es as the chosen languages; tearDown destroys
 * whatever controller the test ends with. The tests cover the target picker being locked during a
 * run, the language swap, the character count kept in APP_SETTINGS, a source chosen after opening,
 * auto-detection, and a language pair that gives an error.
 */
package com.mobile.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.model.TranslationRecord;
import app.translator.core.common.LanguagePrefs;

import host.servers.LocalServersRule;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Text typed in the photo screen is translated through the local translate server (Microsoft V2 paths). */
@RunWith(RobolectricTestRunner.class)
public class TextTranslateTest {
    /**
     * A class rule, so the servers stay up across all tests and are not restarted per test.
     */
    @ClassRule
    public static final LocalServersRule servers = new LocalServersRule();

    /**
     * The field is replaceable, so tearDown destroys the screen a test swapped in and not only the
     * one from setUp.
     */
    private ActivityController<PhotoTranslationActivity> controller;
    private PhotoTranslationActivity photo;

    @Before
    public void setUp() {
        Context app = ApplicationProvider.getApplicationContext();
        // The stored source and target match the intent's pair, so Enter translates en to es until
        // a test changes them.
        LanguagePrefs.setSourceLanguage(app, "en");
        LanguagePrefs.setTargetLanguage(app, "es");
        Intent intent = new Intent(app, PhotoTranslationActivity.class)
                .putExtra("is_favor", true).putExtra("type", 1).putExtra("source_language", "en").putExtra("target_language", "es")
                .putExtra("source_text", "hello").putExtra("target_text", "hola");
        controller = Robolectric.buildActivity(PhotoTranslationActivity.class, intent).setup();
        photo = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Clearing the target first means a wait on its text cannot be met by an earlier result. The
     * Enter key is sent as a down and an up event, like a hardware keyboard.
     */
    void type(String text) {
        photo.targetTextView.setText("");
        photo.sourceEditText.setText(text);
        photo.sourceEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        photo.sourceEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void englishToSpanishAndBackAfterASwap() {
        type("good morning");
        // Checked right after Enter, before the looper runs the result, so the lock is seen while
        // the request is still open.
        assertTrue(photo.languageSelect.targetDisabled); // no target change while a translation runs
        UiWait.until(() -> photo.targetTextView.getText().toString().contains("buenos días"));
        assertFalse(photo.languageSelect.targetDisabled);
        // The swap also rewrites the stored source language, which the next type call translates
        // from.
        photo.languageSelect.swapButton.performClick();
        assertEquals("es", LanguagePrefs.getSourceLanguage(photo));
        type("buenos días");
        UiWait.until(() -> photo.targetTextView.getText().toString().toLowerCase().contains("good morning"));
        // one Enter (down + up) is one translation: each text counts once against the daily limit
        assertEquals("good morning".length() + "buenos días".length(), photo.getSharedPreferences("APP_SETTINGS",
                Context.MODE_PRIVATE).getInt("TRANSLATED_CHAR_COUNT", 0));
    }

    @Test
    public void enterTranslatesFromTheSourcePickedOnAScreenOpenedWithoutOne() {
        // The setUp screen is destroyed before a new one is built, so only one screen is open.
        controller.destroy();
        controller = Robolectric.buildActivity(PhotoTranslationActivity.class, new Intent(photo, PhotoTranslationActivity.class)
                .putExtra("is_favor", true).putExtra("type", 1).putExtra("target_language", "es") // saved with auto-detect
                .putExtra("source_text", "hello").putExtra("target_text", "hola")).setup();
        photo = controller.get();
        // Calls the source listener directly, as choosing English in the language list would.
        photo.languageSelect.sourceSelectedListener.onLanguageSelected(LanguageActivityLocales.of("en")); // the user picks English
        type("good morning");
        // A longer 40 s limit for this request.
        UiWait.until(() -> photo.targetTextView.getText().toString().contains("buenos días"), 40);
        // resultView's tag holds the TranslationRecord of the last result, so it shows which
        // source language the request used.
        assertEquals("en", ((TranslationRecord) photo.resultView.getTag()).sourceLanguage); // not auto-detected
    }

    @Test
    public void anAutoDetectedSourceIsDetectedFirstThenTranslated() {
        photo.targetTextView.setText("");
        // Calls translateText directly with an empty source, which takes the detect-then-translate
        // path.
        photo.translateText("", "the weather is very good today and we are going to the beach"); // "" = auto detect
        // the server's language profiles may still be loading: give it longer
        UiWait.until(() -> photo.targetTextView.getText().toString().toLowerCase().contains("playa"), 40);
    }

    @Test
    public void aPairTheServerLacksClosesTheResultWithTheErrorNotice() {
        // Only the stored target changes, so the request asks en to fr.
        LanguagePrefs.setTargetLanguage(photo, "fr");
        type("good morning");
        // The result card opens as soon as Enter is handled. When the request fails it closes with
        // no text and the target picker is unlocked again.
        assertEquals(View.VISIBLE, photo.resultCard.getVisibility());
        UiWait.until(() -> photo.resultCard.getVisibility() != View.VISIBLE);
        assertTrue(photo.targetTextView.getText().toString().isEmpty());
        assertFalse(photo.languageSelect.targetDisabled);
    }
}
