package com.lib.googletranslator;

import java.util.ArrayList;

/**
 * get_entities dereferences data without a check, so a result whose data is null throws
 * NullPointerException.
 */
public class TranslationResponse {
    public class TransEntity {
        public String translatedText;
        public String detectedSourceLanguage;

        public String get_source_language() {
            return detectedSourceLanguage;
        }

        public String get_translated_text() {
            return translatedText;
        }
    }

    public class ResponseData {
        public ArrayList<TransEntity> translations;
    }


    public class TransResult {
        public ResponseData data;

        public ArrayList<TransEntity> get_entities() {
            return data.translations;
        }
    }
}
