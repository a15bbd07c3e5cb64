package com.lib.googletranslator;

import java.util.ArrayList;

/**
 * getTranslations dereferences data without a check, so a result whose data is null throws
 * NullPointerException.
 */
public class TranslationResponse {
    public class TransEntity {
        public String translatedText;
        public String detectedSourceLanguage;

        public String getDetectedSourceLanguage() {
            return detectedSourceLanguage;
        }

        public String getTranslatedText() {
            return translatedText;
        }
    }

    public class ResponseData {
        public ArrayList<TransEntity> translations;
    }


    public class TransResult {
        public ResponseData data;

        public ArrayList<TransEntity> getTranslations() {
            return data.translations;
        }
    }
}
