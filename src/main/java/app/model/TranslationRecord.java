/*
 * Serializable holder of one source text, its translation and both languages.
 */
package app.model;

import java.io.Serializable;

public class TranslationRecord implements Serializable {
    public String sourceText;
    public String translatedText;
    public String sourceLanguage;
    public String targetLanguage;
}
