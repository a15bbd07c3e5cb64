/*
 * Receives a parsed translation answer from GoogleTranslateClient.Api and forwards it to the photo
 * activity, either as a result to show or as onFailed.
 */
package com.lib.googletranslator;

import android.text.TextUtils;

import app.base.PhotoBaseActivity;

/**
 * Hands a Google Translate v2 answer to the photo screen: the first translation is shown with the detected (or given)
 * source language; a missing answer reports a failure.
 */
public class TranslationCallback {
    public final GoogleTranslateClient client;
    public final PhotoBaseActivity activity;
    public final String sourceTag;
    public final String text;
    public final String targetTag;

    public TranslationCallback(GoogleTranslateClient client, PhotoBaseActivity activity, String sourceTag, String text, String targetTag) {
        this.client = client;
        this.activity = activity;
        this.sourceTag = sourceTag;
        this.text = text;
        this.targetTag = targetTag;
    }

    public void onResult(TranslationResponse.TransResult result) {
        // If any of these is missing, or the list is empty, the activity gets onFailed and nothing
        // is shown.
        if (result == null || result.data == null || result.data.translations == null
            || result.data.translations.isEmpty()) {
            activity.onFailed();
            return;
        }
        TranslationResponse.TransEntity entity = result.getTranslations().get(0);
        boolean auto = TextUtils.isEmpty(sourceTag);
        // Example: an empty sourceTag with a detected "fr" gives "fr". A sourceTag of "de" stays
        // "de" whatever was detected. An empty sourceTag with no detected language passes the
        // empty tag on.
        String source = auto && entity.getDetectedSourceLanguage() != null ? entity.getDetectedSourceLanguage() : sourceTag;
        activity.showLocalResult(source, text, targetTag, entity.getTranslatedText(), false);
    }
}
